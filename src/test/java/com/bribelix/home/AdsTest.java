/*
 * Checks the banner and the medium rectangle views against the server's ads for the current game
 * type, and which ad slot RetroManagerImpl asks for. A click on an ad opens its link; the banner
 * does so only when no game type is set. Each callback made by answer() records its result in a
 * shared map under a key made of slot and format, and the test waits until all nine keys are
 * present before comparing every URL.
 */
package com.bribelix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.bribelix.managers.GameManager;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.models.AdResponse;
import com.bribelix.start.AppHost;
import com.bribelix.views.AdsBannerView;
import com.bribelix.views.AdsMediumRectangleView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The banner and the medium rectangle fetched for the game type, a click opening the ad's
 * link (the banner's only when no game runs), and RetroManagerImpl's choice of the ad slot per
 * game type for the splash, banner and medium rectangle. The splash is in HomeTest.
 */
public class AdsTest extends ScreenBase {

    @Test
    public void adViewsShowTheGameTypesAdAndOpenItsLink() throws Exception {
        newAccount("Reclame", true);
        Activity home = AppHost.launch();
        GameManager games = get(GameManager.class);
        PreferenceManager preferences = get(PreferenceManager.class);

        // Cleared before each view, so that waiting on the flag later reflects a fresh ad reply.
        preferences.setPebbleAvailable(false);
        games.setGameType("duel");
        AdsBannerView banner = new AdsBannerView(home);
        // The banner starts hidden and becomes visible only when its ad arrives.
        assertEquals(View.GONE, banner.getVisibility());
        waitFor("banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.findViewById(android.R.id.icon).performClick();
        assertNull("no ad opens during a game", started());
        games.setGameType(null);
        banner.findViewById(android.R.id.icon).performClick();
        // The link still carries slot=duel after the game type is cleared, because the banner
        // fetched its ad while the type was "duel".
        assertEquals(server("/web/ad?slot=duel&format=banner"), started().getDataString());

        preferences.setPebbleAvailable(false);
        games.setGameType("freegame");
        AdsMediumRectangleView rectangle = new AdsMediumRectangleView(home);
        // Only the rectangle's own answer shows it again; home's splash answer may also set Pebble.
        rectangle.setVisibility(View.GONE);
        waitFor("rectangle", () -> rectangle.getVisibility() == View.VISIBLE && preferences.isPebbleAvailable());
        rectangle.findViewById(android.R.id.icon).performClick();
        assertEquals(server("/web/ad?slot=free&format=rectangle"), started().getDataString());
    }

    @Test
    public void adSlotFollowsTheGameType() throws Exception {
        RetroManager retro = get(RetroManager.class);
        Map<String, String> ads = new HashMap<>();
        // Pairs of game type and expected slot; a null game type maps to the "tv" slot.
        String[][] types = {{"duel", "duel"}, {"freegame", "free"}, {null, "tv"}};
        for (String[] type : types) {
            retro.fetchSplashAds(answer(ads, type[1] + "&format=splash"), type[0]);
            retro.fetchBannerAds(answer(ads, type[1] + "&format=banner"), type[0]);
            retro.fetchMediumRectangleAds(answer(ads, type[1] + "&format=rectangle"), type[0]);
        }
        // 3 game types times 3 formats give 9 distinct keys. A failed request also fills its key,
        // so the wait ends and the URL check then fails with the error text.
        waitFor("nine ads", () -> ads.size() == 9);
        for (Map.Entry<String, String> ad : ads.entrySet()) {
            // For example, the key "free&format=banner" expects
            // server("/web/ad?slot=free&format=banner").
            assertEquals(server("/web/ad?slot=" + ad.getKey()), ad.getValue());
        }
    }

    /**
     * On success the ad's url is stored under the expected key, and on failure the error's string
     * is stored there, so a failing request shows up in the assertion message instead of as a
     * timeout.
     */
    private static Callback<AdResponse> answer(Map<String, String> ads, String expected) {
        return new Callback<AdResponse>() {
            @Override
            public void success(AdResponse ad, Response response) {
                ads.put(expected, ad.url);
            }

            @Override
            public void failure(RetrofitError error) {
                ads.put(expected, String.valueOf(error));
            }
        };
    }
}
