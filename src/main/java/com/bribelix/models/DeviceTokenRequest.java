/*
 * Request body for registering a device token. The device type starts as "android", and the
 * constructor sets only the token.
 */
package com.bribelix.models;

import com.google.gson.annotations.SerializedName;

public class DeviceTokenRequest {

    @SerializedName("deviceToken")
    public String deviceToken;
    @SerializedName("deviceType")
    public String deviceType = "android";

    public DeviceTokenRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
