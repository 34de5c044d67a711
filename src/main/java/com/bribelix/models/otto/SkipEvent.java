/*
 * Marker event with no data, for a skip.
 */
package com.bribelix.models.otto;

public class SkipEvent {
}
