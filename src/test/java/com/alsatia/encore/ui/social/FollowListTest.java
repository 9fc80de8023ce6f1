/*
 * Checks that the new-follower notification in the updates drawer opens the list of people who
 * follow the notification's sender. The list is filled from the backend and must show the fan's
 * row with its follow button.
 */
package com.alsatia.encore.ui.social;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.follow_lists.containers.FollowListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class FollowListTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** The follow notification opens the follower's followers list, filled from the backend. */
    @Test
    public void followListListsFollowers() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        AppHost.backend("POST", "/api/social/user/u2/follows", null); // the fan followed Friend back, elsewhere
        main.findViewById(R.id.drawer_updates_button).performClick();
        // Id 0 lets any row with this text match.
        Views.scrollTo(main.getWindow().getDecorView(), "Friend started following you", 0).performClick();
        Activity list = AppHost.follow(main, 3000);
        assertTrue(list instanceof FollowListActivity);
        assertTrue(AppHost.visibleTexts(list).contains("People who follow Friend"));

        // The list loads asynchronously, so the fan's row with a follow button is polled for
        // without scrolling.
        assertTrue(AppHost.waitFor(3000, () -> Views.row(list.getWindow().getDecorView(), "Fan", R.id.follow_btn, false) != null));
    }
}
