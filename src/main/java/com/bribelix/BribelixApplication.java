/*
 * Application class built on the multidex base that initialises the Facebook SDK once per process,
 * after the superclass setup.
 */
package com.bribelix;

import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;

public class BribelixApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
