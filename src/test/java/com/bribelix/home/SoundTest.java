package com.bribelix.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;

import com.bribelix.R;
import com.bribelix.activities.SettingsActivity;
import com.bribelix.managers.SoundManager;
import com.bribelix.start.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/**
 * The click sound, the loops and the effects play from the assets' sounds/ folder,
 * effects only while the sound switch is on and loops only while the music switch is on
 * (SoundManagerImpl), one loop at a time.
 */
public class SoundTest extends ScreenBase {

    private final List<MediaPlayer> players = new ArrayList<>();

    @Test
    public void soundsPlayFromAssetsAsTheSettingsAllow() throws Exception {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // An asset is a stretch of the app's package file: its offset tells which one plays.
        DataSource.setFileDescriptorTransform((fd, offset) -> "package@" + offset);
        newAccount("Geluid", true);
        AppHost.launch().findViewById(R.id.button_settings).performClick();
        SettingsActivity settings = waitForScreen(SettingsActivity.class);
        assertPlaying(0, "gs_click", false);

        SoundManager sounds = get(SoundManager.class);
        sounds.playGameLoopSound();
        assertPlaying(1, "gs_game_loop", true);
        sounds.playWaitLoopSound();
        idle();
        assertEquals(State.END, shadowOf(players.get(1)).getState());
        assertPlaying(2, "gs_wait_loop", true);
        sounds.stopWaitLoopSound();
        assertEquals(State.END, shadowOf(players.get(2)).getState());
        sounds.playCorrectSound();
        assertPlaying(3, "gs_question_correct", false);
        // A played effect lets go of its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(State.END, shadowOf(players.get(3)).getState());

        settings.findViewById(R.id.settings_switch_sound).performClick();
        settings.findViewById(R.id.settings_switch_music).performClick();
        sounds.playClickSound();
        sounds.playGameLoopSound();
        idle();
        assertEquals(4, players.size());
    }

    private void assertPlaying(int index, String sound, boolean looping) throws Exception {
        idle();
        assertEquals(index + 1, players.size());
        MediaPlayer player = players.get(index);
        try (AssetFileDescriptor asset = app.getAssets().openFd("sounds/" + sound + ".mp3")) {
            assertEquals(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()), shadowOf(player).getDataSource());
        }
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(looping, player.isLooping());
    }
}
