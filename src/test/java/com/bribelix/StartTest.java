/*
 * Launches the app through AppHost: with nothing stored it moves to the login splash, and with a
 * stored session it stays home.
 */
package com.bribelix;

import static org.junit.Assert.assertTrue;

import com.bribelix.activities.HomeActivity;
import com.bribelix.activities.LoginSplashActivity;
import com.bribelix.start.AppHost;

import org.junit.Test;

/**
 * The launcher opens home, which hands a fresh install to the login splash.
 */
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallLandsOnLoginSplash() throws Exception {
        assertTrue(AppHost.launch() instanceof HomeActivity);
        waitForScreen(LoginSplashActivity.class);
        assertTrue(AppHost.describe(AppHost.settle(0)).contains("Inloggen met e-mail"));
    }

    @Test
    public void storedSessionStaysHome() throws Exception {
        newAccount("Start", true);
        AppHost.launch();
        // Half a second lets home hand over if it would.
        AppHost.settle(500);
        assertTrue(AppHost.settle(0) instanceof HomeActivity);
    }
}
