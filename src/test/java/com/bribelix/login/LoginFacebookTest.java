/*
 * Each case scripts the sign-in answer with signInAnswers, then opens the Facebook login and
 * follows the screen it leads to. A new Facebook identity goes through profile completion before
 * home, and later sign-ins with the OK or the REGTOKEN answer reach the same stored user. An
 * identity whose e-mail already has an account must give its password on the link screen, after
 * which the identity alone signs in to that account. Cancel returns to the splash screen, while
 * another code or a missing e-mail permission shows an error dialog.
 */
package com.bribelix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bribelix.R;
import com.bribelix.activities.HomeActivity;
import com.bribelix.activities.LoginFacebookActivity;
import com.bribelix.activities.LoginProfileActivity;
import com.bribelix.activities.LoginProfileLinkActivity;
import com.bribelix.activities.LoginSplashActivity;
import com.bribelix.managers.PreferenceManager;
import com.bribelix.models.UserResponse;
import com.bribelix.start.AppHost;

import java.time.Duration;

import org.junit.Test;

/**
 * Facebook login through the social sign-in stand-in, one case per answer: success, new
 * account (profile completion), existing e-mail (password links it), cancel, another failure, and
 * the missing e-mail permission that the error dialog asks again. The link screen sends on Done.
 */
public class LoginFacebookTest extends LoginTestBase {

    /**
     * Answer codes fed to the sign-in script; the failure case below uses a code that is none of
     * these.
     */
    private static final int OK = 0, CANCEL = 200001, REGTOKEN = 206001, REGTOKEN_LINK = 403043;

    @Test
    public void newAccountCompletesProfileThenSignsInHome() throws Exception {
        // A fresh account id and e-mail for each run keep this identity new to the server.
        String account = "fb" + System.nanoTime(), email = uniqueEmail("fb");
        // The last argument grants the e-mail permission; missingEmailPermissionIsAskedAgain
        // passes false.
        signInAnswers(OK, account, email, true);
        AppHost.launch();
        click(waitForScreen(LoginSplashActivity.class), android.R.id.button1);
        assertEquals(email, text(waitForScreen(LoginProfileActivity.class), R.id.input_email));

        // The Facebook login has stored a user before the profile is complete, and completeProfile
        // fills in the rest for that user.
        UserResponse user = get(PreferenceManager.class).getUserResponse();
        assertTrue(completeProfile(user, "Face").profileComplete);
        open(LoginFacebookActivity.class);
        waitForScreen(HomeActivity.class);
        assertEquals(user.id, get(PreferenceManager.class).getUserResponse().id);

        // With the same account and e-mail, the REGTOKEN answer reaches the same user id as the OK
        // answer did.
        signInAnswers(REGTOKEN, account, email, true);
        open(LoginFacebookActivity.class);
        waitForScreen(HomeActivity.class);
        assertEquals(user.id, get(PreferenceManager.class).getUserResponse().id);
    }

    @Test
    public void existingEmailAsksThePasswordAndLinks() throws Exception {
        UserResponse user = newAccount("Link", false);
        String account = "link" + System.nanoTime();
        signInAnswers(REGTOKEN_LINK, account, user.email, true);
        open(LoginFacebookActivity.class);
        LoginProfileLinkActivity link = waitForScreen(LoginProfileLinkActivity.class);
        click(link, android.R.id.button1);
        // An empty password is caught on the screen before any request is sent.
        assertEquals("Let op: Vul je wachtwoord in.", closeDialogs());
        type(link, R.id.input_password, "fout-wachtwoord");
        click(link, android.R.id.button1);
        assertEquals("Er ging iets mis: Je e-mailadres of wachtwoord klopt niet.", closeDialogs());
        // Done on the keyboard sends the form just as button1 does.
        type(link, R.id.input_password, PASSWORD);
        ((EditText) link.findViewById(R.id.input_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForScreen(HomeActivity.class);

        // Linked: the Facebook identity alone now signs in to the e-mail account.
        signInAnswers(OK, account, uniqueEmail("ander"), true);
        open(LoginFacebookActivity.class);
        waitForScreen(HomeActivity.class);
        assertEquals(user.id, get(PreferenceManager.class).getUserResponse().id);
    }

    @Test
    public void cancelClosesTheScreenOtherFailuresShowTheDialog() throws Exception {
        signInAnswers(CANCEL, "fb" + System.nanoTime(), uniqueEmail("fb"), true);
        open(LoginSplashActivity.class);
        // The spinner is kept so its rotation can still be read after its screen has closed.
        View spinner = open(LoginFacebookActivity.class).findViewById(android.R.id.progress);
        waitForScreen(LoginSplashActivity.class);
        // The closed screen's spinner turns no more.
        float turn = spinner.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(turn, spinner.getRotation(), 0f);

        signInAnswers(500001, "fb" + System.nanoTime(), uniqueEmail("fb"), true);
        open(LoginFacebookActivity.class);
        assertEquals("Er ging iets mis: Inloggen met Facebook lukt nu niet. Probeer het later opnieuw.", closeDialogs());
        // settle(0) returns the current screen: unlike cancel, the failure dialog leaves the
        // Facebook login open.
        assertTrue(AppHost.settle(0) instanceof LoginFacebookActivity);
    }

    @Test
    public void missingEmailPermissionIsAskedAgain() throws Exception {
        String email = uniqueEmail("geen-toestemming");
        signInAnswers(OK, "fb" + System.nanoTime(), email, false);
        open(LoginFacebookActivity.class);
        assertEquals("Er ging iets mis: We hebben je e-mailadres nodig. Geef Facebook de toestemming om het te delen.", closeDialogs());
        assertEquals(email, text(waitForScreen(LoginProfileActivity.class), R.id.input_email));
    }
}
