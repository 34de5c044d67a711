/*
 * Defines the app's server API in two layers. RetroManager is what the rest of the app calls; its
 * void methods take plain arguments, except the three ad methods, which also take a Retrofit
 * Callback. The nested RetroBribelixService and RetroPebbleService are Retrofit 1 interfaces whose
 * annotations map each method to an HTTP request on a path relative to the adapter's endpoint.
 * Each of their methods runs asynchronously and reports through the Callback in its last
 * parameter.
 */
package com.bribelix.managers;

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
import com.bribelix.models.SettingsRequest;
import com.bribelix.models.SettingsResponse;
import com.bribelix.models.UserRequest;
import com.bribelix.models.UserResponse;
import com.bribelix.models.UsersResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RetroManager {
    public boolean startSession();

    /**
     * The push registration path reaches this through RegisterRunnable with the stored
     * registration ID.
     */
    public void register(DeviceTokenRequest request);
    public void signup(UserRequest request);
    public void login(UserRequest request);
    /**
     * Takes a UserResponse, matching the service's second login overload that posts to
     * /users/profile/complete.
     */
    public void loginByProfile(UserResponse request);
    public void logout();
    public void forgotPassword(ForgotPasswordRequest request);

    public void fetchApp();
    public void fetchUser(String userId);
    public void fetchFriends();
    public void fetchInvites();

    public void updateSettings(SettingsRequest request);

    public void fetchGame(String type, String opponentId);
    public void fetchGame(String type);
    public void fetchGameById(String game_id);
    public void fetchAnswer(String gameId, GameAnswerRequest request);
    public void acceptGame(String gameId);
    public void rejectGame(String gameId);

    public void fetchLeaderBoard(String type);
    public void smsGame(String gameId);
    public void abortGame(String gameId);
    public void clearGameResponse();

    /**
     * These three take the caller's Callback, so the caller itself handles the AdResponse or the
     * failure.
     */
    public void fetchSplashAds(Callback<AdResponse> callback, String category);
    public void fetchBannerAds(Callback<AdResponse> callback, String category);
    public void fetchMediumRectangleAds(Callback<AdResponse> callback, String category);

    public interface RetroBribelixService {
        @POST("/register")
        public void register(@Body DeviceTokenRequest request, Callback<DummyResponse> cb);

        @POST("/signup")
        public void signup(@Body UserRequest request, Callback<UserResponse> cb);

        @POST("/login")
        public void login(@Body UserRequest request, Callback<UserResponse> cb);

        /**
         * Java tells the two login methods apart only by body type: a UserRequest goes to /login,
         * a UserResponse to this path.
         */
        @POST("/users/profile/complete")
        public void login(@Body UserResponse request, Callback<UserResponse> cb);

        @POST("/logout")
        public void logout(@Body LogOutRequest request, Callback<LogoutResponse> cb);

        @POST("/forgotpassword")
        public void forgotPassword(@Body ForgotPasswordRequest request, Callback<ForgotPasswordResponse> cb);

        @POST("/users/profile")
        public void updateSettings(@Body SettingsRequest request, Callback<SettingsResponse> cb);

        @GET("/users/friends")
        public void fetchFriends(Callback<UsersResponse> cb);

        @GET("/app")
        public void fetchApp(Callback<AppResponse> cb);

        @GET("/users/{user_id}/profile")
        public void fetchProfile(@Path("user_id") String user_id, Callback<UserResponse> cb);

        @POST("/games")
        public void fetchGame(@Body GameRequest request, Callback<GameResponse> cb);

        @GET("/games/{game_id}")
        public void fetchGameById(@Path("game_id") String game_id, Callback<GameResponse> cb);

        /**
         * Whatever object the caller passes is serialized as the body; the game ID goes only into
         * the path.
         */
        @POST("/games/{game_id}/accept")
        public void acceptGame(@Body Object object, @Path("game_id") String game_id, Callback<GameResponse> cb);

        @POST("/games/{game_id}/abort")
        public void abortGame(@Body Object object, @Path("game_id") String game_id, Callback<DummyResponse> cb);

        @POST("/games/{game_id}/reject")
        public void rejectGame(@Body Object object, @Path("game_id") String game_id, Callback<DummyResponse> cb);

        /**
         * Parameter order is free apart from the Callback, which Retrofit 1 requires last.
         */
        @POST("/games/{game_id}/answer")
        public void fetchAnswer(@Path("game_id") String gameId, @Body GameAnswerRequest request, Callback<GameResponse> cb);

        @GET("/users/leaderboard")
        public void fetchLeaderboard(@Query("ranking") String ranking, Callback<UsersResponse> cb);

        @GET("/users/invites")
        public void fetchInvites(Callback<InvitesResponse> cb);

        @POST("/games/{game_id}/sms")
        public void smsGame(@Body Object object, @Path("game_id") String gameId, Callback<DummyResponse> cb);
    }

    /**
     * Every path is a fixed literal with no parameters, so each method always issues the same GET.
     * The three methods per ad format differ only in the first path segment, one each for the Tv,
     * Duel and Free variants named in the methods.
     */
    public interface RetroPebbleService {

        @GET("/ad/_een_blokkenspel_/mobile.splash/0/0/0/t")
        public void fetchSplashAdsTv(Callback<AdResponse> cb);

        @GET("/ad/_een_blokkenspel-duel_/mobile.splash/0/0/0/0t")
        public void fetchSplashAdsDuel(Callback<AdResponse> cb);

        @GET("/ad/_een_blokkenspel-vrijspel_/mobile.splash/0/0/0/0t")
        public void fetchSplashAdsFree(Callback<AdResponse> cb);

        @GET("/ad/_een_blokkenspel_/MOBAPPLB640-150/0/0/0/0t")
        public void fetchBannerAdsTv(Callback<AdResponse> cb);

        @GET("/ad/_een_blokkenspel-duel_/MOBAPPLB640-150/0/0/0/0t")
        public void fetchBannerAdsDuel(Callback<AdResponse> cb);

        @GET("/ad/_een_blokkenspel-vrijspel_/MOBAPPLB640-150/0/0/0/0t=")
        public void fetchBannerAdsFree(Callback<AdResponse> cb);

        // medium rectangle
        @GET("/ad/_een_blokkenspel_/XAMR/0/0/0/0t=")
        public void fetchMediumRectangleAdsTv(Callback<AdResponse> cb);

        @GET("/ad/_een_blokkenspel-duel_/XAMR/0/0/0/0t")
        public void fetchMediumRectangleAdsDuel(Callback<AdResponse> cb);

        @GET("/ad/_een_blokkenspel-vrijspel_/XAMR/0/0/0/0t")
        public void fetchMediumRectangleAdsFree(Callback<AdResponse> cb);
    }
}
