/*
 * Signs in with email and password: handleLogin validates both fields, calls userManager.login and
 * shows the progress bar. The outcome arrives later as a UserResponseEvent on the bus. From here
 * the user can also open LoginForgotPasswordActivity or LoginRegisterActivity, which start on top
 * without finishing this screen. The progress bar is the in-flight flag between request and
 * response.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.models.otto.UserResponseEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class LoginVrtActivity extends ToolBarActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    @InjectView(android.R.id.button1)
    private TextView buttonLoginVrt;

    @InjectView(android.R.id.button2)
    private TextView buttonForgotPassword;

    @InjectView(android.R.id.button3)
    private TextView buttonCreateAccount;

    @InjectView(R.id.input_email)
    private EditText emailEditText;

    @InjectView(R.id.input_password)
    private EditText passwordEditText;

    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // track
        trackerManager.trackView("login.vrt");

        // content
        setContentView(R.layout.activity_login_vrt);

        // events
        passwordEditText.setOnEditorActionListener(this);
        // Only the password field has an editor listener; the three buttons share onClick, which
        // tells them apart by view id.
        buttonLoginVrt.setOnClickListener(this);
        buttonForgotPassword.setOnClickListener(this);
        buttonCreateAccount.setOnClickListener(this);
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
        if (v.getId() == buttonLoginVrt.getId()) {
            handleLogin();
        } else if (v.getId() == buttonForgotPassword.getId()) {
            // intent
            startActivity(new Intent(this, LoginForgotPasswordActivity.class));
        } else if (v.getId() == buttonCreateAccount.getId()) {
            // intent
            startActivity(new Intent(this, LoginRegisterActivity.class));
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Enter on a non-null key event or the Done action logs in; returning false leaves the
        // default editor handling in place.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            handleLogin();
        }
        return false;
    }

    /**
     * A failed response is tracked as a failure after the manager handles it and the bar is hidden.
     */
    @Subscribe
    public void handleUserResponseEvent(UserResponseEvent event) {
        userManager.handleUserResponse(this, event);

        // progress
        progressBar.hide();

        // track
        if (event.userResponse == null || event.userResponse.error != null || !TextUtils.isEmpty(event.userResponse.code)) {
            // A null response, a non-null error or a non-empty code counts as a failure; a
            // response with no error and a null or empty code is not tracked.
            trackerManager.trackEvent("login", "login.vrt.fail");
        }
    }

    // private methods
    private void handleLogin() {
        // validation
        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            // Checks stop at the first empty field, so an empty email is reported even when the
            // password is also empty.
            dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_email));
        } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_password));
        }
        // login
        else if (!progressBar.isShowing()) {
            // Skipped while the bar is visible, so a second tap or Enter cannot send another login
            // before the response event hides it.
            userManager.login(emailEditText.getText().toString(), passwordEditText.getText().toString());
            progressBar.show();
        }
    }
}
