/*
 * Waiting screen between requesting a duel and playing it. It plays a wait loop and clock
 * animation until the opponent is known to have joined. It then shows a ready checkmark and opens
 * GameHintActivity after TIME_FRIEND_JOINED. Game responses and Pusher events from the bus decide
 * whether to keep waiting or go to ready. If waiting lasts TIME_FRIEND_WAIT, a continue button
 * lets the player start anyway. Both delayed runnables share one Handler and are removed in onStop
 * and whenever the ready state starts.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.PusherEvent;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class GameDuelWaitActivity extends GameBaseActivity {
    /**
     * Delays in milliseconds: the continue offer appears 5000 ms after a waiting response, and the
     * automatic start follows 1500 ms after ready.
     */
    public final int TIME_FRIEND_WAIT = 5000;
    public final int TIME_FRIEND_JOINED = 1500;

    @InjectView(android.R.id.button1)
    private TextView buttonContinue;
    @InjectView(android.R.id.text1)
    private TextView waitingText;
    @InjectView(R.id.clock_base)
    private ImageView clockBase;
    @InjectView(R.id.clock_minutes)
    private ImageView clockMinutes;
    @InjectView(R.id.clock_hours)
    private ImageView clockHours;

    private Handler handler = new Handler();
    private String firstName;

    /**
     * Set once this screen has accepted an "UNINVITABLE" game. Any later response with an opponent
     * result then counts as ready, even with zero progress.
     */
    private boolean isAccepted;

    private Runnable runnableWaiting = new Runnable() {
        @Override
        public void run() {
            // Fills in the opponent's first name, which stays null if no response supplied one.
            waitingText.setText(String.format(getString(R.string.game_duel_status_continue_friend), firstName));
            buttonContinue.setVisibility(View.VISIBLE);
        }
    };

    private Runnable runnableJoined = new Runnable() {
        @Override
        public void run() {
            startGame();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackerManager.trackView("status");
        setContentView(R.layout.activity_game_duel_wait);
        // The loop started here is stopped in onStop, which covers both finishing and going to the
        // background.
        soundManager.playWaitLoopSound();
        buttonContinue.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        soundManager.stopWaitLoopSound();
        handler.removeCallbacks(runnableWaiting);
        handler.removeCallbacks(runnableJoined);
        super.onStop();
    }

    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        // An "UNINVITABLE" code is answered by accepting that game id instead of passing the
        // response to gameManager.
        if ((gameResponse != null) && !TextUtils.isEmpty(gameResponse.code) && "UNINVITABLE".equals(gameResponse.code)) {
            retroManager.acceptGame(gameResponse.gameId);
            isAccepted = true;
        } else if (!gameManager.handleGameResponse(this, gameResponse)) {
            // The opponent counts as present when their progress is above 0, they aborted, or the
            // game was accepted here. Otherwise the screen keeps waiting.
            if ((gameResponse.opponent != null) && (gameResponse.opponent.result != null) && ((gameResponse.opponent.result.progress > 0) || gameResponse.opponent.result.abort || isAccepted)) {
                startReadyUI();
            } else {
                if ((gameResponse.opponent != null) && !TextUtils.isEmpty(gameResponse.opponent.firstName)) {
                    this.firstName = gameResponse.opponent.firstName;
                    waitingText.setText(String.format(getString(R.string.game_duel_status_wating_friend), gameResponse.opponent.firstName));
                }

                clockHours.startAnimation(AnimationUtils.loadAnimation(this, R.anim.clock_rotation_hours));
                clockMinutes.startAnimation(AnimationUtils.loadAnimation(this, R.anim.clock_rotation_minutes));

                // The continue offer appears unless startReadyUI or onStop removes the callback
                // first.
                handler.postDelayed(runnableWaiting, TIME_FRIEND_WAIT);
            }
        }
    }

    @Subscribe
    public void handlePusherEvent(PusherEvent event) {
        // An abort shows the opponent-left dialog, a reject is ignored, and any other action means
        // the opponent joined.
        if (Constants.GAME_ACTION_ABORT.equals(event.gameResponse.action)) {
            dialogManager.showOpponentLeftDuel(this);
        } else if (!Constants.GAME_ACTION_REJECT.equals(event.gameResponse.action)) {
            startReadyUI();
        }
    }

    @Override
    public void onClick(View v) {
        soundManager.playClickSound();
        if (v.getId() == buttonContinue.getId()) {
            startGame();
        }
    }

    private void startReadyUI() {
        // Removing both callbacks first means a repeated ready signal restarts the 1.5 s countdown
        // instead of starting the game twice.
        handler.removeCallbacks(runnableWaiting);
        handler.removeCallbacks(runnableJoined);
        waitingText.setText(getString(R.string.game_duel_status_ready));
        clockHours.clearAnimation();
        // View.INVISIBLE keeps the layout space.
        clockHours.setVisibility(View.INVISIBLE);
        clockMinutes.clearAnimation();
        clockMinutes.setVisibility(View.INVISIBLE);
        clockBase.setImageResource(R.drawable.clock_checkmark);
        // Hidden because the game now starts on its own.
        buttonContinue.setVisibility(View.INVISIBLE);
        handler.postDelayed(runnableJoined, TIME_FRIEND_JOINED);
    }

    private void startGame() {
        onStopByUserAction = true;
        startActivity(new Intent(this, GameHintActivity.class));
        finish();
    }
}
