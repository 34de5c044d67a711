package com.bribelix.views.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bribelix.R;
import com.bumptech.glide.Glide;

/**
 * Image view that shows a round avatar, or the default avatar when there is none.
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the picture at url, sized to sizePx and cut round. A null or empty url, or a failed
     * load, shows the default avatar.
     */
    public void setCircleImage(String url, int sizePx) {
        if (TextUtils.isEmpty(url)) {
            // Cancels a load still running for this view, e.g. a recycled list row.
            Glide.clear(this);
            setImageResource(R.drawable.default_avatar);
            return;
        }
        Glide.with(getContext())
                .load(Uri.parse(url))
                .override(sizePx, sizePx)
                .error(R.drawable.default_avatar)
                .bitmapTransform(new CircleTransform(getContext()))
                .into(this);
    }
}
