// Stand-in for the Crashlytics SDK (com.crashlytics.sdk.android:crashlytics), which no registry
// here serves: a kit that keeps the user it is given and writes log lines and user data to
// android.util.Log (tag "Crashlytics") instead of sending crash reports.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting kit. The stand-in keeps the current user's identifier, e-mail and name, and
 * writes every log line with that user to the Android log.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static volatile String userIdentifier;
    private static volatile String userEmail;
    private static volatile String userName;

    public Crashlytics() {
    }

    /**
     * Builds a Crashlytics kit.
     */
    public static class Builder {

        public Crashlytics build() {
            return new Crashlytics();
        }
    }

    /**
     * Writes a log line, prefixed with the kept user, to the Android log.
     */
    public static void log(String msg) {
        Log.i(TAG, "[" + userIdentifier + ", " + userName + ", " + userEmail + "] " + msg);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i(TAG, "user identifier: " + identifier);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
        Log.i(TAG, "user email: " + email);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.i(TAG, "user name: " + name);
    }
}
