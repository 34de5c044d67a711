/*
 * Main menu hub that checks the session on each resume. With no session it redirects to the login
 * splash. The first time a session exists, it registers for push, sets up the log user, fetches
 * the app config and shows progress; on every resume it then fetches invites and may show the ad
 * splash. Results come back through Otto subscribers: the app response stores the config that
 * gates the game buttons, the invites response sets the duel badge, and game responses and push
 * intents route to game screens by the action "result" or "accept". Each click plays a sound and
 * then opens its screen.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.managers.PlayServiceManager;
import com.bribelix.models.AppResponse;
import com.bribelix.models.GameResponse;
import com.bribelix.models.InviteResponse;
import com.bribelix.models.InvitesResponse;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.views.AdsSplashView;
import com.bribelix.views.HomeDuelButton;
import com.bribelix.views.HomeFreeGameButton;
import com.bribelix.views.HomeTVGameButton;
import com.bribelix.views.SquareProgressView;
import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import roboguice.inject.InjectView;

public class HomeActivity extends ToolBarActivity implements View.OnClickListener {
    @InjectView(R.id.button_tvspel)
    private HomeTVGameButton buttonTvGame;
    @InjectView(R.id.button_vrijspel)
    private HomeFreeGameButton buttonFreeGame;
    @InjectView(R.id.button_duel)
    private HomeDuelButton buttonDuel;
    @InjectView(R.id.button_ranking)
    private ImageView buttonRankings;
    @InjectView(R.id.button_profiles)
    private ImageView buttonProfiles;
    @InjectView(R.id.button_settings)
    private ImageView buttonSettings;
    @InjectView(R.id.button_help)
    private ImageView buttonHelp;
    @InjectView(R.id.button_een)
    private ImageView buttonEen;
    @InjectView(R.id.ads)
    private AdsSplashView adsSplashView;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @Inject
    private PlayServiceManager playServiceManager;

    /**
     * Null until the first non-null AppResponse arrives and never reset afterwards, so GCM
     * registration and the app fetch run once per activity instance; isAppReadyToPlay also reads
     * it.
     */
    private AppResponse appResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        trackerManager.trackView("home");
        trackerManager.trackEvent("app", "app.start");
        setContentView(R.layout.activity_home);
        buttonTvGame.setOnClickListener(this);
        buttonFreeGame.setOnClickListener(this);
        buttonDuel.setOnClickListener(this);
        buttonRankings.setOnClickListener(this);
        buttonProfiles.setOnClickListener(this);
        buttonSettings.setOnClickListener(this);
        buttonHelp.setOnClickListener(this);
        buttonEen.setOnClickListener(this);
        printFacebookHash();
        // The launching intent may come from a push; onNewIntent handles pushes that arrive while
        // this activity already exists.
        handleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        handleNotification(newIntent);
    }

    @Override
    protected void onResume() {
        // Any exception from the session check is printed and swallowed, so super.onResume still
        // runs.
        try {
            handleSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackerManager.trackEvent("app", "app.stop");
    }

    private void handleSession() throws Exception {
        if (!retroManager.startSession()) {
            // Redirect to the login splash when not logged in
            startActivity(new Intent(this, LoginSplashActivity.class));
            finish();
        } else {
            // Only the first resume with a session does this setup; later resumes skip it once
            // appResponse is set.
            if (appResponse == null) {
                playServiceManager.registerToGCM(); // Register google play services device id
                logManager.initUser();
                retroManager.fetchApp();
                progressBar.show();
            }
            // Invites are fetched again on every resume, so the duel badge follows the server
            // after the user returns from other screens.
            retroManager.fetchInvites();
            adsSplashView.loadSplashIfNeccessary();
        }
    }

    private void handleNotification(Intent intent) {
        // Routing needs an active session, a non-empty intent action and a game type already set
        // in gameManager, or the intent is ignored. "result" opens the completed screen, "accept"
        // the hint screen, and any other action does nothing.
        if (retroManager.startSession() && !TextUtils.isEmpty(intent.getAction()) && !TextUtils.isEmpty(gameManager.getGameType())) {
            if (intent.getAction().equals("result")) {
                startActivity(new Intent(this, GameCompletedActivity.class));
            } else if (intent.getAction().equals("accept")) {
                startActivity(new Intent(this, GameHintActivity.class));
            }
        }
    }

    /**
     * Helper method to retreive the Facebook Key Hash and verify if it matches the one inside the developer
     * area of Facebook
     */
    private void printFacebookHash() {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Each signing signature is hashed with "SHA" (SHA-1) and Base64 encoded, the key
                // hash form Facebook asks for.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                Log.d("AppId:", getString(R.string.app_id));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }

    }

    @Subscribe
    public void handleAppResponse(AppResponse response) {

        // Ignores responses that arrive while finishing and null posts; the first accepted one
        // stops the progress view.
        if (isFinishing() || response == null) {
            return;
        }

        appResponse = response;
        progressBar.hide();
        // The response is stored even when it carries an error; isAppReadyToPlay then keeps the
        // game buttons inactive.
        handleAppResponseError(appResponse);
    }

    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {

        // Acts only when this activity was launched with an action and a "game_id" extra, so
        // ordinary game responses on the bus are ignored here.
        if (TextUtils.isEmpty(getIntent().getAction()) || !getIntent().hasExtra("game_id")) {
            return;
        }

        // If gameManager reports that it handled the response, no navigation happens here.
        if (gameManager.handleGameResponse(this, gameResponse)) {
            return;
        }

        // Games reached from a push are set to "duel"; "result" opens the completed screen and
        // "accept" the duel wait screen.
        gameManager.setGameType("duel");
        if (getIntent().getAction().equals("result")) {
            startActivity(new Intent(this, GameCompletedActivity.class));
        } else if (getIntent().getAction().equals("accept")) {
            startActivity(new Intent(this, GameDuelWaitActivity.class));
        }
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent notificationEvent) {
        dialogManager.showNotification(this, notificationEvent.extra);
        // Both keys must be present before the category is compared, although game_id itself is
        // not read.
        if (notificationEvent.extra.containsKey("category") && notificationEvent.extra.containsKey("game_id")
                && notificationEvent.extra.getString("category").equals("duel_invite")) {
            retroManager.fetchInvites(); // Refresh invites after a duel invite push
        }
    }

    @Subscribe
    public void handleInvitesResponse(InvitesResponse inviteResponses) {
        int invites = 0;
        // Counts only invites flagged invited; for example, three invites of which two are flagged
        // give a badge of 2.
        for (InviteResponse invite : inviteResponses) {
            if (invite.invited) {
                invites++;
            }
        }

        buttonDuel.setDuelCount(invites);
    }

    @Override
    public void onClick(View view) {

        soundManager.playClickSound();

        Intent intent = null;
        // The game buttons start nothing until the app config arrives without an error, though the
        // click sound still plays. Duel sets no game type here, while tv and free set "tvgame" and
        // "freegame".
        if (view.getId() == buttonDuel.getId()) {
            if (isAppReadyToPlay()) {
                intent = new Intent(this, GameDuelIntroActivity.class);
            }
        } else if (view.getId() == buttonTvGame.getId()) {
            if (isAppReadyToPlay()) {
                gameManager.setGameType("tvgame");
                intent = new Intent(this, GameTVGameIntroActivity.class);
            }
        } else if (view.getId() == buttonFreeGame.getId()) {
            if (isAppReadyToPlay()) {
                gameManager.setGameType("freegame");
                intent = new Intent(this, GameFreeGameIntroActivity.class);
            }
        } else if (view.getId() == buttonRankings.getId()) {
            intent = new Intent(this, LeaderBoardActivity.class);
            intent.putExtra("extra_type", Constants.RANK_LIST);
        } else if (view.getId() == buttonProfiles.getId()) {
            intent = new Intent(this, FriendsListActivity.class);
            intent.putExtra("extra_type", Constants.FRIEND_LIST);
        } else if (view.getId() == buttonSettings.getId()) {
            intent = new Intent(this, SettingsActivity.class);
        } else if (view.getId() == buttonHelp.getId()) {
            intent = new Intent(this, HelpActivity.class);
        } else if (view.getId() == buttonEen.getId()) {
            // Opens link_home in an outside app through ACTION_VIEW.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.link_home)));
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes a visible ad splash; only a second press leaves the activity.
        if (adsSplashView.getVisibility() == View.VISIBLE) {
            adsSplashView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private boolean isAppReadyToPlay() {
        return appResponse != null && appResponse.error == null;
    }
}
