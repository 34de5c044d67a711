/*
 * Serializable request body with credentials (email, password, confirmation) and an error code. It
 * also has UID, UID signature, signature timestamp and registration token fields, whose JSON keys
 * @SerializedName keeps fixed even if the Java fields are renamed.
 */
package com.bribelix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRequest implements Serializable {

    public String email;

    @SerializedName("errorCode")
    public int errorCode;

    public String password;
    public String confirmPassword;

    @SerializedName("UID")
    public String UID;

    @SerializedName("UIDSignature")
    public String UIDSignature;

    @SerializedName("signatureTimestamp")
    public String signatureTimestamp;

    @SerializedName("regToken")
    public String regToken;
}
