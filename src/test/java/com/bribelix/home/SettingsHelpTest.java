/*
 * Checks that the settings screen shows the signed-in name and the version. The music and sound
 * switches take effect on the device at once, while the invitable switch is stored only after the
 * server answers, and another player then sees it off. All three switches stay off when the screen
 * is reopened, and logout returns to the splash screen and ends the session at the server. The
 * help screen loads the FAQ link in its WebView, keeps a link within the FAQ page inside it and
 * hands the terms link to an outside ACTION_VIEW intent.
 */
package com.bribelix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Switch;

import com.bribelix.R;
import com.bribelix.activities.HelpActivity;
import com.bribelix.activities.HomeActivity;
import com.bribelix.activities.LoginSplashActivity;
import com.bribelix.activities.SettingsActivity;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import org.junit.Test;

/**
 * The settings (music and sound kept on the device, the invitable switch sent to
 * the server and stored once it answers, logout, version) and the help screen (the FAQ in the
 * WebView, other links outside the app).
 */
public class SettingsHelpTest extends ScreenBase {

    @Test
    public void settingsPersistSendInvitableAndLogOut() throws Exception {
        UserResponse me = newAccount("Instelling", true);
        // A second account reads the first one's profile, so the invitable flag is checked as
        // other players see it.
        UserResponse other = newAccount("Kijker", false);
        PreferenceManager preferences = get(PreferenceManager.class);
        AppHost.launch().findViewById(R.id.button_settings).performClick();
        SettingsActivity settings = waitForScreen(SettingsActivity.class);
        assertTrue(AppHost.describe(settings).contains("Instellingen\nIngelogd als Instelling Test"));
        assertTrue(AppHost.describe(settings).endsWith("VERSIE: 1.3.0 (332)"));

        // Each switch starts on for a new account, and one click turns it off.
        for (int id : new int[] {R.id.settings_switch_music, R.id.settings_switch_sound, R.id.settings_switch_invitable}) {
            assertTrue(((Switch) settings.findViewById(id)).isChecked());
            settings.findViewById(id).performClick();
        }
        assertFalse(preferences.isMusicEnabled());
        assertFalse(preferences.isSoundEnabled());
        // Read right after the click, before the server's reply is handled, the preference still
        // holds the old value.
        assertTrue("stored only once the server answered", preferences.isInvitableEnabled());
        waitFor("invitable stored", () -> !preferences.isInvitableEnabled());
        assertFalse(api("GET", "/users/" + me.id + "/profile", other.token, null, UserResponse.class).invitable);

        // Going back and reopening builds a new settings screen, so the unchecked switches below
        // come from stored state, not from the old views.
        settings.onBackPressed();
        waitForScreen(HomeActivity.class).findViewById(R.id.button_settings).performClick();
        settings = waitForScreen(SettingsActivity.class);
        for (int id : new int[] {R.id.settings_switch_music, R.id.settings_switch_sound, R.id.settings_switch_invitable}) {
            assertFalse(((Switch) settings.findViewById(id)).isChecked());
        }

        // button1 logs out: the local user is cleared at once, but the server ends the session
        // later, hence the wait below.
        settings.findViewById(android.R.id.button1).performClick();
        waitForScreen(LoginSplashActivity.class);
        assertNull(preferences.getUserResponse());
        // The old token is refused once the server has ended the session.
        waitFor("logout at the server", () -> "UNAUTHORIZED".equals(api("GET", "/users/" + me.id + "/profile", me.token, null, UserResponse.class).code));
    }

    @Test
    public void helpShowsFaqAndOpensOtherLinksOutside() throws Exception {
        newAccount("Hulp", true);
        HelpActivity help = open(HelpActivity.class, null);
        WebView web = (WebView) help.findViewById(android.R.id.custom);
        assertTrue(AppHost.describe(help).contains("Help"));
        String faq = app.getString(R.string.link_faq);
        // The WebView's first load is the FAQ link from the resources.
        assertEquals(faq, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, faq);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, help.findViewById(android.R.id.progress).getVisibility());
        // A link to the FAQ address plus a fragment returns false, so it stays in the WebView and
        // starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, faq + "#duel"));
        assertNull(started());
        String terms = app.getString(R.string.link_terms);
        // The terms link returns true, meaning the WebView does not load it, and it leaves the app
        // as an ACTION_VIEW intent for its address.
        assertTrue(client.shouldOverrideUrlLoading(web, terms));
        Intent outside = started();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(terms, outside.getDataString());
    }
}
