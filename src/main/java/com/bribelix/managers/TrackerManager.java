package com.bribelix.managers;

/**
 * Sends measurement hits: one per viewed screen and one per event. The values are the literals of
 * Constants.Tracking.
 */
public interface TrackerManager {

    void trackView(String view);

    void trackEvent(String category, String event);
}
