/*
 * Declares starting a next-game countdown in milliseconds and checking whether it is running.
 */
package com.bribelix.managers;

public interface TimerManager {

    void startNextGameTimer(long millis);

    boolean isNextGameTimerRunning();

}
