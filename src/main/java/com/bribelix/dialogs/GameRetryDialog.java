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

/**
 * Dialog that cannot be cancelled, shown when a game request failed. Retry resends the last answer;
 * cancel aborts the game and closes the host activity.
 */
public class GameRetryDialog extends RoboDialogFragment implements View.OnClickListener {

    @InjectView(android.R.id.title)
    private TextView titleText;
    @InjectView(android.R.id.text1)
    private TextView infoText;
    @InjectView(android.R.id.button1)
    private TextView buttonRetry;
    @InjectView(android.R.id.button2)
    private TextView buttonCancel;

    @Inject
    private RetroManager retroManager;
    @Inject
    private GameManager gameManager;

    // Set through setText before the dialog is shown.
    private String title;
    private String info;
    private boolean allowRetry;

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
        return inflater.inflate(R.layout.dialog_game_retry, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText.setText(title);
        infoText.setText(info);
        buttonRetry.setVisibility(allowRetry ? View.VISIBLE : View.GONE);

        buttonRetry.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == buttonRetry.getId()) {
            gameManager.handleRetry();
            dismiss();
        } else if (view.getId() == buttonCancel.getId()) {
            // As OpponentLeftDuelDialog, but only a duel is aborted on the server, and a game
            // that never started has no response to abort.
            if ("duel".equals(gameManager.getGameType()) && gameManager.getGameResponse() != null) {
                retroManager.abortGame(gameManager.getGameResponse().id);
            }
            gameManager.clearProgress();
            // Finishing the activity also removes this dialog.
            getActivity().finish();
        }
    }

    public void setText(String titleText, String infoText, boolean allowRetry) {
        this.title = titleText;
        this.info = infoText;
        this.allowRetry = allowRetry;
    }
}
