package com.bribelix.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.bribelix.models.GameResponse;

/**
 * Base for question views. Each subclass renders the question and shows the answer result.
 */
public abstract class GameTypeBase extends LinearLayout {

    public GameTypeBase(Context context) {
        super(context);
    }

    /**
     * Shows the result of the given answer on this view.
     * @param gameResponse
     */
    public abstract void handleCorrectAnswer(GameResponse gameResponse);

}
