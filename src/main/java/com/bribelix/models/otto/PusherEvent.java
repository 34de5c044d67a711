/*
 * Event wrapping one GameResponse so it can be posted on the event bus.
 */
package com.bribelix.models.otto;

import com.bribelix.models.GameResponse;

public class PusherEvent {

    public GameResponse gameResponse;

    public PusherEvent(GameResponse gameResponse) {
        this.gameResponse = gameResponse;
    }
}
