/*
 * Contract for running one game: sending answers and skips, checking each server response,
 * retrying the last answer, holding the game type and end-score state, and clearing a finished
 * game.
 */
package com.bribelix.managers;

import android.support.v4.app.FragmentActivity;

import com.bribelix.models.GameResponse;

import java.util.HashMap;

public interface GameManager {


    public static final String QUESTION_TYPE_MULTIPLE_CHOICE = "multiple_choice";
    public static final String QUESTION_TYPE_OPEN = "open";

    /**
     * GameManagerImpl tracks an answer as a question answer while result.progress is below 8, and
     * as a letter-word answer from 8 on.
     */
    public static final int EIGHT_LETTER_WORD = 8;
    public static final int DUEL_EIGHT_LETTER_WORD = 16;


    String GAME_TYPE_DUEL = "duel";
    String GAME_TYPE_FREEGAME = "freegame";
    String GAME_TYPE_TVGAME = "tvgame";

    public void handleSkip(String questionId, boolean pass);


    public void handleAnswer(GameResponse gameResponse, String answer);
    public String getGameType();
    public void setGameType(String gameType);
    public GameResponse getGameResponse();

    public boolean handleGameResponse(FragmentActivity context, GameResponse gameResponse);


    public void handleRetry();

    public void clearProgress();
    public void clearPusher();
    public String getDuelScore(HashMap<String, String> scores, String userId);
    public void setHasSeenScore(boolean hasSeenScore);
    public boolean hasSeenEndScore();

}
