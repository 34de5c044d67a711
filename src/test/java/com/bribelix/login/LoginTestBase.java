package com.bribelix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.bribelix.AppTestBase;
import com.bribelix.dialogs.ErrorDialog;
import com.bribelix.models.UserRequest;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the login tests share: opening a screen, filling and tapping its views,
 * reading and closing the error dialogs, new accounts and the social sign-in stand-in's answer.
 */
abstract class LoginTestBase extends AppTestBase {

    static final String PASSWORD = "geheim123";

    <T extends Activity> T open(Class<T> type) throws Exception {
        return type.cast(AppHost.start(new Intent(app, type)));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String uniqueEmail(String name) {
        return name + "-" + System.nanoTime() + "@bribelix.test";
    }

    /**
     * A new e-mail account through the game server; its profile is still incomplete.
     */
    static UserResponse signup(String email) throws Exception {
        UserRequest request = new UserRequest();
        request.email = email;
        request.password = PASSWORD;
        request.confirmPassword = PASSWORD;
        return api("POST", "/signup", null, request, UserResponse.class);
    }

    /**
     * What the social sign-in stand-in answers next (see the README's stand-ins).
     */
    void signInAnswers(int errorCode, String account, String email, boolean emailGranted) {
        app.getSharedPreferences("gigya_standin", Context.MODE_PRIVATE).edit().putInt("errorCode", errorCode)
                .putString("account", account).putString("email", email).putBoolean("emailGranted", emailGranted).commit();
    }

    /**
     * Waits for the error dialogs on the screen on top, answers "title: text" of each (one a line)
     * and taps their OK buttons.
     */
    String closeDialogs() throws Exception {
        waitFor("an error dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !errorDialogs().isEmpty();
            }
        });
        StringBuilder texts = new StringBuilder();
        for (ErrorDialog dialog : errorDialogs()) {
            texts.append(texts.length() > 0 ? "\n" : "").append(((TextView) dialog.getView().findViewById(android.R.id.title)).getText())
                    .append(": ").append(((TextView) dialog.getView().findViewById(android.R.id.text1)).getText());
            dialog.getView().findViewById(android.R.id.button1).performClick();
        }
        waitFor("the dialogs to close", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return errorDialogs().isEmpty();
            }
        });
        return texts.toString();
    }

    private List<ErrorDialog> errorDialogs() throws Exception {
        List<ErrorDialog> dialogs = new ArrayList<>();
        Activity top = AppHost.settle(0);
        List<Fragment> fragments = top instanceof FragmentActivity ? ((FragmentActivity) top).getSupportFragmentManager().getFragments() : null;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ErrorDialog && fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null) {
                    dialogs.add((ErrorDialog) fragment);
                }
            }
        }
        return dialogs;
    }
}
