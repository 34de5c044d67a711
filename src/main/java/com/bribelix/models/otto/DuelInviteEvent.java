/*
 * Marker event with no data, for a duel invite.
 */
package com.bribelix.models.otto;

public class DuelInviteEvent {
}
