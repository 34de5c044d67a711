/*
 * Empty model for the settings response; it stores no fields.
 */
package com.bribelix.models;

public class SettingsResponse {

}
