/*
 * Checks that Discover shows the seeded artists with the fan's follow state already applied. It
 * then follows and unfollows an artist from its row. Each change must show both in the backend's
 * follow list for that artist and in the row's button text.
 */
package com.alsatia.encore.ui.social;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.views.FollowBtnView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** Discover shows the backend's artists hydrated with their follow state; a follow button follows and unfollows. */
    @Test
    public void discoverShowsArtistsAndFollows() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        // The fan already follows this artist in the seed, so its button must start in the
        // following state.
        View lanterns = Views.scrollTo(main.getWindow().getDecorView(), "The Night Lanterns", R.id.btn_follow);
        assertTrue(((FollowBtnView) lanterns.findViewById(R.id.btn_follow)).isFollowing());
        View row = Views.scrollTo(main.getWindow().getDecorView(), "Mira Sol", R.id.btn_follow);
        // The row's visible texts double as the failure message; this artist starts with one
        // follower and a Follow button.
        assertTrue(AppHost.visibleTexts(row).toString(), AppHost.visibleTexts(row).containsAll(List.of("@mirasol", "1 follower", "Follow")));

        // After the tap, the fan's id u1 must appear in the backend's list at a2 and the button
        // must read Following; both are polled because the request is asynchronous.
        row.findViewById(R.id.btn_follow).performClick();
        assertTrue(AppHost.waitFor(3000, () -> AppHost.backend("/api/social/artist/a2/follows").contains("\"u1\"")
                && AppHost.visibleTexts(row).contains("Following")));

        // A second tap on the same row must undo the follow in both places.
        row.findViewById(R.id.btn_follow).performClick();
        assertTrue(AppHost.waitFor(3000, () -> !AppHost.backend("/api/social/artist/a2/follows").contains("\"u1\"")
                && AppHost.visibleTexts(row).contains("Follow")));
    }
}
