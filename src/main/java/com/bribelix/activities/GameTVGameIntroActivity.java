/*
 * Intro screen for the "tvgame" game. It requests that game when created and shows the price from
 * an AppResponse on the bus. When a GameResponse arrives it hides the spinner and passes the
 * response to the game manager. The start button moves on to the hint screen only once the manager
 * holds a game response.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.models.AppResponse;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.views.RoundedButton;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class GameTVGameIntroActivity extends GameBaseActivity implements View.OnClickListener {

    @InjectView(android.R.id.button1)
    private RoundedButton buttonStart;
    @InjectView(android.R.id.text1)
    private TextView priceText;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerManager.trackView("intro");

        setContentView(R.layout.activity_game_tvgame_intro);

        buttonStart.setOnClickListener(this);

        // The game is requested at once, so it can be ready by the time the player taps start.
        retroManager.fetchGame("tvgame");
    }

    @Override
    protected boolean isToolBarEnabled() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.game_tvgame_title);
    }

    @Override
    protected boolean getHomeAsUpEnabled() {
        return true;
    }

    @Subscribe
    public void handleAppResponse(AppResponse appResponse) {
        try {
            if (!isFinishing() && appResponse != null) {
                handleAppResponseError(appResponse);

                // Errors such as missing metadata are caught below and logged.
                priceText.setText(appResponse.metadata.price.text);
            }
        } catch (Exception ex) {
            logManager.logException(ex);
        }
    }

    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        progressBar.hide();

        // The result is not used; only the manager's handling of the response matters here.
        if (gameManager.handleGameResponse(this, gameResponse)) {
        }
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        dialogManager.showNotification(this, event.extra);
    }

    @Override
    public void onClick(View v) {
        soundManager.playClickSound();

        // Taps made before a response is held only play the click sound.
        if (gameManager.getGameResponse() != null && v.getId() == buttonStart.getId()) {
            onStopByUserAction = true;
            startActivity(new Intent(this, GameHintActivity.class));
            finish();
        }
    }

}
