/*
 * Opens forgot password from LoginVrtActivity's second button and checks three sends in order. An
 * empty address is stopped before any request. An existing account's address gets the success
 * dialog. An unknown address shows only the server's 404 error.
 */
package com.bribelix.login;

import static org.junit.Assert.assertEquals;

import com.bribelix.R;
import com.bribelix.activities.LoginForgotPasswordActivity;
import com.bribelix.activities.LoginVrtActivity;

import org.junit.Test;

/**
 * Forgot password (LoginForgotPasswordActivity) shows the success or the error dialog.
 */
public class LoginForgotPasswordTest extends LoginTestBase {

    @Test
    public void knownAddressShowsSuccessOthersTheError() throws Exception {
        String email = newAccount("Vergeten", false).email;
        click(open(LoginVrtActivity.class), android.R.id.button2);
        LoginForgotPasswordActivity forgot = waitForScreen(LoginForgotPasswordActivity.class);
        click(forgot, android.R.id.button1);
        // Nothing is typed yet, so the check fails before any request.
        assertEquals("Let op: Vul je e-mailadres in.", closeDialogs());
        type(forgot, R.id.input_email, email);
        click(forgot, android.R.id.button1);
        assertEquals("Let op: We hebben je een e-mail gestuurd om een nieuw wachtwoord te kiezen.", closeDialogs());
        type(forgot, R.id.input_email, uniqueEmail("onbekend"));
        click(forgot, android.R.id.button1);
        // Only the server's failure shows, in one dialog.
        assertEquals("Er ging iets mis: 404 Not Found", closeDialogs());
    }
}
