/*
 * Shows one answer of a multiple-choice question, with its text in the inflated text1 TextView,
 * and lets callers tag it with an index and recolor it to mark its state.
 */
package com.bribelix.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.models.GameResponse;

public class MultiChoiceView extends FrameLayout {

    /**
     * The answer passed at construction stays on the view so code that gets the view back can read
     * which answer it holds.
     */
    public GameResponse.Answer answer;

    private final TextView answerTextView;

    public MultiChoiceView(Context context, GameResponse.Answer answer) {
        super(context);

        this.answer = answer;

        LayoutInflater.from(getContext()).inflate(R.layout.view_multi_choice_view, this, true);

        answerTextView = ((TextView) findViewById(android.R.id.text1));
        answerTextView.setText(answer.text);
    }

    /**
     * Set index
     * @param index
     */
    public void setIndex(int index) {
        // The tag is built from the index, so index 2 gives "multiple-choice-2".
        answerTextView.setContentDescription("multiple-choice-" + index);
    }

    /**
     * Remove clickable indicator
     */
    public void removeClickableIndicator() {
        // The white drawable replaces the layout's own background; the text color is left as it
        // was.
        answerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_white));
    }

    /**
     * Paint blue
     */
    public void paintBlue() {
        answerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_blue));
        // Blue and red both switch the text to key_white so it stays readable on the colored
        // background.
        paintTextWhite();
    }

    /**
     * Paint red
     */
    public void paintRed() {
        answerTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_red));
        paintTextWhite();
    }

    /**
     * Paint text white
     */
    private void paintTextWhite() {
        answerTextView.setTextColor(getResources().getColor(R.color.key_white));
    }
}
