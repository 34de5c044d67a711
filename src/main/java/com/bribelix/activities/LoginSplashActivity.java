/*
 * Offers two sign-in routes. Each button records in preferenceManager whether the account is a
 * Facebook one, then opens LoginFacebookActivity or LoginVrtActivity. This screen is not finished,
 * so going back from either login screen returns here.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribelix.R;

import roboguice.inject.InjectView;

public class LoginSplashActivity extends ToolBarActivity implements View.OnClickListener {

    @InjectView(android.R.id.button1)
    private TextView logInFBButton;

    @InjectView(android.R.id.button2)
    private TextView logInOtherButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isToolBarEnabled is not overridden, so the base returns false and a toolbar in this
        // layout is hidden.
        super.onCreate(savedInstanceState);

        // content
        setContentView(R.layout.activity_login_splash);

        // events
        logInFBButton.setOnClickListener(this);
        logInOtherButton.setOnClickListener(this);

        trackerManager.trackView("login.facebook");
    }

    @Override
    protected void onResume() {
        // Only calls through, so ToolBarActivity still registers this screen on the bus.
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        soundManager.playClickSound();
        if (v.getId() == logInFBButton.getId()) {
            preferenceManager.setIsFBAccount(true);

            // intent
            startActivity(new Intent(this, LoginFacebookActivity.class));
        } else if (v.getId() == logInOtherButton.getId()) {
            preferenceManager.setIsFBAccount(false);

            // intent
            startActivity(new Intent(this, LoginVrtActivity.class));
        }
    }
}
