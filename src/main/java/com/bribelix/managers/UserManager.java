package com.bribelix.managers;

import com.bribelix.models.UserResponse;
import com.bribelix.models.otto.UserResponseEvent;

import roboguice.activity.RoboActionBarActivity;

/**
 * The signed-in user and the ways to sign in and out. Results arrive on the bus as a
 * UserResponseEvent, which the login screens hand back to handleUserResponse.
 */
public interface UserManager {

    /**
     * The stored user, or null when nobody is signed in. The getters below read the same user
     * and answer null when there is none.
     */
    UserResponse getCurrentUser();
    String getCurrentUserId();
    String getCurrentUserName();
    String getCurrentEmail();
    String getCurrentUserToken();

    /**
     * Facebook login through the social sign-in.
     */
    void login(RoboActionBarActivity activity);
    void login(String email, String password);
    /**
     * Sends a completed profile.
     */
    void login(UserResponse userResponse);
    void register(String email, String password, String passwordConfirm);
    void forgotPassword(String email);
    void logout();

    /**
     * Shows the error of a login reply, or opens home for a complete profile and profile
     * completion for an incomplete one.
     */
    void handleUserResponse(RoboActionBarActivity activity, UserResponseEvent event);

    /**
     * Asks the social sign-in again, for the e-mail permission only.
     */
    void requestEmailPermission(RoboActionBarActivity activity);
}
