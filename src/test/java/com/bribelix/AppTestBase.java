package com.bribelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bribelix.managers.GameManager;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.managers.RetroManager;
import com.bribelix.models.GameRequest;
import com.bribelix.models.GameResponse;
import com.bribelix.models.UserRequest;
import com.bribelix.models.UserResponse;
import com.bribelix.otto.BusProvider;
import com.bribelix.start.AppHost;
import com.bribelix.stubs.server.StandInServer;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * Runs the app as it joins itself: Robolectric hosts it (AppHost), RoboGuice builds the managers
 * from BindingModule, and the stand-in servers of stubs/ answer at the settings' addresses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final AtomicInteger accounts = new AtomicInteger();

    protected Application app;

    @Before
    public void startApp() throws Exception {
        StandInServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        AppHost.install();
    }

    /**
     * One process runs one app on a device; here every test builds a new one, so the screens and
     * the managers of the last test leave the shared bus.
     */
    @After
    public void leaveBus() {
        AppHost.reset();
        for (Object manager : new Object[] {get(RetroManager.class), get(GameManager.class)}) {
            BusProvider.getInstance().unregister(manager);
        }
    }

    /**
     * The app's own instance of a type, as RoboGuice builds it.
     */
    protected <T> T get(Class<T> type) {
        return RoboGuice.getInjector(app).getInstance(type);
    }

    /**
     * Runs the main looper and the screens the app starts until the condition holds.
     */
    protected Activity waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return AppHost.settle(0);
            }
            AppHost.settle(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
        return null;
    }

    /**
     * Waits until the screen on top is of the given type.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T waitForScreen(final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return type.isInstance(AppHost.settle(0));
            }
        });
        return (T) AppHost.settle(0);
    }

    /**
     * A new e-mail account with a complete profile, made through the game server, and stored as
     * the app's session unless store is false.
     */
    protected UserResponse newAccount(String firstName, boolean store) throws Exception {
        UserRequest request = new UserRequest();
        request.email = firstName.toLowerCase() + accounts.incrementAndGet() + "-" + System.nanoTime() + "@bribelix.test";
        request.password = "geheim123";
        request.confirmPassword = request.password;
        UserResponse user = api("POST", "/signup", null, request, UserResponse.class);
        String token = user.token;
        user = completeProfile(user, firstName);
        if (user.token == null) {
            user.token = token;
        }
        if (store) {
            get(PreferenceManager.class).setUserResponse(user);
        }
        return user;
    }

    /**
     * Completes the profile of an account through the game server, as profile completion does.
     */
    protected static UserResponse completeProfile(UserResponse user, String firstName) throws Exception {
        user.firstName = firstName;
        user.lastName = "Test";
        user.gender = "male";
        user.country = "BE";
        user.zip = "9000";
        user.birthDay = "1";
        user.birthMonth = "2";
        user.birthYear = "1990";
        return api("POST", "/users/profile/complete", user.token, user, UserResponse.class);
    }

    /** A duel invite from one account to another, as the server makes it. */
    protected static GameResponse invite(UserResponse from, UserResponse to) throws Exception {
        GameRequest request = new GameRequest();
        request.type = "duel";
        request.opponentId = to.id;
        return api("POST", "/games", from.token, request, GameResponse.class);
    }

    /**
     * One call to the game server's API, as the app's Retrofit client makes it.
     */
    protected static <T> T api(String method, String path, String token, Object body, Class<T> type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.api_endpoint) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GSON.toJson(body).getBytes("UTF-8"));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return GSON.fromJson(scanner.hasNext() ? scanner.next() : "null", type);
        }
    }

    /**
     * Idles the main looper once.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
