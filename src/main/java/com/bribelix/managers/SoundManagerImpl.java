/*
 * Plays sound effects and looping music from MP3 files in the sounds asset folder. One-shot
 * effects each get a fresh MediaPlayer prepared asynchronously and are gated by the sound
 * preference. Loops share one player, prepared synchronously and gated by the music preference,
 * and starting a loop stops the previous one first. Both stop methods act on that same player, so
 * either one stops whichever loop is running.
 */
package com.bribelix.managers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.inject.Inject;

public class SoundManagerImpl implements SoundManager {

    private Context context;
    private AssetManager assets;
    private MediaPlayer player;
    private MediaPlayer loopPlayer;
    private LogManager logManager;
    private PreferenceManager preferenceManager;

    @Inject
    public SoundManagerImpl(Context context, LogManager logManager, PreferenceManager preferenceManager) {
        this.context = context;
        assets = context.getAssets();
        this.logManager = logManager;
        this.preferenceManager = preferenceManager;
    }

    public void playByName(String name) {
        // Null or empty names are ignored; gs_click plays sounds/gs_click.mp3.
        if (!TextUtils.isEmpty(name)) {
            playSound(name + ".mp3");
        }
    }

    public void playClickSound() {
        playSound("gs_click.mp3");
    }

    public void playFinalRoundSound() {
        playSound("gs_final_round.mp3");
    }

    public void playGameLoopSound() {
        startLoopPlayer("gs_game_loop.mp3");
    }

    public void stopGameLoopSound() {
        stopLoopPlayer();
    }

    public void playKeyboardSound() {
        playSound("gs_keyboard.mp3");
    }

    public void playNotificationSound() {
        playSound("gs_notification.mp3");
    }

    public void playPlayerTwoRightSound() {
        playSound("gs_player_two_right.mp3");
    }

    public void playPlayerTwoWrongSound() {
        playSound("gs_player_two_wrong.mp3");
    }

    public void playCorrectSound() {
        playSound("gs_question_correct.mp3");
    }

    public void playWrongSound() {
        playSound("gs_question_wrong.mp3");
    }

    public void playTimeUpSound() {
        playSound("gs_time_up.mp3");
    }

    public void playWaitLoopSound() {
        startLoopPlayer("gs_wait_loop.mp3");
    }

    public void stopWaitLoopSound() {
        stopLoopPlayer();
    }

    /**
     * Each call creates a new MediaPlayer, starts it once async preparation finishes and releases
     * it when it completes. Any failure, such as a missing asset, is swallowed and nothing plays.
     */
    private void playSound(String sound) {
        // The preference is checked on each call, so turning sound off affects the next effect
        // only; effects already started keep playing.
        if (preferenceManager.isSoundEnabled()) {
            try {
                AssetFileDescriptor descriptor = assets.openFd(getPath(sound));
                // The field is overwritten on each call; earlier players are not touched here and
                // are released by their own completion listener.
                player = new MediaPlayer();
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // setDataSource has already been given the file descriptor, offset and length
                // before the asset descriptor is closed.
                descriptor.close();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                player.prepareAsync();
            } catch (Exception e) {
                // catch here error
            }
        }
    }

    private String getPath(String soundName) {
        // sounds/%1$s with gs_time_up.mp3 gives sounds/gs_time_up.mp3 inside the asset folder.
        return String.format("sounds/%1$s", soundName);
    }

    private void startLoopPlayer(String sound) {
        if (preferenceManager.isMusicEnabled()) {
            // Stopping first keeps a game loop and a wait loop from playing over each other.
            stopLoopPlayer();
            try {
                AssetFileDescriptor descriptor = assets.openFd(getPath(sound));
                loopPlayer = new MediaPlayer();
                loopPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                // Unlike playSound, preparation here is synchronous and blocks the calling thread
                // until the player is ready; looping is then set before start.
                loopPlayer.prepare();
                loopPlayer.setLooping(true);
                loopPlayer.start();
            } catch (Exception e) {
                // catch here error
            }
        }
    }

    private void stopLoopPlayer() {
        try {
            // The loop player is stopped and released only while it is playing; any exception from
            // the player is swallowed.
            if (loopPlayer != null && loopPlayer.isPlaying()) {
                loopPlayer.stop();
                loopPlayer.release();
            }
        } catch (Exception e) {

        }
    }

}
