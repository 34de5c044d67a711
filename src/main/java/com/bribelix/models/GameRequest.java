/*
 * Request body to start a game of a given type with an opponent id.
 */
package com.bribelix.models;

public class GameRequest {

    public String type;

    public String opponentId;

}
