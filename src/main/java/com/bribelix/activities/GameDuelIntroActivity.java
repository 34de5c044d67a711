/*
 * Duel start screen with a toolbar and up navigation. It offers a button to open pending invites
 * and a button to challenge a friend. Each onResume asks retroManager for invites. The
 * InvitesResponse comes back on the event bus, and the number of entries with invited set becomes
 * the count shown on the invites button. Notifications from the bus are passed to dialogManager.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.models.InviteResponse;
import com.bribelix.models.InvitesResponse;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.views.RoundedButton;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class GameDuelIntroActivity extends ToolBarActivity implements View.OnClickListener {
    @InjectView(android.R.id.button1)
    private RoundedButton buttonInvites;
    @InjectView(android.R.id.button2)
    private RoundedButton buttonChallenge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackerManager.trackView("intro");
        setContentView(R.layout.activity_game_duel_intro);
        buttonInvites.setOnClickListener(this);
        buttonChallenge.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Fetching on every resume refreshes the count after returning from the invites screen.
        retroManager.fetchInvites();
        super.onResume();
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        dialogManager.showNotification(this, event.extra);
    }

    @Subscribe
    public void handleInvitesResponse(InvitesResponse inviteResponses) {
        // Counts only entries flagged invited. For example, three entries with two flagged gives
        // 2, and an empty response gives 0.
        int count = 0;
        for (InviteResponse response : inviteResponses) {
            if (response.invited) {
                count++;
            }
        }
        buttonInvites.setDuelCount(count);
    }

    @Override
    protected boolean isToolBarEnabled() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.game_duel_title);
    }

    @Override
    protected boolean getHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        soundManager.playClickSound();
        // Neither branch finishes this activity, so back returns here.
        if (v.getId() == buttonInvites.getId()) {
            startActivity(new Intent(this, GameInvitesActivity.class));
        } else if (v.getId() == buttonChallenge.getId()) {
            Intent intent = new Intent(this, FriendsListActivity.class);
            // FriendsListActivity reads extra_type, and this screen always passes FRIEND_LIST.
            intent.putExtra("extra_type", Constants.FRIEND_LIST);
            startActivity(intent);
        }
    }
}
