/*
 * Fills a profile header from a UserResponse and turns taps on its invite controls into bus
 * events. init inflates the layout, gets GameManager, RetroManager and UserManager from RoboGuice,
 * finds the views and registers this view as the click listener of the three buttons. setResponse
 * must run before any tap, because onClick reads gameId from the stored response. setResponse
 * first picks the invite controls through handleButtons, then fills the score ring, photo,
 * percentages, rank, duel score, total score and badge count. Taps only post DuelInviteEvent,
 * DuelRejectEvent or DuelAcceptEvent through BusProvider and change the buttons locally.
 */
package com.bribelix.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.managers.UserManager;
import com.bribelix.models.UserResponse;
import com.bribelix.models.otto.DuelAcceptEvent;
import com.bribelix.models.otto.DuelInviteEvent;
import com.bribelix.models.otto.DuelRejectEvent;
import com.bribelix.otto.BusProvider;
import com.bribelix.views.utils.AutoResizeTextView;
import com.bribelix.views.utils.CircleTransform;
import com.bumptech.glide.Glide;

import java.text.NumberFormat;

import roboguice.RoboGuice;

public class ProfileHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * UI components
     */
    private ProfileImageScoreView profileImageScoreView;
    private ImageView profileImageView;
    private TextView winsText;
    private TextView lossesText;
    private AutoResizeTextView scoreText;
    private LinearLayout duelScoreLayout;
    private View duelDivider;
    private TextView duelNamesText;
    private TextView duelScoreText;
    private TextView rankText;
    private TextView badgeText;
    private TextView inviteButton;
    private LinearLayout inviteButtonsHolder;
    private TextView inviteButtonReject;
    private TextView inviteButtonAccept;

    /**
     * Strings
     */
    private final String PERCENTAGE = "%d%%";

    /**
     * Response
     */
    private UserResponse userResponse;

    /**
     * Managers
     */
    private GameManager gameManager;
    private RetroManager retroManager;
    private UserManager userManager;

    public ProfileHeaderView(Context context) {
        super(context);
        init();
    }

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Init
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_profile_header, this, true);

        // Dependencies
        gameManager = RoboGuice.getInjector(getContext()).getInstance(GameManager.class);
        retroManager = RoboGuice.getInjector(getContext()).getInstance(RetroManager.class);
        userManager = RoboGuice.getInjector(getContext()).getInstance(UserManager.class);

        // UI components
        profileImageScoreView = (ProfileImageScoreView) findViewById(R.id.profile_view);
        profileImageView = (ImageView) findViewById(R.id.profile_view_inner);
        winsText = (TextView) findViewById(R.id.percentage_wins);
        lossesText = (TextView) findViewById(R.id.percentage_losses);
        scoreText = (AutoResizeTextView) findViewById(R.id.profile_score);
        duelScoreLayout = (LinearLayout) findViewById(R.id.profile_duel_score_holder);
        duelDivider = findViewById(R.id.profile_duel_score_divider);
        duelNamesText = (TextView) findViewById(R.id.profile_duel_names);
        duelScoreText = (TextView) findViewById(R.id.profile_duel_score);
        rankText = (TextView) findViewById(R.id.profile_rank);
        badgeText = (TextView) findViewById(R.id.profile_badges);
        inviteButton = (TextView) findViewById(android.R.id.button1);
        inviteButtonsHolder = (LinearLayout) findViewById(R.id.invite_buttons_holder);
        inviteButtonReject = (TextView) findViewById(R.id.button_invite_reject);
        inviteButtonAccept = (TextView) findViewById(R.id.button_invite_accept);

        inviteButton.setOnClickListener(this);
        inviteButtonReject.setOnClickListener(this);
        inviteButtonAccept.setOnClickListener(this);
    }

    /**
     * Set response
     *
     * @param userResponse
     */
    public void setResponse(UserResponse userResponse) {
        // Kept so that onClick can send this profile's gameId with reject and accept.
        this.userResponse = userResponse;

        // handleButtons only ever shows the holder and disables the invite button, so on a reused
        // view any holder visibility or disabled state from the layout or an earlier call stays in
        // place.
        handleButtons(userResponse);

        // The ring view builds its paints and redraws on this call; until then it draws no ring.
        profileImageScoreView.setUserResponse(userResponse);
        // The photo URL is loaded as a Uri, cropped to a circle by CircleTransform, and replaced
        // by default_avatar if the load fails.
        Glide.with(getContext())
                .load(Uri.parse(userResponse.photoURL))
                .error(R.drawable.default_avatar)
                .bitmapTransform(new CircleTransform(getContext()))
                .into(profileImageView);

        // The values are shown as given with a percent sign added, so 75 becomes "75%"; no
        // percentage is worked out here.
        winsText.setText(String.format(PERCENTAGE, userResponse.achievements.wins));
        lossesText.setText(String.format(PERCENTAGE, userResponse.achievements.losses));
        rankText.setText(String.valueOf(userResponse.achievements.rank));
        // The duel row and its divider appear together, only when the profile has a duel score.
        duelScoreLayout.setVisibility(userResponse.duelScore != null ? VISIBLE : GONE);
        duelDivider.setVisibility(userResponse.duelScore != null ? VISIBLE : GONE);
        if (userResponse.duelScore != null) {
            // The profile's first name and the current user's name fill the profile_label_stand
            // string in that order.
            duelNamesText.setText(String.format(getContext().getString(R.string.profile_label_stand), userResponse.firstName, userManager.getCurrentUserName()));
            // The score reads profile user first, then current user, each looked up by user id in
            // the same duelScore, for example "3-1".
            duelScoreText.setText(String.format("%1$s-%2$s",
                    gameManager.getDuelScore(userResponse.duelScore, userResponse.id),
                    gameManager.getDuelScore(userResponse.duelScore, userManager.getCurrentUserId())));
        }
        // Grouping follows the default locale, so 12345 becomes "12,345" in an English locale.
        scoreText.setText(NumberFormat.getInstance().format(userResponse.achievements.score));
        badgeText.setText(String.valueOf(userResponse.achievements.getNumberOfUnlockedBadges()));
    }

    /**
     * On click
     * @param view
     */
    @Override
    public void onClick(View view) {

        // Request new duel
        if (view.getId() == inviteButton.getId()) {
            // Disabled at once so repeated taps post no more invites; nothing in this class
            // enables it again.
            inviteButton.setEnabled(false);
            BusProvider.getInstance().post(new DuelInviteEvent());

        // Invite rejected
        } else if (view.getId() == inviteButtonReject.getId()) {
            // The accept and reject pair is swapped back to the invite button locally before the
            // event is posted; the button keeps its current text and enabled state.
            inviteButtonsHolder.setVisibility(GONE);
            inviteButton.setVisibility(VISIBLE);

            BusProvider.getInstance().post(new DuelRejectEvent(userResponse.gameId));

        // Invite accepted
        } else if (view.getId() == inviteButtonAccept.getId()) {
            // Only the accept button is disabled; reject stays usable and the holder stays
            // visible.
            inviteButtonAccept.setEnabled(false);
            BusProvider.getInstance().post(new DuelAcceptEvent(userResponse.gameId));
        }
    }

    /**
     * Handle buttons
     * @param userResponse
     */
    private void handleButtons(UserResponse userResponse) {

        // It's you -> no buttons
        if (userManager.getCurrentUserId().equals(userResponse.id)) {
            // On your own profile the invite button is hidden and the holder is left as it was.
            inviteButton.setVisibility(GONE);

        // Not invitable
        } else if (!userResponse.invitable) {
            // The button is hidden first so that any branch below that does not show it again
            // leaves it hidden.
            inviteButton.setVisibility(GONE);

            // Invite sent -> waiting buttons
            if ("waiting".equals(userResponse.gameState)) {
                inviteButton.setVisibility(GONE);

                // Display to recipient invite label
                if (TextUtils.isEmpty(userResponse.gameId)) {
                    // Waiting with no game id shows a disabled button with the pending text.
                    inviteButton.setEnabled(false);
                    inviteButton.setVisibility(VISIBLE);
                    inviteButton.setText(getContext().getString(R.string.openduels_header_pending));

                // Display to invite creator rejection buttons
                } else {
                    // Waiting with a game id shows the reject and accept pair.
                    inviteButtonsHolder.setVisibility(VISIBLE);
                }

            // Active duel -> waiting buttons again
            } else if (!TextUtils.isEmpty(userResponse.gameId)) {
                // In any other state a game id shows the pair; with no game id nothing is shown.
                inviteButtonsHolder.setVisibility(VISIBLE);
            }

        // Invitable
        } else {

            // Now invitable -> challenge button
            if (TextUtils.isEmpty(userResponse.gameId)) {
                // No game yet, so the challenge text is set and the button is shown enabled or
                // disabled as it already was.
                inviteButton.setVisibility(VISIBLE);
                inviteButton.setText(getContext().getString(R.string.duel_invite_challenge_duel));

            // Invite pending
            } else if ("waiting".equals(userResponse.gameState)) {
                // Visibility is not touched here, so the button stays in whatever visibility it
                // had before.
                inviteButton.setEnabled(false);
                inviteButton.setText(getContext().getString(R.string.openduels_header_pending));

            // Has game -> accept / reject invite
            } else {
                // Any other state with a game replaces the button with the accept and reject pair.
                inviteButton.setVisibility(GONE);
                inviteButtonsHolder.setVisibility(VISIBLE);
            }
        }
    }
}
