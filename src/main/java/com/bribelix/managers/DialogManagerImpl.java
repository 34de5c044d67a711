/*
 * Builds each dialog and shows it on the given activity's support fragment manager, always with
 * the tag read from R.string.empty. The error overloads choose a title and message from string
 * resources or server text. When an error object exists they pass its unauthorized flag; otherwise
 * they use the two-argument setText. The forgot-password overload hands any error on to the
 * MyRetroFitError overload.
 */
package com.bribelix.managers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bribelix.R;
import com.bribelix.dialogs.AbortDuelDialog;
import com.bribelix.dialogs.ErrorDialog;
import com.bribelix.dialogs.GameRetryDialog;
import com.bribelix.dialogs.NotificationDialog;
import com.bribelix.dialogs.OpponentLeftDuelDialog;
import com.bribelix.models.ForgotPasswordResponse;
import com.bribelix.models.MyRetroFitError;
import com.bribelix.models.otto.UserResponseEvent;

import retrofit.RetrofitError;

import roboguice.activity.RoboActionBarActivity;

public class DialogManagerImpl implements DialogManager {

    /**
     * Same as the four-argument form with the unauthorized flag off.
     */
    @Override
    public void showError(RoboActionBarActivity context, String titleText, String infoText) {
        showError(context, titleText, infoText, false);
    }

    /**
     * The fourth argument becomes the third parameter of ErrorDialog.setText, which the other
     * error overloads fill from errorUnauthorized.
     */
    @Override
    public void showError(RoboActionBarActivity context, String titleText, String infoText, boolean errorUnauthorized) {
        ErrorDialog fragment = new ErrorDialog();
        fragment.setText(titleText, infoText, errorUnauthorized);
        fragment.show(context.getSupportFragmentManager(), context.getString(R.string.empty));
    }

    /**
     * Expects a non-null response. With no error, it shows the info title and the password-reset
     * success text. With an error, the MyRetroFitError overload shows the dialog, and this method
     * returns without showing its own.
     */
    @Override
    public void showError(RoboActionBarActivity context, ForgotPasswordResponse forgotPasswordResponse) {
        ErrorDialog fragment = new ErrorDialog();
        String titleText = "";
        String infoText = context.getString(R.string.empty);
        boolean success = (forgotPasswordResponse.error == null ? true : false);
        if (success) {
            if (success)
                titleText = context.getString(R.string.error_message_title_info);
            else
                titleText = context.getString(R.string.error_message_title);
            if (success) {
                infoText = context.getString(R.string.login_resetpwd_success);
            } else {
                infoText = context.getString(R.string.empty);
            }
        } else {
            titleText = context.getString(R.string.error_message_title_network);
            if (forgotPasswordResponse.error != null) {
                showError(context, forgotPasswordResponse.error);
                return;
            }
        }

        if (forgotPasswordResponse.error != null) {
            fragment.setText(titleText, infoText, forgotPasswordResponse.error.errorUnauthorized);
        } else {
            fragment.setText(titleText, infoText);
        }
        fragment.show(context.getSupportFragmentManager(), context.getString(R.string.empty));
    }

    /**
     * A null error gives the generic title, the empty-string resource as text and no flag. A
     * network error uses the network title and text even if errorMessage is set. Any other kind
     * shows errorMessage when it is non-empty, and otherwise the empty-string resource.
     */
    @Override
    public void showError(RoboActionBarActivity context, MyRetroFitError error) {
        ErrorDialog fragment = new ErrorDialog();

        String titleText = context.getString(R.string.error_message_title);
        String infoText = context.getString(R.string.empty);

        // errorKind holds an enum ordinal, so it is compared with Kind.NETWORK.ordinal() rather
        // than with the enum itself.
        if (error != null && error.errorKind == RetrofitError.Kind.NETWORK.ordinal()) {
            titleText = context.getString(R.string.error_message_title_network);
            infoText = context.getString(R.string.error_message_network_error);
        } else if (error != null && !TextUtils.isEmpty(error.errorMessage)) {
            infoText = error.errorMessage;
        }

        if (error != null) {
            fragment.setText(titleText, infoText, error.errorUnauthorized);
        } else {
            fragment.setText(titleText, infoText);
        }
        fragment.show(context.getSupportFragmentManager(), context.getString(R.string.empty));
    }

    /**
     * There are two paths. A missing event, a missing response, or a response carrying an error
     * takes the network title and uses the error's network text or its message. Otherwise the
     * response code picks the text.
     */
    @Override
    public void showError(RoboActionBarActivity context, UserResponseEvent userResponseEvent) {
        ErrorDialog fragment = new ErrorDialog();

        String titleText = context.getString(R.string.error_message_title);
        String infoText = context.getString(R.string.empty);

        if (userResponseEvent == null || userResponseEvent.userResponse == null || userResponseEvent.userResponse.error != null) {
            titleText = context.getString(R.string.error_message_title_network);
            if (userResponseEvent != null && userResponseEvent.userResponse != null && userResponseEvent.userResponse.error != null) {
                if (userResponseEvent.userResponse.error.errorKind == RetrofitError.Kind.NETWORK.ordinal()) {
                    infoText = context.getString(R.string.error_message_network_error);
                } else if (!TextUtils.isEmpty(userResponseEvent.userResponse.error.errorMessage)) {
                    infoText = userResponseEvent.userResponse.error.errorMessage;
                }
            }
        } else {
            titleText = context.getString(R.string.error_message_title);
            // Known codes map to fixed resources. The listed validation codes show the server
            // message only when it is non-empty, so PASSWORD_SHORT with an empty message keeps the
            // empty-string resource, as do unknown codes.
            if ("INVALID_LOGIN".equals(userResponseEvent.userResponse.code)) {
                infoText = context.getString(R.string.login_error);
            } else if ("FB_LOGIN".equals(userResponseEvent.userResponse.code)) {
                infoText = context.getString(R.string.facebook_not_available);
            } else if ("FB_LOGIN_MISSING_EMAIL".equals(userResponseEvent.userResponse.code)) {
                infoText = context.getString(R.string.login_fb_no_email_error);
            } else if ("FB_LOGIN_MISSING_EMAIL".equals(userResponseEvent.userResponse.code)) {
                infoText = context.getString(R.string.login_fb_no_email_error);
            } else if (!TextUtils.isEmpty(userResponseEvent.userResponse.message) && ("EMAIL_TAKEN".equals(userResponseEvent.userResponse.code) ||
                                                                                     "PASSWORD_SHORT".equals(userResponseEvent.userResponse.code) ||
                                                                                     "PASSWORD_MISMATCH".equals(userResponseEvent.userResponse.code) ||
                                                                                     "INSUFFICIENT_DATA".equals(userResponseEvent.userResponse.code) ||
                                                                                     "UNHANDLED".equals(userResponseEvent.userResponse.code))) {
                infoText = userResponseEvent.userResponse.message;
            }
        }

        // The unauthorized flag can only come from the error object, so it is passed only when one
        // exists.
        if (userResponseEvent != null && userResponseEvent.userResponse != null && userResponseEvent.userResponse.error != null) {
            fragment.setText(titleText, infoText, userResponseEvent.userResponse.error.errorUnauthorized);
        } else {
            fragment.setText(titleText, infoText);
        }
        fragment.show(context.getSupportFragmentManager(), context.getString(R.string.empty));

    }

    /**
     * allowRetry goes to GameRetryDialog; GameManagerImpl.handleGameResponse passes true only for
     * a failure after a question has been stored.
     */
    @Override
    public void showGameError(FragmentActivity context, String titleText, String infoText, boolean allowRetry) {
        GameRetryDialog fragment = new GameRetryDialog();
        fragment.setText(titleText, infoText, allowRetry);
        fragment.show(context.getSupportFragmentManager(), context.getString(R.string.empty));
    }

    /**
     * The abort and opponent-left dialogs take no data.
     */
    @Override
    public void showAbortDuel(RoboActionBarActivity context) {
        AbortDuelDialog fragment = new AbortDuelDialog();
        fragment.show(context.getSupportFragmentManager(), context.getString(R.string.empty));
    }

    @Override
    public void showOpponentLeftDuel(RoboActionBarActivity context) {
        OpponentLeftDuelDialog fragment = new OpponentLeftDuelDialog();
        fragment.show(context.getSupportFragmentManager(), context.getString(R.string.empty));
    }


    /**
     * The extras Bundle is handed to NotificationDialog before it is shown.
     */
    @Override
    public void showNotification(RoboActionBarActivity context, Bundle extra) {
        NotificationDialog fragment = new NotificationDialog();
        fragment.setExtra(extra);
        fragment.show(context.getSupportFragmentManager(), context.getString(R.string.empty));
    }
}
