/*
 * Shows a user profile with a header and a grid of badges. The user is the one passed as
 * "extra_user" or, without that extra, the current user. On a fresh start onCreate asks
 * retroManager for the user; the answer comes back as a UserResponseEvent, is stored in
 * userResponse and drawn by handleUI. The stored response is saved with the instance state and
 * replayed through the same handler in onPostCreate, so a recreated screen rebuilds without
 * fetching again. Duel events start a game against the shown user and leave through startIntent.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bribelix.R;
import com.bribelix.adapters.BadgeGridAdapter;
import com.bribelix.fragments.BadgeDialogFragment;
import com.bribelix.managers.DialogManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.managers.UserManager;
import com.bribelix.models.GameResponse;
import com.bribelix.models.UserResponse;
import com.bribelix.models.otto.DuelAcceptEvent;
import com.bribelix.models.otto.DuelInviteEvent;
import com.bribelix.models.otto.DuelRejectEvent;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.models.otto.UserResponseEvent;
import com.bribelix.views.ProfileHeaderView;
import com.bribelix.views.SquareProgressView;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectView;

public class ProfileActivity extends FacebookActivity implements AdapterView.OnItemClickListener {

    @Inject
    private UserManager userManager;

    @Inject
    private RetroManager retroManager;

    @Inject
    private DialogManager dialogManager;

    @InjectView(android.R.id.list)
    private GridViewWithHeaderAndFooter gridView;

    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    private UserResponse userResponse;
    private BadgeGridAdapter badgeGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // content
        setContentView(R.layout.activity_profile);

        // progress
        progressBar.show();

        // intent
        if (savedInstanceState == null) {
            // The fetch runs only when there is no saved state, so recreation does not send a
            // second request; the progress bar shown above stays until handleUI removes it.
            if (getIntent().hasExtra("extra_user")) {
                UserResponse response = (UserResponse) getIntent().getSerializableExtra("extra_user");
                // Only the id of the passed user is used; the full profile is fetched again.
                retroManager.fetchUser(response.id);

                trackerManager.trackView("profile.other");
            } else {
                retroManager.fetchUser(userManager.getCurrentUserId());

                trackerManager.trackView("profile.me");
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The replay comes after super.onPostCreate, once the layout from onCreate is in place,
        // and goes through handleUI like a live response.
        if (savedInstanceState != null) {
            // restore the saved response
            handleUserResponseEvent(new UserResponseEvent((UserResponse) savedInstanceState.getSerializable("extra_response")));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Stores null if no response has arrived yet; handleUI ignores a null response on restore.
        state.putSerializable("extra_response", userResponse);

        super.onSaveInstanceState(state);
    }

    @Override
    protected boolean isToolBarEnabled() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        // Before the first response this falls back to the empty string resource; handleUI sets
        // the name once the user is known.
        return userResponse != null ? userResponse.getName() : getString(R.string.empty);
    }

    @Override
    protected boolean getHomeAsUpEnabled() {
        return true;
    }

    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        // do
        gameManager.handleGameResponse(this, gameResponse);
    }

    @Subscribe
    public void handleUserResponseEvent(UserResponseEvent event) {
        // response
        userResponse = event.userResponse;

        // ui
        handleUI();
    }

    /**
     * The duel opponent is the user shown on this profile, so userResponse must already be set
     * when this event arrives.
     */
    @Subscribe
    public void handleDuelInviteEvent(DuelInviteEvent event) {
        // set type
        gameManager.setGameType("duel");

        // request game
        retroManager.fetchGame("duel", userResponse.id);

        // start intent
        startIntent(new Intent(this, GameDuelWaitActivity.class));
    }

    @Subscribe
    public void handleDuelRejectEvent(DuelRejectEvent event) {
        retroManager.rejectGame(event.gameId);
    }

    @Subscribe
    public void handleDuelAcceptEvent(DuelAcceptEvent event) {
        // set type
        gameManager.setGameType("duel");

        // request game
        retroManager.acceptGame(event.gameId);

        // start intent
        startIntent(new Intent(this, GameHintActivity.class));
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        dialogManager.showNotification(this, event.extra);
    }

    // private methods
    private void startIntent(Intent intent) {
        // auth
        onStopByUserAction = true;
        // The inherited onStopByUserAction flag is set just before this. Finishing afterwards
        // removes this profile from the back stack, so back from the game does not return here.
        startActivity(intent);

        // finish
        finish();
    }

    /**
     * Does nothing while the screen is closing or before a response exists, such as after
     * restoring a null saved value.
     */
    private void handleUI() {
        // show data
        if (!isFinishing() && userResponse != null) {
            // remove progress
            progressBar.remove();

            // error
            if (userResponse.error != null) {
                // show error
                dialogManager.showError(this, userResponse.error);
            } else {
                // update toolbar view
                setToolbarTitle(userResponse.getName());

                // header
                final ProfileHeaderView profileHeaderView = new ProfileHeaderView(this);
                profileHeaderView.setResponse(userResponse);
                if (gridView.getHeaderViewCount() == 0) {
                    gridView.addHeaderView(profileHeaderView);
                }

                // adapter
                badgeGridAdapter = new BadgeGridAdapter(this, new ArrayList<>(Arrays.asList(userResponse.achievements.badges)));
                // Adds the header only once, so a later response does not stack a second header
                // above the grid; the badges array is copied into a new list for a fresh adapter
                // on each call.
                gridView.setAdapter(badgeGridAdapter);
                gridView.setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isFinishing()) {
            soundManager.playClickSound();
            // The grid reports positions without its header row, so every badge from position 0
            // opens. The badge is then looked up by id, not by position.
            if (position >= 0) {
                trackerManager.trackEvent("badge", "badge.detail");

                BadgeDialogFragment badgeDialogFragment = BadgeDialogFragment.newInstance(badgeGridAdapter.getItem((int) id));
                badgeDialogFragment.setUserResponse(userResponse);
                badgeDialogFragment.show(getSupportFragmentManager(), "");
            }
        }
    }
}
