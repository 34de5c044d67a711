/*
 * Turns a list of badges into grid cells, each showing the badge image loaded through Glide and
 * the badge name. Locked badges are drawn faded and in grayscale, and unlocked ones are drawn at
 * full opacity. The adapter stores the caller's list reference rather than a copy, so changes to
 * that list appear the next time the grid redraws.
 */
package com.bribelix.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.models.UserResponse;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BadgeGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserResponse.Badge> badges;

    public BadgeGridAdapter(Context context, ArrayList<UserResponse.Badge> badges) {
        this.context = context;
        this.badges = badges;
    }

    @Override
    public int getCount() {
        return badges.size();
    }

    @Override
    public UserResponse.Badge getItem(int position) {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list index doubles as the id, so an id stays tied to a badge only while the list
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is never reused, so no state
        // carries over from a recycled cell.
        final View view = LayoutInflater.from(context).inflate(R.layout.gridview_badge, null);

        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        if (getItem(position).unlocked) {
            icon.setAlpha(1f); // Full opacity.
        } else {
            icon.setAlpha(0.6f); // Low opacity.
            // Only locked badges get the saturation-0 filter. Unlocked cells need no filter
            // cleared because each cell is freshly inflated.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0); // 0 means grayscale.
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
            icon.setColorFilter(colorMatrixColorFilter);
        }
        // imageUrl is parsed into a Uri, and Glide loads it into the icon after the view is
        // returned.
        Glide.with(context).load(Uri.parse(getItem(position).imageUrl)).into((icon));

        TextView name = (TextView) view.findViewById(android.R.id.text1);
        // Locked names fade to 0.2, dimmer than the 0.6 used for the locked icon.
        name.setAlpha(getItem(position).unlocked ? 1.0f : 0.2f);
        name.setText(getItem(position).name);


        return view;
    }

}
