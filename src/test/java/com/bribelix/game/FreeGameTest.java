/*
 * Plays the free game through its screens with GamePlay's helpers and checks what the completed
 * screen offers after a win or a loss. The win path starts from home, answers every question,
 * types the word and lets the next-game timer run on the main looper's clock. The loss path builds
 * a game through the API with every round skipped, makes it the app's current game, and then
 * starts the completed screen directly. Each button of that screen is followed to check where it
 * leads and, for new rounds and new games, that the game id changed.
 */
package com.bribelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bribelix.R;
import com.bribelix.activities.GameCompletedActivity;
import com.bribelix.activities.GameDuelIntroActivity;
import com.bribelix.activities.GameFinalActivity;
import com.bribelix.activities.GameFreeGameIntroActivity;
import com.bribelix.activities.GameHintActivity;
import com.bribelix.activities.GameInputActivity;
import com.bribelix.activities.GameInvitesActivity;
import com.bribelix.activities.HomeActivity;
import com.bribelix.managers.RetroManager;
import com.bribelix.managers.TimerManager;
import com.bribelix.models.GameAnswerRequest;
import com.bribelix.models.GameRequest;
import com.bribelix.models.GameResponse;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The free game from home to the completed screen, and its new round, new game or home.
 */
public class FreeGameTest extends GamePlay {

    @Test
    public void playsTheFreeGameAndStartsANewRound() throws Exception {
        // fromHome signs in a fresh account and taps the free game button; the intro fetches a
        // game, whose id is kept to tell a later game from it.
        GameFreeGameIntroActivity intro = fromHome(R.id.button_vrijspel, GameFreeGameIntroActivity.class);
        until("a game", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return games().getGameResponse() != null;
            }
        });
        String firstGame = games().getGameResponse().id;
        intro.findViewById(android.R.id.button1).performClick();
        final GameHintActivity hint = untilScreen(GameHintActivity.class);
        untilHint(hint);
        pass(3900);
        // After 3900 of looper clock time the hint is still on top, and 200 more bring the
        // question, so the switch falls between 3900 and 4100.
        assertTrue(top() == hint);
        pass(200);
        GameInputActivity input = untilScreen(GameInputActivity.class);
        // The question shown must belong to the hint shown, both looked up in the question data.
        assertEquals(text(hint, android.R.id.hint), hintOf(questionText(input)));

        // true: each answer stays on screen until the next-game timer fires.
        GameFinalActivity fin = playQuestions(true);
        playWord(fin);
        // Eight answered rounds so far; waiting for more than 8 means the word was scored as the
        // ninth.
        untilProgress(8);
        assertTrue(get(TimerManager.class).isNextGameTimerRunning());
        // The next-game timer runs after the word too, and 2800 of clock time let it fire into the
        // completed screen.
        pass(2800);
        GameCompletedActivity done = untilWon();
        // A won free game offers the next round on button2.
        assertEquals("Volgende ronde", text(done, android.R.id.button2));

        done.findViewById(android.R.id.button2).performClick();
        // Waits for any screen other than the completed one, as which screen comes next is what is
        // checked below.
        until("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return top() != done;
            }
        });
        assertTrue("a new round skips the hint", top() instanceof GameInputActivity);
        final GameInputActivity next = (GameInputActivity) top();
        // The new round's question arrives after its screen, so it is polled.
        until("a question of a new game", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return question(next) != null;
            }
        });
        // The server made a new game, and it has no progress yet.
        assertNotEquals(firstGame, games().getGameResponse().id);
        assertEquals(0, progress());
    }

    /** A word not found offers a new game, which starts at the hint. */
    @Test
    public void aWrongWordOffersANewGameFromTheHint() throws Exception {
        // A lost free game set up wholly through the API, without playing it on screen.
        GameResponse game = lostGame(newAccount("Vrij", true).token);
        final GameCompletedActivity done = completedScreen();
        assertEquals("Nieuw spel", text(done, android.R.id.button2));
        done.findViewById(android.R.id.button2).performClick();
        final GameHintActivity hint = untilScreen(GameHintActivity.class);
        untilHint(hint);
        assertNotEquals(game.id, games().getGameResponse().id);
    }

    /** Home from the completed screen leaves no game behind to carry Open duels off to a hint. */
    @Test
    public void openDuelsListsTheInvitesAfterHomeFromACompletedGame() throws Exception {
        UserResponse me = newAccount("Terug", true);
        invite(newAccount("Eva", false), me);
        lostGame(me.token);
        // button3 returns to home.
        completedScreen().findViewById(android.R.id.button3).performClick();
        untilScreen(HomeActivity.class).findViewById(R.id.button_duel).performClick();
        untilScreen(GameDuelIntroActivity.class).findViewById(android.R.id.button1).performClick();
        final GameInvitesActivity invites = untilScreen(GameInvitesActivity.class);
        until("the invites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows: the received section header and Eva's invite.
                return ((ListView) invites.findViewById(android.R.id.list)).getCount() == 2;
            }
        });
        // After 500 more the invites screen is still on top.
        assertTrue(AppHost.settle(500) == invites);
    }

    /** A free game of the given account with every round skipped, as the app's current game. */
    private GameResponse lostGame(String token) throws Exception {
        GameRequest request = new GameRequest();
        request.type = "freegame";
        // The account's token both creates the game and answers for it, so the game belongs to
        // that account.
        GameResponse game = api("POST", "/games", token, request, GameResponse.class);
        for (int round = 1; round <= 9; round++) {
            GameAnswerRequest skip = new GameAnswerRequest();
            // Question ids are the game id, a dash and the round number: for a game g1, the loop
            // sends g1-1 up to g1-9.
            skip.question_id = game.id + "-" + round;
            skip.skip = "pass";
            api("POST", "/games/" + game.id + "/answer", token, skip, GameResponse.class);
        }
        // Setting the type and fetching the game by its id make it the app's current game, as the
        // intro's fetch would.
        games().setGameType("freegame");
        get(RetroManager.class).fetchGameById(game.id);
        return game;
    }

    private GameCompletedActivity completedScreen() throws Exception {
        // Started directly with no extras, so the screen shows whatever game is current.
        final GameCompletedActivity done = (GameCompletedActivity) AppHost.start(
                new Intent(app, GameCompletedActivity.class));
        until("the result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until the title shows the text of a lost game.
                return text(done, android.R.id.title).equals("Helaas!");
            }
        });
        return done;
    }
}
