/*
 * Tracks foreground state in one flag: set on resume, cleared on pause, false before any resume.
 */
package com.bribelix.managers;

public class LifeCycleManagerImpl implements LifeCycleManager {

    private boolean alive = false;
    @Override
    public void onResume() {
        this.alive = true;
    }

    @Override
    public void onPause() {
        this.alive = false;
    }

    @Override
    public boolean isAppLive() {
        return alive;
    }
}
