package com.bribelix.logentries;

import android.content.Context;
import android.util.Log;

import com.bribelix.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps log lines and uploads them to the log intake of the settings (R.string.logentries_endpoint)
 * as one plain-text POST, one line per entry, with the token in the X-Logentries-Token header.
 * Lines go up at once when getImmediateUpload() is true, else when uploadAllLogs() runs.
 */
public class AndroidLogger {

    private static final String TAG = "AndroidLogger";
    /**
     * Upload period, in seconds, of the logger getLogger returns for deferred uploads.
     */
    private static final float UPLOAD_INTERVAL = 10;

    private final String endpoint;
    private final String token;
    private final boolean immediateUpload;
    private final List<String> lines = new ArrayList<String>();

    protected AndroidLogger(Context context, String token, boolean immediateUpload) {
        this.endpoint = context.getString(R.string.logentries_endpoint);
        this.token = token;
        this.immediateUpload = immediateUpload;
    }

    /**
     * Without immediate upload the logger is a TimedLogger that uploads every UPLOAD_INTERVAL
     * seconds; it must then be called on a thread with a looper.
     */
    public static AndroidLogger getLogger(Context context, String token, boolean immediateUpload) {
        if (immediateUpload) {
            return new AndroidLogger(context, token, true);
        }
        TimedLogger logger = new TimedLogger(context, token);
        logger.start(UPLOAD_INTERVAL);
        return logger;
    }

    public void error(String message) {
        synchronized (lines) {
            lines.add(message);
        }
        if (getImmediateUpload()) {
            uploadAllLogs();
        }
    }

    /**
     * Sends the kept lines on a background thread and forgets them; does nothing when none are
     * kept.
     */
    public void uploadAllLogs() {
        final List<String> upload;
        synchronized (lines) {
            if (lines.isEmpty()) {
                return;
            }
            upload = new ArrayList<String>(lines);
            lines.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(upload);
            }
        }, TAG).start();
    }

    public boolean getImmediateUpload() {
        return immediateUpload;
    }

    private void post(List<String> upload) {
        StringBuilder body = new StringBuilder();
        for (String line : upload) {
            body.append(line).append('\n');
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            connection.setRequestProperty("X-Logentries-Token", token);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status >= 300) {
                Log.w(TAG, "Log upload answered " + status);
            }
        } catch (IOException e) {
            Log.w(TAG, "Log upload failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
