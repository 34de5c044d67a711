/*
 * Screen that lists the player's friends and opens a profile when one is tapped. On a fresh start
 * onCreate tracks the view and asks retroManager to fetch friends. The result arrives as a
 * UsersResponseEvent through the Otto @Subscribe handler, which either copies the users into the
 * list the adapter was built on and refreshes it, or shows an error dialog. The last event and the
 * toolbar title go into the saved instance state and are replayed from onPostCreate, so a
 * recreated screen rebuilds its list without fetching again.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.adapters.UserListAdapter;
import com.bribelix.models.UsersResponse;
import com.bribelix.models.otto.NotificationEvent;
import com.bribelix.models.otto.UsersResponseEvent;
import com.bribelix.views.SquareProgressView;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

/**
 * <p>
 * Activity shows a listview with the users friends on facebook.
 * When clicked the profile of the user will be shown.
 */

public class FriendsListActivity extends ToolBarActivity implements AdapterView.OnItemClickListener {

    @InjectView(android.R.id.list)
    private ListView listView;

    @InjectView(android.R.id.progress)
    private SquareProgressView progressBar;

    @InjectView(android.R.id.empty)
    private LinearLayout empty;

    @InjectView(android.R.id.text1)
    private TextView emptyText;

    @InjectView(android.R.id.text2)
    private TextView emptyButton;

    /**
     * The adapter is built around this one list object, so updates must change its contents in
     * place with clear and addAll rather than replace the field.
     */
    private UsersResponse usersResponse = new UsersResponse();
    private UserListAdapter userListAdapter;
    /**
     * Last event received, kept so onSaveInstanceState can store it. It stays null until a
     * response arrives, and in that case null is what gets saved.
     */
    private UsersResponseEvent usersResponseEvent;
    private String title;

    @Override
    protected boolean isToolBarEnabled() {
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return title;
    }

    @Override
    protected boolean isMenuProfileButtonEnabled() {
        return true;
    }

    @Override
    protected boolean getHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_friendlist);
        progressBar.show();
        // The title starts as the empty string resource and becomes the friends title only on a
        // fresh start. After a restore, onPostCreate puts the saved title back.
        title = getString(R.string.empty);

        userListAdapter = new UserListAdapter(this, usersResponse);
        userListAdapter.setType(Constants.FRIEND_LIST);

        // Only track summary events if this if the first time we enter
        if (savedInstanceState == null) {
            trackerManager.trackView(Constants.Tracking.ViewFriends);
            // The fetch only runs on a fresh start. After recreation the list comes from the saved
            // event, so a restore with no saved event keeps the progress bar and an empty list
            // until an event is delivered.
            retroManager.fetchFriends();
            title = getString(R.string.friends_title);
        }

        listView.setAdapter(userListAdapter);
        listView.setOnItemClickListener(this);

        // The empty-view message depends on whether the account is a Facebook one. emptyButton
        // gets this activity as its listener, and onClick opens HelpActivity.
        emptyText.setText(preferenceManager.isFBAccount()? getString(R.string.friends_no_data_pending) : getString(R.string.friends_no_data_nofb));
        emptyButton.setOnClickListener(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(Constants.EXTRA_WORD)) {
                title = savedInstanceState.getString(Constants.EXTRA_WORD);
                // The title is pushed to the toolbar explicitly, because changing the field alone
                // only affects later calls to getToolbarTitle.
                setToolbarTitle(title);
            }

            // The saved response is null when no response had arrived yet
            if (savedInstanceState.containsKey(Constants.EXTRA_RESPONSE) && savedInstanceState.getSerializable(Constants.EXTRA_RESPONSE) != null) {
                // Replaying through the same handler rebuilds the list, the empty view and the
                // progress state. If the saved event carried an error, the error dialog shows
                // again.
                handleUsersResponse((UsersResponseEvent) savedInstanceState.getSerializable(Constants.EXTRA_RESPONSE));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(Constants.EXTRA_WORD, title);
        // Both values are written even when null. The event is stored with putSerializable and
        // cast back to UsersResponseEvent on restore.
        outState.putSerializable(Constants.EXTRA_RESPONSE, usersResponseEvent);
        super.onSaveInstanceState(outState);
    }

    /**
     * Effect of event is that the list will be updated
     *
     * @param usersResponseEvent
     */
    @Subscribe
    public void handleUsersResponse(UsersResponseEvent usersResponseEvent) {

        this.usersResponseEvent = usersResponseEvent;

        // The empty view is only managed when the intent's EXTRA_TYPE is FRIEND_LIST. A missing
        // extra reads as RANK_LIST, so an intent without it leaves the empty view untouched even
        // for zero users.
        if (getIntent().getIntExtra(Constants.EXTRA_TYPE, Constants.RANK_LIST) == Constants.FRIEND_LIST) {
            // The empty view is visible when the response is null or holds no users. An error
            // response with no users therefore shows the empty view as well as the error dialog
            // below.
            empty.setVisibility(usersResponseEvent.usersResponse == null || usersResponseEvent.usersResponse.isEmpty() ? View.VISIBLE : View.GONE);
            emptyText.setText(preferenceManager.isFBAccount()? getString(R.string.friends_no_data_pending) : getString(R.string.friends_no_data_nofb));

        }

        // The progress bar is removed for every event, whether it holds users, an error or
        // nothing.
        progressBar.remove();

        // A null response leaves the list as it was, so the previous users stay shown.
        if (usersResponseEvent.usersResponse != null) {

            if (usersResponseEvent.usersResponse.error != null) {
                dialogManager.showError(this, usersResponseEvent.usersResponse.error);
            } else {
                // Clearing first makes each response replace the whole list. For example, a list
                // of 5 users followed by a response of 3 leaves 3.
                usersResponse.clear();
                usersResponse.addAll(usersResponseEvent.usersResponse);
                userListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Effect of event is that a notification dialog will be shown
     *
     * @param notificationEvent
     */
    @Subscribe
    public void handleNotificationEvent(NotificationEvent notificationEvent) {
        dialogManager.showNotification(this, notificationEvent.extra);
    }

    /**
     * List item is clicked. Effect is that the profile activity will be shown.
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        soundManager.playClickSound();

        Intent intent = new Intent(this, ProfileActivity.class);
        // The user at the tapped position is passed to ProfileActivity under EXTRA_USER.
        intent.putExtra(Constants.EXTRA_USER, userListAdapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Any click routed here opens help. emptyButton is registered for it in onCreate.
        startActivity(new Intent(this, HelpActivity.class));
    }

}
