/*
 * Stores every PreferenceManager value in one injected SharedPreferences, with a single instance
 * per injector. Writes go through set, which picks the typed put by the value's runtime class and
 * commits at once, and through clear, which removes one key. Reads call the typed getters with a
 * default for absent keys. The user profile is kept as a Gson JSON string, and the registration ID
 * counts only when the saved app version matches the build.
 */
package com.bribelix.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.bribelix.BuildConfig;
import com.bribelix.models.UserResponse;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class PreferenceManagerImpl implements PreferenceManager {

    @Inject private Resources resources;
    /**
     * Guice fills these fields after the constructor returns, so the constructor cannot use them.
     */
    @Inject private SharedPreferences prefs;

    @Inject
    public PreferenceManagerImpl(Context context) {
    }

    /**
     * A value of any other type, such as Float, writes nothing, yet the commit still runs. A null
     * is passed to putString, which Android treats as removing the key.
     */
    private void set(String tag, Object obj) {
        SharedPreferences.Editor editor = prefs.edit();
        if(obj == null)
            editor.putString(tag, null);
        else if(obj instanceof Boolean)
            editor.putBoolean(tag, (Boolean) obj);
        else if(obj instanceof Long)
            editor.putLong(tag, (Long) obj);
        else if(obj instanceof String)
            editor.putString(tag, (String) obj);
        else if(obj instanceof Integer)
            editor.putInt(tag, (Integer) obj);
        // commit writes synchronously, so the caller blocks until the file is written.
        editor.commit();
    }

    private void clear(String tag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(tag);
        editor.commit();
    }

    @Override
    public UserResponse getUserResponse() {
        UserResponse userResponse = null;
        // Returns null when no user was saved. Saving null stores the JSON text null, which Gson
        // parses back to null, so that case also yields null.
        if (prefs.contains(USER)) {
            Gson gson = new Gson();
            String json = prefs.getString(USER, "");
            userResponse = gson.fromJson(json, UserResponse.class);
        }
        return userResponse;
    }

    @Override
    public void setUserResponse(UserResponse userResponse) {
        Gson gson = new Gson();
        String json = gson.toJson(userResponse);
        set(USER, json);
    }

    @Override
    public void clearUserResponse() {
        clear(USER);
    }

    @Override
    public void setSettingsMusic(boolean isActive) {
        set(SETTINGS_MUSIC, isActive);
    }

    @Override
    public boolean isMusicEnabled() {
        // The music, sound, invitable and Pebble flags read as true until first set, and the
        // Facebook flag reads as false.
        return prefs.getBoolean(SETTINGS_MUSIC, true);
    }

    @Override
    public void setSettingsSound(boolean isActive) {
        set(SETTINGS_SOUND, isActive);
    }

    @Override
    public boolean isSoundEnabled() {
        return prefs.getBoolean(SETTINGS_SOUND, true);
    }

    @Override
    public void setSettingsInvitable(boolean isActive) {
        set(SETTINGS_INVITABLE, isActive);
    }

    @Override
    public boolean isInvitableEnabled() {
        return prefs.getBoolean(SETTINGS_INVITABLE, true);
    }

    @Override
    public String getRegId() {
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId == null || registrationId.isEmpty())
            return "";
        // A registration ID stored under another app version is not used.
        int registeredVersion = getAppVersion();
        // Only the running app's version accepts the ID. If no version was saved, the
        // Integer.MIN_VALUE default fails this check, so the ID is treated as absent.
        if (registeredVersion != BuildConfig.VERSION_CODE)
            return "";
        return registrationId;
    }

    /**
     * Only the ID is saved here; unless setAppVersion is also called with
     * BuildConfig.VERSION_CODE, getRegId keeps returning an empty string.
     */
    @Override
    public void setRegId(String regId) {
        set(PROPERTY_REG_ID, regId);
    }

    @Override
    public int getAppVersion() {
        return prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    @Override
    public void setAppVersion(int version) {
        set(PROPERTY_APP_VERSION, version);
    }

    @Override
    public void clearGcm() {
        // Removing both keys makes getRegId return an empty string, which makes registerToGCM
        // register again.
        clear(PROPERTY_APP_VERSION);
        clear(PROPERTY_REG_ID);
    }

    @Override
    public void increaseNotificationId() {
        // The read and the increment are separate steps: starting from the default 0, the first
        // call stores 1.
        int notificationId = getNotificationId();
        notificationId++;
        set(PreferenceManager.NOTIFICATION_ID, notificationId);
    }

    @Override
    public int getNotificationId() {
        return prefs.getInt(PreferenceManager.NOTIFICATION_ID, 0);
    }

    @Override
    public void setIsFBAccount(boolean isFBAccount) {
        set(FB, isFBAccount);
    }

    @Override
    public boolean isFBAccount() {
        return prefs.getBoolean(FB, false);
    }

    @Override
    public int getAdsSplashDay() {
        return prefs.getInt(ADS_SPLASH, 0);
    }

    @Override
    public void setAdsSplashDay(int value) {
        set(ADS_SPLASH, value);
    }

    @Override
    public boolean isPebbleAvailable() {
        return prefs.getBoolean(PEBBLE, true);
    }

    @Override
    public void setPebbleAvailable(boolean value) {
        set(PEBBLE, value);
    }
}
