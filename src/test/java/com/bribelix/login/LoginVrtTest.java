/*
 * Each test drives the e-mail login screen the way a user would, through the helpers inherited
 * from LoginTestBase, and then checks which screen comes up or what closeDialogs reads from the
 * error dialogs. The first two tests make real accounts on the game server before logging in. The
 * last one skips the server: it posts UserResponseEvents straight on the bus to act as replies.
 * closeDialogs also taps OK, so the same activity can be used again right after it.
 */
package com.bribelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bribelix.R;
import com.bribelix.activities.HomeActivity;
import com.bribelix.activities.LoginProfileActivity;
import com.bribelix.activities.LoginSplashActivity;
import com.bribelix.activities.LoginVrtActivity;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.models.MyRetroFitError;
import com.bribelix.models.UserResponse;
import com.bribelix.models.otto.UserResponseEvent;
import com.bribelix.otto.BusProvider;
import com.bribelix.start.AppHost;

import org.junit.Test;

import retrofit.RetrofitError;

/**
 * The e-mail login (LoginVrtActivity), its field checks, the wrong-password dialog, and
 * where UserManagerImpl.handleUserResponse sends a reply (home, profile completion, error dialog).
 */
public class LoginVrtTest extends LoginTestBase {

    @Test
    public void completeProfileLandsHomeIncompleteOnProfileCompletion() throws Exception {
        UserResponse complete = newAccount("Vrt", false);
        AppHost.launch();
        // The splash screen's button2 leads to the e-mail login, as the next wait shows.
        click(waitForScreen(LoginSplashActivity.class), android.R.id.button2);
        LoginVrtActivity login = waitForScreen(LoginVrtActivity.class);
        type(login, R.id.input_email, complete.email);
        type(login, R.id.input_password, PASSWORD);
        click(login, android.R.id.button1);
        waitForScreen(HomeActivity.class);
        // The user stored in preferences after login must be the account that just signed in.
        assertEquals(complete.id, get(PreferenceManager.class).getUserResponse().id);

        String incomplete = uniqueEmail("half");
        // An account created by signup has an incomplete profile, so the same login must end on
        // profile completion instead.
        signup(incomplete);
        login = open(LoginVrtActivity.class);
        type(login, R.id.input_email, incomplete);
        type(login, R.id.input_password, PASSWORD);
        click(login, android.R.id.button1);
        // Profile completion comes up with the login's e-mail already filled in.
        assertEquals(incomplete, text(waitForScreen(LoginProfileActivity.class), R.id.input_email));
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheDialogAndAllowRetry() throws Exception {
        UserResponse user = newAccount("Retry", false);
        LoginVrtActivity login = open(LoginVrtActivity.class);
        click(login, android.R.id.button1);
        // With both fields empty, only the e-mail check is reported; the password message comes up
        // only after an e-mail is filled in.
        assertEquals("Let op: Vul je e-mailadres in.", closeDialogs());
        type(login, R.id.input_email, user.email);
        click(login, android.R.id.button1);
        assertEquals("Let op: Vul je wachtwoord in.", closeDialogs());

        type(login, R.id.input_password, "fout-wachtwoord");
        ((EditText) login.findViewById(R.id.input_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Er ging iets mis: Je e-mailadres of wachtwoord klopt niet.", closeDialogs());
        // After its dialog is closed, a failed login leaves the user on the login screen.
        assertTrue(AppHost.settle(0) instanceof LoginVrtActivity);

        type(login, R.id.input_password, PASSWORD);
        click(login, android.R.id.button1);
        waitForScreen(HomeActivity.class);
    }

    @Test
    public void missingOrFailedReplyShowsTheNetworkDialog() throws Exception {
        open(LoginVrtActivity.class);
        // An event with no reply gives the network dialog with an empty message, hence the
        // trailing space after the colon.
        BusProvider.getInstance().post(new UserResponseEvent());
        assertEquals("Geen verbinding: ", closeDialogs());

        UserResponse failed = new UserResponse();
        failed.error = new MyRetroFitError();
        // The error kind is stored as the ordinal of Retrofit's NETWORK kind.
        failed.error.errorKind = RetrofitError.Kind.NETWORK.ordinal();
        BusProvider.getInstance().post(new UserResponseEvent(failed));
        assertEquals("Geen verbinding: De verbinding met de server mislukte. Probeer het later opnieuw.", closeDialogs());
        assertTrue(AppHost.settle(0) instanceof LoginVrtActivity);
    }
}
