/*
 * Event carrying an action string for forcing a game to finish.
 */
package com.bribelix.models.otto;

public class GameForceFinishEvent {

    public String action;

    public GameForceFinishEvent(String action) {

        this.action = action;
    }
}
