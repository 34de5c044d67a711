/*
 * Event carrying the id of the duel game being accepted.
 */
package com.bribelix.models.otto;

public class DuelAcceptEvent {

    public String gameId;

    public DuelAcceptEvent(String gameId) {
        this.gameId = gameId;
    }

}
