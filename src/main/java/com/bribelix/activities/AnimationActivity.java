/*
 * Base activity that reports resume and pause to the injected LifeCycleManager. It plays slide
 * animations when starting another activity or leaving by Back, and it logs, rather than throws,
 * when no activity matches an intent.
 */
package com.bribelix.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.bribelix.R;
import com.bribelix.managers.LifeCycleManager;
import com.bribelix.managers.LogManager;
import com.google.inject.Inject;

import roboguice.activity.RoboActionBarActivity;

/**
 * Basic named activity class
 */
public class AnimationActivity extends RoboActionBarActivity {

    @Inject
    protected LifeCycleManager lifeCycleManager;

    @Inject
    protected LogManager logManager;

    @Override
    protected void onResume() {
        lifeCycleManager.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        lifeCycleManager.onPause();
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } catch (ActivityNotFoundException ex) {
            // A missing target is only logged, so a caller cannot tell from this method whether
            // the activity started.
            logManager.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        finish();

        // The reverse slide is only applied when this activity is not the root of its task, that
        // is, when another activity of the task remains beneath it.
        if (!isTaskRoot()) {
            overridePendingTransition(R.anim.slide_in_reverse, R.anim.slide_out_reverse);
        }
    }
}
