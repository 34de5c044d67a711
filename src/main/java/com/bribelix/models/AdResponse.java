/*
 * Holds one ad from the server: the image source and the link opened on click.
 */
package com.bribelix.models;

public class AdResponse {

    public String src;
    public String url;

}
