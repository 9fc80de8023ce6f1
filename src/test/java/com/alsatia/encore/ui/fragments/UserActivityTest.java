/*
 * Opens the drawer's Activity screen after signing in to the seeded backend and checks its header
 * behaviour. The header's height must equal the screen width. The toolbar title must start almost
 * transparent, and once the header scroll view is pushed far down, the header's inner view must be
 * faded below zero alpha and the title fully opaque.
 */
package com.alsatia.encore.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.utils.DeviceInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** The drawer's Activity row shows a square header that fades into the toolbar title as it scrolls. */
    @Test
    public void activityHeaderFadesIntoTitle() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.drawer_activity).performClick();
        FragmentActivity shell = (FragmentActivity) main;
        assertTrue(AppHost.waitFor(3000, () -> shell.getSupportFragmentManager().findFragmentById(R.id.content_container)
                instanceof UserActivityFragment));
        UserActivityFragment fragment = (UserActivityFragment) shell.getSupportFragmentManager().findFragmentById(R.id.content_container);
        TextView title = (TextView) main.findViewById(R.id.ab_title_text);
        assertTrue(AppHost.waitFor(2000, () -> "Activity".equals(title.getText().toString())));
        // A height equal to the screen width makes the header square.
        assertEquals(DeviceInfo.get().getScreenWidth(), fragment.getHeaderView().getLayoutParams().height);

        assertTrue("title alpha " + title.getAlpha(), title.getAlpha() < 0.1f);
        // 10000 px goes well past the header, so the fade must have run to its end.
        fragment.getView().findViewById(R.id.header_scroll_id).scrollTo(0, 10000);
        // The condition is never true, so this only lets 300 ms pass for the scroll handlers; the
        // result is ignored.
        AppHost.waitFor(300, () -> false);
        assertTrue(fragment.getHeaderHeaderView().getAlpha() < 0f);
        assertTrue("title alpha " + title.getAlpha(), title.getAlpha() >= 1f);
    }
}
