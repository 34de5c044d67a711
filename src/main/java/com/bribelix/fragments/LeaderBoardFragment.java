package com.bribelix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.activities.ProfileActivity;
import com.bribelix.adapters.UserListAdapter;
import com.bribelix.managers.DialogManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.managers.SoundManager;
import com.bribelix.models.UsersResponse;
import com.bribelix.models.otto.UsersResponseEvent;
import com.bribelix.otto.BusProvider;
import com.bribelix.views.SquareProgressView;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import roboguice.activity.RoboActionBarActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * The Class LeaderBoardFragment.
 */
public class LeaderBoardFragment extends RoboFragment implements AdapterView.OnItemClickListener {

	/** The list view. */
	@InjectView(android.R.id.list)
	private ListView listView;

	/** The progress bar. */
	@InjectView(android.R.id.progress)
	private SquareProgressView progressBar;

	/** The empty text. */
	@InjectView(android.R.id.text1)
	private TextView emptyText;

	/** The type. */
	private String type;

	/** The user list adapter. */
	private UserListAdapter userListAdapter;

	/** The title. */
	private CharSequence title;

	/** The retro manager. */
	@Inject
	private RetroManager retroManager;

	/** The dialog manager. */
	@Inject
	private DialogManager dialogManager;

	/** The sound manager. */
	@Inject
	private SoundManager soundManager;

	/** The users response. */
	private UsersResponse usersResponse = new UsersResponse();

	/**
	 * New instance.
	 *
	 * @param type
	 *            the type
	 * @param title
	 *            the title
	 * @return the leader board fragment
	 */
	public static LeaderBoardFragment newInstance(String type, String title) {
		// The type selects the leaderboard. "overall" is sent to the server as null in onResume,
		// while responses are still matched against the stored string.
		LeaderBoardFragment fragment = new LeaderBoardFragment();

		Bundle bundle = new Bundle();
		bundle.putString("extra_type", type);
		bundle.putString("extra_word", title);
		fragment.setArguments(bundle);

		return fragment;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * roboguice.fragment.RoboFragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// retrieve arguments
		this.type = getArguments().getString("extra_type");
		// The title is kept only for getTitle and is null until onCreateView has run.
		this.title = getArguments().getString("extra_word");

		// set content of view
		return inflater.inflate(R.layout.fragment_leaderboard, null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * roboguice.fragment.RoboFragment#onViewCreated(android.view.View,
	 * android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// show loader
		progressBar.show();

		// create view and bind list adapter
		userListAdapter = new UserListAdapter(getActivity(), usersResponse);
		// The adapter wraps the usersResponse instance that handleUsersResponse refills in place,
		// so notifying it is enough and the adapter is never replaced.
		userListAdapter.setType(Constants.RANK_LIST);
		listView.setAdapter(userListAdapter);
		listView.setOnItemClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see roboguice.fragment.RoboFragment#onResume()
	 */
	@Override
	public void onResume() {
		// The fragment registers on every resume, before the fetch, so the reply posted on the bus
		// reaches it. While paused it is unregistered and replies are missed, so each resume
		// fetches again.
		super.onResume();

		// register to bus
		BusProvider.getInstance().register(this);

		// refresh leaderboard
		retroManager.fetchLeaderBoard(type.equals("overall") ? null : type);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see roboguice.fragment.RoboFragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Any exception from unregistering is ignored so that pausing always completes.
		try {
			// unregister from bus
			BusProvider.getInstance().unregister(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Handle users response.
	 *
	 * @param usersResponseEvent
	 *            the users response event
	 */
	@Subscribe
	public void handleUsersResponse(UsersResponseEvent usersResponseEvent) {

		// only handle if type matches
		if (usersResponseEvent.usersResponse == null || TextUtils.isEmpty(usersResponseEvent.usersResponse.type)
				|| !type.equals(usersResponseEvent.usersResponse.type))
			return;

		//hide loader
		progressBar.remove();

		// handle response
		if (usersResponseEvent.usersResponse != null) {

			// show error
			if (usersResponseEvent.usersResponse.error != null) {
				// On error only the dialog is shown, and the previous list contents stay on
				// screen. The loader is removed in either case.
				dialogManager.showError((RoboActionBarActivity) getActivity(), usersResponseEvent.usersResponse.error);
			}

			// handle
			else {

				// add to adapter
				usersResponse.clear();
				// Contents are cleared and refilled in place. Events with a missing or empty type,
				// or a type other than this fragment's, were already dropped above, so one
				// fragment never shows another leaderboard's users.
				usersResponse.addAll(usersResponseEvent.usersResponse);
				userListAdapter.notifyDataSetChanged();

				// visibility of empty leaders text
				emptyText.setVisibility(usersResponse.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// play sound
		soundManager.playClickSound();

		// goto profile screen
		Intent intent = new Intent(getActivity(), ProfileActivity.class);
		// The item at the clicked position is passed to the profile screen as "extra_user".
		intent.putExtra("extra_user", userListAdapter.getItem(position));
		startActivity(intent);
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public CharSequence getTitle() {
		// Returns null if the fragment was not built with newInstance or its view is not created
		// yet.
		return title;
	}

}
