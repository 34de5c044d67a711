/*
 * Checks the home screen against the server: the app reply, the pending-invite count on the duel
 * button, the splash ad, the buttons to each part and the home link. The maintenance test changes
 * the server's app reply and restores it in finally. The unauthorized test stores a token the
 * server rejects and follows the 401 error dialog to the login screen with the stored user
 * cleared. dialog() returning an empty string is taken to mean that no dialog is shown.
 */
package com.bribelix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.activities.FriendsListActivity;
import com.bribelix.activities.GameDuelIntroActivity;
import com.bribelix.activities.GameFreeGameIntroActivity;
import com.bribelix.activities.GameTVGameIntroActivity;
import com.bribelix.activities.HelpActivity;
import com.bribelix.activities.HomeActivity;
import com.bribelix.activities.LeaderBoardActivity;
import com.bribelix.activities.LoginSplashActivity;
import com.bribelix.activities.SettingsActivity;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home with the app configuration (maintenance message), the pending-invite count, the
 * splash ad, the buttons to every part and the home link; HomeActivity's handling of the app
 * reply, and a 401 from the server that logs out through the ErrorDialog.
 */
public class HomeTest extends ScreenBase {

    @Test
    public void homeShowsInvitesAndSplashAndOpensEveryPart() throws Exception {
        UserResponse me = newAccount("Home", true);
        // One invite from another account, so the duel button's count must read "1".
        invite(newAccount("Uitdager", false), me);
        Time now = new Time();
        now.setToNow();
        get(PreferenceManager.class).setAdsSplashDay((now.weekDay + 1) % 7);

        HomeActivity home = (HomeActivity) AppHost.launch();
        TextView count = (TextView) home.findViewById(R.id.button_duel).findViewById(android.R.id.text2);
        View splash = home.findViewById(R.id.ads);
        View progress = home.findViewById(android.R.id.progress);
        waitFor("app, invites and splash", () -> progress.getVisibility() == View.INVISIBLE
                && count.getVisibility() == View.VISIBLE && splash.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        assertEquals("", dialog());

        splash.findViewById(android.R.id.icon).performClick();
        assertEquals(server("/web/ad?slot=tv&format=splash"), started().getDataString());
        // Back first closes the splash and leaves home open.
        home.onBackPressed();
        assertEquals(View.GONE, splash.getVisibility());
        assertFalse(home.isFinishing());

        // Each row holds a button id, the screen it must start, and the game type expected after
        // the click (null for parts outside the games).
        Object[][] parts = {
                {R.id.button_tvspel, GameTVGameIntroActivity.class, "tvgame"},
                {R.id.button_vrijspel, GameFreeGameIntroActivity.class, "freegame"},
                {R.id.button_duel, GameDuelIntroActivity.class, null},
                {R.id.button_ranking, LeaderBoardActivity.class, null},
                {R.id.button_profiles, FriendsListActivity.class, null},
                {R.id.button_settings, SettingsActivity.class, null},
                {R.id.button_help, HelpActivity.class, null}};
        for (Object[] part : parts) {
            get(GameManager.class).setGameType(null);
            home.findViewById((Integer) part[0]).performClick();
            assertEquals(((Class<?>) part[1]).getName(), started().getComponent().getClassName());
            assertEquals(part[2], get(GameManager.class).getGameType());
        }
        home.findViewById(R.id.button_een).performClick();
        // Intent does not override equals, so both intents are compared through their toUri(0)
        // strings.
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.link_home))).toUri(0), started().toUri(0));
    }

    @Test
    public void appReplyShowsOnlyMaintenanceMessages() throws Exception {
        newAccount("Onderhoud", true);
        HomeActivity home;
        // The finally block puts the server's app reply back to ok with an empty message, so later
        // tests do not start in maintenance.
        try {
            // An ok status with a message shows no dialog; only the maintenance status does.
            http("POST", "/control/app", "{\"status\":\"ok\",\"message\":\"Onderhoud om acht uur\"}");
            home = (HomeActivity) AppHost.launch();
            View progress = home.findViewById(android.R.id.progress);
            waitFor("app reply", () -> progress.getVisibility() == View.INVISIBLE);
            assertEquals("", dialog());
            http("POST", "/control/app", "{\"status\":\"maintenance\"}");
            home = (HomeActivity) AppHost.launch();
            waitFor("maintenance dialog", () -> !dialog().isEmpty());
        } finally {
            http("POST", "/control/app", "{\"status\":\"ok\",\"message\":\"\"}");
        }
        // The dialog text starts with the info title, then the message line.
        assertTrue(dialog().startsWith(app.getString(R.string.error_message_title_info) + "\nOnderhoud om acht uur\n"));
        // The part buttons still start their screens while the maintenance dialog is shown.
        home.findViewById(R.id.button_vrijspel).performClick();
        assertEquals(GameFreeGameIntroActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void unauthorizedReplyLogsOutThroughErrorDialog() throws Exception {
        UserResponse me = newAccount("Verlopen", false);
        // nanoTime makes the invalid token unique for each run.
        me.token = "verlopen-" + System.nanoTime();
        get(PreferenceManager.class).setUserResponse(me);
        HomeActivity home = (HomeActivity) AppHost.launch();
        waitFor("error dialog", () -> !dialog().isEmpty());
        assertTrue(dialog().startsWith(app.getString(R.string.error_message_title) + "\n401 Unauthorized\n"));
        // While the error dialog is shown, the TV button starts nothing.
        home.findViewById(R.id.button_tvspel).performClick();
        assertNull(started());
        // Confirming the error dialog logs out: the login splash opens and the stored user is
        // gone.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForScreen(LoginSplashActivity.class);
        assertNull(get(PreferenceManager.class).getUserResponse());
    }
}
