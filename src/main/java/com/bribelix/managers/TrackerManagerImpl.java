package com.bribelix.managers;

import android.content.Context;
import android.content.Intent;

import com.bribelix.R;
import com.gemius.sdk.MobilePlugin;
import com.google.inject.Inject;

/**
 * Each view or event starts MobilePlugin, which sends one hit to the measurement server of the
 * settings. The extra parameters are the view itself, or "category|event" for an event.
 */
public class TrackerManagerImpl implements TrackerManager {

    private Context context;

    @Inject
    public TrackerManagerImpl(Context context, PreferenceManager preferenceManager) {
        this.context = context;
    }

    @Override
    public void trackView(String view) {
        sendHit(view);
    }

    @Override
    public void trackEvent(String category, String event) {
        sendHit(category + "|" + event);
    }

    private void sendHit(String extraParams) {
        Intent intent = new Intent(context, MobilePlugin.class);
        intent.putExtra(MobilePlugin.SERVERPREFIX, context.getString(R.string.gemius_server_prefix));
        intent.putExtra(MobilePlugin.IDENTIFIER, context.getString(R.string.gemius_identifier));
        intent.putExtra(MobilePlugin.EXTRAPARAMS, extraParams);
        context.startService(intent);
    }
}
