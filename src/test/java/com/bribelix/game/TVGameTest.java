/*
 * Plays the TV game through its screens: the intro with the prize, the hint screen, timed
 * questions, the word, the SMS screen and the completed screen. The first test follows the winning
 * path and reads the SMS send intent and the completed intent from Robolectric's list of started
 * activities. The second test lets time run out or skips every question and the word, and ends
 * with no letters found. smsScreen starts GameSMSActivity with a GameResponse.Sms built in the
 * test, to check the skip and closed-SMS buttons.
 */
package com.bribelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bribelix.R;
import com.bribelix.activities.GameCompletedActivity;
import com.bribelix.activities.GameFinalActivity;
import com.bribelix.activities.GameHintActivity;
import com.bribelix.activities.GameInputActivity;
import com.bribelix.activities.GameSMSActivity;
import com.bribelix.activities.GameTVGameIntroActivity;
import com.bribelix.activities.HomeActivity;
import com.bribelix.managers.RetroManager;
import com.bribelix.models.GameResponse;
import com.bribelix.start.AppHost;
import com.bribelix.views.GameTypeOpenView;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The TV game from home to the completed screen: timed questions, skips, the word, and the
 * SMS screen's send, skip and closed SMS.
 */
public class TVGameTest extends GamePlay {

    @Test
    public void playsTheTvGameAndSendsTheWordBySms() throws Exception {
        final GameTVGameIntroActivity intro = fromHome(R.id.button_tvspel, GameTVGameIntroActivity.class);
        // The wait covers both the prize text and the loaded game response, so the start click
        // comes only after both have arrived.
        until("the price", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(intro, android.R.id.text1).equals("een weekend aan zee voor twee") && games().getGameResponse() != null;
            }
        });
        intro.findViewById(android.R.id.button1).performClick();
        final GameHintActivity hint = untilScreen(GameHintActivity.class);
        untilHint(hint);
        String shownHint = text(hint, android.R.id.hint);
        hint.findViewById(android.R.id.button1).performClick();
        GameInputActivity input = untilScreen(GameInputActivity.class);
        // The hint read on the hint screen must match the hint that hintOf extracts from the first
        // question's text.
        assertEquals(shownHint, hintOf(questionText(input)));

        final GameFinalActivity fin = playQuestions(false);
        String word = playWord(fin);
        until("the send button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(fin.findViewById(android.R.id.button1));
            }
        });
        fin.findViewById(android.R.id.button1).performClick();
        GameSMSActivity sms = untilScreen(GameSMSActivity.class);
        assertEquals("Te winnen: een weekend aan zee voor twee", text(sms, android.R.id.text1));

        sms.findViewById(android.R.id.button2).performClick();
        // Robolectric returns started intents in the order they were started, so the SMS send
        // intent comes before the completed one; swapping these two reads would mismatch them.
        Intent send = shadowOf(app).getNextStartedActivity();
        Intent completed = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCompletedActivity.class.getName(), completed.getComponent().getClassName());
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:3320", send.getDataString());
        // The body is the prefix "BRIBEL", a space and the word played, and the number comes from
        // the smsto: data.
        assertEquals("BRIBEL " + word, send.getStringExtra("sms_body"));
        // Robolectric only records the started intent and does not open the screen, so the
        // completed screen is started by hand.
        AppHost.start(completed);

        GameCompletedActivity done = untilWon();
        // The TV game's completed screen hides the new-game button (button2); button3 leads home.
        assertFalse("the TV game has no new game", shown(done.findViewById(android.R.id.button2)));
        done.findViewById(android.R.id.button3).performClick();
        assertTrue(untilScreen(HomeActivity.class) instanceof HomeActivity);
    }

    /**
     * Time runs out on the first question, open questions are skipped with the skip text, the
     * others time out too, and a skip on the word leads straight to the completed screen.
     */
    @Test
    public void timeoutsAndSkipsEndOnTheCompletedScreen() throws Exception {
        toFirstQuestion("tvgame");
        // After 17900 of passed time no answer is recorded yet, and another 200 (18100 in total)
        // brings the timeout; the later questions therefore pass 18100 at once.
        pass(17900);
        assertEquals("no answer before the time is up", 0, progress());
        pass(200);
        untilProgress(0);
        assertFalse(games().getGameResponse().result.correct);
        // Loops until eight questions are counted. Open questions are skipped through their
        // keyboard and the others time out. Each round waits for the count to move past its
        // earlier value, so the loop cannot repeat on the same question.
        while (progress() < 8) {
            int before = progress();
            if (question(top()) instanceof GameTypeOpenView) {
                skip(question(top()).findViewById(R.id.keyboard));
            } else {
                pass(18100);
            }
            untilProgress(before);
        }
        final GameFinalActivity fin = untilScreen(GameFinalActivity.class);
        until("the word's hint", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(fin, android.R.id.hint).length() > 0;
            }
        });
        // Skipping the word leads straight to the completed screen; since every question was
        // missed, it reads "Helaas!" and 0 of the 8 letters.
        skip(fin.findViewById(R.id.keyboard));
        final GameCompletedActivity done = untilScreen(GameCompletedActivity.class);
        until("the result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(done, android.R.id.title).equals("Helaas!");
            }
        });
        assertTrue(text(done, android.R.id.text1).startsWith("Je vond 0 van de 8 letters"));
    }

    /** The SMS screen: skip sends nothing; with SMS closed only "continue" remains. */
    @Test
    public void smsSkipAndSmsClosed() throws Exception {
        // The intent built by smsScreen carries no prize, so the prize in the closed text comes
        // from this account, app fetch and game type setup.
        newAccount("Sms", true);
        get(RetroManager.class).fetchApp();
        games().setGameType("tvgame");
        final Activity closed = smsScreen(false);
        until("the price", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(closed, android.R.id.text1).equals("Meedoen per sms kan niet meer. Te winnen was: een weekend aan zee voor twee");
            }
        });
        assertEquals("Verder", text(closed, android.R.id.button2));
        assertFalse(shown(closed.findViewById(android.R.id.button3)));
        closed.findViewById(android.R.id.button2).performClick();
        assertEquals(GameCompletedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With SMS closed, "Verder" starts only the completed screen and no SMS intent follows it.
        assertNull("no SMS", shadowOf(app).getNextStartedActivity());

        // With SMS enabled, the skip button (button3) also opens only the completed screen.
        smsScreen(true).findViewById(android.R.id.button3).performClick();
        assertEquals(GameCompletedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull("no SMS", shadowOf(app).getNextStartedActivity());
    }

    private Activity smsScreen(boolean enabled) throws Exception {
        // Sms is an inner class, so it needs an enclosing GameResponse instance, hence new
        // GameResponse().new Sms().
        GameResponse.Sms sms = new GameResponse().new Sms();
        sms.enabled = enabled;
        sms.nr = "3320";
        sms.prefix = "BRIBEL";
        Intent intent = new Intent(app, GameSMSActivity.class)
                .putExtra("extra_word", "ZEEMEEUW").putExtra("extra_response", sms).putExtra("extra_type", "1");
        return AppHost.start(intent);
    }
}
