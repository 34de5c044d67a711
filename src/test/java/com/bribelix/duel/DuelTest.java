package com.bribelix.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.bribelix.R;
import com.bribelix.activities.FriendsListActivity;
import com.bribelix.activities.GameDuelWaitActivity;
import com.bribelix.activities.GameHintActivity;
import com.bribelix.activities.GameInputActivity;
import com.bribelix.activities.ProfileActivity;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.models.SettingsRequest;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;
import com.bribelix.views.MultiChoiceView;

import org.junit.Test;

/**
 * The duel: a friend picked from the list is challenged on their profile, the wait screen
 * follows their answer over Pusher, the game shows their progress live, and the abort,
 * opponent-left and retry dialogs do what their buttons say.
 */
public class DuelTest extends DuelTestBase {

    @Test
    public void challengeFriendAndPlayWithLiveOpponent() throws Exception {
        newAccount("Duel", true);
        UserResponse rival = newAccount("Rival", false);
        final Activity wait = challenge(rival);
        waitFor("waiting for Rival", () -> AppHost.describe(wait).contains("Rival"));

        // The rival accepts: the wait screen hears it over Pusher, is ready and starts the game.
        waitForPusher();
        final String id = get(GameManager.class).getGameResponse().id;
        api("POST", "/games/" + id + "/accept", rival.token, new Object(), Object.class);
        waitFor("ready", () -> AppHost.describe(wait).contains("Het duel is klaar!"));
        pass(1500);
        Activity hint = waitForScreen(GameHintActivity.class);
        // From here the server refuses this player's answers, until the retry below.
        PreferenceManager preferences = get(PreferenceManager.class);
        final UserResponse me = preferences.getUserResponse();
        String token = me.token;
        me.token = "expired";
        preferences.setUserResponse(me);
        hint.findViewById(android.R.id.button1).performClick();
        final Activity game = waitForScreen(GameInputActivity.class);
        assertEquals("Rival", text(game, R.id.earned_field_name_opponent));

        // The rival answers right: their score and check mark appear live.
        answer(id, rival, true);
        waitFor("rival's score", () -> !"0".equals(text(game, R.id.earned_field_score_opponent)));
        assertTrue(texts(game.findViewById(R.id.earned_field_opponent)).contains("✓"));

        // A refused answer offers a retry, which sends the same answer again.
        answerOnScreen(game);
        waitFor("retry dialog", () -> dialog(game) != null);
        assertTrue(texts(dialog(game)).contains("Je antwoord kon niet verstuurd worden. Wil je het opnieuw proberen?\nStoppen\nOpnieuw"));
        me.token = token;
        preferences.setUserResponse(me);
        dialog(game).findViewById(android.R.id.button1).performClick();
        waitFor("answer arrives", () -> game(id, me).result.progress >= 1);

        // Back asks first; cancel keeps the duel going.
        game.onBackPressed();
        waitFor("abort dialog", () -> texts(dialog(game)).contains("Duel stoppen?"));
        dialog(game).findViewById(android.R.id.button2).performClick();
        waitFor("dialog closed", () -> dialog(game) == null);
        assertEquals("advance", game(id, rival).action);

        // The rival leaves: the game says so and its button ends the duel here too.
        api("POST", "/games/" + id + "/abort", rival.token, new Object(), Object.class);
        waitFor("opponent left", () -> texts(dialog(game)).contains("Je tegenstander heeft het duel verlaten."));
        dialog(game).findViewById(android.R.id.button1).performClick();
        waitFor("game closed", () -> !(AppHost.settle(0) instanceof GameInputActivity));
        assertNull(get(GameManager.class).getGameType());
    }

    @Test
    public void uninvitableFriendIsPlayedAloneUntilAborted() throws Exception {
        newAccount("Solo", true);
        UserResponse rival = newAccount("Shy", false);
        ProfileActivity profile = openProfile(rival);
        // The friend turns invitations off after their profile was shown.
        api("POST", "/users/profile", rival.token, new SettingsRequest(false), Object.class);
        profile.findViewById(android.R.id.button1).performClick();
        final Activity wait = waitForScreen(GameDuelWaitActivity.class);
        waitFor("ready", () -> AppHost.describe(wait).contains("Het duel is klaar!"));
        pass(1500);
        waitForScreen(GameHintActivity.class).findViewById(android.R.id.button1).performClick();
        final Activity game = waitForScreen(GameInputActivity.class);
        String id = get(GameManager.class).getGameResponse().id;

        // Back, then the abort button: the duel ends on the server and the game closes.
        game.onBackPressed();
        waitFor("abort dialog", () -> dialog(game) != null);
        dialog(game).findViewById(android.R.id.button1).performClick();
        waitFor("game closed", () -> !(AppHost.settle(0) instanceof GameInputActivity));
        assertNull(get(GameManager.class).getGameType());
        assertEquals("abort", game(id, rival).action);
    }

    /** Duel, challenge a friend, the rival's profile, challenge: the wait screen. */
    private Activity challenge(UserResponse rival) throws Exception {
        ProfileActivity profile = openProfile(rival);
        assertTrue(texts(profile.findViewById(R.id.profile_duel_score_holder)).contains("Stand Rival tegen Duel Test\n0-0"));
        assertEquals("Daag uit\n", texts(profile.findViewById(android.R.id.button1)));
        profile.findViewById(android.R.id.button1).performClick();
        return waitForScreen(GameDuelWaitActivity.class);
    }

    private ProfileActivity openProfile(final UserResponse friend) throws Exception {
        openDuelIntro().findViewById(android.R.id.button2).performClick();
        final ListView list = (ListView) waitForScreen(FriendsListActivity.class).findViewById(android.R.id.list);
        waitFor("friends", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (friend.id.equals(((UserResponse) list.getAdapter().getItem(i)).id)) {
                list.performItemClick(null, i, i);
            }
        }
        final ProfileActivity profile = waitForScreen(ProfileActivity.class);
        waitFor("profile", () -> profile.findViewById(R.id.profile_duel_score) != null);
        return profile;
    }

    /** Answers the question on screen: the first choice, or skip on an open question. */
    private static void answerOnScreen(Activity game) {
        View holder = game.findViewById(R.id.multiple_choice_holder);
        if (holder != null) {
            ((MultiChoiceView) ((android.view.ViewGroup) holder).getChildAt(0)).performClick();
        } else {
            game.findViewById(R.id.keyboard).findViewById(android.R.id.text1).performClick();
        }
    }
}
