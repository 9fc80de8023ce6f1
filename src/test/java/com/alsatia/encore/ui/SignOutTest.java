/*
 * Covers the profile's logout and the settings' erase of local data, each confirmed through
 * EncoreDialogActivity. After the logout, the old token must get 401 from the backend's profile
 * endpoint. After the erase, DbHelper.getAllPlayables must be empty. The second half signs in
 * again first, because the first half leaves no user.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.ui.views.EncoreDialogActivity;
import com.alsatia.encore.utils.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import backend.Server;

/** The sign-outs the user asks for; the forced one is ForcedSignOutTest, the plain route StarterActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /**
     * The launch may land on welcome, or straight on main if a user is still stored. Either way a
     * MainActivity is returned, or the test fails.
     */
    private static Activity signedIn() {
        Activity main = AppHost.launch(AppHost.launcherIntent());
        if (main instanceof WelcomeActivity) {
            main = AppHost.signIn(main, "fan@example.com", "secret");
        }
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** Answers the confirmation dialog that the screen asked for with its first option, then follows on. */
    private static Activity confirm(Activity screen) {
        // The intent the screen last started must name EncoreDialogActivity. That dialog is built
        // and set up with the same intent and answered with option1. Its result code and data then
        // go back to the screen as the answer to that intent.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EncoreDialogActivity.class.getName(), asked.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(EncoreDialogActivity.class, asked).setup().get();
        dialog.findViewById(R.id.option1).performClick();
        shadowOf(screen).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return AppHost.follow(screen, 3000);
    }

    /**
     * Checked exceptions from the request are wrapped in IllegalStateException, so this can be
     * called inside the waitFor lambda.
     */
    private static int profileStatus(String token) {
        try {
            return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(sServer.url() + "/api/account/profile"))
                    .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The profile's logout signs out here and at the backend; settings' "erase local data" also empties the library. */
    @Test
    public void profileLogoutAndEraseLocalData() throws Exception {
        Activity main = signedIn();
        String token = UserManager.get().getUser().getAccessToken();
        main.findViewById(R.id.drawer_user_info).performClick();
        assertTrue(AppHost.waitFor(3000, () -> main.findViewById(R.id.logout) != null));
        main.findViewById(R.id.logout).performClick();

        assertTrue(confirm(main) instanceof WelcomeActivity);
        assertNull(UserManager.get().getUser());
        // The old token must stop working at the backend within three seconds.
        assertTrue(AppHost.waitFor(3000, () -> profileStatus(token) == 401));

        Activity again = signedIn();
        // The library must be in the local database before the erase, or the emptiness check after
        // it would prove nothing.
        assertTrue(AppHost.waitFor(5000, () -> !DbHelper.getAllPlayables().isEmpty()));
        again.findViewById(R.id.drawer_settings).performClick();
        assertTrue(AppHost.waitFor(3000, () -> again.findViewById(R.id.data_management_row) != null));
        // A long click, not a plain one, on the data management row asks for the erase.
        again.findViewById(R.id.data_management_row).performLongClick();

        assertTrue(confirm(again) instanceof WelcomeActivity);
        assertNull(UserManager.get().getUser());
        assertTrue(DbHelper.getAllPlayables().isEmpty());
    }
}
