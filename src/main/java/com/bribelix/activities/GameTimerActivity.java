/*
 * Abstract base for the timed question screens. Per question, updateProgressBar slides a bar off
 * the screen over the answer time and posts two callbacks on one Handler. The first is a skip when
 * the question time runs out. The second is a NewGameEvent at twice that time, which loads a new
 * question if nothing else has. Subclasses call handleGameResponse before replacing gameResponse,
 * and onStop cancels both callbacks.
 */
package com.bribelix.activities;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.bribelix.R;
import com.bribelix.managers.TimerManager;
import com.bribelix.models.GameResponse;
import com.bribelix.models.otto.NewGameEvent;
import com.bribelix.otto.BusProvider;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public abstract class GameTimerActivity extends GameBaseActivity {

    @Inject
    protected TimerManager timerManager;

    @InjectView(R.id.progress_timer_bar)
    private View progressBar;

    private boolean isTimedOut;
    private Handler handler = new Handler();
    private ObjectAnimator progressAnimation;
    /**
     * On time-out the flag is set, so the response that follows does not also play the wrong
     * sound. The current question is then skipped with false.
     */
    private Runnable nextQuestionRunnable = new Runnable() {
        @Override
        public void run() {
            isTimedOut = true;
            soundManager.playTimeUpSound();
            gameManager.handleSkip(gameResponse.question.id, false);
        }
    };

    /**
     * Posts NewGameEvent(true) on the bus.
     */
    private Runnable pusherTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            BusProvider.getInstance().post(new NewGameEvent(true));
        }
    };

    @Override
    protected void onStop() {
        stopTimerQuestion();
        stopTimerPusher();

        super.onStop();
    }

    protected void updateProgressBar() {
        enableProgressBar(true);
        // Pending callbacks are cleared first, so only one pair is ever queued.
        stopTimerQuestion();
        stopTimerPusher();

        progressBar.setX(0);
        // The bar moves left by the full screen width, from 0 to minus the width.
        progressAnimation = ObjectAnimator.ofFloat(progressBar, "translationX", 0, -getScreenWidth());
        // Timings are in seconds. For question 3 and answer 10, the bar waits 3 s and then runs
        // for 10 s; the skip fires at 13 s and the new-game event at 26 s.
        progressAnimation.setDuration(gameResponse.question.timings.answer * 1000);
        progressAnimation.setStartDelay(gameResponse.question.timings.question * 1000);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.start();

        // Timings are in seconds. The result is in milliseconds.
        int questionMillis = (gameResponse.question.timings.answer + gameResponse.question.timings.question) * 1000;
        handler.postDelayed(nextQuestionRunnable, questionMillis);
        handler.postDelayed(pusherTimeOutRunnable, (questionMillis) * 2);
    }

    protected void enableProgressBar(boolean enable) {
        // Both showing and hiding stop the question timer; the pusher timer is left running.
        stopTimerQuestion();

        progressBar.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void handleGameResponse(GameResponse gameResponse) {
        // This only applies when an earlier response exists, because progressAnimation is created
        // in updateProgressBar for that question.
        if (this.gameResponse != null) {
            progressAnimation.cancel();

            if (gameResponse.result != null) {
                if (gameResponse.result.correct) {
                    soundManager.playCorrectSound();
                } else if (!isTimedOut) {
                    soundManager.playWrongSound();
                }
            }

            isTimedOut = false;
        }
    }

    public void stopTimerQuestion() {
        handler.removeCallbacks(nextQuestionRunnable);
    }

    public void stopTimerPusher() {
        handler.removeCallbacks(pusherTimeOutRunnable);
    }

    private int getScreenWidth() {
        // Returns the default display's width in pixels, which sets how far the bar travels.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

}
