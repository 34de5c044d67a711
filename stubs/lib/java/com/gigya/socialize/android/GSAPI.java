// Stand-in for the social sign-in SDK (Gigya, com.gigya.socialize.android), which no registry here
// serves: a login over Facebook whose answer comes from the app's SharedPreferences file
// "gigya_standin" (int errorCode, String account, String email, boolean emailGranted), as
// the README's section on the stand-ins describes.
package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Social sign-in. The stand-in answers a login from the "gigya_standin" preferences, so that each
 * answer (OK, cancel, regToken, regToken to link, missing e-mail) can be played.
 */
public class GSAPI {

    private static final String TAG = "GSAPI";
    private static final String PREFERENCES = "gigya_standin";
    private static final String SIGNATURE_KEY = "bribelix-standin";
    private static final String PARAM_PROVIDER = "provider";
    private static final String PARAM_PERMISSIONS = "facebookReadPermissions";
    private static final String PERMISSION_EMAIL = "email";

    private static final int OK = 0;
    private static final int REGTOKEN = 206001;
    private static final int REGTOKEN_LINK = 403043;

    private static final GSAPI instance = new GSAPI();

    private GSAPI() {
    }

    public static GSAPI getInstance() {
        return instance;
    }

    /**
     * Logs in with the provider and read permissions in params and answers once, on the main
     * thread, through the listener.
     */
    public void login(Activity activity, Bundle params, final GSLoginListener listener) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String permissions = params.getString(PARAM_PERMISSIONS);
        // Asking again for only the e-mail permission grants it.
        if (permissions != null && PERMISSION_EMAIL.equals(permissions.trim())) {
            preferences.edit().putBoolean("emailGranted", true).commit();
        }

        int errorCode = preferences.getInt("errorCode", OK);
        String account = preferences.getString("account", "facebook-speler");
        String uid = "fb-" + account;
        boolean emailAnswered = hasPermission(permissions, PERMISSION_EMAIL)
                && preferences.getBoolean("emailGranted", true);

        Map<String, String> values = new HashMap<>();
        if (errorCode == OK || errorCode == REGTOKEN || errorCode == REGTOKEN_LINK) {
            values.put("UID", uid);
            if (errorCode == OK) {
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                values.put("signatureTimestamp", timestamp);
                values.put("UIDSignature", sign(timestamp + "_" + uid));
            } else {
                values.put("regToken", "regtoken-" + account);
            }
            if (emailAnswered) {
                values.put("email", preferences.getString("email", "facebook-speler@bribelix.test"));
            }
        }
        Log.i(TAG, "login " + params.getString(PARAM_PROVIDER) + " [" + permissions + "]: " + errorCode + " " + values);

        final GSResponse response = new GSResponse(errorCode, values);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(response);
            }
        });
    }

    /**
     * True when the comma-separated permissions hold the given one.
     */
    private static boolean hasPermission(String permissions, String permission) {
        if (permissions != null) {
            for (String granted : permissions.split(",")) {
                if (permission.equals(granted.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Base64 HMAC-SHA1 of text with the stand-in's key.
     */
    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGNATURE_KEY.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
