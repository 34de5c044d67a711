/*
 * Links a profile by asking for a password. The UserRequest passed in the launching intent gets
 * the typed password and goes to retroManager.login. The answer returns as a UserResponseEvent on
 * the bus, and handleUserResponseEvent hides the progress bar again. The visible progress bar is
 * the in-flight flag, so handleProfileLink sends nothing while it shows.
 */
package com.bribelix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.models.UserRequest;
import com.bribelix.models.otto.UserResponseEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class LoginProfileLinkActivity extends ToolBarActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Read from the "extra_response" extra in onCreate; handleProfileLink overwrites its password
     * before each login call.
     */
    private UserRequest userRequest;

    @InjectView(android.R.id.button1)
    private TextView buttonLink;

    @InjectView(R.id.input_password)
    private EditText passwordEditText;

    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // track
        trackerManager.trackView("login.link");

        // content
        setContentView(R.layout.activity_login_link);

        // events
        buttonLink.setOnClickListener(this);
        passwordEditText.setOnEditorActionListener(this);

        // data
        userRequest = (UserRequest) getIntent().getSerializableExtra("extra_response");
    }

    @Override
    protected boolean isToolBarEnabled() {
        return true;
    }

    @Override
    protected boolean getHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        soundManager.playClickSound();
        if (v.getId() == buttonLink.getId()) {
            // pre validation
            if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_password));
            } else {
                handleProfileLink();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // This parses as (key event not null and Enter) or IME action Done, so either the Enter
        // key or the keyboard's Done action submits. Returning false leaves the event to the
        // default editor handling too.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            handleProfileLink();
        }
        return false;
    }

    /**
     * A failed response that reaches this screen is tracked under the fail event before the
     * manager handles it.
     */
    @Subscribe
    public void handleUserResponseEvent(UserResponseEvent event) {
        // track
        if (event.userResponse == null || event.userResponse.error != null || !TextUtils.isEmpty(event.userResponse.code)) {
            // A null response, a non-null error or any non-empty code counts as a failure; a
            // response with no error and a null or empty code is not tracked.
            trackerManager.trackEvent("login", "login.profile.link.fail");
        }

        // do
        userManager.handleUserResponse(this, event);

        // progress
        progressBar.hide();
    }

    // private methods
    private void handleProfileLink() {
        try {
            // Skipped while the bar is visible, so repeated taps or Enter presses send only one
            // login at a time.
            if (!progressBar.isShowing()) {
                userRequest.password = passwordEditText.getText().toString();
                retroManager.login(userRequest);
                // Reached only after login returns; if building or sending the request throws, the
                // catch logs it, the bar stays hidden and a new attempt is allowed.
                progressBar.show();
            }
        } catch (Exception e) {
            logManager.logException(e);
        }
    }
}
