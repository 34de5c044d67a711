/*
 * Registers a new account from an email, a password and a confirmation. handleRegister checks the
 * three fields in order and, once all are filled, passes them to userManager.register and shows
 * the progress bar. The result returns as a UserResponseEvent, which userManager handles before
 * the bar is hidden.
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
import com.bribelix.models.otto.UserResponseEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class LoginRegisterActivity extends ToolBarActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    @InjectView(android.R.id.text1)
    private TextView textView;

    @InjectView(android.R.id.button1)
    private TextView buttonRegister;

    @InjectView(R.id.input_email)
    private EditText emailEditText;

    @InjectView(R.id.input_password)
    private EditText passwordEditText;

    @InjectView(R.id.input_password_confirm)
    private EditText passwordConfirmEditText;

    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // track
        trackerManager.trackView("login.register");

        // content
        setContentView(R.layout.activity_login_register);

        // events
        passwordEditText.setOnEditorActionListener(this);
        // Both this button and the editor action on the password field lead to handleRegister; the
        // confirmation field has no editor listener.
        buttonRegister.setOnClickListener(this);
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
        if (v.getId() == buttonRegister.getId()) {
            handleRegister();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Enter on a non-null key event or the Done action triggers registration; returning false
        // keeps the default editor handling.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            handleRegister();
        }
        return false;
    }

    @Subscribe
    public void handleUserResponseEvent(UserResponseEvent event) {
        // Events arrive only while resumed, since ToolBarActivity registers this screen on the bus
        // in onResume; hiding the bar afterwards lets a new registration be sent.
        userManager.handleUserResponse(this, event);

        // progress
        progressBar.hide();
    }

    // private methods
    private void handleRegister() {
        // validation
        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            // Only the first empty field is reported; for example, an empty email with an empty
            // password shows just the email message.
            dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_email));
        } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_password));
        } else if (TextUtils.isEmpty(passwordConfirmEditText.getText().toString())) {
            // An empty confirmation reuses the password validation message.
            dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_password));
        }
        // do
        else if (!progressBar.isShowing()) {
            // The visible bar marks a request in flight, so a second submit does nothing until the
            // response event hides it.
            userManager.register(emailEditText.getText().toString(), passwordEditText.getText().toString(), passwordConfirmEditText.getText().toString());
            progressBar.show();
        }
    }
}
