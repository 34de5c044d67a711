/*
 * Shows a non-cancelable notice that the duel opponent has left, with one abort button. The tap
 * asks RetroManager to abort the current game using the id from GameManager's stored game
 * response, clears local progress and finishes the host activity. The dialog is not dismissed
 * separately and closes together with its activity.
 */
package com.bribelix.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.RetroManager;
import com.google.inject.Inject;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class OpponentLeftDuelDialog extends RoboDialogFragment implements View.OnClickListener {

    @InjectView(android.R.id.button1)
    private TextView buttonAbort;

    @Inject
    private GameManager gameManager;
    @Inject
    private RetroManager retroManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);

        // Set the dialog to not cancelable. It must be clicked to be closed!
        setCancelable(false);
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
        return inflater.inflate(R.layout.dialog_opponent_left_duel, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonAbort.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the abort button is wired to this listener, so this check guards against any other
        // view.
        if (view.getId() == buttonAbort.getId()) {
            // Needs GameManager to hold a current game response, because its id names the game to
            // abort.
            retroManager.abortGame(gameManager.getGameResponse().id);
            // Local progress is cleared right after the abort request is issued, and then the host
            // activity is closed.
            gameManager.clearProgress();
            getActivity().finish();
        }
    }
}
