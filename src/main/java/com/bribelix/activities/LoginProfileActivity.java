/*
 * Collects the profile fields still needed to finish login. The form is prefilled from the
 * UserResponse passed in the "extra_response" extra, and the completed object is sent to
 * userManager.login. Spinners show display arrays, while their positions map to parallel code
 * arrays (gender_options_map, country_options_map) whose values are stored. The birthday comes
 * from BirthDayPickerDialog through onDateSet into the same object. Confirm validates the required
 * fields in order, shows progress and waits for the result on the event bus.
 */
package com.bribelix.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.dialogs.BirthDayPickerDialog;
import com.bribelix.models.UserResponse;
import com.bribelix.models.otto.UserResponseEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class LoginProfileActivity extends ToolBarActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    @InjectView(R.id.input_firstname)
    private EditText firstNameEditText;
    @InjectView(R.id.input_lastname)
    private EditText lastNameEditText;
    @InjectView(R.id.input_postal)
    private EditText postalEditText;
    @InjectView(R.id.input_email)
    private EditText emailEditText;
    @InjectView(android.R.id.button1)
    private TextView confirmButton;
    @InjectView(R.id.gender_spinner)
    private Spinner genderSpinner;
    @InjectView(R.id.country_spinner)
    private Spinner countrySpinner;
    @InjectView(R.id.birthday_picker)
    private LinearLayout birthDayPicker;
    @InjectView(R.id.birthday_picker_text)
    private TextView birthDayPickerText;
    @InjectView(R.id.newsletter)
    private Switch switchNewsletter;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    /**
     * The launching intent must carry this object. onDateSet and confirm update it in place, and
     * login then receives it.
     */
    private UserResponse userResponse;

    /**
     * True from the moment the birthday error dialog is shown until onDateSet runs.
     */
    private boolean dateErrorShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerManager.trackView("login.complete");
        setContentView(R.layout.activity_login_profile);

       initSpinner(genderSpinner, R.array.gender_options);
       initSpinner(countrySpinner, R.array.country_options);

       birthDayPicker.setOnClickListener(this);
       confirmButton.setOnClickListener(this);

       // Fill screen
       userResponse = (UserResponse) getIntent().getExtras().getSerializable("extra_response");
       fillScreenByResponse();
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

        // While a login request is in progress, every click is ignored, including the birthday
        // picker.
        if (progressBar.isShowing()) {
            return;
        }

        if (view.getId() == confirmButton.getId()) {

            // Checks run last name, first name, email, then postal code, and only the first empty
            // field is reported.
            if (isEditTextEmpty(lastNameEditText)) {
                dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_lastname));
            } else if (isEditTextEmpty(firstNameEditText)) {
                dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_firstname));
            } else if (isEditTextEmpty(emailEditText)) {
                dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_email));
            } else if (isEditTextEmpty(postalEditText)) {
                dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_zip));
            } else {

                if (dateErrorShown) { // Fall back to a default birthday after the birthday error, until a date is picked
                    userResponse.birthDay = "1";
                    userResponse.birthMonth = "1";
                    userResponse.birthYear = "1980";
                }

                // Day, month and year must each be non-empty and above zero. On failure the flag
                // is set, so the next confirm uses the 1/1/1980 default unless a date is picked.
                if (isValidDate(userResponse.birthDay) && isValidDate(userResponse.birthMonth) && isValidDate(userResponse.birthYear)) {
                    userResponse.lastName = lastNameEditText.getText().toString();
                    userResponse.firstName = firstNameEditText.getText().toString();
                    userResponse.email = emailEditText.getText().toString();
                    // The spinner position indexes the map array, so each map array must list its
                    // codes in the display array's order and be at least as long; for example,
                    // position 1 stores the second map entry.
                    userResponse.gender = getResources().getStringArray(R.array.gender_options_map)[genderSpinner.getSelectedItemPosition()];
                    userResponse.country = getResources().getStringArray(R.array.country_options_map)[countrySpinner.getSelectedItemPosition()];
                    userResponse.zip = postalEditText.getText().toString();
                    userResponse.optin = switchNewsletter.isChecked();

                    progressBar.show();
                    userManager.login(userResponse);
                } else {
                    dialogManager.showError(this, getString(R.string.error_message_title_info), getString(R.string.form_validation_birthday));
                    dateErrorShown = true;
                }
            }
        } else {
            // Any click other than confirm opens the picker; only the birthday row and the confirm
            // button use this listener.
            showDatePickerDialog();
        }
    }

    @Subscribe
    public void handleUserResponse(UserResponseEvent response) {
        userManager.handleUserResponse(this, response);
        // Progress is hidden whatever the outcome, so the form can be submitted again.
        progressBar.hide();

        // A missing response, a set error or a non-empty code all count as a failed profile
        // completion.
        if (response.userResponse == null || response.userResponse.error != null || !TextUtils.isEmpty(response.userResponse.code)) {
            trackerManager.trackEvent("login", "login.profile.complete.fail");
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // For example, picking 5 March 1990 arrives as year 1990, month 2, day 5 and is stored as
        // "5", "3", "1990".
        userResponse.birthDay = String.valueOf(dayOfMonth);
        // DatePicker months are zero-based
        userResponse.birthMonth = String.valueOf(monthOfYear + 1);
        userResponse.birthYear = String.valueOf(year);
        // A picked date is kept, even after the birthday error was shown.
        dateErrorShown = false;
        fillDatePickerText(userResponse.birthDay, userResponse.birthMonth, userResponse.birthYear);
    }

    private void initSpinner(Spinner spinner, int options) {
        // The display array uses view_spinner for the closed spinner and view_dropdown for the
        // open list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.view_spinner, getResources().getStringArray(options));
        dataAdapter.setDropDownViewResource(R.layout.view_dropdown);
        spinner.setAdapter(dataAdapter);
    }

    private void fillScreenByResponse() {
        fillEditText(lastNameEditText, userResponse.lastName);
        fillEditText(firstNameEditText, userResponse.firstName);
        fillEditText(emailEditText, userResponse.email);
        fillEditText(postalEditText, userResponse.zip);
        fillSpinnerSelection(genderSpinner, userResponse.gender, getResources().getStringArray(R.array.gender_options_map));
        fillSpinnerSelection(countrySpinner, userResponse.country, getResources().getStringArray(R.array.country_options_map));
        fillDatePickerText(userResponse.birthDay, userResponse.birthMonth, userResponse.birthYear);
    }

    /**
     * Selects the position whose map code equals text. Empty text selects position 0, and a code
     * with no match leaves the current selection as it is.
     */
    private void fillSpinnerSelection(Spinner spinner, String text, String[] options) {
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals(text)) {
                    spinner.setSelection(i);
                    return;
                }
            }
        } else {
            spinner.setSelection(0);
        }
    }

    private void fillDatePickerText(String day, String month, String year) {
        if (isValidDate(day) && isValidDate(month) && isValidDate(year)) {
            // Shown as day/month/year, for example "5/3/1990"; if any part is invalid, the
            // empty-birthday text is shown instead.
            birthDayPickerText.setText(String.format("%1$s/%2$s/%3$s", day, month, year));
        } else {
            birthDayPickerText.setText(getString(R.string.login_birthday_empty));
        }
    }

    private void showDatePickerDialog() {
        BirthDayPickerDialog birthDayPickerDialog = new BirthDayPickerDialog();
        birthDayPickerDialog.show(getSupportFragmentManager(), "datePicker");
    }

    private void fillEditText(EditText editText, String text) {
        // Empty values leave the field untouched, so any text or hint from the layout stays.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }
    }

    private boolean isEditTextEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    private boolean isValidDate(String date) {
        // Each part must be non-empty and parse above zero; for example, "" and "0" fail and "12"
        // passes.
        return !TextUtils.isEmpty(date) && Integer.valueOf(date) > 0;
    }
}
