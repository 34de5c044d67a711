/*
 * Handles music, sound and whether the user can be invited, plus a logout button and the app
 * version. Music and sound are stored locally through preferenceManager, while the invitable
 * switch is sent to the server as a SettingsRequest. Logging out goes through userManager, and the
 * screen closes when a UserResponseEvent with no user arrives on the bus.
 */
package com.bribelix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bribelix.BuildConfig;
import com.bribelix.R;
import com.bribelix.models.SettingsRequest;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.models.otto.UserResponseEvent;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class SettingsActivity extends ToolBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.settings_header_user)
    private TextView headerText;

    @InjectView(R.id.settings_switch_invitable)
    private Switch switchInvitable;

    @InjectView(R.id.settings_switch_sound)
    private Switch switchSound;

    @InjectView(R.id.settings_switch_music)
    private Switch switchMusic;

    @InjectView(android.R.id.button1)
    private TextView buttonLogout;

    @InjectView(R.id.settings_version)
    private TextView versionText;

    // overrides
    @Override
    protected boolean isToolBarEnabled() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.settings_title);
    }

    @Override
    protected boolean getHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // track
        trackerManager.trackView("settings");

        // content
        setContentView(R.layout.activity_settings);

        // initial state
        switchMusic.setChecked(preferenceManager.isMusicEnabled());
        // These states are set before the listeners below are attached, so filling them in does
        // not fire onCheckedChanged and write back or send a settings request.
        switchSound.setChecked(preferenceManager.isSoundEnabled());
        switchInvitable.setChecked(preferenceManager.isInvitableEnabled());

        // events
        switchMusic.setOnCheckedChangeListener(this);
        switchSound.setOnCheckedChangeListener(this);
        switchInvitable.setOnCheckedChangeListener(this);
        // The header text puts the current user's name into the logout section's format string.
        buttonLogout.setOnClickListener(this);

        // text
        headerText.setText(String.format(getString(R.string.settings_section_logout), userManager.getCurrentUserName()));
        // The version name and build number come from BuildConfig and are not read from the
        // package.
        versionText.setText(String.format("VERSIE: %1$s (%2$d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }

    @Override
    public void onClick(View v) {
        soundManager.playClickSound();
        if (v.getId() == buttonLogout.getId()) {
            // The screen is not finished here; it closes only when handleUserResponseEvent
            // receives a response without a user.
            userManager.logout();
        }
    }

    @Subscribe
    public void handleUserResponseEvent(UserResponseEvent event) {
        // A null user response is taken as signed out and finishes the screen; responses that
        // carry a user are ignored.
        if (event.userResponse == null) {
            finish();
        }
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        // show
        dialogManager.showNotification(this, event.extra); }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        if (buttonView.getId() == switchMusic.getId()) {
            preferenceManager.setSettingsMusic(checked);
        } else if (buttonView.getId() == switchSound.getId()) {
            preferenceManager.setSettingsSound(checked);
        } else if (buttonView.getId() == switchInvitable.getId()) {
            // The invitable choice is only sent to the server here; this screen never writes the
            // preference read in onCreate.
            retroManager.updateSettings(new SettingsRequest(checked));
        }
    }
}
