/*
 * Registers through LoginVrtActivity's third button and lands on profile completion. It then walks
 * the register form's failures in order: an empty e-mail and a missing password or confirmation
 * are caught on the screen. The server then refuses an invalid address, a taken address, a short
 * password and two passwords that differ.
 */
package com.bribelix.login;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bribelix.R;
import com.bribelix.activities.LoginProfileActivity;
import com.bribelix.activities.LoginRegisterActivity;
import com.bribelix.activities.LoginVrtActivity;

import org.junit.Test;

/**
 * Registering an e-mail account (LoginRegisterActivity), its field checks, and the server's
 * error codes reaching the dialog's text.
 */
public class LoginRegisterTest extends LoginTestBase {

    @Test
    public void registerOpensProfileCompletion() throws Exception {
        // button3 of that screen opens registration.
        click(open(LoginVrtActivity.class), android.R.id.button3);
        LoginRegisterActivity register = waitForScreen(LoginRegisterActivity.class);
        String email = uniqueEmail("nieuw");
        type(register, R.id.input_email, email);
        type(register, R.id.input_password, PASSWORD);
        type(register, R.id.input_password_confirm, PASSWORD);
        click(register, android.R.id.button1);
        assertEquals(email, text(waitForScreen(LoginProfileActivity.class), R.id.input_email));
    }

    @Test
    public void emptyFieldsAndServerErrorCodesShowTheDialog() throws Exception {
        String taken = newAccount("Bezet", false).email;
        LoginRegisterActivity register = open(LoginRegisterActivity.class);
        click(register, android.R.id.button1);
        assertEquals("Let op: Vul je e-mailadres in.", closeDialogs());
        // The screen only checks that the e-mail is not empty, so this address moves on to the
        // password check and is refused by the server later.
        type(register, R.id.input_email, "geen-adres");
        click(register, android.R.id.button1);
        assertEquals("Let op: Vul je wachtwoord in.", closeDialogs());
        type(register, R.id.input_password, PASSWORD);
        click(register, android.R.id.button1);
        // Both password fields must be filled before the form is sent.
        assertEquals("Let op: Vul je wachtwoord in.", closeDialogs());

        type(register, R.id.input_password_confirm, PASSWORD);
        ((EditText) register.findViewById(R.id.input_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Er ging iets mis: Dat e-mailadres is niet geldig.", closeDialogs());
        type(register, R.id.input_email, taken);
        click(register, android.R.id.button1);
        assertEquals("Er ging iets mis: Er bestaat al een account met dit e-mailadres.", closeDialogs());
        type(register, R.id.input_email, uniqueEmail("kort"));
        type(register, R.id.input_password, "abc");
        type(register, R.id.input_password_confirm, "abc");
        click(register, android.R.id.button1);
        assertEquals("Er ging iets mis: Je wachtwoord moet minstens 6 tekens lang zijn.", closeDialogs());
        // Passwords of equal length that differ only in the last letter are refused by the server.
        type(register, R.id.input_password_confirm, "abcdefg");
        type(register, R.id.input_password, "abcdefh");
        click(register, android.R.id.button1);
        assertEquals("Er ging iets mis: De twee wachtwoorden zijn niet gelijk.", closeDialogs());
    }
}
