/*
 * Hosts the game keyboard: an input row of keys, an output row where the answer is built, and a
 * skip label. createKeyboard stores the GameResponse and builds both rows with this view as their
 * key listener; the key callbacks then move keys between the rows with a sound, and
 * isEightLetterWord reads the stored response. A completed word or a skip disables input and is
 * handed to the GameManager. Once progress reaches GameManager.EIGHT_LETTER_WORD and red keys
 * exist, a pressed key flies to its output slot through an animation instead of being added
 * directly.
 */
package com.bribelix.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.listeners.OnKeysListener;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.SoundManager;
import com.bribelix.managers.TimerManager;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.NewGameEvent;
import com.bribelix.models.otto.SkipEvent;
import com.bribelix.otto.BusProvider;

import roboguice.RoboGuice;

public class KeyboardView extends LinearLayout implements OnKeysListener, View.OnClickListener {
    private GameManager gameManager;
    private TimerManager timerManager;
    private SoundManager soundManager;

    private KeyOutputFieldView keyOutputFieldView;
    private KeyInputFieldView keyInputFieldView;
    private TextView skipTextView;
    private GameResponse gameResponse;
    private RelativeLayout animationHolder;
    /**
     * True means no first-key animation is pending; createKeyboard sets it false when red keys are
     * highlighted, and the end of the animation sets it true again.
     */
    private boolean hasAnimated = true;

    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.view_keyboard, this, true);

        skipTextView = (TextView) findViewById(android.R.id.text1);
        skipTextView.setOnClickListener(this);
        keyInputFieldView = (KeyInputFieldView) findViewById(R.id.input_field);
        keyOutputFieldView = (KeyOutputFieldView) findViewById(R.id.output_field);
        animationHolder = (RelativeLayout) findViewById(R.id.animation_holder);

        // Managers are fetched from the injector bound to this view's context.
        gameManager = RoboGuice.getInjector(this.getContext()).getInstance(GameManager.class);
        soundManager = RoboGuice.getInjector(this.getContext()).getInstance(SoundManager.class);
        timerManager = RoboGuice.getInjector(this.getContext()).getInstance(TimerManager.class);
    }

    public void createKeyboard(GameResponse response) {
        this.gameResponse = response;

        // A missing wordLength falls back to 8; the input row gets the word length minus the
        // number of spaces, e.g. 8 with 2 spaces gives 6.
        int wordLength = (response.question.wordLength == null) ? 8 : response.question.wordLength;
        keyOutputFieldView.createOutputField(this, response.question.spaces, wordLength);
        keyInputFieldView.createKeyboard(this, response, response.question.keys, wordLength - response.question.spaces.length);

        // Highlight possible left / wrong characters once eight words are done
        if (this.isEightLetterWord()) {
            // isEightLetterWord has already checked that result is non-null; blueKeys and redKeys
            // are read from it as arrays.
            keyInputFieldView.highlightCharacters(response.result.blueKeys, response.result.redKeys);

            if (response.result.redKeys.length > 0) {
                hasAnimated = false;
            }
        }
    }

    /**
     * With a correct answer the input side is hidden, the output row shows the answer and the next
     * game is scheduled after answer length times KeyOutputFieldView.TIME_DELAY_ANSWER plus
     * Constants.TIMER_ANSWER_DELAY, so longer answers wait longer; without one a NewGameEvent is
     * posted at once.
     */
    public void handleCorrectAnswer(GameResponse response) {
        if (response.result != null && response.result.correctAnswer != null) {
            skipTextView.setVisibility(View.INVISIBLE);
            keyInputFieldView.setVisibility(View.INVISIBLE);
            keyOutputFieldView.handleAnswer(response.result.correct, response.result.correctAnswer);

            timerManager.startNextGameTimer((response.result.correctAnswer.length() * KeyOutputFieldView.TIME_DELAY_ANSWER) + Constants.TIMER_ANSWER_DELAY);
        } else {
            BusProvider.getInstance().post(new NewGameEvent());
        }
    }

    @Override
    public void OnKeyboardKeyPressed(KeyView characterKeyView) {
        //Once eight words are done, the first key press gets a special animation
        if (this.isEightLetterWord() && !hasAnimated) {
            // This path plays no key sound; the key is added to the output row when the animation
            // ends.
            this.animateFirstKey(characterKeyView);
        } else {
            keyOutputFieldView.addKey(characterKeyView);
            soundManager.playKeyboardSound();
        }
    }

    @Override
    public void OnBackSpacePressed() {
        keyOutputFieldView.removeKey();
        soundManager.playKeyboardSound();
    }

    @Override
    public void onOutputFieldKeyPressed(KeyView characterKeyView) {
        keyInputFieldView.returnKey(characterKeyView);
        soundManager.playKeyboardSound();
    }

    @Override
    public void OnWordCompleted(String answer) {
        // Disabling first stops further key input while the answer is handled.
        disable();
        gameManager.handleAnswer(gameResponse, answer);
    }

    @Override
    public void onClick(View v) {
        // Ignored until createKeyboard has stored a response, since the skip needs the question
        // id.
        if (v.getId() == skipTextView.getId() && gameResponse != null) {
            soundManager.playClickSound();
            disable();

            // The SkipEvent is posted on the bus before the GameManager is told of the skip.
            BusProvider.getInstance().post(new SkipEvent());
            gameManager.handleSkip(gameResponse.question.id, true);
        }
    }

    public void disable() {
        keyInputFieldView.setEnabled(false);
        keyOutputFieldView.setEnabled(false);
        skipTextView.setVisibility(View.INVISIBLE);
    }

    private boolean isEightLetterWord() {
        // False whenever the response has no result.
        return gameResponse.result != null && gameResponse.result.progress >= GameManager.EIGHT_LETTER_WORD;
    }

    /**
     * Flies a copy of the pressed key from its place on screen to the next output slot, scaling it
     * to the slot's size over 150 ms, then adds the copy to the output row and removes it from the
     * holder.
     */
    private void animateFirstKey(KeyView characterKeyView) {
        //Make a copy
        final KeyView animateKeyView = new KeyView(getContext(), characterKeyView.getWidth());
        animateKeyView.setKeyView(characterKeyView);

        // Set the correct positioning
        int[] startCoord = new int[2];
        characterKeyView.getLocationInWindow(startCoord);

        int[] parentCoords = new int[2];
        animationHolder.getLocationInWindow(parentCoords);

        //Make a layoutparams
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                characterKeyView.getWidth(),
                characterKeyView.getHeight()
        );
        // Window coordinates are turned into holder-relative margins: the top margin subtracts the
        // holder's y, while the left margin uses the raw window x, so the holder's x is taken as
        // zero.
        layoutParams.leftMargin = startCoord[0];
        layoutParams.topMargin = startCoord[1] - parentCoords[1];

        //Place it in
        animationHolder.addView(animateKeyView, layoutParams);

        //What is the destinationKeyView
        int[] endCoord = new int[2];
        KeyView destinationKeyView = keyOutputFieldView.getNextDestinationView();
        destinationKeyView.getLocationInWindow(endCoord);

        //Make the animators
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animateKeyView, "translationX",
                0f, endCoord[0] - startCoord[0] - ((characterKeyView.getWidth() - destinationKeyView.getWidth()) / 2)
        );

        // Scaling is about the view's centre by default, so each translation is the corner
        // difference minus half the size difference, moving centre onto centre; e.g. a 100 px key
        // at x 200 going to an 80 px slot at x 500 moves 500 - 200 - 10 = 290.
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animateKeyView, "translationY",
                0f, endCoord[1] - startCoord[1] - ((characterKeyView.getHeight() - destinationKeyView.getHeight()) / 2)
        );

        // Scale factors are destination size over source size, computed in float, e.g. 80/100 =
        // 0.8.
        ObjectAnimator sizeXAnimator = ObjectAnimator.ofFloat(animateKeyView, "scaleX",
                1, (float) destinationKeyView.getWidth() / characterKeyView.getWidth()
        );

        ObjectAnimator sizeYAnimator = ObjectAnimator.ofFloat(animateKeyView, "scaleY",
                1, (float) destinationKeyView.getHeight() / characterKeyView.getHeight()
        );

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(xAnimator, yAnimator, sizeXAnimator, sizeYAnimator);
        animSetXY.setDuration(150);
        animSetXY.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                keyOutputFieldView.addKey(animateKeyView, false);
                animationHolder.removeViewAt(0);
                // Clearing the pending state sends later presses back to the direct addKey path
                // with sound.
                hasAnimated = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSetXY.start();
    }
}
