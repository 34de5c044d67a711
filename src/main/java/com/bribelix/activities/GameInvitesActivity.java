/*
 * Lists open duels in two sections, received invitations and pending sent ones. It fetches them on
 * every resume and rebuilds the rows when an InvitesResponse arrives on the bus. Accepting or
 * rejecting removes the row locally first and then calls the server. A GameResponse that follows
 * an accept opens the hint screen. inviteResponses is the adapter's backing list, so it is changed
 * in place and followed by notifyDataSetChanged.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.adapters.InviteAdapter;
import com.bribelix.models.GameResponse;
import com.bribelix.models.InviteResponse;
import com.bribelix.models.InvitesResponse;
import com.bribelix.models.otto.DuelAcceptEvent;
import com.bribelix.models.otto.DuelRejectEvent;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class GameInvitesActivity extends GameBaseActivity {

    @InjectView(android.R.id.text1)
    private TextView emptyText;
    @InjectView(android.R.id.list)
    private ListView listView;
    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    private InviteAdapter inviteAdapter;
    /**
     * The adapter holds this same instance, which is why handleList clears and refills it instead
     * of assigning a new list.
     */
    private InvitesResponse inviteResponses = new InvitesResponse();

    @Override
    protected boolean isToolBarEnabled() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.game_button_duel_open_games);
    }

    @Override
    protected boolean getHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerManager.trackView("invites");

        setContentView(R.layout.activity_game_invites);

        inviteAdapter = new InviteAdapter(this, inviteResponses);

        listView.setAdapter(inviteAdapter);
    }

    @Override
    protected void onResume() {
        // The list is fetched again on each resume so it stays current after returning. The
        // spinner is hidden when handleList runs.
        retroManager.fetchInvites();
        progressBar.show();

        super.onResume();
    }

    @Subscribe
    public void handleInvitesResponse(InvitesResponse invitesResponses) {
        handleList(invitesResponses);
    }

    @Subscribe
    public void handleGameResponse(GameResponse gameResponse) {
        // Any game response received here leads straight to the hint screen and closes this list.
        onStopByUserAction = true;

        Intent intent = new Intent(this, GameHintActivity.class);
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void handleDuelRejectEvent(DuelRejectEvent event) {
        // The chosen game row is removed so it vanishes at once. The header rows are removed too,
        // because handleList adds its own headers and would otherwise show them twice.
        cleanInvites(event.gameId);
        handleList(inviteResponses);

        retroManager.rejectGame(event.gameId);
    }

    @Subscribe
    public void handleDuelAcceptEvent(DuelAcceptEvent event) {
        cleanInvites(event.gameId);
        handleList(inviteResponses);

        // The game type is set before the accept request, so the later game screens already see
        // "duel".
        gameManager.setGameType("duel");
        retroManager.acceptGame(event.gameId);
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        dialogManager.showNotification(this, event.extra);
    }

    private void handleList(InvitesResponse invitesResponses) {
        ArrayList<InviteResponse> tempInviteResponses = new ArrayList<>();

        boolean hasInvitationReceivedHeader = false;
        boolean hasInvitationSendHeader = false;

        // The first pass only decides which sections exist. For example, invites with invited
        // values [true, false] give both headers, and [false, false] gives only the pending
        // header.
        for (InviteResponse inviteResponse : invitesResponses) {
            if (!hasInvitationReceivedHeader)
                hasInvitationReceivedHeader = inviteResponse.invited;

            if (!hasInvitationSendHeader)
                hasInvitationSendHeader = !inviteResponse.invited;
        }

        if (hasInvitationReceivedHeader) {
            tempInviteResponses.add(new InviteResponse(getString(R.string.openduels_header_invites)));

            for (InviteResponse inviteResponse : invitesResponses) {
                if (inviteResponse.invited) {
                    // Every row in the section gets a divider, and then the last one loses it.
                    // That last row is always a real invite, because the header flag was set only
                    // if one matched.
                    inviteResponse.hasDividerLine = true;
                    tempInviteResponses.add(inviteResponse);
                }
            }

            tempInviteResponses.get(tempInviteResponses.size() - 1).hasDividerLine = false;
        }

        if (hasInvitationSendHeader) {
            tempInviteResponses.add(new InviteResponse(getString(R.string.openduels_header_pending)));

            for (InviteResponse inviteResponse : invitesResponses) {
                if (!inviteResponse.invited) {
                    inviteResponse.hasDividerLine = true;
                    tempInviteResponses.add(inviteResponse);
                }
            }

            tempInviteResponses.get(tempInviteResponses.size() - 1).hasDividerLine = false;
        }

        inviteResponses.clear();
        inviteResponses.addAll(tempInviteResponses);

        inviteAdapter.notifyDataSetChanged();
        // The empty text shows only when no rows exist, which means there are no invites at all.
        emptyText.setVisibility(!inviteResponses.isEmpty() ? View.GONE : View.VISIBLE);

        progressBar.hide();
    }

    private void cleanInvites(String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
            // The loop runs over a copy because removing from inviteResponses while indexing it
            // would shift the remaining rows and skip some. An empty gameId removes nothing, not
            // even the headers.
            ArrayList<InviteResponse> tempInviteResponses = new ArrayList<>(inviteResponses);

            for (int i = 0; i < tempInviteResponses.size(); i++) {
                if (gameId.equals(tempInviteResponses.get(i).gameId) ||
                        !TextUtils.isEmpty(tempInviteResponses.get(i).headerText)) {
                    inviteResponses.remove(tempInviteResponses.get(i));
                }
            }
        }
    }
    
}
