/*
 * Shows a non-cancelable error message with one OK button. setText must be called before the view
 * is created, because onViewCreated copies the stored title and info into the views. Pressing OK
 * takes one of three actions and then dismisses: with forceClose it logs out and restarts at
 * HomeActivity in a fresh task; if the message equals the login no-email error string it asks for
 * email permission again; otherwise it only closes.
 */
package com.bribelix.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.activities.HomeActivity;
import com.bribelix.managers.UserManager;
import com.google.inject.Inject;

import roboguice.activity.RoboActionBarActivity;
import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class ErrorDialog extends RoboDialogFragment implements View.OnClickListener {

    @InjectView(android.R.id.title)
    private TextView titleText;
    @InjectView(android.R.id.text1)
    private TextView infoText;
    @InjectView(android.R.id.button1)
    private TextView buttonOk;

    @Inject
    private UserManager userManager;

    /**
     * Held in plain fields until onViewCreated puts them on screen.
     */
    private String title;
    private String info;

    /**
     * When true, OK logs the user out and resets navigation. It is only set through the
     * three-argument setText.
     */
    private boolean forceClose = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);

        // Set the dialog to not cancelable. It must be clicked to be closed!
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is built first so its window can drop the title bar here, since
        // requestFeature has to run before content is added.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Remove the dialog title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_error, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText.setText(title);
        infoText.setText(info);

        buttonOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens while the host activity is finishing, so no logout or navigation starts
        // from a closing screen, and dismiss is skipped too.
        if (!getActivity().isFinishing()) {

            // forceClose takes priority. The email-permission branch runs only when forceClose is
            // false and info exactly equals the login_fb_no_email_error text, so it fires only for
            // messages set from that resource.
            if(forceClose){
                // Logout and force close.
                userManager.logout();

                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // These flags clear the existing task, so HomeActivity becomes the only screen
                // after logout and Back cannot return to logged-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }else if (getString(R.string.login_fb_no_email_error).equals(info)) {
                // Request permission for email.
                 userManager.requestEmailPermission((RoboActionBarActivity)getActivity());
            }

            // Dismiss runs on every path, including after HomeActivity has been started.
            dismiss();
        }
    }

    public void setText(String titleText, String infoText){
        // The two-argument form leaves forceClose false.
        setText(titleText, infoText, false);
    }

    public void setText(String titleText, String infoText, boolean forceClose) {
        this.title = titleText;
        this.info = infoText;
        this.forceClose = forceClose;
    }
}
