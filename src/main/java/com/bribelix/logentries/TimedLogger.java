/*
 * An AndroidLogger whose getImmediateUpload is always false; start instead calls uploadAllLogs on
 * a Handler at a fixed interval, and each run reposts itself.
 */
package com.bribelix.logentries;

import android.content.Context;
import android.os.Handler;

public class TimedLogger extends AndroidLogger {

    private static TimedLogger loggerInstance;
    private Handler handler;

    protected TimedLogger(Context ctx, String logentriesToken) {
        super(ctx, logentriesToken, false);
    }

    public void start(final float timeDelay) {
        if (handler == null) {
            // A Handler built without a Looper argument uses the calling thread's Looper, so start
            // must run on a Looper thread.
            handler = new Handler();
        }
        // Uploads all logs every timeDelay seconds
        Runnable r = new Runnable() {
            @Override
            public void run() {
                uploadAllLogs();
                handler.postDelayed(this, (long)timeDelay*1000);
            }
        };
        // The cast applies before the multiply, so 2.5 seconds becomes 2000 ms.
        handler.postDelayed(r, (long)timeDelay*1000);
    }

    @Override
    public boolean getImmediateUpload(){
        return false;
    }
}
