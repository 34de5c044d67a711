/*
 * Contract for showing dialogs over an activity: error messages built from a forgot-password
 * response, a wrapped Retrofit error, a user-response event or plain title and text, plus
 * game-retry, duel-abort, opponent-left and notification dialogs.
 */
package com.bribelix.managers;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bribelix.models.ForgotPasswordResponse;
import com.bribelix.models.MyRetroFitError;
import com.bribelix.models.otto.UserResponseEvent;

import roboguice.activity.RoboActionBarActivity;

public interface DialogManager {
    void showError(RoboActionBarActivity activity, ForgotPasswordResponse forgotPasswordResponse);
    void showError(RoboActionBarActivity activity, MyRetroFitError error);
    void showError(RoboActionBarActivity activity, UserResponseEvent userResponseEvent);
    void showError(RoboActionBarActivity activity, String title, String text);
    void showError(RoboActionBarActivity activity, String title, String text, boolean retry);
    /**
     * Unlike the others, this accepts any FragmentActivity, not only a RoboActionBarActivity.
     */
    void showGameError(FragmentActivity activity, String title, String text, boolean retry);
    void showAbortDuel(RoboActionBarActivity context);
    void showOpponentLeftDuel(RoboActionBarActivity context);
    void showNotification(RoboActionBarActivity activity, Bundle extra);
}
