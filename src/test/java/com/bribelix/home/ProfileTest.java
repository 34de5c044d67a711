/*
 * Plays a fresh account through a TV game by skipping every question, then opens the profile
 * screen and checks its header, the badge grid and the badge dialog. Badge positions in the grid
 * are offset by the two header cells. A locked badge's dialog offers only the close button. An
 * unlocked one adds a share button, which starts the Facebook activity with a feed request for
 * that badge. Dialog contents are read as their visible texts, one a line, and are empty when no
 * dialog shows.
 */
package com.bribelix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.activities.ProfileActivity;
import com.bribelix.models.GameAnswerRequest;
import com.bribelix.models.GameRequest;
import com.bribelix.models.GameResponse;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The own profile's header and badge grid, the badge dialog (share only for an unlocked
 * badge of one's own), and sharing a badge on Facebook through the SDK's ShareDialog.
 */
public class ProfileTest extends ScreenBase {

    @Test
    public void ownProfileShowsBadgesAndSharesAnUnlockedOne() throws Exception {
        UserResponse me = newAccount("Profiel", true);
        GameRequest tv = new GameRequest();
        tv.type = "tvgame";
        GameResponse game = api("POST", "/games", me.token, tv, GameResponse.class);
        // Each answer reply carries the next question, so the loop ends once a reply has none, and
        // the whole game is played out before the profile opens.
        while (game.question != null) {
            GameAnswerRequest skip = new GameAnswerRequest();
            skip.question_id = game.question.id;
            skip.skip = "1";
            game = api("POST", "/games/" + game.id + "/answer", me.token, skip, GameResponse.class);
        }

        ProfileActivity profile = open(ProfileActivity.class, null);
        GridView grid = (GridView) profile.findViewById(android.R.id.list);
        // The grid has no adapter until the profile data is loaded, and the count below would fail
        // on a null adapter, hence the wait.
        waitFor("badges", () -> grid.getAdapter() != null);
        assertEquals("Profiel Test", ((TextView) profile.findViewById(R.id.menu_title)).getText().toString());
        assertEquals("2", ((TextView) profile.findViewById(R.id.profile_badges)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_duel_score_holder).getVisibility());
        assertEquals(View.GONE, profile.findViewById(android.R.id.button1).getVisibility());
        // The header fills the first row of two cells; the six badges follow from position 2.
        assertEquals(2 + 6, grid.getAdapter().getCount());

        // Position 3 minus the two header cells is badge index 1.
        grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
        waitFor("locked badge", () -> !dialog().isEmpty());
        assertEquals("Woordkenner\nJe vond het woord van acht letters.\nVerder\n", dialog());
        // button2 closes the dialog, and the wait below makes sure it no longer shows, so the next
        // dialog() read cannot return the old dialog's text.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        waitFor("dialog closed", () -> dialog().isEmpty());

        // Position 5 minus the two header cells is badge index 3, the badge the played game
        // unlocked.
        grid.performItemClick(null, 5, grid.getAdapter().getItemId(5));
        waitFor("unlocked badge", () -> !dialog().isEmpty());
        assertEquals("Tv-kijker\nJe speelde mee met de uitzending.\nDelen\nVerder\n", dialog());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // started() takes the intent before AppHost runs it, so the Facebook activity is checked
        // without being started.
        Intent share = started();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        Bundle feed = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", feed.getString("action"));
        Bundle params = feed.getBundle("params");
        assertEquals("Tv-kijker", params.getString("name"));
        assertEquals("Ik speelde Bribelix mee met de uitzending!", params.getString("description"));
        assertEquals(server("/web/badge/tv-kijker"), params.getString("link"));
        assertEquals(server("/img/badge/tv-kijker.png"), params.getString("picture"));
        // Pressing share also closes the badge dialog.
        assertEquals("", dialog());
        // The SDK's lookups after the share end on the main looper without a fault.
        AppHost.settle(500);
    }
}
