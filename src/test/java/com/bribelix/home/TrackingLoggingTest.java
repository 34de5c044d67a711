/*
 * Runs two checks against the test server's record of the requests it received and against the
 * app's logs. The first gives the device a unique Android id, so that only this run's hits are
 * counted. It then polls the recorded hits until the home view, the app start and stop events and
 * the settings view all appear. The second causes an error and a refused call, and waits for both
 * to reach the crash log and then the log intake at levels 50 and 40. It then reads New Relic's
 * private measurement queue by reflection to find the traced app request.
 */
package com.bribelix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.bribelix.R;
import com.bribelix.activities.HomeActivity;
import com.bribelix.activities.SettingsActivity;
import com.bribelix.managers.RetroManager;
import com.bribelix.models.LogModel;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;
import com.newrelic.agent.android.TaskQueue;
import com.newrelic.agent.android.measurement.http.HttpTransactionMeasurement;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * trackView and trackEvent reach the measurement hit through MobilePlugin;
 * LogManager's error reaches the crash log and, on the logger's timer, the log intake; the traced
 * Retrofit calls reach New Relic's measurement queue.
 */
public class TrackingLoggingTest extends ScreenBase {

    @Test
    public void viewsAndEventsReachTheMeasurementHit() throws Exception {
        // The nano time makes the id unique per run, so only this test's hits match the sarg
        // filter below.
        String device = "thome-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        newAccount("Meting", true);
        AppHost.launch().findViewById(R.id.button_settings).performClick();
        waitForScreen(SettingsActivity.class);
        List<String> expected = Arrays.asList("home", "app|app.start", "app|app.stop", "settings");
        List<String> extras = new ArrayList<>();
        // extras is cleared on each poll, so every pass counts only the hits read back in that
        // pass; containsAll ignores their order and any other entries.
        waitFor("hits", () -> {
            extras.clear();
            for (Map<String, Object> hit : readBack("/hits")) {
                Map<?, ?> params = (Map<?, ?>) hit.get("params");
                if (device.equals(params.get("sarg"))) {
                    assertEquals("/hit/bribelix.hit.gemius.pl/redot.gif", hit.get("path"));
                    assertEquals(app.getString(R.string.gemius_identifier), params.get("id"));
                    extras.add((String) params.get("extra"));
                }
            }
            return extras.containsAll(expected);
        });
    }

    @Test
    public void errorsReachTheLogIntakeAndCallsAreTraced() throws Exception {
        UserResponse me = newAccount("Logboek", true);
        // Emptying the queue first leaves only the measurements made during this test to be read
        // at the end.
        TaskQueue.clear();
        // A device without a browser: opening the home link fails, and the app logs that.
        shadowOf(app).checkActivities(true);
        HomeActivity home = (HomeActivity) AppHost.launch();
        View progress = home.findViewById(android.R.id.progress);
        // The spinner turns invisible once the app reply arrives; a click before that would act on
        // a screen that is still loading.
        waitFor("app reply", () -> progress.getVisibility() == View.INVISIBLE);
        home.findViewById(R.id.button_een).performClick();

        List<ShadowLog.LogItem> crashLog = ShadowLog.getLogsForTag("Crashlytics");
        // The newest crash log line starts with the user's id, name and e-mail in brackets,
        // followed by a JSON object.
        assertTrue(crashLog.get(crashLog.size() - 1).msg.startsWith("[" + me.id + ", Logboek Test, " + me.email + "] {"));
        // A call the server refuses is logged as a warning.
        get(RetroManager.class).fetchUser("geen-speler");
        waitFor("warning", () -> ShadowLog.getLogsForTag("Crashlytics").toString().contains("404 Not Found"));
        // Moving the main looper ten seconds ahead lets the logger's timer fire and send its batch
        // to the intake.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        LogModel[] line = new LogModel[2];
        // Slot 0 keeps this user's level-50 line and slot 1 a line of any other level; the poll
        // ends when both are filled.
        waitFor("log lines", () -> {
            for (Map<String, Object> entry : readBack("/logs")) {
                for (Object text : (List<?>) entry.get("lines")) {
                    // Lines that do not start with a brace are not parsed as log entries.
                    LogModel log = ((String) text).startsWith("{") ? GSON.fromJson((String) text, LogModel.class) : null;
                    if (log != null && me.id.equals(log.userId)) {
                        line[log.level == 50 ? 0 : 1] = log;
                    }
                }
            }
            return line[0] != null && line[1] != null;
        });
        assertEquals("50 Logboek Test", line[0].level + " " + line[0].userName);
        assertTrue(line[0].msg, line[0].msg.contains(Intent.ACTION_VIEW));
        assertEquals("40 404 Not Found", line[1].level + " " + line[1].msg);

        // The field is private and static, hence setAccessible and get(null).
        Field queue = TaskQueue.class.getDeclaredField("queue");
        queue.setAccessible(true);
        List<String> traced = new ArrayList<>();
        for (Object measurement : (Collection<?>) queue.get(null)) {
            if (measurement instanceof HttpTransactionMeasurement) {
                HttpTransactionMeasurement http = (HttpTransactionMeasurement) measurement;
                traced.add(http.getHttpMethod() + " " + http.getUrl() + " " + http.getStatusCode());
            }
        }
        // The tracer's noticeHttpTransaction names no method ("unknown"); New Relic's own client
        // wrapper records "GET" beside it.
        assertTrue(traced.toString(), traced.contains("unknown " + app.getString(R.string.api_endpoint) + "/app 200"));
    }
}
