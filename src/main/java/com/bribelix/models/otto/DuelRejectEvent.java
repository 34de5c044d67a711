/*
 * Event carrying the id of the duel game being rejected.
 */
package com.bribelix.models.otto;

public class DuelRejectEvent {

    public String gameId;

    public DuelRejectEvent(String gameId) {
        this.gameId = gameId;
    }

}
