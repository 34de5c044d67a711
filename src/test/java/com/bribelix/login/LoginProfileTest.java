/*
 * Opens profile completion with a signed-up user placed both in the preferences and in the intent
 * extra. Each case fills or empties fields, presses send and reads the text of each dialog. The
 * checks run in a fixed order: last name, first name, e-mail, postal code, then birthday, and only
 * the first failing one is reported. Once the form passes, home opens and the saved profile is
 * read back from the server with the user's token.
 */
package com.bribelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.Spinner;
import android.widget.Switch;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.activities.HomeActivity;
import com.bribelix.activities.LoginProfileActivity;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import org.junit.Test;

/**
 * Profile completion (LoginProfileActivity): the fields, the birthday picker dialog, the
 * gender and country spinners, the checks in their order, then home with the profile on the server.
 */
public class LoginProfileTest extends LoginTestBase {

    @Test
    public void filledInProfileReachesTheServerAndHome() throws Exception {
        // signup gives a new account that holds only its e-mail, so the form starts mostly empty.
        UserResponse user = signup(uniqueEmail("profiel"));
        LoginProfileActivity profile = open(user);
        assertEquals(user.email, text(profile, R.id.input_email));
        assertEquals("Kies je geboortedatum", text(profile, R.id.birthday_picker_text));
        type(profile, R.id.input_firstname, "Anna");
        type(profile, R.id.input_lastname, "Peeters");
        // Position 1 of each spinner comes back as female and NL in the saved profile below.
        type(profile, R.id.input_postal, "2000");
        ((Spinner) profile.findViewById(R.id.gender_spinner)).setSelection(1);
        ((Spinner) profile.findViewById(R.id.country_spinner)).setSelection(1);
        ((Switch) profile.findViewById(R.id.newsletter)).setChecked(true);
        click(profile, android.R.id.button1);
        // Every other field is valid, so only the missing birthday is reported.
        assertEquals("Let op: Kies je geboortedatum.", closeDialogs());

        // A date picked after that error is the one sent.
        click(profile, R.id.birthday_picker);
        // Lets the click show the picker fragment before it is looked up by its tag.
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) profile.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog counts months from zero, so 2 is March, shown below as 5/3/1990.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5/3/1990", text(profile, R.id.birthday_picker_text));

        click(profile, android.R.id.button1);
        waitForScreen(HomeActivity.class);
        UserResponse saved = api("GET", "/users/" + user.id + "/profile", user.token, null, UserResponse.class);
        assertTrue(saved.profileComplete && saved.optin);
        assertEquals("Anna Peeters 2000 female NL 5/3/1990", saved.firstName + " " + saved.lastName + " " + saved.zip + " "
                + saved.gender + " " + saved.country + " " + saved.birthDay + "/" + saved.birthMonth + "/" + saved.birthYear);
    }

    @Test
    public void firstEmptyFieldIsReportedThenBirthdayFallsBackTo1980() throws Exception {
        UserResponse user = signup(uniqueEmail("controle"));
        user.gender = "female";
        user.country = "NL";
        // With a birth month of 0, the first send still asks for a birthday, but the second send
        // goes through with 1/1/1980.
        user.birthMonth = "0";
        LoginProfileActivity profile = open(user);
        // Gender and country from the reply preselect their spinners.
        assertEquals(1, ((Spinner) profile.findViewById(R.id.gender_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) profile.findViewById(R.id.country_spinner)).getSelectedItemPosition());

        // The e-mail is emptied first, yet last name and first name are reported before it, which
        // shows the checks' order.
        type(profile, R.id.input_email, "");
        click(profile, android.R.id.button1);
        assertEquals("Let op: Vul je achternaam in.", closeDialogs());
        type(profile, R.id.input_lastname, "Janssens");
        click(profile, android.R.id.button1);
        assertEquals("Let op: Vul je voornaam in.", closeDialogs());
        type(profile, R.id.input_firstname, "Jan");
        click(profile, android.R.id.button1);
        assertEquals("Let op: Vul je e-mailadres in.", closeDialogs());
        type(profile, R.id.input_email, user.email);
        click(profile, android.R.id.button1);
        assertEquals("Let op: Vul je postcode in.", closeDialogs());
        type(profile, R.id.input_postal, "3000");
        click(profile, android.R.id.button1);
        assertEquals("Let op: Kies je geboortedatum.", closeDialogs());

        // A second send after the birthday error goes through without a picked date.
        click(profile, android.R.id.button1);
        waitForScreen(HomeActivity.class);
        UserResponse saved = api("GET", "/users/" + user.id + "/profile", user.token, null, UserResponse.class);
        assertEquals("female NL 1/1/1980", saved.gender + " " + saved.country + " " + saved.birthDay + "/" + saved.birthMonth + "/" + saved.birthYear);
    }

    /**
     * The profile screen for an account signed in with the given reply, as the login hands it over.
     */
    private LoginProfileActivity open(UserResponse user) throws Exception {
        get(PreferenceManager.class).setUserResponse(user);
        // The user is put both in the preferences and in the intent extra, and AppHost.start
        // returns the screen it created.
        return (LoginProfileActivity) AppHost.start(new Intent(app, LoginProfileActivity.class).putExtra(Constants.EXTRA_RESPONSE, user));
    }
}
