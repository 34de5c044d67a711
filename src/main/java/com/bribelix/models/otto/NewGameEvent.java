/*
 * Event for a new game; forceNewGame stays false unless passed in.
 */
package com.bribelix.models.otto;

public class NewGameEvent {

    public boolean forceNewGame;

    public NewGameEvent() {

    }

    public NewGameEvent(boolean forceNewGame) {
        this.forceNewGame = forceNewGame;
    }
}
