/*
 * Base for game screens that ends the game when the screen stops for any reason other than a user
 * action. onResume resets onStopByUserAction, and screens set it, as shareFB does, before covering
 * this one. When the flag is false and a game type is set, onStop tracks a stop for an unfinished
 * game, has retroManager abort a duel, clears progress and finishes. Back during an unfinished
 * duel asks for confirmation.
 */
package com.bribelix.activities;

import com.bribelix.Constants;
import com.bribelix.models.GameResponse;

/**
 * Game base activity class
 */
public class GameBaseActivity extends ToolBarActivity {

    protected boolean onStopByUserAction;
    protected GameResponse gameResponse;

    @Override
    protected void onResume() {
        onStopByUserAction = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Confirm abort dialog is into game avtivity and during the game
        if (isGameDuel() && isGameInProgress()) {
            dialogManager.showAbortDuel(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Always called when leaving application except when call to other view
     */
    @Override
    protected void onStop() {

        if (!onStopByUserAction && gameManager.getGameType() != null) {

            if (isGameInProgress()) {
                trackerManager.trackEvent(Constants.Tracking.CategoryGame, Constants.Tracking.EventGameStop);

                if (isGameDuel()) {
                    retroManager.abortGame(gameManager.getGameResponse().id);
                }
            }

            gameManager.clearProgress();
            finish();
        }

        super.onStop();
    }

    public void setOnStopByUserAction(boolean action) {
        this.onStopByUserAction = action;
    }

    private boolean isGameInProgress() {
        // A game counts as in progress while result.progress is below 9. For example, progress 8
        // is unfinished and 9 is not, and a missing response or result counts as not in progress.
        return gameManager.getGameType() != null && gameManager.getGameResponse() != null && gameManager.getGameResponse().result != null && gameManager.getGameResponse().result.progress < 9;
    }

    private boolean isGameDuel() {
        return "duel".equals(gameManager.getGameType());
    }
}
