/*
 * Runs the question screen on top of GameTimerActivity, sharing its gameResponse field and timers.
 * Each GameResponse from the Otto bus is first offered to the game manager. When the manager does
 * not take it, a response for a new question id is stored and either builds a new multiple-choice
 * or open view in the frame holder, or is passed to the current view. Pusher events carry the
 * opponent's updates and can release a waiting player. Answer and skip events hide the timer bar
 * until the next response arrives. The screen hands over to GameFinalActivity when a response has
 * no result or question, or when progress reaches EIGHT_LETTER_WORD.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.managers.GameManager;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.AnswerEvent;
import com.bribelix.models.otto.GameForceFinishEvent;
import com.bribelix.models.otto.NewGameEvent;
import com.bribelix.models.otto.PusherEvent;
import com.bribelix.models.otto.SkipEvent;
import com.bribelix.views.AdsBannerView;
import com.bribelix.views.GameTypeBase;
import com.bribelix.views.GameTypeMultiView;
import com.bribelix.views.GameTypeOpenView;
import com.bribelix.views.KeysEarnedLayoutView;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class GameInputActivity extends GameTimerActivity {

    @InjectView(R.id.adview)
    private AdsBannerView adsBannerView;
    @InjectView(R.id.earned_layout)
    private KeysEarnedLayoutView earnedKeysLayout;
    @InjectView(R.id.fragment_holder)
    private FrameLayout fragmentHolder;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    private GameTypeBase currentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_input);
        // The ad banner can be tapped in every game type except "duel".
        adsBannerView.setClickable(!"duel".equals(gameManager.getGameType()));

        soundManager.playGameLoopSound();
    }

    @Override
    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        // When the manager takes the response, the question timer is stopped only for an error
        // that is not a timeout; a null response, no error or a timeout error returns early.
        if (gameManager.handleGameResponse(this, gameResponse)) {
            if (gameResponse == null ||
                    gameResponse.error == null ||
                    gameResponse.error.errorTimeout)
                return;

            stopTimerQuestion();
        } else {
            // Drops repeated deliveries of the question already stored; see isQuestionAllowed.
            if (!isQuestionAllowed(gameResponse))
                return;

            // This must run before this.gameResponse is replaced, because the base class cancels
            // the animation and plays the result sound only when an earlier response exists.
            super.handleGameResponse(gameResponse);

            this.gameResponse = gameResponse;

            progressBar.hide();
            enableProgressBar(false);

            // The first response builds a view. For "tvgame" every response rebuilds the view;
            // other game types pass the response to the existing view.
            if (currentView == null) {
                handleNewGame();
            } else if (currentView != null) {
                if (gameManager.getGameType().equals("tvgame")) {
                    handleNewGame();
                } else {
                    currentView.handleCorrectAnswer(gameResponse);
                }
            }

            // The waiting animation runs only while the action equals GAME_ACTION_WAIT.
            earnedKeysLayout.showWaitingAnimation(Constants.GAME_ACTION_WAIT.equals(gameResponse.action));
            earnedKeysLayout.handleGameResponse(gameResponse);
        }
    }

    @Subscribe
    public void handlePusherEvent(PusherEvent pusherEvent) {
        // The action of the pushed response must not be null here, since equals is called on it.
        if (pusherEvent.gameResponse.action.equals(Constants.GAME_ACTION_ABORT)) {
            dialogManager.showOpponentLeftDuel(GameInputActivity.this);
            enableProgressBar(false);
            stopTimerQuestion();
        } else {
            if (gameResponse != null) {
                if (Constants.GAME_ACTION_WAIT.equals(gameResponse.action)) {
                    // Changing the stored action to advance means a later pusher event does not
                    // reload the question again. A new question loads here only if the next-game
                    // timer is not already running.
                    gameResponse.action = Constants.GAME_ACTION_ADVANCE;

                    if (!timerManager.isNextGameTimerRunning()) {
                        handleNewGame();
                    }
                }
            }

            // The opponent result carries this player's progress into the keys layout, once a
            // response with a result is stored.
            if (gameResponse != null && gameResponse.result != null) {
                pusherEvent.gameResponse.opponent.result.currentProgress = gameResponse.result.progress;
            }

            earnedKeysLayout.showWaitingAnimation(false);
            earnedKeysLayout.handleGameResponse(pusherEvent.gameResponse);
        }
    }

    @Subscribe
    public void handleNewGameEvent(NewGameEvent event) {
        handleNewGame();
    }

    @Subscribe
    public void handleAnswerEvent(AnswerEvent event) {
        // Answer and skip are handled the same way. enableProgressBar(false) also stops the
        // question timer, so the time-out skip cannot fire after the player has acted.
        progressBar.showDelayed();
        enableProgressBar(false);
    }

    @Subscribe
    public void handleSkipEvent(SkipEvent event) {
        progressBar.showDelayed();
        enableProgressBar(false);
    }

    @Subscribe
    public void handleGameForceFinishEvent(GameForceFinishEvent event) {
        Intent intent = new Intent(this, GameForceActionActivity.class);
        intent.setAction(event.action);
        startActivity(intent);
    }

    private void handleNewGame() {
        fragmentHolder.setVisibility(View.INVISIBLE);

        trackerManager.trackView("question");

        // Any of these three conditions ends the round. The final screen is then started instead
        // of building a view.
        if (gameResponse.result == null ||
                gameResponse.result.progress == GameManager.EIGHT_LETTER_WORD ||
                gameResponse.question == null) {
            startFinal();
        } else {
            if (currentView != null) {
                fragmentHolder.removeAllViews();
            }

            // A question type other than these two leaves currentView as it was.
            if (gameResponse.question.type.equals("multiple_choice")) {
                currentView = new GameTypeMultiView(this, gameResponse);
            } else if (gameResponse.question.type.equals("open")) {
                currentView = new GameTypeOpenView(this, gameResponse);
            }

            fragmentHolder.addView(currentView);

            earnedKeysLayout.showWaitingAnimation(false);
            progressBar.hide();
            // Restarts the timer bar and both timers from this question's timings.
            updateProgressBar();
        }

        // The holder is hidden at the start and shown only here, so the view swap is never seen
        // half done.
        fragmentHolder.setVisibility(View.VISIBLE);
    }

    private void startFinal() {
        onStopByUserAction = true;
        startActivity(new Intent(this, GameFinalActivity.class));
        finish();
    }

    private boolean isQuestionAllowed(GameResponse gameResponse) {
        // A question is allowed when nothing is stored yet, or when both responses have questions
        // with different ids. For example, a stored id "q1" with an incoming "q1" returns false,
        // and so does an incoming response without a question.
        return this.gameResponse == null ||
                this.gameResponse != null &&
                        gameResponse != null &&
                        this.gameResponse.question != null &&
                        gameResponse.question != null &&
                        !this.gameResponse.question.id.equals(gameResponse.question.id);
    }

}
