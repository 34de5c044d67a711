/*
 * Event carrying an Android Bundle of notification extras.
 */
package com.bribelix.models.otto;

import android.os.Bundle;

public class NotificationEvent {

    public Bundle extra;

    public NotificationEvent(Bundle extra) {
        this.extra = extra;
    }
}
