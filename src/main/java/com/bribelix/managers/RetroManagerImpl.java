/*
 * Wraps two Retrofit services behind RetroManager. The main game API adds a bearer token from the
 * stored user, plus content-type and app-version headers, to each request. The ads service adds no
 * headers. Public methods fire async requests that report to shared callback fields. Each callback
 * logs failures, updates cached state or preferences, and posts the result, or a response carrying
 * an error, on the Otto bus. The last app, game and invites responses are kept in fields and
 * served through @Produce methods, so subscribers that register later still receive them.
 */
package com.bribelix.managers;

import android.content.Context;
import android.text.TextUtils;

import com.bribelix.BuildConfig;
import com.bribelix.R;
import com.bribelix.models.AdResponse;
import com.bribelix.models.AppResponse;
import com.bribelix.models.DeviceTokenRequest;
import com.bribelix.models.DummyResponse;
import com.bribelix.models.ForgotPasswordRequest;
import com.bribelix.models.ForgotPasswordResponse;
import com.bribelix.models.GameAnswerRequest;
import com.bribelix.models.GameRequest;
import com.bribelix.models.GameResponse;
import com.bribelix.models.InvitesResponse;
import com.bribelix.models.LogOutRequest;
import com.bribelix.models.LogoutResponse;
import com.bribelix.models.MyRetroFitError;
import com.bribelix.models.SettingsRequest;
import com.bribelix.models.SettingsResponse;
import com.bribelix.models.UserRequest;
import com.bribelix.models.UserResponse;
import com.bribelix.models.UsersResponse;
import com.bribelix.models.otto.UserResponseEvent;
import com.bribelix.models.otto.UsersResponseEvent;
import com.bribelix.otto.BusProvider;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Produce;

import de.pelrator.android.tracing.NewRelicTracer;
import de.pelrator.android.tracing.TracedRetrofitProfiler;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class RetroManagerImpl implements RetroManager {

    private PreferenceManager mPreferenceManager;

    private RetroManager.RetroBribelixService mRetroBribelixService;
    private RetroManager.RetroPebbleService mRetroPebbleService;
    private AppResponse mAppResponse = null;
    private GameResponse mGameResponse = null;
    private UserResponse mUserResponse = null;
    private InvitesResponse mInvitesResponse = null;

    private LogManager mLogManager;
    private TrackerManager mTrackingManager;

    private static final int LOGIN_UNKNOWN = 1;
    /**
     * Set by login and loginByProfile, read only in the authentication success callback to choose
     * which tracking event to send; signup leaves it unchanged.
     */
    private int loginState = LOGIN_UNKNOWN;
    private static final int LOGIN_LINK = 1;
    private static final int LOGIN_PROFILE = 2;

    @Inject
    public RetroManagerImpl(Context context, LogManager logManager, PreferenceManager preferenceManager, TrackerManager trackerManager) {

        // Registering on the bus is what makes the @Produce methods below reachable by
        // subscribers.
        BusProvider.getInstance().register(this);

        mLogManager = logManager;
        mPreferenceManager = preferenceManager;
        mTrackingManager = trackerManager;

        initRetroFitBribelix(context);
        initRetroFitPebble(context);

    }

    private void initRetroFitBribelix(Context context) {
        OkHttpClient client = new OkHttpClient();
        // These long timeouts apply to the main API only; the ads client in initRetroFitPebble
        // keeps OkHttp's defaults.
        client.setConnectTimeout(1000, TimeUnit.SECONDS);
        client.setReadTimeout(1000, TimeUnit.SECONDS);

        // With LOWER_CASE_WITH_UNDERSCORES, a Java field such as profileComplete is read from and
        // written to JSON as profile_complete.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setProfiler(new TracedRetrofitProfiler(new NewRelicTracer()))
                .setConverter(new GsonConverter(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .setEndpoint(context.getString(R.string.api_endpoint));

        OkClient okClient = new OkClient(client);
        // The instrumented builder returned here replaces the original, so the client setting must
        // go through it before build.
        builder = RetrofitInstrumentation.setClient(builder, okClient);

        RestAdapter restAdapter = builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The stored user is read from preferences on every request, so a token saved at
                // login is sent from then on, and after logout clears it no Authorization header
                // is added.
                if (mPreferenceManager.getUserResponse() != null) {
                    request.addHeader("Authorization", String.format("Bearer %s", mPreferenceManager.getUserResponse().token));
                }
                request.addHeader("Content-Type", "application/json");
                // With version name 1.2 and version code 7 this header reads 1.2(7).
                request.addHeader("X-Bribelix-Version", String.format("%1$s(%2$s)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
            }
        }).build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        mRetroBribelixService = restAdapter.create(RetroManager.RetroBribelixService.class);
    }

    private void initRetroFitPebble(Context context) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setProfiler(new TracedRetrofitProfiler(new NewRelicTracer()))
                .setConverter(new GsonConverter(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                .setEndpoint(context.getString(R.string.ads_endpoint));

        // No request interceptor is set for the ads endpoint, so these calls carry no token or
        // version header.
        OkClient okClient = new OkClient(new OkHttpClient());
        builder = RetrofitInstrumentation.setClient(builder, okClient);
        RestAdapter restAdapter = builder.build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        mRetroPebbleService = restAdapter.create(RetroManager.RetroPebbleService.class);
    }

    public boolean startSession() {
        // Restores the cached user from preferences into memory; a session counts as started only
        // if a user is stored and its profile is complete, so a stored but incomplete profile
        // returns false.
        mUserResponse = mPreferenceManager.getUserResponse();
        return (mUserResponse != null && mUserResponse.profileComplete);
    }

    public void register(DeviceTokenRequest body) {
        mRetroBribelixService.register(body, mDummyResponseCallback);
    }

    public void updateSettings(SettingsRequest body) {
        mRetroBribelixService.updateSettings(body, mSettingsResponseCallback);
    }

    public void signup(UserRequest body) {
        mRetroBribelixService.signup(body, mUserAuthenticationCallback);
    }

    public void login(UserRequest body) {
        loginState = LOGIN_LINK;
        mRetroBribelixService.login(body, mUserAuthenticationCallback);
    }

    /**
     * Sends the stored profile object itself as the login body, through the same endpoint and
     * callback as login.
     */
    public void loginByProfile(UserResponse body) {
        loginState = LOGIN_PROFILE;
        mRetroBribelixService.login(body, mUserAuthenticationCallback);
    }

    public void forgotPassword(ForgotPasswordRequest body) {
        mRetroBribelixService.forgotPassword(body, mForgotPasswordCallback);
    }

    public void logout() {
        // The body is built before local state is cleared, and the server reply is not awaited:
        // the user is cleared and an empty UserResponseEvent is posted straight away, whatever the
        // logout request later returns.
        LogOutRequest body = new LogOutRequest();
        body.deviceToken = mPreferenceManager.getRegId();
        mRetroBribelixService.logout(body, mLogoutResponseCallback);

        mUserResponse = null;
        mPreferenceManager.clearUserResponse();
        mPreferenceManager.clearGcm();
        BusProvider.getInstance().post(new UserResponseEvent());
    }

    public void fetchApp() {
        mRetroBribelixService.fetchApp(mAppResponseCallback);
    }

    public void fetchGame(String type) {
        // A null id means no opponent, so no duel invite is tracked.
        fetchGame(type, null);
    }

    public void fetchGameById(String id) {
        mRetroBribelixService.fetchGameById(id, mGameResponseCallback);
    }

    public void fetchGame(String type, String id) {
        GameRequest body = new GameRequest();
        body.type = type;
        // TextUtils.isEmpty covers both null and "", so only a non-empty id turns the request into
        // a duel invite with tracking.
        if (!TextUtils.isEmpty(id)) {
            mTrackingManager.trackEvent("duel", "duel.invite.send");
            body.opponentId = id;
        }
        mRetroBribelixService.fetchGame(body, mGameResponseCallback);
    }

    public void fetchAnswer(String id, GameAnswerRequest body) {
        mRetroBribelixService.fetchAnswer(id, body, mGameResponseCallback);
    }

    public void smsGame(String id) {
        // Gson serialises a plain Object as an empty JSON object, which gives these POST-style
        // calls a body of {}.
        Object body = new Object();
        mRetroBribelixService.smsGame(body, id, mDummyResponseCallback);
    }

    public void acceptGame(String id) {
        mTrackingManager.trackEvent("duel", "duel.invite.accept");
        Object body = new Object();
        mRetroBribelixService.acceptGame(body, id, mGameResponseCallback);
    }

    public void rejectGame(String id) {
        mTrackingManager.trackEvent("duel", "duel.invite.decline");
        Object body = new Object();
        mRetroBribelixService.rejectGame(body, id, mDummyResponseCallback);
    }

    public void abortGame(String id) {
        mTrackingManager.trackEvent("duel", "duel.invite.decline");
        Object body = new Object();
        mRetroBribelixService.abortGame(body, id, mDummyResponseCallback);
    }

    public void fetchInvites() {
        mRetroBribelixService.fetchInvites(mInviteResponseCallback);
    }

    public void fetchUser(String id) {
        mRetroBribelixService.fetchProfile(id, mUserResponseCallback);
    }

    public void fetchFriends() {
        mRetroBribelixService.fetchFriends(mUsersResponseCallback);
    }

    public void fetchLeaderBoard(String type) {
        mRetroBribelixService.fetchLeaderboard(type, mUsersResponseCallback);
    }

    /**
     * Clearing the cache stops produceGameResponse from replaying an old game to subscribers that
     * register afterwards.
     */
    public void clearGameResponse() {
        mGameResponse = null;
    }

    /**
     * Ads API methods
     */

    public void fetchBannerAds(Callback<AdResponse> cb, String type) {
        // The comparison is on the literal, so a null type is allowed and, like any value other
        // than "duel" or "freegame", selects the Tv variant.
        if ("duel".equals(type)) {
            mRetroPebbleService.fetchBannerAdsDuel(cb);
        } else if ("freegame".equals(type)) {
            mRetroPebbleService.fetchBannerAdsFree(cb);
        } else {
            mRetroPebbleService.fetchBannerAdsTv(cb);
        }
    }

    public void fetchMediumRectangleAds(Callback<AdResponse> cb, String type) {
        if ("duel".equals(type)) {
            mRetroPebbleService.fetchMediumRectangleAdsDuel(cb);
        } else if ("freegame".equals(type)) {
            mRetroPebbleService.fetchMediumRectangleAdsFree(cb);
        } else {
            mRetroPebbleService.fetchMediumRectangleAdsTv(cb);
        }
    }

    public void fetchSplashAds(Callback<AdResponse> cb, String type) {
        if ("duel".equals(type)) {
            mRetroPebbleService.fetchSplashAdsDuel(cb);
        } else if ("freegame".equals(type)) {
            mRetroPebbleService.fetchSplashAdsFree(cb);
        } else {
            mRetroPebbleService.fetchSplashAdsTv(cb);
        }
    }

    /**
     * Otto calls these producers when a subscriber for the type registers and hands it the cached
     * value.
     */
    @Produce
    public AppResponse produceAppResponse() {
        return mAppResponse;
    }

    @Produce
    public GameResponse produceGameResponse() {
        return mGameResponse;
    }

    @Produce
    public InvitesResponse produceInvites() {
        return mInvitesResponse;
    }

    /**
     * Flattens a RetrofitError for bus subscribers. A null error yields null. errorKind is the
     * ordinal of the Retrofit error kind. A 401 response sets errorUnauthorized and a 504 sets
     * errorTimeout; for example, a 404 sets neither flag and carries only kind and message.
     */
    private MyRetroFitError createMyRetroFitErrorByError(RetrofitError error) {
        MyRetroFitError myRetroFitError = null;
        if (error != null) {
            myRetroFitError = new MyRetroFitError();
            if (error.getKind() != null) {
                myRetroFitError.errorKind = error.getKind().ordinal();
            }
            if (!TextUtils.isEmpty(error.getMessage())) {
                myRetroFitError.errorMessage = error.getMessage();
            }
            if (error.getResponse() != null) {
                if (error.getResponse().getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    myRetroFitError.errorUnauthorized = true;
                }
                if (error.getResponse().getStatus() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                    myRetroFitError.errorTimeout = true;
                }
            }
        }
        return myRetroFitError;
    }

    private Callback<LogoutResponse> mLogoutResponseCallback = new Callback<LogoutResponse>() {
        @Override
        public void success(LogoutResponse logoutResponse, Response response) {
            // Log out successfully
        }

        @Override
        public void failure(RetrofitError error) {
            // Fail to log out
            mLogManager.logRetroFitError(error);
        }
    };

    private Callback<AppResponse> mAppResponseCallback = new Callback<AppResponse>() {
        @Override
        public void success(AppResponse appResponse, Response response) {
            // Store the response in order to produce it in an other context and fetch it from a fragment
            mAppResponse = appResponse;
            // The cache is updated even when the body is null, but only a non-null response is
            // posted.
            if (appResponse != null) {
                BusProvider.getInstance().post(produceAppResponse());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mLogManager.logRetroFitError(error);
            // Subscribers tell failure from success by the non-null error field on a fresh
            // AppResponse.
            AppResponse appResponse = new AppResponse();
            appResponse.error = createMyRetroFitErrorByError(error);
            BusProvider.getInstance().post(appResponse);
        }
    };

    private Callback<UserResponse> mUserAuthenticationCallback = new Callback<UserResponse>() {
        @Override
        public void success(UserResponse userResponse, Response response) {
            if (loginState == LOGIN_UNKNOWN) {
                if (mPreferenceManager.isFBAccount()) {
                    mTrackingManager.trackEvent("login", "login.facebook.success");
                } else {
                    mTrackingManager.trackEvent("login", "login.vrt.succes");
                }
            } else if (loginState == LOGIN_LINK) {
                mTrackingManager.trackEvent("login", "login.profile.link.success");
            } else if (loginState == LOGIN_PROFILE) {
                mTrackingManager.trackEvent("login", "login.profile.complete.success");
            }
            // Saving to preferences is what lets the request interceptor attach this user's token
            // to every later request.
            mUserResponse = userResponse;
            mPreferenceManager.setUserResponse(userResponse);
            // Only a complete profile stores the invitable setting and triggers fetchApp, whose
            // result arrives later through mAppResponseCallback; the user event is posted in both
            // cases.
            if (userResponse.profileComplete) {
                mPreferenceManager.setSettingsInvitable(userResponse.invitable);
                fetchApp();
            }
            BusProvider.getInstance().post(new UserResponseEvent(userResponse));
        }

        @Override
        public void failure(RetrofitError error) {
            mLogManager.logRetroFitError(error);
            if (mPreferenceManager.isFBAccount()) {
                mTrackingManager.trackEvent("login", "login.facebook.fail");
            } else {
                mTrackingManager.trackEvent("login", "login.vrt.fail");
            }
            UserResponse userResponse = new UserResponse();
            // When the server answered, its error body is parsed as a UserResponse; if parsing
            // throws, an empty UserResponse is posted. Only when there is no response at all, as
            // on a network failure, is the error field filled from the RetrofitError.
            if (error.getResponse() != null) {
                try {
                    userResponse = (UserResponse) error.getBodyAs(UserResponse.class);
                } catch (Exception e) {
                    // Enter default userResponse response
                }
            } else {
                userResponse.error = createMyRetroFitErrorByError(error);
            }
            BusProvider.getInstance().post(new UserResponseEvent(userResponse));
        }
    };

    /**
     * Shared by fetchGame, fetchGameById, fetchAnswer and acceptGame, so each of them updates the
     * same cached game and posts a GameResponse.
     */
    private Callback<GameResponse> mGameResponseCallback = new Callback<GameResponse>() {
        @Override
        public void success(GameResponse gameResponse, Response response) {
            // Store the response in order to produce it in an other context and fetch it from a fragment
            mGameResponse = gameResponse;
            if (gameResponse != null) {
                BusProvider.getInstance().post(produceGameResponse());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mLogManager.logRetroFitError(error);
            GameResponse gameResponse = new GameResponse();
            gameResponse.error = createMyRetroFitErrorByError(error);
            BusProvider.getInstance().post(gameResponse);
        }
    };

    private Callback<UserResponse> mUserResponseCallback = new Callback<UserResponse>() {
        @Override
        public void success(UserResponse userResponse, Response response) {
            BusProvider.getInstance().post(new UserResponseEvent(userResponse));
        }

        @Override
        public void failure(RetrofitError error) {
            mLogManager.logRetroFitError(error);
            UserResponse userResponse = new UserResponse();
            userResponse.error = createMyRetroFitErrorByError(error);
            BusProvider.getInstance().post(new UserResponseEvent(userResponse));
        }
    };

    private Callback<UsersResponse> mUsersResponseCallback = new Callback<UsersResponse>() {
        @Override
        public void success(UsersResponse usersResponse, Response response) {
            // The leaderboard period is inferred from the request URL: one containing weekly
            // becomes weekly, else one containing daily becomes daily, and any other becomes
            // overall. This callback also serves fetchFriends.
            if (response != null) {
                if (response.getUrl().contains("weekly")) {
                    usersResponse.type = "weekly";
                } else if (response.getUrl().contains("daily")) {
                    usersResponse.type = "daily";
                } else {
                    usersResponse.type = "overall";
                }
            }
            BusProvider.getInstance().post(new UsersResponseEvent(usersResponse));
        }

        @Override
        public void failure(RetrofitError error) {
            mLogManager.logRetroFitError(error);
            UsersResponse usersResponse = new UsersResponse();
            usersResponse.error = createMyRetroFitErrorByError(error);
            BusProvider.getInstance().post(new UsersResponseEvent(usersResponse));
        }
    };

    private Callback<InvitesResponse> mInviteResponseCallback = new Callback<InvitesResponse>() {
        @Override
        public void success(InvitesResponse invitesResponse, Response response) {
            // Store the response in order to produce it in an other context and fetch it from a fragment
            mInvitesResponse = invitesResponse;
            BusProvider.getInstance().post(produceInvites());
        }

        @Override
        public void failure(RetrofitError error) {
            mLogManager.logRetroFitError(error);
            // A failure posts and caches an empty InvitesResponse with no error details, so
            // subscribers see it the same way as an empty list.
            mInvitesResponse = new InvitesResponse();
            BusProvider.getInstance().post(produceInvites());
        }
    };

    private Callback<ForgotPasswordResponse> mForgotPasswordCallback = new Callback<ForgotPasswordResponse>() {
        @Override
        public void success(ForgotPasswordResponse forgotPasswordResponse, Response response) {
            BusProvider.getInstance().post(forgotPasswordResponse);
        }

        @Override
        public void failure(RetrofitError error) {
            mLogManager.logRetroFitError(error);
            ForgotPasswordResponse forgotPasswordResponse = new ForgotPasswordResponse();
            forgotPasswordResponse.error = createMyRetroFitErrorByError(error);
            BusProvider.getInstance().post(forgotPasswordResponse);
        }
    };

    private Callback<SettingsResponse> mSettingsResponseCallback = new Callback<SettingsResponse>() {
        @Override
        public void success(SettingsResponse settingsResponse, Response response) {
            // On success the locally stored invitable flag is flipped from its current value, so
            // the preference changes only after the server accepts the update.
            mPreferenceManager.setSettingsInvitable(!mPreferenceManager.isInvitableEnabled());
        }

        @Override
        public void failure(RetrofitError error) {
            mLogManager.logRetroFitError(error);
        }
    };

    /**
     * Shared by register, smsGame, rejectGame and abortGame; their results are ignored and only
     * failures are logged.
     */
    private Callback<DummyResponse> mDummyResponseCallback = new Callback<DummyResponse>() {
        @Override
        public void success(DummyResponse dummyResponse, Response response) {
            // Don't need this response but you can do sth
        }

        @Override
        public void failure(RetrofitError error) {
            mLogManager.logRetroFitError(error);
        }
    };

}
