/*
 * A busy indicator that turns itself through quarter turns by reposting a Runnable on a Handler
 * every ROTATE_INTERVAL ms. The Handler belongs to the Looper of the thread that builds the view.
 * The loop starts at construction. show restarts it and showDelayed calls show after DELAY ms.
 * Setting any visibility other than VISIBLE, or detaching from the window, removes both pending
 * runnables.
 */
package com.bribelix.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bribelix.R;

public class SquareProgressView extends FrameLayout {

    private final int ROTATE_INTERVAL = 200;
    private final int DELAY = 500;
    private Handler handler = new Handler();

    private float[] positions = {0f, 90f, 180f, 270f};
    private int index = 0;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick sets an absolute angle, 0, 90, 180 or 270, so the view snaps to the next
            // quarter turn rather than spinning smoothly.
            setRotation(positions[index]);
            index++;
            if (index > 3) {
                index = 0;
            }
            // The runnable posts itself again, so the loop runs until removeCallbacks cancels it.
            handler.postDelayed(this, ROTATE_INTERVAL);
        }
    };

    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public SquareProgressView(Context context) {
        super(context);
        init();
    }

    public SquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Init
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_progress, this, true);

        // Rotation starts as soon as the view is built, before it is shown or attached.
        handler.postDelayed(runnable, ROTATE_INTERVAL);
    }

    /**
     * A view taken off its window, as when its screen closes, stops rotating and cancels a
     * delayed show.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(delayRunnable);
    }

    /**
     * Remove
     */
    public void remove() {
        setVisibility(View.GONE);
    }

    /**
     * Hide
     */
    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Show
     */
    public void show() {
        // The pending tick is removed before posting again, so repeated calls to show keep one
        // loop rather than several that would speed up the rotation.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, ROTATE_INTERVAL);
        setVisibility(View.VISIBLE);
    }

    /**
     * Show delayed
     */
    public void showDelayed() {
        // An earlier pending delayed show is not removed first, so two calls post two shows.
        handler.postDelayed(delayRunnable, DELAY);
    }

    /**
     * Check visibility
     * @return
     */
    public boolean isShowing() {
        // Only this view's own flag is checked; a hidden parent still counts as showing.
        return getVisibility() == View.VISIBLE;
    }

    /**
     * On set visibility
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Both hide and remove come through here, so INVISIBLE and GONE each stop the rotation and
        // cancel a delayed show.
        if (visibility != VISIBLE) {
            handler.removeCallbacks(runnable);
            handler.removeCallbacks(delayRunnable);
        }
    }
}
