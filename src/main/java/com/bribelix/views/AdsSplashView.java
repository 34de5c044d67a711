/*
 * Splash ad view with a close button. Unlike the other ad views it does not fetch at construction;
 * loadSplashIfNeccessary requests a splash ad only when the weekday has changed since the last
 * call.
 */
package com.bribelix.views;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelix.R;

public class AdsSplashView extends AdsBaseView {

    private TextView closeButton;

    public AdsSplashView(Context context) {
        super(context);
        init();
    }

    public AdsSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdsSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_ads_splash, this);
        imageAdView = (ImageView) findViewById(android.R.id.icon);
        imageAdView.setOnClickListener(this);

        closeButton = (TextView) findViewById(android.R.id.closeButton);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, so a tap on the image opens the ad URL before the tap is
        // tracked.
        super.onClick(v);

        if (v.getId() == closeButton.getId()) {
            setVisibility(GONE);
        } else if (v.getId() == imageAdView.getId()) {
            trackerManager.trackEvent("ads", "ads.splash.click");
        }
    }

    public void loadSplashIfNeccessary() {
        Time now = new Time();
        now.setToNow();

        // Android Time weekDay runs from 0 to 6. With day 2 stored and today being 3, the ad is
        // fetched, and a second call the same day is skipped. A call exactly one week later has
        // the same weekday and is also skipped.
        if (now.weekDay != prefenceManager.getAdsSplashDay()) {
            trackerManager.trackView("splash");
            retroManager.fetchSplashAds(adResponseCallback, type);
        }

        // The weekday is stored on every call, so later calls on the same day do nothing.
        prefenceManager.setAdsSplashDay(now.weekDay);
    }
}
