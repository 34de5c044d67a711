package com.bribelix.activities;

import android.os.Bundle;

import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.GameForceFinishedEvent;
import com.bribelix.otto.BusProvider;

/**
 * Screen without a layout, started by the game screens with the action "accept" or "result" when a
 * notification action arrives during a game. It ends the running game, hands the action back to
 * GameService through GameForceFinishedEvent and closes at once.
 */
public class GameForceActionActivity extends ToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A duel in progress (same rule as GameBaseActivity) is aborted on the server first.
        GameResponse gameResponse = gameManager.getGameResponse();
        if ("duel".equals(gameManager.getGameType()) && gameResponse != null && gameResponse.result != null && gameResponse.result.progress < 9) {
            retroManager.abortGame(gameResponse.id);
        }
        gameManager.clearProgress();

        // GameService stays registered on the bus from its onCreate until its onDestroy, and it
        // is still running, because it posted the GameForceFinishEvent that led here.
        BusProvider.getInstance().post(new GameForceFinishedEvent(getIntent().getAction()));

        finish();
    }
}
