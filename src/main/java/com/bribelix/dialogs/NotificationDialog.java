/*
 * Presents a notification from a Bundle of extras, which setExtra must supply before the view is
 * created, and lets the user act on a duel. The category key sets the buttons: an invite gets
 * accept, reject and later; a reject shows only later; a result gets OK and later. Accept or OK
 * sets fromClick and asks RetroManager to accept or fetch the game. A GameResponse posted on the
 * bus, which this dialog listens to only while resumed, then opens the hint or completed screen.
 * The true DialogPresentEvent posted once the view is filled is paired with the false event that
 * each dismiss call posts.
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
import com.bribelix.activities.GameCompletedActivity;
import com.bribelix.activities.GameHintActivity;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.DialogPresentEvent;
import com.bribelix.otto.BusProvider;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class NotificationDialog extends RoboDialogFragment implements View.OnClickListener {

    @InjectView(android.R.id.title)
    private TextView alertText;
    @InjectView(android.R.id.button1)
    private TextView button1;
    @InjectView(android.R.id.button2)
    private TextView button2;
    @InjectView(android.R.id.button3)
    private TextView button3;

    @Inject
    private GameManager gameManager;
    @Inject
    private RetroManager retroManager;

    /**
     * "alert" is required for the dialog to show, "category" is optional, and "game_id" is read by
     * the buttons.
     */
    private Bundle extras;

    /**
     * Set only by button1 and never reset. It keeps handleGameResponse from reacting to responses
     * the user did not request from this dialog.
     */
    private boolean fromClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);

        // Set the dialog to not cancelable. It must be clicked to be closed!
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from onResume to onPause, so a GameResponse posted while the dialog
        // is paused is not received.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Remove the dialog title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_notification, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Something went wrong. There is no info.
        if (!isDialogValid()) {
            // Without extras or an alert the dialog closes at once. It returns before
            // DialogPresentEvent(true) is posted, but dismiss still posts the false event.
            dismiss();
            return;
        }

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);

        alertText.setText(extras.getString("alert"));

        // A missing or unknown category leaves the layout's default labels and keeps all three
        // buttons visible.
        if (extras.containsKey("category")) {
            if ("duel_invite".equals(extras.getString("category"))) {
                // An invite for a duel game.
                button1.setText(getString(R.string.duel_invite_accept));
                button2.setText(getString(R.string.duel_invite_reject));
                button3.setText(getString(R.string.duel_invite_decide_later));
            } else if ("duel_reject".equals(extras.getString("category"))) {
                // The opponent rejected your game.
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setText(getString(R.string.duel_result_later));
            } else if ("duel_result".equals(extras.getString("category"))) {
                // The game has completed.
                button1.setText(getString(R.string.duel_result_ok));
                button2.setVisibility(View.GONE);
                button3.setText(getString(R.string.duel_result_later));
            }
        }

        BusProvider.getInstance().post(new DialogPresentEvent(true));
    }

    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        // A response that arrives before any button1 tap is dropped here.
        if (fromClick == false) {
            // This was not coming from button click ignore. Only handle results from if the request was from a button!
            return;
        }

        // When GameManager returns true, the dialog stops here and stays open.
        if (gameManager.handleGameResponse(getActivity(), gameResponse)) {
            return;
        }

        // Marks the coming stop of GameCompletedActivity as user-driven before a new activity
        // covers it.
        if (getActivity() instanceof GameCompletedActivity) {
            // Mark the current activity's stop as caused by the user.
            ((GameCompletedActivity) getActivity()).setOnStopByUserAction(true);
        }

        gameManager.setGameType("duel");

        // Invite dialogs lead to the pre-game hint screen, and result dialogs lead to the
        // completed-game screen.
        if (isInviteDialog()) {
            startActivity(new Intent(getActivity(), GameHintActivity.class));
        } else {
            startActivity(new Intent(getActivity(), GameCompletedActivity.class));
        }

        dismiss();
    }


    @Override
    public void onClick(View view) {
        // button1 is accept in an invite and OK in a result, and isInviteDialog picks which
        // request is sent.
        if (view.getId() == button1.getId()) {
            fromClick = true;
            gameManager.setGameType("duel");
            if (isInviteDialog()) {
                retroManager.acceptGame(extras.getString("game_id"));
            } else {
                retroManager.fetchGameById(extras.getString("game_id"));
            }
        } else if (view.getId() == button2.getId()) {
            // The reject request is sent and the dialog closes at once without waiting for any
            // response.
            retroManager.rejectGame(extras.getString("game_id"));
            dismiss();
        } else if (view.getId() == button3.getId()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        BusProvider.getInstance().post(new DialogPresentEvent(false));
        super.dismiss();
    }

    public void setExtra(Bundle bundle) {
        this.extras = bundle;
    }

    private boolean isInviteDialog() {
        // The dialog kind is read from button1's current label rather than stored. Category
        // "duel_invite" sets the accept label, so this returns true; "duel_result" sets the OK
        // label, so it returns false. Changing those labels changes this check.
        return button1.getText().toString().equals(getString(R.string.duel_invite_accept));
    }

    private boolean isDialogValid() {
        // A null Bundle or one without "alert" counts as invalid.
        return extras != null && extras.containsKey("alert");
    }

}
