package com.bribelix.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribelix.AppTestBase;
import com.bribelix.R;
import com.bribelix.start.AppHost;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the home, lists, profile, settings, ads, tracking, logging and sound tests: the
 * stand-in's control and read-backs, what a screen or dialog shows, and what the app starts.
 */
public abstract class ScreenBase extends AppTestBase {

    /** The stand-in's root, taken from the log intake's address in the settings. */
    protected String server(String path) {
        return app.getString(R.string.logentries_endpoint).replaceFirst("/logs$", "") + path;
    }

    protected String http(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server(path)).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** GET /hits or /logs of the stand-in. */
    protected List<Map<String, Object>> readBack(String path) throws Exception {
        return GSON.fromJson(http("GET", path, null), new TypeToken<List<Map<String, Object>>>() { }.getType());
    }

    /** Starts a screen as Android would and lets its first replies arrive. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        AppHost.start((intent == null ? new Intent() : intent).setClass(app, type));
        return waitForScreen(type);
    }

    /** The next activity the app asked Android to start, taken before AppHost starts it. */
    protected Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The texts of the dialog shown last, one a line; empty when none shows. */
    protected static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
