/*
 * Shows the hint for the coming question and then moves on to the question screen,
 * GameInputActivity. On create it shows a spinner. The hint text arrives as a GameResponse on the
 * Otto bus. When that response is handled here, the spinner hides and a 4-second auto-continue is
 * scheduled on a Handler. The start button and the scheduled Runnable both end in startGame, and
 * onStop cancels the pending Runnable.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.GameForceFinishEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class GameHintActivity extends GameBaseActivity implements View.OnClickListener {

    /**
     * Time in milliseconds between showing the hint and continuing to the question screen on its
     * own.
     */
    private final int DELAY_CONTINUE = 4000;

    private Handler handler = new Handler();
    /**
     * The same instance is posted and removed, so handler.removeCallbacks in onStop can match it.
     */
    private Runnable runnableContinue = new Runnable() {
        @Override
        public void run() {
            startGame();
        }
    };

    @InjectView(android.R.id.button1)
    private TextView buttonStart;
    @InjectView(android.R.id.hint)
    private TextView hintText;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerManager.trackView("tip");

        setContentView(R.layout.activity_game_hint);

        buttonStart.setOnClickListener(this);
        // The spinner stays up until a response is handled, and onClick ignores the start button
        // while it shows, so the player cannot start before the hint is loaded.
        progressBar.show();
    }

    @Override
    protected void onStop() {
        // Without this, a screen that has already stopped could still launch the question screen
        // four seconds later.
        handler.removeCallbacks(runnableContinue);

        super.onStop();
    }

    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        try {
            // The hint is shown only when the manager returns false; a true result leaves the
            // screen unchanged.
            if (!gameManager.handleGameResponse(this, gameResponse)) {
                handler.postDelayed(runnableContinue, DELAY_CONTINUE);
                soundManager.playGameLoopSound();
                hintText.setText(gameResponse.question.hint);
                progressBar.hide();
            }
        } catch (Exception ex) {
            // Any exception here, for example from a response without a question, closes the
            // screen instead of leaving it stuck on the spinner.
            finish();
        }
    }

    @Subscribe
    public void handleGameForceFinishEvent(GameForceFinishEvent event) {
        Intent intent = new Intent(this, GameForceActionActivity.class);
        intent.setAction(event.action);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        soundManager.playClickSound();

        if (v.getId() == buttonStart.getId() && !progressBar.isShowing()) {
            startGame();
        }
    }

    private void startGame() {
        trackerManager.trackEvent("game", "game.start");
        // The flag is set before startActivity and finish, so it is already true when the
        // inherited onStop logic runs.
        onStopByUserAction = true;
        startActivity(new Intent(this, GameInputActivity.class));
        finish();
    }

}
