/*
 * Drives the app in Robolectric against a local backend seeded with AppHost.SEED to check when the
 * onboarding pager appears and which page it opens on. A fresh sign-up must land on page 0. The
 * test then steps through every page with the next button and closes the guide from the last page.
 * It then signs out and back in with the same account, and expects the pager to reopen on its last
 * page while the library is still empty.
 */
package com.alsatia.encore.ui.overview_pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.StarterActivity;
import com.alsatia.encore.ui.WelcomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class OverviewPagerTest {

    /**
     * One backend serves every test in the class: it is started once before them and stopped once
     * after them.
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

    /** The guide opens on its first page after sign-up, and on its last page for a later empty library. */
    @Test
    public void guideOpensAfterSignUpAndOnAnEmptyLibrary() {
        Activity welcome = AppHost.launch(AppHost.launcherIntent());
        assertTrue(welcome instanceof WelcomeActivity);
        welcome.findViewById(R.id.sign_up).performClick();
        ((EditText) welcome.findViewById(R.id.edit_email)).setText("newfan@example.com");
        ((EditText) welcome.findViewById(R.id.edit_password)).setText("secret");
        ((EditText) welcome.findViewById(R.id.confirm_password)).setText("secret");
        welcome.findViewById(R.id.sign_up_ok_button).performClick();

        Activity guide = AppHost.follow(welcome, 5000);
        assertTrue(guide instanceof OverviewPagerActivity);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // A brand-new account must start the guide at the first page.
        assertEquals(0, pager.getCurrentItem());
        // the user pages through to the last page and closes the guide there
        int pages = pager.getAdapter().getCount();
        // The loop starts at 1 because the pager already shows page 0; with four pages the next
        // button is pressed three times and the pager reaches indices 1, 2 and 3 in turn.
        for (int i = 1; i < pages; i++) {
            guide.findViewById(R.id.btn_next).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        // Runs pending main-looper tasks for up to a second, so work posted by the page changes is
        // done before the close button is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        guide.findViewById(R.id.btn_last).performClick();
        // Runs main-looper tasks again, so the posted handling of the close tap has happened
        // before the finishing check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // isFinishing is true once finish has been requested, even if the activity is not yet
        // destroyed.
        assertTrue(guide.isFinishing());

        // signed in again later with the library still empty, the guide opens on its last page
        Activity again = AppHost.launch(AppHost.launcherIntent().putExtra(StarterActivity.EXTRA_PERFORM_SIGN_OUT, true));
        Activity guideAgain = AppHost.signIn(again, "newfan@example.com", "secret");
        assertTrue(guideAgain instanceof OverviewPagerActivity);
        // pages - 1 is the last index, for example 3 in a four-page guide.
        assertEquals(pages - 1, ((ViewPager) guideAgain.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
