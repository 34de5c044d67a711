package com.bribelix.duel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribelix.AppTestBase;
import com.bribelix.R;
import com.bribelix.activities.GameDuelIntroActivity;
import com.bribelix.managers.GameManager;
import com.bribelix.models.GameAnswerRequest;
import com.bribelix.models.GameResponse;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.client.channel.Channel;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the duel, invite and push tests: the second player acts through the
 * game server's API, dialogs and texts are read as a person sees them.
 */
abstract class DuelTestBase extends AppTestBase {

    /** Question text (or, for the word, its hint) to the right answer, from the stand-in's data. */
    private static final Map<String, String> ANSWERS = new HashMap<>();

    static {
        JsonObject data = new JsonParser().parse(new InputStreamReader(
                DuelTestBase.class.getResourceAsStream("/standin-data.json"))).getAsJsonObject();
        for (JsonElement q : data.getAsJsonArray("questions")) {
            JsonObject o = q.getAsJsonObject();
            ANSWERS.put(o.get("text").getAsString(), o.get(o.has("correct") ? "correct" : "answer").getAsString());
        }
        for (JsonElement w : data.getAsJsonArray("words")) {
            ANSWERS.put(w.getAsJsonObject().get("hint").getAsString(), w.getAsJsonObject().get("word").getAsString());
        }
    }

    protected static GameResponse game(String id, UserResponse who) throws Exception {
        return api("GET", "/games/" + id, who.token, null, GameResponse.class);
    }

    /** The player answers the current round, right or wrong. */
    protected static GameResponse answer(String id, UserResponse who, boolean right) throws Exception {
        GameResponse.Question q = game(id, who).question;
        GameAnswerRequest request = new GameAnswerRequest();
        request.question_id = q.id;
        request.answer = !right ? "x" : ANSWERS.containsKey(q.text) ? ANSWERS.get(q.text) : ANSWERS.get(q.hint);
        return api("POST", "/games/" + id + "/answer", who.token, request, GameResponse.class);
    }

    /** The player answers every round left. */
    protected static void playOut(String id, UserResponse who, boolean right) throws Exception {
        while (game(id, who).question != null) {
            answer(id, who, right);
        }
    }

    /** Opens the duel intro from home once the app configuration has arrived. */
    protected GameDuelIntroActivity openDuelIntro() throws Exception {
        final Activity home = AppHost.launch();
        waitFor("duel intro", () -> AppHost.settle(0) instanceof GameDuelIntroActivity
                || !home.findViewById(R.id.button_duel).performClick());
        return (GameDuelIntroActivity) AppHost.settle(0);
    }

    /** Waits until the duel's presence channel is subscribed, so the opponent's news arrives. */
    protected void waitForPusher() throws Exception {
        final GameManager manager = get(GameManager.class);
        final Field channel = manager.getClass().getDeclaredField("pusherChannel");
        channel.setAccessible(true);
        waitFor("presence channel", () -> channel.get(manager) != null && ((Channel) channel.get(manager)).isSubscribed());
    }

    /** Lets the given time pass on the main looper's clock. */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The dialog shown over the screen, or null. */
    protected static View dialog(Activity activity) {
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = fragments == null ? -1 : fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The visible texts of a view tree, one a line. */
    protected static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
