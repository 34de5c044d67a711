/*
 * Request body for a password reset, carrying only the email address.
 */
package com.bribelix.models;

public class ForgotPasswordRequest {

    public String email;

}
