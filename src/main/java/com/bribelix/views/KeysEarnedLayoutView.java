/*
 * Shows the keys earned in a game for the player and, when the response has one, for an opponent:
 * two KeysEarnedFieldView rows, avatars, first names and scores. All three constructors run init,
 * which inflates the layout, gets GameManager and PreferenceManager from RoboGuice and caches the
 * child views, so handleGameResponse can only run after construction. Each handleGameResponse call
 * makes the panel visible, hides every opponent part when the response has no opponent, redraws
 * the field rows unless names only are asked for, and writes scores through animateScore. The
 * opponent's score is also copied into the response that GameManager holds.
 */
package com.bribelix.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.models.GameResponse;
import com.bribelix.views.utils.CircleImageView;

import roboguice.RoboGuice;

public class KeysEarnedLayoutView extends LinearLayout {

    /**
     * Managers
     */
    private GameManager gameManager;
    private PreferenceManager preferenceManager;

    // Earned fields
    private View earnedFieldSpacing;
    private KeysEarnedFieldView earnedFieldViewMe;
    private KeysEarnedFieldView earnedFieldViewOpponent;
    private LinearLayout earnedFieldDetails;
    private LinearLayout earnedFieldScore;

    private CircleImageView avatarMe;
    private CircleImageView avatarOpponent;

    private TextView nameMe;
    private TextView nameOpponent;

    private TextView scoreMe;
    private TextView scoreOpponent;

    /**
     * Its background must be an AnimationDrawable, because showWaitingAnimation casts it to one to
     * start and stop it.
     */
    private View waitingDuelAnimation;

    public KeysEarnedLayoutView(Context context) {
        super(context);
        init();
    }

    public KeysEarnedLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeysEarnedLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Init
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_key_earned_layout, this, true);
        gameManager = RoboGuice.getInjector(getContext()).getInstance(GameManager.class);
        preferenceManager = RoboGuice.getInjector(getContext()).getInstance(PreferenceManager.class);
        earnedFieldSpacing = findViewById(R.id.key_earned_spacing);

        // Fields
        earnedFieldViewMe = (KeysEarnedFieldView) findViewById(R.id.earned_field_me);
        avatarMe = (CircleImageView) findViewById(R.id.earned_field_avatar_me);
        nameMe = (TextView) findViewById(R.id.earned_field_name_me);
        scoreMe = (TextView) findViewById(R.id.earned_field_score_me);

        earnedFieldViewOpponent = (KeysEarnedFieldView) findViewById(R.id.earned_field_opponent);
        avatarOpponent = (CircleImageView) findViewById(R.id.earned_field_avatar_opponent);
        nameOpponent = (TextView) findViewById(R.id.earned_field_name_opponent);
        scoreOpponent = (TextView) findViewById(R.id.earned_field_score_opponent);

        earnedFieldDetails = (LinearLayout) findViewById(R.id.earned_field_details);
        earnedFieldScore = (LinearLayout) findViewById(R.id.earned_field_score);

        waitingDuelAnimation = findViewById(R.id.animation_waiting_duel);
    }

    /**
     * Set correct game info
     *
     * @param gameResponse
     */
    public void handleGameResponse(GameResponse gameResponse) {
        handleGameResponse(gameResponse, false);
    }

    /**
     * Set correct game info
     *
     * @param gameResponse
     */
    public void handleGameResponse(GameResponse gameResponse, boolean namesOnly) {

        setVisibility(VISIBLE);
        // The score row is hidden only for the "tvgame" type; any other type, null included, shows
        // it, since equals is called on the literal.
        earnedFieldScore.setVisibility("tvgame".equals(gameManager.getGameType()) ? GONE : VISIBLE);

        // My result
        if (gameResponse.result != null) {
            // A null result leaves my score text as it was; namesOnly does not stop this update.
            animateScore(scoreMe, gameResponse.result.getScore());
        }

        // Opponent result
        earnedFieldViewOpponent.setVisibility(gameResponse.opponent == null ? GONE : VISIBLE);
        // The opponent row, spacing and details are shown or hidden together, keyed on the same
        // null check.
        earnedFieldSpacing.setVisibility(gameResponse.opponent == null ? GONE : VISIBLE);
        earnedFieldDetails.setVisibility(gameResponse.opponent == null ? GONE : VISIBLE);

        // Draw fields
        if (gameResponse.result != null && !namesOnly) {
            // With namesOnly the key rows keep what they last drew, while names, avatars and
            // scores below still update.
            earnedFieldViewMe.createEarnedKeysField(gameResponse);
        }
        if (gameResponse.opponent != null) {
            if (!namesOnly) {
                earnedFieldViewOpponent.createEarnedKeysField(gameResponse, true);
            }

            // Load avatars if there's no progress yet or it has reached 8
            if ((gameResponse.result != null && gameResponse.result.progress == 0) || (gameResponse.result != null && gameResponse.result.progress >= GameManager.EIGHT_LETTER_WORD)) {
                // Avatars reload only when there is a result and its progress is 0 or at least
                // EIGHT_LETTER_WORD, so progress 3 keeps whatever images were already loaded. The
                // size is the key_earned_avatar_size dimension cast to whole pixels.
                avatarMe.setCircleImage(preferenceManager.getUserResponse().thumbnailURL, (int) getContext().getResources().getDimension(R.dimen.key_earned_avatar_size));
                avatarOpponent.setCircleImage(gameResponse.opponent.thumbnailURL, (int) getContext().getResources().getDimension(R.dimen.key_earned_avatar_size));
            }

            // Names and opponent result
            nameMe.setText(preferenceManager.getUserResponse().firstName);
            nameOpponent.setText(gameResponse.opponent.firstName);
            if (gameResponse.opponent.result != null) {
                // The store below assumes that GameManager's own stored response also has an
                // opponent with a result, or it throws.
                animateScore(scoreOpponent, gameResponse.opponent.result.getScore());

                // Store result
                gameManager.getGameResponse().opponent.result.score = gameResponse.opponent.result.getScore();
            }
        }
    }

    /**
     * Waiting animation
     */
    public void showWaitingAnimation(boolean show) {
        // The frame animation is started or stopped before the visibility changes, so a hidden
        // view never keeps its animation running.
        if (show) {
            ((AnimationDrawable) waitingDuelAnimation.getBackground()).start();
        } else {
            ((AnimationDrawable) waitingDuelAnimation.getBackground()).stop();
        }
        waitingDuelAnimation.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Animate score
     *
     * @param score
     * @param scoreText
     */
    private void animateScore(final TextView scoreText, String score) {

        // Only animate score if it's not already present
        if (!TextUtils.isEmpty(scoreText.getText()) && !scoreText.getText().toString().equals(score) && !TextUtils.isEmpty(score) && Integer.valueOf(score) > 0) {
            // The animation runs only when the text already shows a value, the new value differs
            // from it, and the new value is non-empty and parses to a positive integer. For
            // example "3" to "5" animates, while "" to "5" or "5" to "5" does not. A non-numeric
            // score makes Integer.valueOf throw.
            Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_score);
            // The color goes from yellow to key_blue and, with REVERSE and one repeat, back again,
            // so the text ends on yellow.
            ValueAnimator animatorText = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(R.color.yellow),
                    getResources().getColor(R.color.key_blue));
            animatorText.setDuration(getContext().getResources().getInteger(R.integer.animation_duration_text));
            animatorText.setRepeatMode(ValueAnimator.REVERSE);
            animatorText.setRepeatCount(1);
            animatorText.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // ArgbEvaluator yields a packed ARGB Integer, which is unboxed into the text
                    // color.
                    scoreText.setTextColor((Integer) animator.getAnimatedValue());
                }
            });
            scoreText.startAnimation(scaleAnimation);
            animatorText.start();
        }

        // The text is set on every call, whether or not the animation ran.
        scoreText.setText(score);
    }
}
