/*
 * Contract for registering the device with Google Cloud Messaging.
 */
package com.bribelix.managers;

public interface PlayServiceManager {
    void registerToGCM();
}
