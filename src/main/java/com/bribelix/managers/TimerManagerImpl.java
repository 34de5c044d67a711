package com.bribelix.managers;

import android.os.Handler;
import android.os.Looper;

import com.bribelix.models.otto.NewGameEvent;
import com.bribelix.otto.BusProvider;
import com.google.inject.Inject;

/**
 * Posts a NewGameEvent on the main thread once the next-game delay has passed. Starting the timer
 * again restarts it. The GameManager parameter is the listed injection signature; the timer does
 * not read it.
 */
public class TimerManagerImpl implements TimerManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable nextGame = new Runnable() {
        @Override
        public void run() {
            running = false;
            BusProvider.getInstance().post(new NewGameEvent());
        }
    };

    @Inject
    public TimerManagerImpl(GameManager gameManager) {
    }

    @Override
    public void startNextGameTimer(long millis) {
        handler.removeCallbacks(nextGame);
        running = true;
        handler.postDelayed(nextGame, millis);
    }

    @Override
    public boolean isNextGameTimerRunning() {
        return running;
    }
}
