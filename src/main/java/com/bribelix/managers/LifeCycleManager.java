/*
 * Reports whether the app is in the foreground, fed by resume and pause calls.
 */
package com.bribelix.managers;

public interface LifeCycleManager {
    boolean isAppLive();
    void onResume();
    void onPause();
}
