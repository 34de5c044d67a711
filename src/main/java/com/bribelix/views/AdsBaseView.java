/*
 * Base frame layout for image ads. A subclass inflates a layout holding an ImageView, assigns
 * imageAdView and passes the shared adResponseCallback to a RetroManager fetch. A usable response
 * loads the ad image with Glide, stores the click target, shows the view and records ad
 * availability in the preference manager. A tap on the image then opens that URL. Managers come
 * from the RoboGuice injector, and the ad type comes from the XML adType attribute when set,
 * otherwise from the current game type.
 */
package com.bribelix.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bribelix.R;
import com.bribelix.managers.GameManager;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.managers.TrackerManager;
import com.bribelix.models.AdResponse;
import com.bumptech.glide.Glide;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.RoboGuice;

public abstract class AdsBaseView extends FrameLayout implements View.OnClickListener {

    protected GameManager gameManager;
    protected PreferenceManager prefenceManager;
    protected RetroManager retroManager;
    protected TrackerManager trackerManager;

    protected ImageView imageAdView;

    private boolean added;
    private boolean allowed = true;

    /**
     * The empty default is replaced in init. It can end up null when the game type is null and no
     * XML attribute is set.
     */
    protected String type = "";

    /**
     * Stays null until a valid ad arrives, which keeps onClick from launching anything.
     */
    private String targetUrl = null;

    protected Callback<AdResponse> adResponseCallback = new Callback<AdResponse>() {
        @Override
        public void success(AdResponse adResponse, Response response) {
            if (isViewAdded()) {
                // All four conditions must hold. An empty url or src, or a response that arrives
                // while disallowed, counts as unusable and goes to the hook.
                if (adResponse != null &&
                        !TextUtils.isEmpty(adResponse.url) &&
                        !TextUtils.isEmpty(adResponse.src) && allowed) {

                    targetUrl = adResponse.url;

                    Glide.with(getContext().getApplicationContext())
                            .load(Uri.parse(adResponse.src))
                            .into(imageAdView);

                    prefenceManager.setPebbleAvailable(true);
                    setVisibility(VISIBLE);
                } else {
                    prefenceManager.setPebbleAvailable(false);
                    handleInvalidSuccesRequest();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A failure hides the view directly and does not call the invalid-response hook.
            if (isViewAdded()) {
                prefenceManager.setPebbleAvailable(false);
                setVisibility(GONE);
            }
        }
    };

    public AdsBaseView(Context context) {
        super(context);
        init(null);
    }

    public AdsBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AdsBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // ViewGroup calls this when a child is added, which happens when a subclass inflates its
        // layout into this frame; responses that arrive before that are ignored.
        added = true;
    }

    @Override
    public void onViewRemoved(View child) {
        // Removing any child marks the view as not added, so later responses are dropped.
        added = false;
        super.onViewRemoved(child);
    }

    /**
     * Hook for subclasses on a successful but unusable response; the base does nothing.
     */
    protected void handleInvalidSuccesRequest() {
    }

    /**
     * allowed is read only inside the success callback, so this must be called before the response
     * arrives to stop the ad from showing.
     */
    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    private void init(AttributeSet attrs) {
        gameManager = RoboGuice.getInjector(getContext()).getInstance(GameManager.class);
        prefenceManager = RoboGuice.getInjector(getContext()).getInstance(PreferenceManager.class);
        retroManager = RoboGuice.getInjector(getContext()).getInstance(RetroManager.class);
        trackerManager = RoboGuice.getInjector(getContext()).getInstance(TrackerManager.class);

        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AdsBaseView, 0, 0);

        type = gameManager.getGameType();
        try {
            String xmlType = attributes.getString(R.styleable.AdsBaseView_adType);

            // With the one-argument constructor, attrs is null and no attribute is found, so the
            // game type stays.
            if (xmlType != null) {
                type = xmlType;
            }

        } finally {
            attributes.recycle();
        }
    }

    private boolean isViewAdded() {
        return added && getContext() != null;
    }

    @Override
    public void onClick(View v) {
        // Opens the ad only for taps on the image after a target URL was stored. Taps on other
        // views, such as the splash close button, fall through.
        if (v.getId() == imageAdView.getId() && targetUrl != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(targetUrl));
            getContext().startActivity(browserIntent);
        }
    }
}
