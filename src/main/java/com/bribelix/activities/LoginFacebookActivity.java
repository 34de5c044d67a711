package com.bribelix.activities;

import android.os.Bundle;

import com.bribelix.R;
import com.bribelix.models.otto.UserResponseEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

/**
 * Starts the Facebook login as soon as it is created and passes the result to userManager.
 */
public class LoginFacebookActivity extends ToolBarActivity {

    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerManager.trackView("login.facebook");
        setContentView(R.layout.activity_login_facebook);

        // Login errors are only printed, and the screen stays open.
        try {
            userManager.login(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void handleUserResponse(UserResponseEvent response) {
        userManager.handleUserResponse(this, response);
    }
}
