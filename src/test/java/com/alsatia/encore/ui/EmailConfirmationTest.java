/*
 * Drives sign-up through the UI against a backend started from the AppHost seed. It then takes the
 * confirmation token from the backend's outbox and opens it as a deep link through
 * StarterActivity. The test passes only if the link lands on MainActivity with the profile
 * fragment in the content container, and the backend records the confirmation within five seconds.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class EmailConfirmationTest {

    private static final String EMAIL = "newfan@example.com";

    /**
     * Set once before the class's tests run and stopped after the last one, so backend state lasts
     * for the whole class.
     */
    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** The link in the sign-up mail opens the profile in MainActivity, which confirms the email. */
    @Test
    public void confirmLinkConfirmsTheEmail() {
        Activity welcome = AppHost.launch(AppHost.launcherIntent());
        welcome.findViewById(R.id.sign_up).performClick();
        ((EditText) welcome.findViewById(R.id.edit_email)).setText(EMAIL);
        ((EditText) welcome.findViewById(R.id.edit_password)).setText("secret");
        ((EditText) welcome.findViewById(R.id.confirm_password)).setText("secret");
        welcome.findViewById(R.id.sign_up_ok_button).performClick();
        AppHost.follow(welcome, 5000);

        String mail = sServer.store().outbox.stream().filter(m -> m.startsWith("mail to " + EMAIL + ": confirm token "))
                .findFirst().orElseThrow(AssertionError::new);
        Uri link = Uri.parse("alsatia-fans://alsatia.com/account/settings/confirm_email/" + mail.substring(mail.lastIndexOf(' ') + 1));
        // The explicit StarterActivity class sends the view intent through the launch router, so
        // the test checks where the router takes the link rather than opening a screen directly.
        Activity main = AppHost.launch(new Intent(Intent.ACTION_VIEW, link)
                .setClass(RuntimeEnvironment.getApplication(), StarterActivity.class));

        assertTrue(main instanceof MainActivity);
        Fragment shown = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(shown != null && "UserProfileFragment".equals(shown.getTag()));
        assertTrue(AppHost.waitFor(5000, () -> sServer.store().userByEmail(EMAIL).has("email_confirmed")));
    }
}
