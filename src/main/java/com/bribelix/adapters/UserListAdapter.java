/*
 * Renders users as list rows with avatar, name and score text, in one of two modes chosen by
 * setType. The ranked mode numbers each row and shows only the score, and any other mode shows
 * score and rank. type is 0 until setType is called, and setType does not refresh the list, so
 * call it before the list draws or call notifyDataSetChanged afterwards.
 */
package com.bribelix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribelix.Constants;
import com.bribelix.R;
import com.bribelix.models.UserResponse;
import com.bribelix.views.utils.CircleImageView;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;
    private ArrayList<UserResponse> userResponses;

    /**
     * Compared with Constants.RANK_LIST in getView; any value other than that constant selects
     * profile mode.
     */
    private int type;

    public UserListAdapter(Context context, ArrayList<UserResponse> userResponses) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.userResponses = userResponses;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return userResponses.size();
    }

    @Override
    public UserResponse getItem(int position) {
        return userResponses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated fresh on every call; convertView is not reused.
        View view = layoutInflater.inflate(R.layout.listview_user, null);

        CircleImageView icon = (CircleImageView) view.findViewById(android.R.id.icon);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView text = (TextView) view.findViewById(android.R.id.text2);

        icon.setCircleImage(getItem(position).photoURL, (int) context.getResources().getDimension(R.dimen.avatar_list_size));

        // Type 0 shows a ranked list with the position number.
        if (type == Constants.RANK_LIST) {
            // Numbering is 1-based from the position, so the third row reads "3. Name". It follows
            // list order only, because no sorting happens here.
            title.setText(String.format("%1$d. %2$s", position + 1, getItem(position).getName()));
            text.setText(String.format(context.getString(R.string.friends_list_detail_rank), getItem(position).achievements.score));
        } else {
            title.setText(getItem(position).getName());
            // The profile detail string receives the score first and the rank second as format
            // arguments.
            text.setText(String.format(context.getString(R.string.friends_list_detail_profile), getItem(position).achievements.score, getItem(position).achievements.rank));
        }

        return view;
    }

}
