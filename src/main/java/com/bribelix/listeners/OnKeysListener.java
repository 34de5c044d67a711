/*
 * Callbacks for key presses on the keyboard or output field, for backspace, and for completed
 * words.
 */
package com.bribelix.listeners;

import com.bribelix.views.KeyView;

public interface OnKeysListener {
    public void OnKeyboardKeyPressed(KeyView view);

    public void onOutputFieldKeyPressed(KeyView view);

    public void OnBackSpacePressed();

    public void OnWordCompleted(String word);
}
