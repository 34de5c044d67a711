/*
 * Logout request body carrying the device token under the JSON key deviceToken.
 */
package com.bribelix.models;

import com.google.gson.annotations.SerializedName;

public class LogOutRequest {

    @SerializedName("deviceToken")
    public String deviceToken;

}
