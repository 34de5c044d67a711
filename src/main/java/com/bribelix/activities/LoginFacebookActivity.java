/*
 * Starts Facebook login as soon as the screen is created and hands each user response event from
 * the bus to userManager. Start-up failures take the same handler, with a UserResponse that
 * carries only the Facebook login error code.
 */
package com.bribelix.activities;

import android.os.Bundle;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.models.UserResponse;
import com.bribelix.models.otto.UserResponseEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class LoginFacebookActivity extends ToolBarActivity {

    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerManager.trackView("login.facebook");
        setContentView(R.layout.activity_login_facebook);

        // A login that fails to start is printed and shown as a failed Facebook login.
        try {
            userManager.login(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Only code is set, so userManager sees the same shape it would get from a failed
            // login response.
            UserResponse userResponse = new UserResponse();
            userResponse.code = Constants.ERROR_CODE_FB_LOGIN;
            handleUserResponse(new UserResponseEvent(userResponse));
        }
    }

    @Subscribe
    public void handleUserResponse(UserResponseEvent response) {
        // Called by the bus for real responses and directly from onCreate for a login that failed
        // to start.
        userManager.handleUserResponse(this, response);
    }
}
