/*
 * Game response plus a header text, a divider-line flag and an invited flag, for list display.
 */
package com.bribelix.models;

public class InviteResponse extends GameResponse {

    public boolean hasDividerLine;

    public String headerText;

    public boolean invited;

    public InviteResponse(String headerText) {
        this.headerText = headerText;
    }
}
