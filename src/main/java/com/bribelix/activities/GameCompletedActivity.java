/*
 * Shows the end-of-game result screen and routes the player onward. When a GameResponse arrives on
 * the Otto event bus, it fills in the title, content, reason and duel score, plays the result
 * sound, shows earned keys and the share button, and opens one badge dialog per earned badge. The
 * game type held by gameManager ("freegame", "duel", "tvgame") decides whether ads appear, whether
 * the new-game button appears and what it says. Responses are ignored while the stored
 * DialogPresentEvent reports a dialog present. Button clicks then go home, start a new free game,
 * start a duel rematch or open the duel intro, or share to Facebook.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.fragments.BadgeDialogFragment;
import com.bribelix.models.GameResponse;
import com.bribelix.models.UserResponse;
import com.bribelix.models.otto.DialogPresentEvent;
import com.bribelix.models.otto.GameForceFinishEvent;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.views.AdsBannerView;
import com.bribelix.views.KeysEarnedLayoutView;
import com.bribelix.views.SquareProgressView;
import com.bribelix.views.utils.AutoResizeTextView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class GameCompletedActivity extends FacebookActivity implements View.OnClickListener {
    @InjectView(android.R.id.button1)
    private TextView buttonShare;
    @InjectView(android.R.id.button2)
    private TextView buttonNewGame;
    @InjectView(android.R.id.button3)
    private TextView buttonReturn;
    @InjectView(android.R.id.title)
    private TextView titleText;
    @InjectView(android.R.id.text1)
    private AutoResizeTextView reasonText;
    @InjectView(android.R.id.text2)
    private AutoResizeTextView contentText;
    @InjectView(R.id.profile_duel_score)
    private AutoResizeTextView duelScoreText;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;
    @InjectView(R.id.earned_layout)
    private KeysEarnedLayoutView earnedKeysLayout;
    @InjectView(R.id.adview)
    private AdsBannerView adsBannerView;

    /**
     * Copied from result.correct. In a free game it selects the new-round label and sends the next
     * game to GameInputActivity instead of GameHintActivity.
     */
    private boolean eightLetterWordCorrect;

    /**
     * Its present flag gates handleGameResponse, and handleDialogPresentEvent replaces the whole
     * object.
     */
    private DialogPresentEvent dialogPresentEvent = new DialogPresentEvent();
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a game type every later getGameType().equals(...) call would throw, so the
        // activity finishes before any layout is set.
        if (gameManager.getGameType() == null) {
            finish();
        } else {
            trackerManager.trackView("end");
            setContentView(R.layout.activity_game_completed);

            // Ads are shown and allowed for every type except "duel". The button label set here is
            // provisional: the free-game or duel label until a response refines it.
            adsBannerView.setVisibility(!gameManager.getGameType().equals("duel") ? View.VISIBLE : View.GONE);
            adsBannerView.setAllowed(!gameManager.getGameType().equals("duel"));
            buttonNewGame.setVisibility(!gameManager.getGameType().equals("tvgame") ? View.VISIBLE : View.GONE);
            buttonNewGame.setText(gameManager.getGameType().equals("freegame") ? getString(R.string.game_button_new) : getString(R.string.game_button_new_duel));
            buttonShare.setOnClickListener(this);
            buttonNewGame.setOnClickListener(this);
            buttonReturn.setOnClickListener(this);
        }
    }

    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        // Continues only when no dialog is up and gameManager did not consume the response itself.
        // The stored gameResponse is what didIWin and the share click read later.
        if (!dialogPresentEvent.present && !gameManager.handleGameResponse(this, gameResponse)) {
            this.gameResponse = gameResponse;

            progressBar.hide();

            if (gameResponse.result != null) {
                soundManager.playByName(gameResponse.result.sound);

                eightLetterWordCorrect = gameResponse.result.correct;
                // Free game with a correct word gives new round, a wrong word gives new game, and
                // any other type gives the duel label.
                buttonNewGame.setText("freegame".equals(gameManager.getGameType()) ? (eightLetterWordCorrect ? getString(R.string.game_button_new_round) : getString(R.string.game_button_new)) : getString(R.string.game_button_new_duel));

                if (gameResponse.result.message != null) {
                    if (!TextUtils.isEmpty(gameResponse.result.message.title)) {
                        titleText.setText(gameResponse.result.message.title);
                    }

                    if (!TextUtils.isEmpty(gameResponse.result.message.content)) {
                        contentText.setText(gameResponse.result.message.content);
                    }

                    if (!TextUtils.isEmpty(gameResponse.result.message.reason)) {
                        reasonText.setVisibility(View.VISIBLE);
                        reasonText.setText(gameResponse.result.message.reason);

                        // A non-null winner marks a duel result, which needs
                        // gameResponse.opponent. The score reads mine-opponent, e.g. "3-2" when
                        // duelScore gives 3 for the current user id and 2 for the opponent id.
                        if (gameResponse.result.winner != null) {
                            duelScoreText.setVisibility(View.VISIBLE);
                            duelScoreText.setText(String.format("%1$s-%2$s", gameManager.getDuelScore(gameResponse.result.duelScore, userManager.getCurrentUserId()), gameManager.getDuelScore(gameResponse.result.duelScore, gameResponse.opponent.id)));

                            if (duelScoreText.getVisibility() == View.VISIBLE) {
                                // The rematch label and the tracked win or loss event depend on
                                // whether the current user id equals the winner id.
                                // setHasSeenScore(true) then records that the score was shown.
                                if (didIWin()) {
                                    buttonNewGame.setText(getString(R.string.game_button_rematch_win));
                                    trackerManager.trackEvent("game", "game.win");
                                } else {
                                    buttonNewGame.setText(getString(R.string.game_button_rematch_lose));
                                    trackerManager.trackEvent("game", "game.loose");
                                }
                                gameManager.setHasSeenScore(true);
                            }
                        }
                    }
                }

                earnedKeysLayout.setVisibility("duel".equals(gameManager.getGameType()) ? View.VISIBLE : View.GONE);
                // Reads the response held by gameManager, not the parameter just received.
                earnedKeysLayout.handleGameResponse(gameManager.getGameResponse(), true);
                // The share button appears only when the server sent shareText, so the share click
                // path is reachable only then.
                buttonShare.setVisibility(!TextUtils.isEmpty(gameResponse.result.shareText) ? View.VISIBLE : View.GONE);

                if (gameResponse.result.achievements != null && gameResponse.result.achievements.badges != null) {
                    // One dialog is shown per badge, all with the same empty tag, so several can
                    // be stacked at once.
                    for (UserResponse.Badge badge : gameResponse.result.achievements.badges) {
                        BadgeDialogFragment badgeDialogFragment = BadgeDialogFragment.newInstance(badge);
                        badgeDialogFragment.show(getSupportFragmentManager(), "");
                    }
                }
            }

            // Runs for every accepted response, including one without a result.
            gameManager.clearPusher();
        }
    }

    private boolean didIWin() {
        // Needs a stored gameResponse. Returns false when there is no result or when winner is
        // null, since equals(null) is false.
        return (gameResponse.result != null) && userManager.getCurrentUserId().equals(gameResponse.result.winner);
    }

    private boolean isNewGameStarted() {
        return (gameResponse != null) && (gameResponse.question != null);
    }

    /**
     * Sets the inherited onStopByUserAction flag, starts the next screen and finishes this one.
     */
    private void startIntent(Intent intent) {
        onStopByUserAction = true;
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void handleGameForceFinishEvent(GameForceFinishEvent event) {
        // The event's action becomes the intent action; this screen is not finished.
        Intent intent = new Intent(this, GameForceActionActivity.class);
        intent.setAction(event.action);
        startActivity(intent);
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        dialogManager.showNotification(this, event.extra);
    }

    @Subscribe
    public void handleDialogPresentEvent(DialogPresentEvent event) {
        // Replacing the stored event changes the gate checked at the top of handleGameResponse.
        this.dialogPresentEvent = event;
    }

    @Override
    public void onClick(View v) {
        soundManager.playClickSound();
        onStopByUserAction = true;
        // Return clears progress and opens HomeActivity with NEW_TASK and CLEAR_TASK, so the
        // existing back stack, this screen included, is discarded.
        if (v.getId() == buttonReturn.getId()) {
            gameManager.clearProgress();
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (v.getId() == buttonNewGame.getId() && buttonNewGame.getTag() == null) {
            buttonNewGame.setTag(0);
            progressBar.show();
            // Free game: progress is cleared and the type is set again to "freegame" before
            // fetching. The next screen opens at once, without waiting for the response.
            if ("freegame".equals(gameManager.getGameType())) {
                gameManager.clearProgress();
                gameManager.setGameType("freegame");
                retroManager.fetchGame("freegame");
                if (eightLetterWordCorrect) {
                    startIntent(new Intent(this, GameInputActivity.class));
                } else {
                    startIntent(new Intent(this, GameHintActivity.class));
                }
            } else {
                gameManager.clearProgress();
                // A winner in the last result means a duel just ended, so a rematch with the same
                // opponent is fetched and the wait screen opens. Otherwise the duel intro opens.
                if (gameResponse != null && gameResponse.result != null && gameResponse.result.winner != null) {
                    gameManager.setGameType("duel");
                    retroManager.fetchGame("duel", gameResponse.opponent.id);
                    startIntent(new Intent(this, GameDuelWaitActivity.class));
                } else {
                    startActivity(new Intent(this, GameDuelIntroActivity.class));
                    finish();
                }
            }
        } else if (v.getId() == buttonShare.getId()) {
            // Uses the stored result; this button is visible only when shareText was present.
            shareFB(getString(R.string.app_name), gameResponse.result.shareImage, gameResponse.result.shareText, gameResponse.result.shareUrl);
        }
    }
}
