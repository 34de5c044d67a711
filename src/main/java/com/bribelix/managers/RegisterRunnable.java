package com.bribelix.managers;

import com.bribelix.models.DeviceTokenRequest;

class RegisterRunnable implements Runnable {
    final RegisterTask outer;

    RegisterRunnable(RegisterTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // regId is read when this runs, not when it is constructed, so it must be set before then.
        outer.manager.retroManager.register(new DeviceTokenRequest(outer.manager.regId));
    }
}
