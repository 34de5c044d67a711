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
 * Dialog shown on Back during a duel in progress. Abort ends the duel on the server and closes the
 * game screen; cancel keeps playing.
 */
public class AbortDuelDialog extends RoboDialogFragment implements View.OnClickListener {

    @InjectView(android.R.id.button1)
    private TextView buttonAbort;
    @InjectView(android.R.id.button2)
    private TextView buttonCancel;

    @Inject
    private RetroManager retroManager;
    @Inject
    private GameManager gameManager;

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
        return inflater.inflate(R.layout.dialog_abort_duel, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonAbort.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == buttonAbort.getId()) {
            // The id is read before the local progress is cleared.
            retroManager.abortGame(gameManager.getGameResponse().id);
            gameManager.clearProgress();
            // Finishing the activity also removes this dialog.
            getActivity().finish();
        } else if (view.getId() == buttonCancel.getId()) {
            dismiss();
        }
    }
}
