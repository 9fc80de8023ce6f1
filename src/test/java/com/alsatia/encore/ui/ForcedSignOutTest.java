/*
 * Signs in through the UI, then calls the backend's logout endpoint directly with the app's access
 * token, so the app keeps a token the backend no longer accepts. Opening the profile makes the app
 * reach the backend again. The test expects that rejection to end on WelcomeActivity with no
 * stored user.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class ForcedSignOutTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** Once the backend no longer takes the token, the next 401 signs the user out to the welcome screen. */
    @Test
    public void revokedTokenForcesSignOut() throws Exception {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        String token = UserManager.get().getUser().getAccessToken();
        // The app is never told about this logout and the response is not checked, so only the
        // app's next request can notice the revoked token.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(sServer.url() + "/auth/logout"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"access_token\":\"" + token + "\"}")).build(),
                HttpResponse.BodyHandlers.ofString());

        // the profile refreshes itself a second after it opens
        main.findViewById(R.id.drawer_user_info).performClick();
        // Two seconds of main-looper time covers the one-second delayed refresh, so that refresh
        // has run before follow is called.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(AppHost.follow(main, 3000) instanceof WelcomeActivity);
        assertNull(UserManager.get().getUser());
    }
}
