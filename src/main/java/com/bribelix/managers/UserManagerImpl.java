/*
 * Sign-in calls build a UserRequest or ForgotPasswordRequest and hand it to RetroManager; nothing
 * is returned to the caller, and the reply comes back later as a UserResponseEvent that
 * handleUserResponse routes. Social login goes through GSAPI, and its callback,
 * handleSocialResponse, turns the answer into a server login, the link screen or a made-up error
 * reply passed to handleUserResponse. Every current-user getter reads PreferenceManager on each
 * call, so nothing about the user is cached in this class.
 */
package com.bribelix.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bribelix.Constants;
import com.bribelix.activities.HomeActivity;
import com.bribelix.activities.LoginProfileActivity;
import com.bribelix.activities.LoginProfileLinkActivity;
import com.bribelix.models.ForgotPasswordRequest;
import com.bribelix.models.UserRequest;
import com.bribelix.models.UserResponse;
import com.bribelix.models.otto.UserResponseEvent;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSLoginListener;
import com.gigya.socialize.android.GSResponse;
import com.google.inject.Inject;

import roboguice.activity.RoboActionBarActivity;

/**
 * Signs in by e-mail or through the social sign-in (Facebook), and decides where a login reply
 * leads. The current user is the one PreferenceManager stores.
 */
public class UserManagerImpl implements UserManager {

    private RetroManager retroManager;
    private PreferenceManager preferenceManager;
    private DialogManager dialogManager;

    @Inject
    public UserManagerImpl(Context context, RetroManager retroManager, PreferenceManager preferenceManager, DialogManager dialogManager, TrackerManager trackerManager) {
        this.retroManager = retroManager;
        this.preferenceManager = preferenceManager;
        this.dialogManager = dialogManager;
    }

    @Override
    public UserResponse getCurrentUser() {
        // Read anew on each call, so a user saved or cleared through PreferenceManager is seen at
        // once; null means nobody is signed in.
        return preferenceManager.getUserResponse();
    }

    @Override
    public String getCurrentUserId() {
        UserResponse user = getCurrentUser();
        // The other getters repeat this null check, so none of them throws when nobody is signed
        // in.
        return user != null ? user.id : null;
    }

    @Override
    public String getCurrentUserName() {
        UserResponse user = getCurrentUser();
        return user != null ? user.getName() : null;
    }

    @Override
    public String getCurrentEmail() {
        UserResponse user = getCurrentUser();
        return user != null ? user.email : null;
    }

    @Override
    public String getCurrentUserToken() {
        UserResponse user = getCurrentUser();
        return user != null ? user.token : null;
    }

    @Override
    public void login(RoboActionBarActivity activity) {
        // Same path as requestEmailPermission; the two differ only in the permission string passed
        // to socialLogin.
        socialLogin(activity, Constants.GIGYA_PERMISSIONS_FRIENDLIST);
    }

    @Override
    public void requestEmailPermission(RoboActionBarActivity activity) {
        // Only "email" is asked for here, not the friend-list permissions of the normal login.
        socialLogin(activity, "email");
    }

    @Override
    public void login(String email, String password) {
        UserRequest request = new UserRequest();
        request.email = email;
        request.password = password;
        // confirmPassword stays unset; only register fills it.
        retroManager.login(request);
    }

    @Override
    public void login(UserResponse userResponse) {
        retroManager.loginByProfile(userResponse);
    }

    @Override
    public void register(String email, String password, String passwordConfirm) {
        UserRequest request = new UserRequest();
        request.email = email;
        request.password = password;
        // Both passwords are sent as given; they are not compared on this side.
        request.confirmPassword = passwordConfirm;
        retroManager.signup(request);
    }

    @Override
    public void forgotPassword(String email) {
        ForgotPasswordRequest request = new ForgotPasswordRequest();
        request.email = email;
        retroManager.forgotPassword(request);
    }

    @Override
    public void logout() {
        retroManager.logout();
    }

    /**
     * A missing reply, a transport error or an error code shows the error dialog. A complete
     * profile opens home as the only screen; an incomplete one opens profile completion.
     */
    @Override
    public void handleUserResponse(RoboActionBarActivity activity, UserResponseEvent event) {
        // A null event counts as a missing reply, so showError then receives the null event
        // itself.
        UserResponse userResponse = event != null ? event.userResponse : null;
        // The code counts only when it is non-empty: a reply with error null and code "" or null
        // passes, while the ERROR_CODE_FB_LOGIN code set by handleSocialResponse makes it an
        // error.
        boolean error = userResponse == null || userResponse.error != null || !TextUtils.isEmpty(userResponse.code);

        if (error) {
            dialogManager.showError(activity, event);
        } else if (userResponse.profileComplete) {
            Intent intent = new Intent(activity, HomeActivity.class);
            // CLEAR_TASK with NEW_TASK drops every earlier screen of the task, so Back from home
            // cannot return to the login screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, LoginProfileActivity.class);
            // The reply travels as an intent extra under EXTRA_RESPONSE, so UserResponse must stay
            // storable in an Intent; this login screen is not finished and stays beneath.
            intent.putExtra(Constants.EXTRA_RESPONSE, userResponse);
            activity.startActivity(intent);
        }
    }

    /**
     * Logs in with Facebook through the social sign-in, asking the given read permissions.
     */
    private void socialLogin(final RoboActionBarActivity activity, String permissions) {
        Bundle params = new Bundle();
        params.putString(Constants.GIGYA_PROVIDER, Constants.GIGYA_PROVIDER_FACEBOOK);
        params.putString(Constants.GIGYA_PERMISSIONS, permissions);
        GSAPI.getInstance().login(activity, params, new GSLoginListener() {
            @Override
            public void onResult(GSResponse response) {
                // The activity captured at call time is the one later closed or used to start
                // screens.
                handleSocialResponse(activity, response);
            }
        });
    }

    /**
     * OK and a registration token log in at the server; an account that exists under the e-mail
     * address is linked on LoginProfileLinkActivity; cancel closes the login screen. Any other
     * answer shows that Facebook login is not available.
     */
    private void handleSocialResponse(RoboActionBarActivity activity, GSResponse response) {
        int errorCode = response.getErrorCode();
        // Cancel is checked first, so no request is built for it.
        if (errorCode == Constants.GIGYA_RESPONSE_CANCEL) {
            activity.finish();
            return;
        }

        UserRequest request = new UserRequest();
        request.UID = response.getString("UID");
        request.UIDSignature = response.getString("UIDSignature");
        request.signatureTimestamp = response.getString("signatureTimestamp");
        request.regToken = response.getString("regToken");
        request.email = response.getString("email");
        // The fields are copied whatever the answer; errorCode goes along, so the one request says
        // whether it came from OK or from a registration token.
        request.errorCode = errorCode;

        if (errorCode == Constants.GIGYA_RESPONSE_OK || errorCode == Constants.GIGYA_RESPONSE_REGTOKEN) {
            retroManager.login(request);
        } else if (errorCode == Constants.GIGYA_RESPONSE_REGTOKEN_LINK) {
            Intent intent = new Intent(activity, LoginProfileLinkActivity.class);
            // The whole request, signature fields included, is handed to the link screen rather
            // than sent to the server here.
            intent.putExtra(Constants.EXTRA_RESPONSE, request);
            activity.startActivity(intent);
        } else {
            UserResponse userResponse = new UserResponse();
            // With a non-empty code, handleUserResponse takes its error branch and shows the
            // dialog for this code.
            userResponse.code = Constants.ERROR_CODE_FB_LOGIN;
            handleUserResponse(activity, new UserResponseEvent(userResponse));
        }
    }
}
