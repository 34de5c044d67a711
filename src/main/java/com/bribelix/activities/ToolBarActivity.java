/*
 * Abstract base for screens: it injects the shared managers, sets up an optional toolbar from the
 * layout, and keeps the screen registered on the Otto bus while resumed. Subclasses steer the
 * toolbar by overriding isToolBarEnabled, getToolbarTitle, isMenuProfileButtonEnabled and
 * getHomeAsUpEnabled. These are read in onPostCreate, after the subclass's onCreate has set the
 * content view. Subclass @Subscribe methods get events only between onResume and onPause.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.managers.DialogManager;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.managers.SoundManager;
import com.bribelix.managers.TrackerManager;
import com.bribelix.managers.UserManager;
import com.bribelix.models.AppResponse;
import com.bribelix.otto.BusProvider;
import com.google.inject.Inject;

public abstract class ToolBarActivity extends AnimationActivity implements View.OnClickListener {

    // views
    private LinearLayout toolbar;
    /**
     * Null until onPostCreate finds R.id.toolbar in the layout; setToolbarTitle needs menuTitle,
     * so it must not run before then or on a layout without a toolbar.
     */
    private ImageView menuBack;
    private TextView menuTitle, menuButtonProfile;

    // managers
    @Inject
    protected UserManager userManager;

    @Inject
    protected GameManager gameManager;

    @Inject
    protected DialogManager dialogManager;

    @Inject
    protected SoundManager soundManager;

    @Inject
    protected PreferenceManager preferenceManager;

    @Inject
    protected RetroManager retroManager;

    @Inject
    protected TrackerManager trackerManager;

    // getter / override methods
    protected boolean isToolBarEnabled() {
        return false;
    }

    protected String getToolbarTitle() {
        return getString(R.string.empty); // based on screen
    }

    protected void setToolbarTitle(String title) {
        menuTitle.setText(title);
    }

    protected boolean isMenuProfileButtonEnabled() {
        return false;
    }

    protected boolean getHomeAsUpEnabled() {
        return false;
    }

    // overrides
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // views
        if (findViewById(R.id.toolbar) != null) {
            // Reached only when the layout contains R.id.toolbar; otherwise every view field stays
            // null.
            toolbar = (LinearLayout) findViewById(R.id.toolbar);
            menuBack = (ImageView) findViewById(R.id.menu_back);
            menuTitle = (TextView) findViewById(R.id.menu_title);
            menuButtonProfile = (TextView) findViewById(R.id.menu_button_profile);

            // visibility
            if (isToolBarEnabled()) {
                menuButtonProfile.setVisibility(isMenuProfileButtonEnabled() ? View.VISIBLE : View.GONE);
                menuBack.setVisibility(getHomeAsUpEnabled() ? View.VISIBLE : View.GONE);

                // events
                menuButtonProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started without an extra, so ProfileActivity shows the current user's
                        // profile.
                        startActivity(new Intent(ToolBarActivity.this, ProfileActivity.class));
                    }
                });

                menuBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                // set title
                setToolbarTitle(getToolbarTitle());
            } else {
                // With the default isToolBarEnabled of false, the toolbar is hidden rather than
                // removed.
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause limits event delivery to the resumed
        // screen.
        super.onResume();

        // events
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any exception from unregister is swallowed so onPause always completes.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            // ignore
        }
    }

    // implementation methods
    @Override
    public void onClick(View v) {

    }

    // protected methods
    protected void handleAppResponseError(AppResponse appResponse) {
        // An error takes precedence; otherwise an info dialog appears only for the "maintenance"
        // status with a non-empty message, and any other response shows nothing.
        if (appResponse.error != null) {
            dialogManager.showError(this, appResponse.error);
        } else if (!TextUtils.isEmpty(appResponse.status) && "maintenance".equals(appResponse.status)  && !TextUtils.isEmpty(appResponse.message)) {
            dialogManager.showError(this, getString(R.string.error_message_title_info), appResponse.message);
        }
    }
}
