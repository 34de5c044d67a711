/*
 * Draws a row of eight progress keys from a map of filled slots: for the player a slot shows the
 * earned letter or NOT_EARNED, for the opponent a check or an underscore, and EMPTY where nothing
 * is stored. The map persists across calls, so each call adds or overwrites entries and then
 * rebuilds every view from it. When a call is judged to bring something new, the key at index
 * size-1 is scaled and colour-animated, and for the opponent the inherited sound manager plays a
 * right or wrong sound.
 */
package com.bribelix.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bribelix.managers.LogManager;
import com.bribelix.models.GameResponse;
import com.bribelix.models.UserResponse;

import java.util.HashMap;

import roboguice.RoboGuice;

public class KeysEarnedFieldView extends KeyFieldView {
    /**
     * Slot index to shown string; entries are kept between calls and never removed here.
     */
    private HashMap<Integer, String> earnedLettersMap = new HashMap<Integer, String>();

    public KeysEarnedFieldView(Context context) {
        super(context);
    }

    public KeysEarnedFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeysEarnedFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void createEarnedKeysField(GameResponse response) {
        this.createEarnedKeysField(response, false);
    }

    public void createEarnedKeysField(GameResponse response, boolean forOpponent) {
        LogManager logManager = RoboGuice.getInjector(this.getContext()).getInstance(LogManager.class);

        boolean animate = false;

        if (!forOpponent) {
            UserResponse.Result result = response.result;

            //If the map has not the same size, it needs to animate the new key
            animate = (earnedLettersMap.size() != result.progress) ? true : false;

            // Progress p fills slot p-1, an empty earned letter being stored as NOT_EARNED;
            // progress 0 stores nothing.
            if (result.progress > 0) {
                earnedLettersMap.put(
                        result.progress - 1,
                        (TextUtils.isEmpty(result.earnedLetter)) ? KeyView.NOT_EARNED : result.earnedLetter
                );
            }
        } else {
            // Any exception in the opponent branch is logged and the row is still redrawn from the
            // map as it stands.
            try
            {
                UserResponse.Result result = response.opponent.result;
                if (result.progress > 0) {
                    if (response.result != null) {
                        // Flags are copied only once the opponent has reached the player's
                        // progress, and only for slots up to the player's progress minus one, e.g.
                        // player progress 3 with five flags fills slots 0 to 2.
                        if (result.progress >= response.result.progress && result.correctFlags != null && result.correctFlags.length > 0) {
                            animate = (earnedLettersMap.size() != response.result.progress) ? true : false;
                            for (int i = 0; i < result.correctFlags.length; i++) {
                                if (i <= (response.result.progress - 1)) {
                                    earnedLettersMap.put(i, result.getCorrectFlag(i) ? KeyView.CHECK_SIGN : KeyView.NOT_EARNED);
                                }
                            }
                        }
                    } else {
                        // Without the player's result, if progress is ahead of currentProgress the
                        // flags for slots 0 through currentProgress are copied; otherwise only
                        // slot progress-1 is set from the single correct flag, and the key always
                        // animates.
                        if (result.progress > result.currentProgress) {
                            animate = ((result.currentProgress + 1) != earnedLettersMap.size()) ? true : false;

                            for (int i = 0; i < result.correctFlags.length; i++) {
                                if (i <= result.currentProgress) {
                                    earnedLettersMap.put(i, result.getCorrectFlag(i) ? KeyView.CHECK_SIGN : KeyView.NOT_EARNED);
                                }
                            }
                        } else {
                            animate = true;
                            earnedLettersMap.put(result.progress - 1, result.correct ? KeyView.CHECK_SIGN : KeyView.NOT_EARNED);
                        }
                    }
                }
            } catch (Exception ex)
            {
                logManager.logException(ex);
            }
        }

        // All key views are rebuilt on every call rather than updated in place.
        this.removeAllViews();

        // Always eight slots, whatever the question's word length.
        for (int i = 0; i < 8; i++) {
            KeyView view = new KeyView(this.getContext(), this.getCharacterViewWidthEarnedKeys(), getCharaterAt(i, earnedLettersMap));
            view.paintTextBlue();
            this.addView(view);

            // Only the slot at index size-1 animates, and only when the branch above set animate.
            if (i == (earnedLettersMap.size() - 1) && animate) {
                view.startScaleAnimation();
                view.startColorAnimation();

                // The sound follows the key that animates.
                if (forOpponent) {
                    if (KeyView.CHECK_SIGN.equals(getCharaterAt(i, earnedLettersMap))) {
                        this.soundManager.playPlayerTwoRightSound();
                    } else {
                        this.soundManager.playPlayerTwoWrongSound();
                    }
                }
            }
        }
    }

    private String getCharaterAt(int position, HashMap<Integer, String> earnedLettersMap) {
        // Unfilled slots get the EMPTY marker, which KeyView shows with its empty child.
        return earnedLettersMap.containsKey(position) ? earnedLettersMap.get(position) : KeyView.EMPTY;
    }
}
