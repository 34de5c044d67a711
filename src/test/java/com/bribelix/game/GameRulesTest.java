/*
 * Drives the game screens against the server to check how failed and aborted requests reach the
 * player through GameRetryDialog, and that each question sends at most one answer. session() edits
 * the token of a stored user so that requests fail with "verlopen" and succeed again with the
 * saved real token. untilDialog waits for the retry dialog before dialogText reads its title and
 * message. Sent counts the AnswerEvent and SkipEvent posts on the shared Otto bus and has to be
 * unregistered after use.
 */
package com.bribelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bribelix.activities.GameFreeGameIntroActivity;
import com.bribelix.activities.GameInputActivity;
import com.bribelix.dialogs.GameRetryDialog;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.models.GameResponse;
import com.bribelix.models.UserResponse;
import com.bribelix.models.otto.AnswerEvent;
import com.bribelix.models.otto.SkipEvent;
import com.bribelix.otto.BusProvider;
import com.bribelix.start.AppHost;
import com.squareup.otto.Subscribe;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * How the game screens take the server's answers (GameManagerImpl.handleGameResponse
 * with GameRetryDialog) and that only one answer per question is sent.
 */
public class GameRulesTest extends GamePlay {

    /** Counts the answers and skips the game posts. */
    public static class Sent {
        /**
         * Each handler raises its counter on the posting thread, and the test reads the counts
         * right after answering, so they must be current as soon as the post returns.
         */
        int answers;
        int skips;

        /**
         * Otto picks this method by its parameter type and calls it for every AnswerEvent posted
         * while the instance is registered.
         */
        @Subscribe
        public void answer(AnswerEvent event) {
            answers++;
        }

        @Subscribe
        public void skip(SkipEvent event) {
            skips++;
        }
    }

    /**
     * Edits the given UserResponse in place and stores it, so the game's next request uses this
     * token; the caller must save the real token first, or it is lost.
     */
    private void session(UserResponse user, String token) {
        user.token = token;
        get(PreferenceManager.class).setUserResponse(user);
    }

    /**
     * Checking only that the dialog exists is not enough, because getView() stays null until the
     * dialog's view is inflated, and dialogText would then throw NullPointerException.
     */
    private GameRetryDialog untilDialog(final Activity screen) throws Exception {
        until("the retry dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retryDialog(screen) != null && retryDialog(screen).getView() != null;
            }
        });
        return retryDialog(screen);
    }

    /**
     * An id that is missing gives a NullPointerException and a non-TextView gives a
     * ClassCastException, so a wrong dialog layout fails here rather than in the assertion.
     */
    private static String dialogText(GameRetryDialog dialog, int id) {
        return ((android.widget.TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void failuresOfferARetryOnlyOnceAQuestionWasShown() throws Exception {
        // The game cannot start: the dialog has no retry, and cancel leaves the game.
        UserResponse user = newAccount("Fout", true);
        // Saved because session() below overwrites this same object's token.
        String token = user.token;
        session(user, "verlopen");
        games().setGameType("freegame");
        Activity intro = AppHost.start(new Intent(app, GameFreeGameIntroActivity.class));
        // With the expired token the intro cannot load the game, so the dialog appears on the
        // intro and has no retry button (button1 hidden).
        GameRetryDialog dialog = untilDialog(intro);
        assertEquals("Geen verbinding", dialogText(dialog, android.R.id.title));
        assertEquals("Het spel kon niet starten. Probeer het later opnieuw.", dialogText(dialog, android.R.id.text1));
        assertFalse(shown(dialog.getView().findViewById(android.R.id.button1)));
        // button2 is cancel: it finishes the intro and clears the game type, as the next two
        // checks show.
        dialog.getView().findViewById(android.R.id.button2).performClick();
        assertTrue(intro.isFinishing());
        assertNull(games().getGameType());
        AppHost.settle(50);

        // An answer that fails is offered again, and retry sends it once the server answers.
        session(user, token);
        // The first question is reached with the valid token; the token expires only afterwards,
        // so the answer request is the only one that fails.
        final GameInputActivity input = firstQuestion("freegame");
        session(user, "verlopen");
        answerRight(input);
        dialog = untilDialog(input);
        assertEquals("Je antwoord kon niet verstuurd worden. Wil je het opnieuw proberen?", dialogText(dialog, android.R.id.text1));
        assertTrue(shown(dialog.getView().findViewById(android.R.id.button1)));
        // The progress count still at 0 shows that the failed answer was not recorded.
        assertEquals(0, progress());
        session(user, token);
        // The token is restored before retry, so the resent answer succeeds and the dialog goes
        // away.
        dialog.getView().findViewById(android.R.id.button1).performClick();
        untilProgress(0);
        assertTrue("the resent answer was the right one", games().getGameResponse().result.correct);
        assertNull(retryDialog(input));

        // The game was stopped on the server: the next answer brings the abort dialog.
        api("POST", "/games/" + games().getGameResponse().id + "/abort", token, new Object(), Object.class);
        pass(2800);
        // The game is aborted on the server before this answer, so the reply brings the "Let op"
        // dialog instead of a retry.
        answerRight(input);
        dialog = untilDialog(input);
        assertEquals("Let op", dialogText(dialog, android.R.id.title));
        assertEquals("Het duel werd stopgezet.", dialogText(dialog, android.R.id.text1));
        assertFalse(shown(dialog.getView().findViewById(android.R.id.button1)));
        dialog.getView().findViewById(android.R.id.button2).performClick();
        assertTrue(input.isFinishing());
        assertNull(games().getGameType());
    }

    /** A game answer that arrives after the game was left closes the screen. */
    @Test
    public void aResponseWithoutAGameClosesTheScreen() throws Exception {
        // An account whose game type is null makes the intro finish on its own, with no retry
        // dialog.
        newAccount("Weg", true);
        games().setGameType(null);
        final Activity intro = AppHost.start(new Intent(app, GameFreeGameIntroActivity.class));
        until("the intro to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return intro.isFinishing();
            }
        });
        assertNull(retryDialog(intro));
    }

    /** A second answer or a late timeout for the same question is not sent; the next question's is. */
    @Test
    public void oneAnswerPerQuestion() throws Exception {
        GameInputActivity input = toFirstQuestion("tvgame");
        Sent sent = new Sent();
        BusProvider.getInstance().register(sent);
        try {
            // The response shown now is kept, so the extra answer and the skip below target the
            // same question as the first answer.
            GameResponse shown = games().getGameResponse();
            answerRight(input);
            // A second answer and a timeout skip for the same question id both count as dropped:
            // the counts stay at one answer and no skips.
            games().handleAnswer(shown, "iets anders");
            games().handleSkip(shown.question.id, false);
            assertEquals(1, sent.answers);
            assertEquals(0, sent.skips);
            // The first answer's result must be in before the next question's answer is given, and
            // that answer does raise the count to 2.
            untilProgress(0);
            answerRight(input);
            assertEquals(2, sent.answers);
            untilProgress(1);
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the counter
            // subscribed to the shared bus singleton for later tests.
            BusProvider.getInstance().unregister(sent);
        }
    }
}
