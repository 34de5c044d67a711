package com.bribelix.managers;

import android.os.AsyncTask;
import android.util.Log;

import com.bribelix.BuildConfig;
import com.bribelix.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device with GCM off the main thread and stores the id with the app's version. Back
 * on the main thread it hands the id to the manager and sends it to the server through
 * RegisterRunnable.
 */
class RegisterTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "RegisterTask";

    final PlayServiceManagerImpl manager;

    RegisterTask(PlayServiceManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String regId = GoogleCloudMessaging.getInstance(manager.context)
                    .register(manager.context.getString(R.string.gcm_sender_id));
            manager.preferenceManager.setRegId(regId);
            manager.preferenceManager.setAppVersion(BuildConfig.VERSION_CODE);
            return regId;
        } catch (IOException e) {
            // Nothing is stored, so the next registerToGCM tries again.
            Log.w(TAG, "GCM registration failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String regId) {
        if (regId != null) {
            manager.regId = regId;
            new RegisterRunnable(this).run();
        }
    }
}
