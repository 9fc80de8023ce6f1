/*
 * Launches StarterActivity several times and checks where it routes. With no stored user it goes
 * to WelcomeActivity, and once signed in to MainActivity. With EXTRA_PERFORM_SIGN_OUT set to true
 * it goes back to welcome with the user cleared. Each launch depends on the user state the step
 * before left.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.utils.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class StarterActivityTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** The launch router sends to welcome without a user, to main with one, and signs out on request. */
    @Test
    public void routesByStoredUserAndSignsOutOnRequest() {
        Activity welcome = AppHost.launch(AppHost.launcherIntent());
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(AppHost.signIn(welcome, "fan@example.com", "secret") instanceof MainActivity);

        assertTrue(AppHost.launch(AppHost.launcherIntent()) instanceof MainActivity);

        Intent signOut = AppHost.launcherIntent().putExtra(StarterActivity.EXTRA_PERFORM_SIGN_OUT, true);
        assertTrue(AppHost.launch(signOut) instanceof WelcomeActivity);
        assertNull(UserManager.get().getUser());
        // A plain launch after the sign-out must still reach welcome, showing the cleared user was
        // not restored.
        assertTrue(AppHost.launch(AppHost.launcherIntent()) instanceof WelcomeActivity);
    }
}
