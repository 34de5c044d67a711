package com.bribelix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The Android host's part, played by Robolectric: it creates the application from the manifest,
 * starts the launcher activity, starts each activity the app asks Android to start, as Android
 * would, runs the services it starts, and prints what the screen on top shows. The stand-in servers of stubs/ must be running.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        launch();
        System.out.println(describe(settle(3000)));
    }

    /**
     * Starts the launcher activity of the manifest.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        reset();
        install();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * What installing the app gives it on a device: a signature, and the permissions the manifest
     * asks for. The device has Play services and the Play Store, signed with a certificate the Play
     * services library accepts as Google's; their advertising-id service can't be bound here.
     */
    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(app.getPackageName().getBytes())};
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        Field certificates = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        certificates.setAccessible(true);
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo play = new PackageInfo();
            play.packageName = name;
            play.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            play.signatures = new Signature[] {google};
            play.applicationInfo = new ApplicationInfo();
            play.applicationInfo.packageName = name;
            play.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(play);
        }
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Ends the screens and services of the last run.
     */
    public static void reset() {
        while (!stack.isEmpty()) {
            end(top());
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        stack.clear();
        services.clear();
    }

    /**
     * Starts one activity as Android would: a cleared task destroys the screens below it, the
     * screen on top is stopped.
     */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        while (clearTask && !stack.isEmpty()) {
            end(top());
        }
        if (top() != null) {
            top().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    /**
     * Recreates the screen on top with its saved state, as turning the device does.
     */
    public static Activity recreate() {
        return top().recreate().get();
    }

    /**
     * Runs the main looper for the given time: answers of the servers arrive, activities the app
     * starts are started, finished ones are destroyed and the one below resumes. Returns the top.
     */
    public static Activity settle(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // A service that stopped itself is destroyed, as Android does.
            for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    services.values().remove(controller);
                    controller.destroy();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && app.getPackageManager().resolveActivity(next, 0) != null) {
                start(next);
                continue;
            } else if (next != null) {
                System.out.println("Opens outside the app: " + next);
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            boolean ended = false;
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    boolean wasTop = controller == top();
                    end(controller);
                    if (wasTop && top() != null && !top().get().isFinishing()) {
                        top().restart().resume();
                    }
                    ended = true;
                }
            }
            if (!ended) {
                Thread.sleep(10);
            }
        }
        return top() == null ? null : top().get();
    }

    /**
     * Runs a service the app starts: an IntentService handles the intent, another service gets
     * the start command.
     */
    public static Service startService(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        if (IntentService.class.isAssignableFrom(type)) {
            return Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy().get();
        }
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
        return controller.get();
    }

    /**
     * Destroys a screen; only the one on top is still resumed.
     */
    private static void end(ActivityController<? extends Activity> controller) {
        if (controller == top()) {
            controller.pause().stop();
        }
        controller.destroy();
        stack.remove(controller);
    }

    private static ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * The screen's name and the texts a person sees on it, one a line.
     */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('\n').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
