/*
 * Request body that updates one setting: whether the user can be invited.
 */
package com.bribelix.models;

public class SettingsRequest {

    public boolean invitable;

    public SettingsRequest(boolean invitable) {
        this.invitable = invitable;
    }
}
