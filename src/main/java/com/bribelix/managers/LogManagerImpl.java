/*
 * Sends exceptions and Retrofit errors to Crashlytics and to a Logentries logger as JSON records.
 * Each record carries the severity, the current user, the game id and progress, the time and the
 * app version. The constructor starts Crashlytics, the Logentries logger and New Relic, with New
 * Relic crash reporting off. userManager and gameManager are field-injected, so injection must
 * finish before any log call.
 */
package com.bribelix.managers;

import android.content.Context;
import android.text.TextUtils;

import com.bribelix.BuildConfig;
import com.bribelix.logentries.AndroidLogger;
import com.bribelix.models.LogModel;
import com.crashlytics.android.Crashlytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.RetrofitError;

public class LogManagerImpl implements LogManager {

    /**
     * Severity numbers written into each record's level field.
     */
    private final static int ERROR = 50;
    private final static int WARN = 40;
    private final static String FLAVOR_STAGING = "staging";

    private final AndroidLogger logEntriesLogger;
    @Inject private UserManager userManager;
    @Inject private GameManager gameManager;


    @Inject
    public LogManagerImpl(Context context) {
        Fabric.with(context, new Crashlytics.Builder().build());
        logEntriesLogger = AndroidLogger.getLogger(context, "YOUR_LOGENTRIES_TOKEN", false);

        NewRelic.withApplicationToken(
                "YOUR_NEWRELIC_APP_TOKEN"
        ).withCrashReportingEnabled(false)
                .start(context);

        NewRelic.disableFeature(FeatureFlag.DefaultInteractions);
    }

    @Override
    public void logException(Exception exception) {
        // A null exception is ignored, and any failure while building or sending the message is
        // swallowed, so this method does not throw.
        if (exception != null) {
            try {
                String logMessage = createLogMessage(exception.getMessage(), ERROR);

                Crashlytics.log(logMessage);
                logEntriesLogger.error(logMessage);
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void logRetroFitError(RetrofitError error) {
        // Only errors with an HTTP response and a non-empty message are logged, so failures
        // without a response are skipped.
        if (error.getResponse() != null && !TextUtils.isEmpty(error.getMessage())) {
            int logLevel = ERROR;
            // A status below 500 is WARN: a 404 records level 40 and a 503 level 50. Both are sent
            // through error() on the Logentries logger.
            if (error.getResponse().getStatus() < 500) {
                logLevel = WARN;
            }
            String logMessage = createLogMessage(error.getMessage(), logLevel);
            Crashlytics.log(logMessage);
            logEntriesLogger.error(logMessage);
        }
    }

    @Override
    public void initUser(){
        Crashlytics.setUserIdentifier(userManager.getCurrentUserId());
        Crashlytics.setUserEmail(userManager.getCurrentEmail());
        Crashlytics.setUserName(userManager.getCurrentUserName());
    }

    private String createLogMessage(String msg, int severity){
        LogModel log = new LogModel();
        log.level = severity;
        // User fields are added only when a current user exists, and game fields only when there
        // is a game type and a stored response; otherwise they stay unset.
        if (userManager.getCurrentUser() != null) {
            log.userId = userManager.getCurrentUserId();
            log.userName = userManager.getCurrentUser().firstName + " " + userManager.getCurrentUser().lastName;
            log.userEmail = userManager.getCurrentEmail();
        }
        if (!TextUtils.isEmpty(gameManager.getGameType()) &&
                gameManager.getGameResponse() != null) {
            log.gameId = gameManager.getGameResponse().gameId;
            if (gameManager.getGameResponse().result != null) {
                log.userProgress = gameManager.getGameResponse().result.progress;
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            log.msg = msg;
        }

        // Local time with milliseconds and a numeric zone offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        Date date = new Date();
        log.time = sdf.format(date);

        log.appVersion = BuildConfig.VERSION_NAME;
        log.buildVersion = BuildConfig.VERSION_CODE;

        // Snake-case naming turns fields such as userId into keys such as user_id in the JSON.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        return gson.toJson(log);
    }

}
