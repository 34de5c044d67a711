/*
 * Event saying whether a dialog is present; the no-arg constructor leaves it false.
 */
package com.bribelix.models.otto;

public class DialogPresentEvent {
    public boolean present = false;

    public DialogPresentEvent() {
    }

    public DialogPresentEvent(boolean present) {
        this.present = present;
    }
}
