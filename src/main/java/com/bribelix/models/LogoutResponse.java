/*
 * Empty model for the logout response; it holds no fields.
 */
package com.bribelix.models;

public class LogoutResponse {

}
