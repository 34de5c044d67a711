/*
 * Banner ad view. It inflates its layout, requests a banner ad for its type at construction, and
 * starts visible only when the stored ad availability is true. A response that succeeds without a
 * usable ad hides it.
 */
package com.bribelix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bribelix.R;

public class AdsBannerView extends AdsBaseView {

    public AdsBannerView(Context context) {
        super(context);
        init();
    }

    public AdsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdsBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_ads_banner, this);
        imageAdView = (ImageView) findViewById(android.R.id.icon);
        imageAdView.setOnClickListener(this);
        retroManager.fetchBannerAds(adResponseCallback, type);

        // The stored flag holds the result of the last ad response from any ads view. So after a
        // failure the banner starts hidden until a later success makes it visible.
        setVisibility(prefenceManager.isPebbleAvailable() ? VISIBLE : GONE);
    }

    @Override
    protected void handleInvalidSuccesRequest() {
        // Unlike the base hook, the banner hides itself when the ad is unusable.
        super.handleInvalidSuccesRequest();
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (gameManager.getGameType() == null) {    // don't handle when playing
            super.onClick(v);
            trackerManager.trackEvent("ads", "ads.leaderboad.click");
        }
    }
}
