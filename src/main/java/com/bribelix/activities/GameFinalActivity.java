/*
 * Final round screen, where the player builds a word on a custom keyboard under the timer
 * inherited from GameTimerActivity. Accepted game responses either load a new question into the
 * keyboard and hint, or mark the answer once no question remains. They move to
 * GameCompletedActivity when the round is over. In "tvgame" the word is instead sent through
 * GameSMSActivity. Answer and skip events show a delayed progress view, and the pusherTriggered
 * and skipPressed flags carry state between the response, Pusher and NewGameEvent handlers.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.AnswerEvent;
import com.bribelix.models.otto.GameForceFinishEvent;
import com.bribelix.models.otto.NewGameEvent;
import com.bribelix.models.otto.PusherEvent;
import com.bribelix.models.otto.SkipEvent;
import com.bribelix.views.KeyboardView;
import com.bribelix.views.KeysEarnedLayoutView;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class GameFinalActivity extends GameTimerActivity implements View.OnClickListener {
    @InjectView(android.R.id.button1)
    private TextView sendButton;
    @InjectView(android.R.id.hint)
    private TextView hintText;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;
    @InjectView(R.id.earned_layout)
    private KeysEarnedLayoutView earnedKeysLayout;
    @InjectView(R.id.keyboard)
    private KeyboardView keyboardView;

    /**
     * Set by SkipEvent. In a tvgame, a later response without a question then goes straight to the
     * completed screen instead of showing the send button.
     */
    private boolean skipPressed;
    /**
     * Set when an opponent's Pusher event releases a waiting duel, or when a new game is forced.
     * The next accepted response then opens the completed screen.
     */
    private boolean pusherTriggered;

    /**
     * Holds the last typed answer, which the send button needs.
     */
    private AnswerEvent answerEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackerManager.trackView("letterword");
        setContentView(R.layout.activity_game_final);

        // Only duels show earned keys from the start.
        if ("duel".equals(gameManager.getGameType())) {
            earnedKeysLayout.handleGameResponse(gameManager.getGameResponse(), true);
            earnedKeysLayout.setVisibility(View.VISIBLE);
        } else {
            earnedKeysLayout.setVisibility(View.GONE);
        }
        sendButton.setOnClickListener(this);
        soundManager.playFinalRoundSound();
    }

    @Override
    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        // When gameManager consumes the response, the question timer is stopped for errors that
        // are not timeouts.
        if (gameManager.handleGameResponse(this, gameResponse)) {
            if ((gameResponse != null) && (gameResponse.error != null) && !gameResponse.error.errorTimeout) {
                stopTimerQuestion();
            }
        } else {
            // super runs first, so GameTimerActivity processes the response before the local state
            // changes.
            super.handleGameResponse(gameResponse);
            this.gameResponse = gameResponse;

            progressBar.hide();
            enableProgressBar(false);

            if (pusherTriggered) {
                startCompletedActivity();
            } else if (gameResponse.question == null) {
                // No question means the round is over. A tvgame either moves on after a skip, or
                // locks the keyboard and shows the send button. Other types mark the answer and
                // show a waiting animation while the action is WAIT.
                if (gameManager.getGameType().equals("tvgame")) {
                    if (skipPressed) {
                        startCompletedActivity();
                    } else {
                        keyboardView.disable();
                        sendButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    keyboardView.handleCorrectAnswer(gameResponse);
                    earnedKeysLayout.showWaitingAnimation((Constants.GAME_ACTION_WAIT.equals(gameResponse.action)));
                    earnedKeysLayout.handleGameResponse(gameResponse, true);
                }
            } else {
                keyboardView.createKeyboard(gameResponse);
                hintText.setText(gameResponse.question.hint);
                updateProgressBar();
            }
        }
    }

    @Subscribe
    public void handlePusherEvent(PusherEvent event) {
        if (Constants.GAME_ACTION_ABORT.equals(event.gameResponse.action)) {
            dialogManager.showOpponentLeftDuel(this);
            enableProgressBar(false);
            stopTimerQuestion();
        } else {
            // Acts only when the stored response is waiting. Switching its action to ADVANCE stops
            // handleNewGameEvent from blocking, and the game is refetched at once unless the
            // next-game timer is running. In that case the fetch is left to a later NewGameEvent.
            if ((gameResponse != null) && Constants.GAME_ACTION_WAIT.equals(gameResponse.action)) {
                gameResponse.action = Constants.GAME_ACTION_ADVANCE;
                pusherTriggered = true;
                if (!timerManager.isNextGameTimerRunning()) {
                    retroManager.fetchGameById(gameResponse.id);
                }
            }
            earnedKeysLayout.showWaitingAnimation(false);
        }
    }

    @Subscribe
    public void handleSkipEvent(SkipEvent event) {
        skipPressed = true;
        progressBar.showDelayed();
        enableProgressBar(false);
    }

    @Subscribe
    public void handleAnswerEvent(AnswerEvent event) {
        this.answerEvent = event;
        progressBar.showDelayed();
        enableProgressBar(false);
    }

    @Subscribe
    public void handleNewGameEvent(NewGameEvent event) {
        // Skipped only for a duel that is still waiting, unless the new game is forced. For
        // example, a freegame always proceeds, while a duel in WAIT without force is ignored. It
        // then refetches if the opponent already advanced or the new game is forced, and otherwise
        // finishes to the completed screen.
        if (!"duel".equals(gameManager.getGameType()) || !Constants.GAME_ACTION_WAIT.equals(gameResponse.action) || event.forceNewGame) {
            if (pusherTriggered || event.forceNewGame) {
                pusherTriggered = true;
                retroManager.fetchGameById(gameResponse.id);
            } else {
                startCompletedActivity();
            }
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
        if (v.getId() == sendButton.getId()) {
            // Sends only a non-empty answer. The word, the sms payload and the game id go to
            // GameSMSActivity, with the id under "extra_type".
            if (isAnswerValid()) {
                onStopByUserAction = true;
                Intent intent = new Intent(this, GameSMSActivity.class);
                intent.putExtra("extra_word", answerEvent.answer);
                intent.putExtra("extra_response", gameResponse.sms);
                intent.putExtra("extra_type", gameResponse.id);
                startActivity(intent);
                finish();
            }
        }
    }

    private void startCompletedActivity() {
        // Stops the game loop before leaving for the result screen.
        soundManager.stopGameLoopSound();
        onStopByUserAction = true;
        startActivity(new Intent(this, GameCompletedActivity.class));
        finish();
    }

    private boolean isAnswerValid() {
        return (answerEvent != null) && !TextUtils.isEmpty(answerEvent.answer);
    }
}
