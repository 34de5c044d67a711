/*
 * Declares the persisted values the app reads and writes and the key each is stored under: the
 * signed-in user, three on/off settings, the push registration ID with the app version it belongs
 * to, a notification counter, the Facebook-account flag, the ADS_SPLASH day value and the Pebble
 * flag.
 */
package com.bribelix.managers;

import com.bribelix.models.UserResponse;

public interface PreferenceManager {
    /**
     * These strings are the storage keys, so renaming one makes values already saved under the old
     * key unreachable.
     */
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String USER = "user";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String SETTINGS_MUSIC = "settings_music";
    public static final String SETTINGS_SOUND = "settings_sound";
    public static final String SETTINGS_INVITABLE = "settings_invitable";
    public static final String ADS_SPLASH = "ads_splash";
    public static final String FB = "fb";
    public static final String PEBBLE = "pebble";

    UserResponse getUserResponse();
    void setUserResponse(UserResponse userResponse);
    void clearUserResponse();

    void setSettingsMusic(boolean value);
    void setSettingsSound(boolean value);
    void setSettingsInvitable(boolean value);

    boolean isMusicEnabled();
    boolean isSoundEnabled();
    boolean isInvitableEnabled();

    String getRegId();
    void setRegId(String regId);
    int getAppVersion();
    void setAppVersion(int appVersion);
    void clearGcm();

    void increaseNotificationId();
    int getNotificationId();

    void setIsFBAccount(boolean isFBAccount);
    boolean isFBAccount();

    int getAdsSplashDay();
    void setAdsSplashDay(int value);

    boolean isPebbleAvailable();
    void setPebbleAvailable(boolean value);
}
