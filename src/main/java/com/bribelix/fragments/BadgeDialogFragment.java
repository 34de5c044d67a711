package com.bribelix.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.activities.FacebookActivity;
import com.bribelix.managers.TrackerManager;
import com.bribelix.managers.UserManager;
import com.bribelix.models.UserResponse;
import com.bumptech.glide.Glide;
import com.google.inject.Inject;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

/**
 * The Class BadgeDialogFragment.
 */
public class BadgeDialogFragment extends RoboDialogFragment implements View.OnClickListener {

	/** The badge. */
	private UserResponse.Badge badge;

	/** The image. */
	@InjectView(android.R.id.icon)
	private ImageView image;

	/** The name. */
	@InjectView(android.R.id.title)
	private TextView name;

	/** The description. */
	@InjectView(android.R.id.text1)
	private TextView description;

	/** The continue button. */
	@InjectView(android.R.id.button2)
	private TextView continueButton;

	/** The share button. */
	@InjectView(android.R.id.button1)
	private TextView shareButton;

	/** The tracker manager. */
	@Inject
	private TrackerManager trackerManager;

	/** The user response. */
	private UserResponse userResponse;

	/** The user manager. */
	@Inject
	private UserManager userManager;

	/**
	 * New instance.
	 *
	 * @param badge
	 *            the badge
	 * @return the badge dialog fragment
	 */
	public static BadgeDialogFragment newInstance(UserResponse.Badge badge) {
		// Always create the fragment through this method, since onCreateView reads the badge back
		// from "extra_badge" and onViewCreated dereferences it. Sharing casts the host activity to
		// FacebookActivity.
		final BadgeDialogFragment fragment = new BadgeDialogFragment();

		final Bundle args = new Bundle();
		args.putSerializable("extra_badge", badge);
		fragment.setArguments(args);

		return fragment;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// STYLE_NORMAL keeps the dialog frame, and the MinWidth dialog theme gives the window a
		// minimum width.
		setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);

		// track badge
		trackerManager.trackEvent("badge", "badge.detail");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.DialogFragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		final Window window = getDialog().getWindow();

		// Here we set the background of our Window to be TRANSPARENT.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// This replaces the resource background set just above with a fully transparent color, so
		// only the layout's own drawing shows.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A zero dim amount leaves the screen behind the dialog undimmed.
		window.setDimAmount(0.f);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * roboguice.fragment.RoboDialogFragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// read bundle
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Arguments survive fragment recreation, so the badge is reread here rather than kept only
		// in the field.
		this.badge = (UserResponse.Badge) getArguments().getSerializable("extra_badge");

		return inflater.inflate(R.layout.fragment_badge, null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * roboguice.fragment.RoboDialogFragment#onViewCreated(android.view.View,
	 * android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Glide.with(this).load(Uri.parse(badge.imageOverlayUrl)).into(image);
		name.setText(badge.name);
		description.setText(badge.description);

		boolean show = badge.unlocked;
		if (userResponse != null) {
			// When a user response is set, the badge must be unlocked and belong to the current
			// user. Without one, being unlocked is enough.
			show = show && userManager.getCurrentUserId().equals(userResponse.id);
		}
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		shareButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

		// listen to clicks
		shareButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {

		// fire facebook
		if (view.getId() == shareButton.getId()) {

			// track badge
			trackerManager.trackEvent("badge", "badge.share");

			// share fb
			((FacebookActivity) getActivity()).shareFB(badge.name, badge.imageUrl, badge.shareText, badge.shareUrl);
		}

		// Both buttons close the dialog. On share, this runs after the share has been handed to
		// the activity.
		dismiss();
	}

	/**
	 * Sets the user response.
	 *
	 * @param userResponse
	 *            the new user response
	 */
	public void setUserResponse(UserResponse userResponse) {
		// This only takes effect if called before onViewCreated. It is not in the arguments, so it
		// is lost when the fragment is recreated.
		this.userResponse = userResponse;
	}

}
