/*
 * Intro screen for a free game with a toolbar and up navigation. It requests a "freegame" game as
 * soon as it is created, and hides the progress view when any GameResponse arrives before passing
 * the response to gameManager. The start button opens GameHintActivity only once gameManager holds
 * a game response, so taps before then just play the click sound.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class GameFreeGameIntroActivity extends GameBaseActivity implements View.OnClickListener {
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;
    @InjectView(android.R.id.button1)
    private TextView buttonStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackerManager.trackView("intro");
        setContentView(R.layout.activity_game_freegame_intro);
        buttonStart.setOnClickListener(this);
        // Fetching in onCreate lets the game be ready by the time the player taps start; the reply
        // arrives through the bus.
        retroManager.fetchGame("freegame");
    }

    @Override
    protected boolean isToolBarEnabled() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.game_freegame_title);
    }

    @Override
    protected boolean getHomeAsUpEnabled() {
        return true;
    }

    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        // Hidden before the gameManager call, so the progress view also stops for responses
        // gameManager handles itself.
        progressBar.hide();
        if (!gameManager.handleGameResponse(this, gameResponse)) {

        }
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        dialogManager.showNotification(this, event.extra);
    }

    @Override
    public void onClick(View v) {
        soundManager.playClickSound();
        if (gameManager.getGameResponse() != null) {
            if (v.getId() == buttonStart.getId()) {
                // Marks the stop as user-driven before leaving this screen.
                onStopByUserAction = true;
                startActivity(new Intent(this, GameHintActivity.class));
                finish();
            }
        }
    }
}
