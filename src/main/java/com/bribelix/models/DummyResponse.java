/*
 * Empty model with no fields, so any response body read into it keeps no data.
 */
package com.bribelix.models;

public class DummyResponse {

}
