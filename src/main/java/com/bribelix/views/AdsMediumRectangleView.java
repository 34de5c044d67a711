/*
 * Medium-rectangle ad view. It inflates its layout, wires the image and requests a
 * medium-rectangle ad for its type at construction, keeping the base success and failure handling.
 */
package com.bribelix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bribelix.R;

public class AdsMediumRectangleView extends AdsBaseView {

    public AdsMediumRectangleView(Context context) {
        super(context);
        init();
    }

    public AdsMediumRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdsMediumRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_ads_medium_rectangle, this);
        imageAdView = (ImageView) findViewById(android.R.id.icon);
        imageAdView.setOnClickListener(this);
        retroManager.fetchMediumRectangleAds(adResponseCallback, type);
    }

    @Override
    public void onClick(View v) {
        // Every tap is tracked, even when no target URL has arrived and the base call opens
        // nothing.
        super.onClick(v);
        trackerManager.trackEvent("ads", "ads.price.click");
    }
}
