/*
 * Asks for an email address and requests a password reset for it through userManager. The button
 * and the keyboard's enter or done action take one path: an empty field shows a validation dialog,
 * otherwise the request is sent unless one is already in progress. The response arrives on the
 * event bus, goes to dialogManager.showError and hides the progress view.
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
import com.bribelix.models.ForgotPasswordResponse;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class LoginForgotPasswordActivity extends ToolBarActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    @InjectView(R.id.input_email)
    private EditText emailEditText;
    @InjectView(android.R.id.button1)
    private TextView buttonForgotPassword;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerManager.trackView("login.vrt.forgotpwd");
        setContentView(R.layout.activity_login_forgot_password);

        emailEditText.setOnEditorActionListener(this);
        buttonForgotPassword.setOnClickListener(this);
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
    public void onClick(View view) {

        soundManager.playClickSound();

        if (view.getId() == buttonForgotPassword.getId()) {
            if (TextUtils.isEmpty(emailEditText.getText().toString())) {
                dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_email));
            } else {
                handleForgotPassword();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // A hardware enter key or IME done both act as a button click; returning false leaves the
        // keyboard to do its own handling as well.
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            onClick(buttonForgotPassword);
        }
        return false;
    }

    @Subscribe
    public void handleForgotPasswordResponse(ForgotPasswordResponse response) {
        // Every response is passed to showError, which decides what to show.
        dialogManager.showError(this, response);
        progressBar.hide();
    }

    private void handleForgotPassword() {
        // The showing progress view serves as an in-flight flag, so repeated taps while waiting
        // send one request; the response hides it again.
        if (!progressBar.isShowing()) {
            userManager.forgotPassword(emailEditText.getText().toString());
            progressBar.show();
        }
    }
}
