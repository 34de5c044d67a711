// Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm), which no registry
// here serves: getInstance, register and getMessageType as the app calls them. The Play services
// availability check stays the real play-services-base GooglePlayServicesUtil.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Push messaging client. The stand-in derives the registration id from the package name, the
 * sender ids and a random id kept in the app's SharedPreferences ("gcm_standin"), so one app and
 * sender always get the same id, and tells received messages from other GCM intents.
 */
public class GoogleCloudMessaging {

    /** Message type of a received message with data. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFERENCES = "gcm_standin";
    private static final String KEY_INSTANCE_ID = "instanceId";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Registers this app for messages from the given senders and returns its registration id.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String seed = context.getPackageName() + "|" + Arrays.toString(senderIds) + "|" + getInstanceId();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(Charset.forName("UTF-8")));
            return "APA91b" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns MESSAGE_TYPE_MESSAGE for a received message, the type it carries for other GCM
     * messages (such as "deleted_messages" or "send_error"), and null for any other intent.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    /**
     * The random id of this installation, made once and kept in the app's SharedPreferences.
     */
    private String getInstanceId() {
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String instanceId = preferences.getString(KEY_INSTANCE_ID, null);
            if (instanceId == null) {
                instanceId = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_INSTANCE_ID, instanceId).commit();
            }
            return instanceId;
        }
    }
}
