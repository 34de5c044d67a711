/*
 * Renders a duel-invite list that mixes section headers and invite rows. An entry with non-empty
 * headerText becomes a header row; any other entry becomes an invite row with the opponent's
 * avatar, name, head-to-head score and optional accept/reject buttons. Taps on those buttons don't
 * change the list: they play a click sound and post an accept or reject event carrying the game id
 * on the shared bus, and subscribers act on it. The three managers come from the RoboGuice
 * injector for the context passed in.
 */
package com.bribelix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.SoundManager;
import com.bribelix.managers.UserManager;
import com.bribelix.models.InviteResponse;
import com.bribelix.models.otto.DuelAcceptEvent;
import com.bribelix.models.otto.DuelRejectEvent;
import com.bribelix.otto.BusProvider;
import com.bribelix.views.utils.CircleImageView;

import java.util.ArrayList;

import roboguice.RoboGuice;

public class InviteAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;
    /**
     * The empty default list is replaced by the constructor argument, so the adapter works on the
     * caller's list itself.
     */
    private ArrayList<InviteResponse> inviteResponses = new ArrayList<>();

    private GameManager gameManager;
    private UserManager userManager;
    private SoundManager soundManager;

    public InviteAdapter(Context context, ArrayList<InviteResponse> inviteResponses) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.inviteResponses = inviteResponses;

        // Initialize the managers.
        gameManager = RoboGuice.getInjector(context).getInstance(GameManager.class);
        userManager = RoboGuice.getInjector(context).getInstance(UserManager.class);
        soundManager = RoboGuice.getInjector(context).getInstance(SoundManager.class);
    }

    @Override
    public int getCount() {
        return inviteResponses.size();
    }

    @Override
    public InviteResponse getItem(int position) {
        return inviteResponses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call and convertView is ignored, so a header view is
        // never reused as an invite row or the other way round.
        View view = null;

        InviteResponse inviteResponse = inviteResponses.get(position);

        // Header entries are recognised by non-empty headerText alone, and none of their other
        // fields are read.
        if (!TextUtils.isEmpty(inviteResponse.headerText)) {
            view = layoutInflater.inflate(R.layout.listview_invite_header, null);
            TextView title = (TextView) view.findViewById(android.R.id.title);

            title.setText(inviteResponse.headerText);
        } else {
            view = layoutInflater.inflate(R.layout.listview_invite, null);

            CircleImageView icon = (CircleImageView) view.findViewById(android.R.id.icon);
            TextView title = (TextView) view.findViewById(android.R.id.text1);
            TextView text = (TextView) view.findViewById(android.R.id.text2);

            LinearLayout inviteButtonHolder = (LinearLayout) view.findViewById(R.id.invite_buttons_holder);
            TextView reject = (TextView) view.findViewById(android.R.id.button1);
            TextView accept = (TextView) view.findViewById(android.R.id.button2);

            View divider = view.findViewById(R.id.divider);

            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    soundManager.playClickSound();
                    // The listener reads the item at the captured position when tapped, so the
                    // game id comes from the list's content at click time.
                    BusProvider.getInstance().post(new DuelRejectEvent(getItem(position).gameId));
                }
            });

            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    soundManager.playClickSound();
                    BusProvider.getInstance().post(new DuelAcceptEvent(getItem(position).gameId));
                }
            });

            // The avatar size is a dimension resource in pixels, truncated to int.
            icon.setCircleImage(inviteResponse.opponent.photoURL, (int) context.getResources().getDimension(R.dimen.avatar_list_size));
            title.setText(inviteResponse.opponent.getName());
            // The detail line is profile_label_stand filled with the opponent's first name and the
            // current user's name, then ": " and an "opponent-user" score pair. Both numbers come
            // from the same duelScore object, looked up once by the opponent's id and once by the
            // current user's id; scores 3 and 5 would give "...: 3-5".
            text.setText(String.format(context.getString(R.string.profile_label_stand), inviteResponse.opponent.firstName,
                    userManager.getCurrentUserName()) + ": " + String.format("%1$s-%2$s", gameManager.getDuelScore(inviteResponse.opponent.duelScore, inviteResponse.opponent.id),
                    gameManager.getDuelScore(inviteResponse.opponent.duelScore, userManager.getCurrentUserId())));

            // Accept and reject only appear when invited is true. Otherwise the row is
            // display-only.
            inviteButtonHolder.setVisibility(inviteResponse.invited?View.VISIBLE:View.GONE);
            // Each entry decides through hasDividerLine whether its separator line shows.
            divider.setVisibility(inviteResponse.hasDividerLine?View.VISIBLE:View.GONE);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the superclass.
        super.notifyDataSetChanged();
    }
}
