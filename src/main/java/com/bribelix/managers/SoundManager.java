/*
 * Declares playback of named one-shot sound effects plus start and stop calls for two looping
 * tracks, one for play and one for waiting.
 */
package com.bribelix.managers;

public interface SoundManager {

    void playByName(String name);

    void playClickSound();

    void playFinalRoundSound();

    void playGameLoopSound();

    void stopGameLoopSound();

    void playKeyboardSound();

    void playNotificationSound();

    void playPlayerTwoRightSound();

    void playPlayerTwoWrongSound();

    void playCorrectSound();

    void playWrongSound();

    void playTimeUpSound();

    void playWaitLoopSound();

    void stopWaitLoopSound();

}
