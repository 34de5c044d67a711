/*
 * Event carrying an action string, a type separate from GameForceFinishEvent.
 */
package com.bribelix.models.otto;

public class GameForceFinishedEvent {

    public String action;

    public GameForceFinishedEvent(String action) {
        this.action = action;
    }

}
