/*
 * Sends the manager's regId to the server through its RetroManager, reading the value when run
 * rather than when constructed.
 */
package com.bribelix.managers;

import com.bribelix.models.DeviceTokenRequest;

class RegisterRunnable implements Runnable {
    final RegisterTask task;

    RegisterRunnable(RegisterTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.manager.retroManager.register(new DeviceTokenRequest(task.manager.regId));
    }
}
