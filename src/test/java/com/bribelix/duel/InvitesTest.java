/*
 * Drives the duel invites flow against the server. Accounts and invites are made through the API
 * helpers of DuelTestBase, then the duel intro screen is opened, and its first button leads to the
 * invites list. openInvites waits until the intro is on top and until the list's progress view
 * hides. rows flattens the adapter into one pipe-separated string, so a whole list layout is
 * checked in a single assertion. The tests then tap row buttons and confirm each outcome both on
 * screen and through further API calls under the other players' tokens.
 */
package com.bribelix.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bribelix.R;
import com.bribelix.activities.GameDuelIntroActivity;
import com.bribelix.activities.GameHintActivity;
import com.bribelix.activities.GameInvitesActivity;
import com.bribelix.models.GameResponse;
import com.bribelix.models.InviteResponse;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import org.junit.Test;

/**
 * Open duels: the received and sent sections of the invites list (InviteAdapter's rows),
 * and accepting or rejecting a received invite.
 */
public class InvitesTest extends DuelTestBase {

    @Test
    public void receivedAndSentInvitesAreAcceptedOrRejected() throws Exception {
        // Only this account is created with true; the three others act solely through api calls
        // made with their own tokens.
        UserResponse me = newAccount("Open", true);
        UserResponse ann = newAccount("Ann", false);
        UserResponse bob = newAccount("Bob", false);
        UserResponse cas = newAccount("Cas", false);
        // Two invites arrive for this account and one goes out from it, so both sections must
        // appear; the ids of the received ones are kept to query those games on the server later.
        String fromAnn = invite(ann, me).id;
        String fromBob = invite(bob, me).id;
        invite(me, cas);

        // The intro counts the received invites only.
        final GameDuelIntroActivity intro = openDuelIntro();
        // Polled, since the count comes in after the screen opens; trim drops any whitespace
        // around the number in the button text.
        waitFor("invite count", () -> "2".equals(texts(intro.findViewById(R.id.rounded_button_count)).trim()));
        final ListView list = openInvites(intro);
        // Traced through rows(): index 0 is the received header, 1 is Bob, invited after Ann yet
        // listed first, with buttons and a divider because another received row follows, 2 is Ann
        // with buttons and no divider as the last of her section, 3 is the sent header and 4 is
        // Cas, without buttons.
        assertEquals("Uitnodigingen|Bob Test+/|Ann Test+|Wacht op antwoord|Cas Test", rows(list));
        // rows() keeps only each row's first line, so the score line of Bob's row is checked here
        // against the row's full text.
        assertTrue(texts(row(list, 1)).contains("Stand Bob tegen Open Test: 0-0"));

        // Reject: the row goes at once and the server hears it.
        row(list, 2).findViewById(android.R.id.button1).performClick();
        // Ann's row at index 2 held button1, which rejects; with her gone, Bob is the last
        // received row and loses his divider.
        assertEquals("Uitnodigingen|Bob Test+|Wacht op antwoord|Cas Test", rows(list));
        // Ann's own invites, read with her token, drop to zero once the rejection has reached the
        // server.
        waitFor("answered", () -> api("GET", "/users/invites", ann.token, null, InviteResponse[].class).length == 0);
        // A later accept of the same game answers with the code REJECTED, so the server stored the
        // answer and not just the list hiding it.
        assertEquals("REJECTED", api("POST", "/games/" + fromAnn + "/accept", me.token, new Object(), GameResponse.class).code);

        // Accept: the duel starts with its hint.
        row(list, 1).findViewById(android.R.id.button2).performClick();
        // After the removal Bob's row is back at index 1; its button2 accepts, and the hint screen
        // opening shows the app joined the game.
        waitForScreen(GameHintActivity.class);
        // Read from Bob's side, the game's action is advance once the invite is accepted.
        assertEquals("advance", game(fromBob, bob).action);
        assertEquals(0, api("GET", "/users/invites", bob.token, null, InviteResponse[].class).length);
    }

    @Test
    public void sectionsShowOnlyWhatExists() throws Exception {
        UserResponse me = newAccount("Only", true);
        UserResponse dirk = newAccount("Dirk", false);
        // Only a sent invite exists, so neither the received header nor a count may appear.
        String sent = invite(me, dirk).id;
        GameDuelIntroActivity intro = openDuelIntro();
        ListView list = openInvites(intro);
        // With no received section, the list starts straight with the sent header.
        assertEquals("Wacht op antwoord|Dirk Test", rows(list));
        // The count button shows no text at all when no invite was received.
        assertEquals("", texts(intro.findViewById(R.id.rounded_button_count)));

        // Once the invite is answered the list is empty and says so.
        api("POST", "/games/" + sent + "/reject", dirk.token, new Object(), Object.class);
        ((Activity) list.getContext()).onBackPressed();
        // Going back and reopening makes the list load again, now after Dirk's rejection.
        final ListView empty = openInvites(intro);
        // Polled, because the reload finishes after the screen opens.
        waitFor("empty list", () -> rows(empty).isEmpty());
        // The invites screen's text1 view must be visible once the list has no rows.
        assertEquals(View.VISIBLE, ((Activity) empty.getContext()).findViewById(android.R.id.text1).getVisibility());
    }

    /**
     * Waits for the given intro to be the top screen, taps its first button, then waits until the
     * invites screen hides its progress view, so the returned list holds loaded data.
     */
    private ListView openInvites(GameDuelIntroActivity intro) throws Exception {
        waitFor("intro", () -> AppHost.settle(0) == intro);
        intro.findViewById(android.R.id.button1).performClick();
        final GameInvitesActivity invites = waitForScreen(GameInvitesActivity.class);
        final View progress = invites.findViewById(android.R.id.progress);
        waitFor("invites", () -> progress.getVisibility() != View.VISIBLE);
        return (ListView) invites.findViewById(android.R.id.list);
    }

    /**
     * Asks the adapter for a fresh view with nothing to recycle, so the row reflects the adapter's
     * current data even when it is not on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The rows: a header's text, or an invite's name, with + when it has accept and reject buttons
     * and / when a divider line follows it.
     */
    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(list, i);
            View buttons = row.findViewById(R.id.invite_buttons_holder);
            View divider = row.findViewById(R.id.divider);
            // Only the first line of the row's text is kept, so extra lines such as a score stay
            // out of the compared string; + and / are added only when that view exists and is
            // visible.
            out.append(i > 0 ? "|" : "").append(texts(row).split("\n")[0])
                    .append(buttons != null && buttons.getVisibility() == View.VISIBLE ? "+" : "")
                    .append(divider != null && divider.getVisibility() == View.VISIBLE ? "/" : "");
        }
        return out.toString();
    }
}
