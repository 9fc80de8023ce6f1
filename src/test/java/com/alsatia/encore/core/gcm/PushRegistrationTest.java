/*
 * Checks that signing in registers the device's GCM token with the backend under the signed-in
 * user, and that signing out keeps the device record but clears its user. GcmManager holds the
 * token on the device, and the backend record is read back through the SDK's REST client. The
 * backend server is shared by the class, started before it and stopped after it.
 */
package com.alsatia.encore.core.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.notifications.gcm.GcmInstanceInfo;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.StarterActivity;
import com.alsatia.encore.ui.WelcomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** The backend's record of the device (a repeated register answers it unchanged). */
    private static GcmInstanceInfo device(String token) {
        // Re-registers the same token on each call and uses the answer as a read of the backend's
        // current record.
        return EncoreSdk.get().getRestClient().getGcm().register(token).getData();
    }

    /** After sign-in the device token is registered and tied to the user; sign-out unties it. */
    @Test
    public void registersDeviceForUserAndDisassociatesOnSignOut() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        Context app = RuntimeEnvironment.getApplication();
        // Registration and user association can finish at different times, so the local token is
        // awaited first and then the backend's user id.
        assertTrue(AppHost.waitFor(5000, () -> GcmManager.get(app).isRegistered()));
        String token = GcmManager.get(app).getRegistrationToken();
        assertTrue(AppHost.waitFor(5000, () -> "u1".equals(device(token).userId)));

        // Relaunching the starter with EXTRA_PERFORM_SIGN_OUT signs out and lands on the welcome
        // screen.
        Activity welcome = AppHost.launch(AppHost.launcherIntent().putExtra(StarterActivity.EXTRA_PERFORM_SIGN_OUT, true));
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(AppHost.waitFor(5000, () -> device(token).userId == null));
        // The instance id is still the token, so sign-out unties the device from the user instead
        // of deleting its record.
        assertEquals(token, device(token).instanceId);
    }
}
