package com.bribelix.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribelix.AppTestBase;
import com.bribelix.R;
import com.bribelix.activities.GameCompletedActivity;
import com.bribelix.activities.GameFinalActivity;
import com.bribelix.activities.GameHintActivity;
import com.bribelix.activities.GameInputActivity;
import com.bribelix.activities.HomeActivity;
import com.bribelix.dialogs.GameRetryDialog;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.managers.TimerManager;
import com.bribelix.models.GameResponse;
import com.bribelix.start.AppHost;
import com.bribelix.views.GameTypeBase;
import com.bribelix.views.GameTypeMultiView;
import com.bribelix.views.KeyView;
import com.bribelix.views.MultiChoiceView;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Plays the TV game and the free game through their screens the way a person does:
 * it reads the question on screen, looks up the right answer in the stand-in server's data file,
 * and taps the answer or the letter keys.
 */
public abstract class GamePlay extends AppTestBase {

    /** Question text or word hint to the right answer's text, the word, or a question's hint. */
    private static final Map<String, String> ANSWERS = new HashMap<>();
    private static final Map<String, String> HINTS = new HashMap<>();

    @SuppressWarnings("unchecked")
    private static synchronized void load() throws Exception {
        if (!ANSWERS.isEmpty()) {
            return;
        }
        Map<String, Object> data = GSON.fromJson(new InputStreamReader(
                GamePlay.class.getResourceAsStream("/standin-data.json"), "UTF-8"), Map.class);
        for (Map<String, Object> q : (List<Map<String, Object>>) data.get("questions")) {
            String answer = (String) q.get("answer");
            if (answer == null) {
                for (Map<String, Object> a : (List<Map<String, Object>>) q.get("answers")) {
                    if (a.get("id").equals(q.get("correct"))) {
                        answer = (String) a.get("text");
                    }
                }
            }
            ANSWERS.put((String) q.get("text"), answer);
            HINTS.put((String) q.get("text"), (String) q.get("hint"));
        }
        for (Map<String, Object> w : (List<Map<String, Object>>) data.get("words")) {
            ANSWERS.put((String) w.get("hint"), (String) w.get("word"));
        }
    }

    protected static String answerTo(String questionOrHint) throws Exception {
        load();
        return ANSWERS.get(questionOrHint);
    }

    protected static String hintOf(String question) throws Exception {
        load();
        return HINTS.get(question);
    }

    /**
     * Frames come with the clock, as on a device: otherwise Robolectric advances the clock for
     * every frame it draws, and the timer bar's animation alone runs a question's time out at once.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    protected GameManager games() {
        return get(GameManager.class);
    }

    /** Waits for the completed screen of a game won with all eight letters. */
    protected static GameCompletedActivity untilWon() throws Exception {
        final GameCompletedActivity done = untilScreen(GameCompletedActivity.class);
        until("the result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(done, android.R.id.title).equals("Goed gezocht!");
            }
        });
        assertTrue(text(done, android.R.id.text1).startsWith("Je vond 8 van de 8 letters"));
        return done;
    }

    protected static Activity top() throws Exception {
        return AppHost.settle(0);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Waits as a person does: each turn a frame's time passes on the main looper's clock, and the
     * screens the app starts are started.
     */
    protected static Activity until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pass(16);
            AppHost.settle(10);
        }
        return top();
    }

    protected static <T extends Activity> T untilScreen(final Class<T> type) throws Exception {
        return type.cast(until(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return type.isInstance(top());
            }
        }));
    }

    /** Runs the main looper's clock forward frame by frame, as time passes while the game waits. */
    protected static void pass(long millis) throws Exception {
        for (long left = millis; left > 0; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
        }
        AppHost.settle(0);
    }

    /** A fresh account on home; taps the given game button once the app configuration is in. */
    protected <T extends Activity> T fromHome(final int button, final Class<T> screen) throws Exception {
        newAccount("Speler", true);
        AppHost.launch();
        final HomeActivity home = untilScreen(HomeActivity.class);
        until(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (top() == home) {
                    home.findViewById(button).performClick();
                }
                return screen.isInstance(top());
            }
        });
        return screen.cast(top());
    }

    /** A fresh account, a game fetched as the intro does, the hint, then the first question. */
    protected GameInputActivity toFirstQuestion(String type) throws Exception {
        newAccount("Speler", true);
        return firstQuestion(type);
    }

    /** Waits until the hint screen shows its hint. */
    protected static void untilHint(final Activity hint) throws Exception {
        until("the hint", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(hint, android.R.id.hint).length() > 0;
            }
        });
    }

    protected GameInputActivity firstQuestion(String type) throws Exception {
        games().setGameType(type);
        get(RetroManager.class).fetchGame(type);
        final Activity hint = AppHost.start(new Intent(app, GameHintActivity.class));
        untilHint(hint);
        hint.findViewById(android.R.id.button1).performClick();
        final GameInputActivity input = untilScreen(GameInputActivity.class);
        until("the first question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return question(input) != null;
            }
        });
        return input;
    }

    protected int progress() {
        GameResponse response = games().getGameResponse();
        return response == null || response.result == null ? -1 : response.result.progress;
    }

    /** Waits until the server has answered one more round than before. */
    protected void untilProgress(final int before) throws Exception {
        until("round " + (before + 1), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress() > before;
            }
        });
    }

    protected static GameTypeBase question(Activity input) {
        ViewGroup holder = (ViewGroup) input.findViewById(R.id.fragment_holder);
        return holder.getChildCount() == 0 ? null : (GameTypeBase) holder.getChildAt(0);
    }

    protected static String questionText(Activity input) {
        return ((TextView) question(input).findViewById(android.R.id.text1)).getText().toString();
    }

    /** Taps the right answer of the question on screen. */
    protected static void answerRight(Activity input) throws Exception {
        GameTypeBase question = question(input);
        String right = answerTo(questionText(input));
        if (question instanceof GameTypeMultiView) {
            ViewGroup choices = (ViewGroup) question.findViewById(R.id.multiple_choice_holder);
            for (int i = 0; i < choices.getChildCount(); i++) {
                MultiChoiceView choice = (MultiChoiceView) choices.getChildAt(i);
                if (choice.answer.text.equals(right)) {
                    choice.performClick();
                }
            }
        } else {
            type(question.findViewById(R.id.keyboard), right);
        }
    }

    /** Taps the keyboard's visible letter keys, one per letter; spaces are the answer's own slots. */
    protected static void type(View keyboard, String letters) {
        for (char c : letters.replace(" ", "").toCharArray()) {
            List<KeyView> keys = new ArrayList<>();
            collect(keyboard.findViewById(R.id.input_field), keys);
            KeyView hit = null;
            for (KeyView key : keys) {
                if (hit == null && shown(key) && key.character.equals(String.valueOf(c))) {
                    hit = key;
                }
            }
            assertTrue("no key " + c, hit != null);
            hit.performClick();
        }
    }

    /** Taps the keyboard's skip text, which sits below the answer slots. */
    protected static void skip(View keyboard) {
        ((ViewGroup) keyboard.findViewById(R.id.output_field).getParent()).getChildAt(1).performClick();
    }

    private static void collect(View view, List<KeyView> keys) {
        if (view instanceof KeyView) {
            keys.add((KeyView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), keys);
            }
        }
    }

    /**
     * Answers every question right until the final screen; in the free game each answer is shown
     * and the next question follows when the next-game timer fires.
     */
    protected GameFinalActivity playQuestions(boolean free) throws Exception {
        GameInputActivity input = untilScreen(GameInputActivity.class);
        while (progress() < 8) {
            GameTypeBase shown = question(input);
            int before = progress();
            answerRight(input);
            untilProgress(before);
            if (free) {
                assertTrue(get(TimerManager.class).isNextGameTimerRunning());
                assertTrue("the answer stays on screen", question(input) == shown);
                pass(2800);
                assertTrue("the next question follows", question(input) != shown || progress() == 8);
            }
        }
        return untilScreen(GameFinalActivity.class);
    }

    /** The word: the keyboard places its first (red) letter itself, the player types the rest. */
    protected String playWord(final GameFinalActivity fin) throws Exception {
        until("the word's hint", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(fin, android.R.id.hint).length() > 0;
            }
        });
        String word = answerTo(text(fin, android.R.id.hint));
        final ViewGroup slots = (ViewGroup) fin.findViewById(R.id.keyboard).findViewById(R.id.output_field);
        for (int i = 0; i < 40 && ((KeyView) slots.getChildAt(0)).isCharLine(); i++) {
            pass(50);
        }
        assertTrue(((KeyView) slots.getChildAt(0)).character.equals(word.substring(0, 1)));
        type(fin.findViewById(R.id.keyboard), word.substring(1));
        return word;
    }

    /** The retry dialog shown over a screen, or null. */
    protected static GameRetryDialog retryDialog(Activity activity) {
        Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("");
        return dialog instanceof GameRetryDialog ? (GameRetryDialog) dialog : null;
    }
}
