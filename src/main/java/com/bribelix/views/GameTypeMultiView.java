/*
 * Multiple-choice question view. It shows the question text and builds one numbered
 * MultiChoiceView per answer, in reversed server order. The first tapped answer id goes to the
 * GameManager. handleCorrectAnswer then removes click indicators, paints a wrong pick red and the
 * correct answer blue, and starts the next-game timer.
 */
package com.bribelix.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.SoundManager;
import com.bribelix.managers.TimerManager;
import com.bribelix.models.GameResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import roboguice.RoboGuice;

public class GameTypeMultiView extends GameTypeBase implements View.OnClickListener {

    private GameManager gameManager;

    /**
     * Kept in display order so handleCorrectAnswer can repaint every option.
     */
    private ArrayList<MultiChoiceView> multiChoiceViews;
    private String givenAnswerId; // we will need this for red or blue flag
    private GameResponse gameResponse;
    private TextView questionText;
    private LinearLayout multipleChoiceHolder;

    private SoundManager soundManager;

    private TimerManager timerManager;

    public GameTypeMultiView(Context context, GameResponse gameResponse) {
        super(context);
        multiChoiceViews = new ArrayList<>();
        init(gameResponse);
    }

    private void init(GameResponse gameResponse) {
        this.gameResponse = gameResponse;

        gameManager = RoboGuice.getInjector(getContext()).getInstance(GameManager.class);
        soundManager = RoboGuice.getInjector(getContext()).getInstance(SoundManager.class);
        timerManager = RoboGuice.getInjector(getContext()).getInstance(TimerManager.class);

        inflate(getContext(), R.layout.fragment_game_multi, this);
        questionText = (TextView) findViewById(android.R.id.text1);
        multipleChoiceHolder = (LinearLayout) findViewById(R.id.multiple_choice_holder);

        questionText.setText(gameResponse.question.text);
        questionText.setContentDescription(gameResponse.question.text);

        // Arrays.asList is backed by the array, so this reverses gameResponse.question.answers in
        // place. For example, A, B, C become C, B, A, indexed 1, 2 and 3. A second view built from
        // the same response would reverse them back.
        Collections.reverse(Arrays.asList(gameResponse.question.answers));

        int index = 1;
        for (GameResponse.Answer answer : gameResponse.question.answers){
            MultiChoiceView multiChoiceView = new MultiChoiceView(getContext(), answer);
            multiChoiceView.setIndex(index++);
            multiChoiceView.setOnClickListener(this);
            multipleChoiceHolder.addView(multiChoiceView);
            multiChoiceViews.add(multiChoiceView);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the first tap counts. givenAnswerId stays set for the life of the view, so later
        // taps neither play the sound nor resend an answer.
        if (givenAnswerId == null) {
            soundManager.playClickSound();
            givenAnswerId = ((MultiChoiceView) v).answer.id;
            gameManager.handleAnswer(gameResponse, givenAnswerId);
        }
    }

    @Override
    public void handleCorrectAnswer(GameResponse gameResponse) {
        // Without a result carrying a correct-answer id nothing is painted, but the timer below
        // still starts.
        if (gameResponse != null && gameResponse.result != null && !TextUtils.isEmpty(gameResponse.result.correctAnswer)) {
            for (MultiChoiceView multiChoiceView : multiChoiceViews) {
                multiChoiceView.removeClickableIndicator();

                // The picked option turns red only when the answer is marked wrong; a correct pick
                // is painted blue by the next check instead.
                if (givenAnswerId != null && givenAnswerId.equals(multiChoiceView.answer.id) && !gameResponse.result.correct) {
                    multiChoiceView.paintRed();
                }

                if (gameResponse.result.correctAnswer.equals(multiChoiceView.answer.id)) {
                    multiChoiceView.paintBlue();
                }
            }
        }
        timerManager.startNextGameTimer(Constants.TIMER_ANSWER_DELAY);
    }
}
