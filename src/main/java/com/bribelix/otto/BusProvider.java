/*
 * Single shared event bus: getInstance always returns the same static instance.
 */
package com.bribelix.otto;

import com.squareup.otto.Bus;

public final class BusProvider {

    private static final Bus BUS = new MainBus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
