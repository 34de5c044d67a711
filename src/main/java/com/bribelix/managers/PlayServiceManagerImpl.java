/*
 * Starts push registration for the device: registerToGCM confirms Google Play services are usable,
 * obtains the GoogleCloudMessaging instance and, only when the stored registration ID is empty,
 * hands this manager to a RegisterTask. The package-private fields are state shared with that
 * task. RegisterRunnable reads retroManager and regId from the manager its task holds, and sends
 * the ID to the server.
 */
package com.bribelix.managers;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;

public class PlayServiceManagerImpl implements PlayServiceManager{

    Context context;
    PreferenceManager preferenceManager;
    RetroManager retroManager;

    String regId;
    GoogleCloudMessaging googleCloudMessaging;

    @Inject
    public PlayServiceManagerImpl(Context context, PreferenceManager preferenceManager, RetroManager retroManager) {
        this.context = context;
        this.preferenceManager = preferenceManager;
        this.retroManager = retroManager;
    }

    @Override
    public void registerToGCM() {
        // Check device for Play Services APK.
        if (checkPlayServices()) {
            googleCloudMessaging = GoogleCloudMessaging.getInstance(context);
            // With PreferenceManagerImpl, an ID saved under an older app version also reads as
            // empty, so an app upgrade leads to a fresh registration here.
            if(preferenceManager.getRegId().isEmpty())
                registerInBackground();
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
    private void registerInBackground() {
        new RegisterTask(this).execute(null, null, null);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }
}
