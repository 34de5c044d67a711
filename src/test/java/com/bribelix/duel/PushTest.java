/*
 * Stands in for GCM delivery by sending the receive action as an ordered broadcast, then inspects
 * what Robolectric's shadow NotificationManager holds, fires the notifications' PendingIntents and
 * checks the effect on screens, GameManager state and the server. push settles the app after each
 * broadcast, and notification polls for an id, so each step sees what the previous one produced.
 * Invite notifications are all expected at id 1250, the plain one at 1251 and each result at the
 * next value of PreferenceManager's notification counter. Two tests need no push: the completed
 * duel screen reached before a result exists, and device token registration.
 */
package com.bribelix.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bribelix.R;
import com.bribelix.activities.GameCompletedActivity;
import com.bribelix.activities.GameDuelIntroActivity;
import com.bribelix.activities.GameDuelWaitActivity;
import com.bribelix.activities.GameHintActivity;
import com.bribelix.activities.HomeActivity;
import com.bribelix.gcm.GameService;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.models.InviteResponse;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push: GCM messages reach GcmBroadcastReceiver and GcmIntentService, which shows a
 * notification per category or, in the running app, the NotificationDialog; GameService carries out
 * the notification's actions, through GameForceActionActivity while a game runs. Also the
 * completed duel screen with its score and rematch, reached from a result notification.
 */
public class PushTest extends DuelTestBase {

    /**
     * Shadow of the app's NotificationManager, looked up on each call; cancelled notifications are
     * no longer returned by getNotification.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A GCM message as Google delivers it: an ordered broadcast to the app's receiver. */
    private void push(String... extras) throws Exception {
        // The category is set to the app's package name; extras come as key, value pairs, so an
        // odd count fails on extras[i + 1].
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Ordered, as GCM sends it; AppHost.settle(100) then lets the app run before the test
        // checks the result.
        app.sendOrderedBroadcast(intent, null);
        AppHost.settle(100);
    }

    /**
     * Polls until a notification with this id is posted, then reads it again, so one that never
     * appears fails on the waitFor timeout instead of yielding null.
     */
    private Notification notification(final int id) throws Exception {
        waitFor("notification " + id, () -> notifications().getNotification(id) != null);
        return notifications().getNotification(id);
    }

    /**
     * Fires the intent as a tap on it would, then settles the app so the started service or
     * activity gets to run.
     */
    private static void tap(PendingIntent intent) throws Exception {
        intent.send();
        AppHost.settle(100);
    }

    /**
     * Number of open invites the server lists for this user; for a sender it falls to zero once
     * the recipient has answered.
     */
    private static int invites(UserResponse who) throws Exception {
        return api("GET", "/users/invites", who.token, null, InviteResponse[].class).length;
    }

    @Test
    public void inviteNotificationActionsReachServer() throws Exception {
        UserResponse me = newAccount("Push", true);
        UserResponse rival = newAccount("Rival", false);
        String first = invite(rival, me).id;
        push("alert", "Rival daagt je uit", "category", "duel_invite", "game_id", first);
        // Every invite push below is read back at this same id 1250.
        Notification invite = notification(1250);
        assertEquals("Rival daagt je uit", String.valueOf(invite.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Action order is fixed: index 0 rejects, 1 is Later and 2 accepts, each title starting
        // with a tab.
        assertEquals("\tWeigeren", invite.actions[0].title.toString());
        assertEquals("\tLater", invite.actions[1].title.toString());
        assertEquals("\tAanvaarden", invite.actions[2].title.toString());

        // Later only closes the notification.
        tap(invite.actions[1].actionIntent);
        waitFor("closed", () -> notifications().getNotification(1250) == null);
        // A further 500 lets any stray request land, so an unchanged count of 1 shows that Later
        // sent nothing to the server.
        AppHost.settle(500);
        assertEquals(1, invites(rival));

        // Reject tells the server.
        push("alert", "Rival daagt je uit", "category", "duel_invite", "game_id", first);
        // The earlier notification was closed, so the same invite was pushed again to get fresh
        // actions.
        tap(notification(1250).actions[0].actionIntent);
        waitFor("rejected", () -> invites(rival) == 0);
        // Rejecting also removes the notification.
        assertNull(notifications().getNotification(1250));

        // Accepting the invite now fails on the server: no game stays pending, no screen opens.
        push("alert", "Rival daagt je uit", "category", "duel_invite", "game_id", first);
        tap(notification(1250).actions[2].actionIntent);
        AppHost.settle(500);
        // settle(0) returns the top activity, which is null here because nothing was started.
        assertNull(AppHost.settle(0));
        // After the failed accept no game type is left set in GameManager.
        assertNull(get(GameManager.class).getGameType());

        // Accept starts the duel: home opens the hint of its first question.
        String second = invite(rival, me).id;
        push("alert", "Rival daagt je opnieuw uit", "category", "duel_invite", "game_id", second);
        tap(notification(1250).actions[2].actionIntent);
        waitForScreen(GameHintActivity.class);
        // The accept reached the server: the rival has no open invite left.
        assertEquals(0, invites(rival));
    }

    @Test
    public void notificationsFollowTheCategory() throws Exception {
        newAccount("Route", true);
        push("alert", "Vanavond nieuwe aflevering");
        // With no category the notification has no actions, and its content intent opens
        // HomeActivity.
        Notification plain = notification(1251);
        assertNull(plain.actions);
        assertTrue(shadowOf(plain.contentIntent).isActivityIntent());
        assertEquals(HomeActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each result gets its own next id and opens its game through GameService.
        int next = get(PreferenceManager.class).getNotificationId() + 1;
        // The counter was read before this push, so next is the id the first result must get.
        push("alert", "Het duel is uit", "category", "duel_result", "game_id", "77");
        Notification result = notification(next);
        Intent replay = shadowOf(result.contentIntent).getSavedIntent();
        assertTrue(shadowOf(result.contentIntent).isServiceIntent());
        assertEquals(GameService.class.getName(), replay.getComponent().getClassName());
        assertEquals("result", replay.getAction());
        // The saved intent is what GameService receives: action result and the game id as a string
        // extra.
        assertEquals("77", replay.getStringExtra("game_id"));
        push("alert", "Het andere duel is uit", "category", "duel_result", "game_id", "78");
        notification(next + 1);
        // After a second result the first notification's intent still carries 77, so each result's
        // PendingIntent keeps its own game id.
        assertEquals("77", shadowOf(result.contentIntent).getSavedIntent().getStringExtra("game_id"));

        // A result that comes while a duel starts, before its game arrives, is shown too.
        get(GameManager.class).setGameType("duel");
        push("alert", "Nog een duel is uit", "category", "duel_result", "game_id", "80");
        // Game 80 belongs to no running game; its id is next + 2 because two results came before
        // it.
        notification(next + 2);

        // Nothing without an alert, nor for other GCM message types.
        push("category", "duel_invite", "game_id", "79");
        // The first of these pushes has no alert, this one names a different message_type; neither
        // may add a notification.
        push("alert", "Weg", "message_type", "deleted_messages");
        // Four in all: the plain message and the three results.
        assertEquals(4, notifications().size());
    }

    @Test
    public void rematchTappedBeforeTheResultArrivesOpensTheDuelIntro() throws Exception {
        newAccount("Vroeg", true);
        get(GameManager.class).setGameType("duel");
        // HomeActivity with action result, while the game type is duel but no game was fetched,
        // leads to the completed screen before any result exists.
        AppHost.start(new Intent(app, HomeActivity.class).setAction("result"));
        Activity completed = waitForScreen(GameCompletedActivity.class);
        // button1 has no text, as there is no result to fill it.
        assertEquals("", texts(completed.findViewById(android.R.id.button1)));
        // Tapping button2 then opens the duel intro instead of waiting for a result.
        completed.findViewById(android.R.id.button2).performClick();
        waitForScreen(GameDuelIntroActivity.class);
    }

    @Test
    public void runningAppShowsDialogAndEndsRunningGameForAnAction() throws Exception {
        UserResponse me = newAccount("Live", true);
        UserResponse ann = newAccount("Ann", false);
        UserResponse bob = newAccount("Bob", false);
        String running = invite(ann, me).id;
        // The intro puts the app in the foreground, so the push below reaches a running app.
        openDuelIntro();

        // In the running app the invite shows as a dialog, whose accept starts the duel.
        push("alert", "Ann daagt je uit", "category", "duel_invite", "game_id", running);
        // Top activity when the push arrives; the dialog is looked up on it.
        final Activity intro = AppHost.settle(0);
        waitFor("dialog", () -> dialog(intro) != null);
        // texts joins every text of the dialog, each followed by a newline, so the alert comes
        // first and then the three button labels in layout order.
        assertEquals("Ann daagt je uit\nAanvaarden\nWeigeren\nLater beslissen\n", texts(dialog(intro)));
        // No notification is posted while the dialog is shown instead.
        assertEquals(0, notifications().size());
        // The dialog's button1 accepts.
        dialog(intro).findViewById(android.R.id.button1).performClick();
        waitForScreen(GameHintActivity.class);

        // During that game its own result is not announced, another invite is, and accepting it
        // aborts the running game first.
        push("alert", "Het duel is uit", "category", "duel_result", "game_id", running);
        // Still zero: the result of the game being played gives no notification.
        assertEquals(0, notifications().size());
        String next = invite(bob, me).id;
        push("alert", "Bob daagt je uit", "category", "duel_invite", "game_id", next);
        // Bob's invite shows as notification 1250 during the game, and its accept action is fired.
        tap(notification(1250).actions[2].actionIntent);
        waitFor("accepted", () -> invites(bob) == 0);
        waitForScreen(GameHintActivity.class);
        // Ann's side of the first game reads abort, so it was ended before the new duel started.
        assertEquals("abort", game(running, ann).action);
    }

    @Test
    public void resultNotificationShowsDuelScoreAndRematch() throws Exception {
        UserResponse me = newAccount("Winner", true);
        UserResponse rival = newAccount("Loser", false);
        String id = invite(rival, me).id;
        // Accepted through the API and then finished by both players through playOut, true for
        // this account and false for the rival, which the checks below expect as a 1-0 win.
        api("POST", "/games/" + id + "/accept", me.token, new Object(), Object.class);
        playOut(id, me, true);
        playOut(id, rival, false);
        push("alert", "Je won van Loser", "category", "duel_result", "game_id", id);
        // The result took the latest counter value, so the counter read right after the push is
        // its id.
        tap(notification(get(PreferenceManager.class).getNotificationId()).contentIntent);

        final Activity completed = waitForScreen(GameCompletedActivity.class);
        // describe gives a text dump of the screen; polled, since the result fills in after the
        // screen opens.
        waitFor("result", () -> AppHost.describe(completed).contains("Gewonnen!"));
        assertEquals("1-0", text(completed, R.id.profile_duel_score));
        assertEquals("Geef revanche", text(completed, android.R.id.button2));

        // The rematch challenges the same rival again.
        completed.findViewById(android.R.id.button2).performClick();
        // The rematch waits on the wait screen while its invite reaches the rival.
        waitForScreen(GameDuelWaitActivity.class);
        waitFor("rematch invite", () -> invites(rival) == 1);
        // After a further 500 the wait screen is still on top, so nothing moved on by itself.
        assertTrue(AppHost.settle(500) instanceof GameDuelWaitActivity);
    }

    @Test
    public void registrationSendsDeviceTokenWhenPlayServicesAreThere() throws Exception {
        UserResponse me = newAccount("Device", true);
        final PreferenceManager preferences = get(PreferenceManager.class);
        // AppHost.launch starts the app, after which a registration id must show up in
        // preferences.
        AppHost.launch();
        waitFor("registration id", () -> !preferences.getRegId().isEmpty());
        assertTrue(preferences.getRegId().startsWith("APA91b"));
        // The same token must then be stored on the server for this account.
        waitFor("token on the server", () -> devices(me).contains(preferences.getRegId()));
    }

    /** The stand-in's read-back of the device tokens an account registered. */
    private List<String> devices(UserResponse who) throws Exception {
        // The absolute path is resolved against the configured API endpoint, so it replaces any
        // path the endpoint itself has.
        URL url = new URL(new URL(app.getString(R.string.api_endpoint)), "/control/devices");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The bearer token selects whose device tokens come back.
        connection.setRequestProperty("Authorization", "Bearer " + who.token);
        // The \A delimiter makes next() return the whole body in one piece, a JSON array of
        // strings; try-with-resources closes the scanner and its stream.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return Arrays.asList(GSON.fromJson(in.next(), String[].class));
        }
    }
}
