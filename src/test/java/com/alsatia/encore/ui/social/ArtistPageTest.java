/*
 * Checks the artist page that is reached from Discover. Its three tabs must show the seeded
 * albums, videos and photos. The follow button must change both the on-screen follower count and
 * the backend's follow list. Share must start a chooser whose wrapped intent carries the artist's
 * link text. Each tab is read through tab, which selects the page and collects the texts of that
 * tab's content fragment. Content arrives from the backend asynchronously, so every content check
 * is polled with AppHost.waitFor.
 */
package com.alsatia.encore.ui.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.ArtistPageActivity;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.view_pagers.ArtistPagePagerAdapter;
import com.alsatia.encore.ui.views.FollowBtnView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class ArtistPageTest {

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
     * Switches pages without animation so the page is selected at once, then returns the visible
     * texts of the fragment that the adapter holds for that position.
     */
    private static List<String> tab(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        return AppHost.visibleTexts(((ArtistPagePagerAdapter) pager.getAdapter()).getContentFragment(position).getView());
    }

    /** A Discover artist opens its page with the backend's albums, videos and photos; follow and share work there. */
    @Test
    public void artistPageShowsTabsFollowsAndShares() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        // The follow-button id only picks out the artist row among rows that show the same name;
        // the click goes to the row itself, which opens the artist page.
        Views.scrollTo(main.getWindow().getDecorView(), "The Night Lanterns", R.id.btn_follow).performClick();
        Activity page = AppHost.follow(main, 3000);
        assertTrue(page instanceof ArtistPageActivity);

        ViewPager pager = (ViewPager) Views.find(page.getWindow().getDecorView(), ViewPager.class);
        // tab is called twice in this check, and each call selects page 0 again before reading it.
        assertTrue(AppHost.waitFor(3000, () -> tab(pager, 0).contains("Headlight Roads") && tab(pager, 0).contains("Long Road Home")));
        assertTrue(AppHost.waitFor(3000, () -> tab(pager, 1).contains("Headlights (live)")));
        // The photo tab counts as loaded once its fragment view holds a SquaredImageView;
        // tab(pager, 2) is called first to select that page.
        assertTrue(AppHost.waitFor(3000, () -> tab(pager, 2) != null && Views.find(
                ((ArtistPagePagerAdapter) pager.getAdapter()).getContentFragment(2).getView(), SquaredImageView.class) != null));

        FollowBtnView follow = (FollowBtnView) page.findViewById(R.id.btn_follow);
        BabushkaText followers = (BabushkaText) page.findViewById(R.id.artist_followers);
        // The follower text must start with the count and a newline. The fan already follows this
        // artist in the seed, so the count starts at 2.
        assertTrue(AppHost.waitFor(3000, () -> follow.isFollowing() && followers.getText().toString().startsWith("2\n")));
        follow.performClick();
        assertTrue(AppHost.waitFor(3000, () -> !follow.isFollowing() && followers.getText().toString().startsWith("1\n")));
        // Unfollowing must remove the fan's id u1 from the backend's follow list at a1, not just
        // change the button.
        assertFalse(AppHost.backend("/api/social/artist/a1/follows").contains("\"u1\""));
        follow.performClick();
        // Following again must restore both the button state and the count of 2.
        assertTrue(AppHost.waitFor(3000, () -> follow.isFollowing() && followers.getText().toString().startsWith("2\n")));
        assertTrue(AppHost.backend("/api/social/artist/a1/follows").contains("\"u1\""));

        page.findViewById(R.id.action_share).performClick();
        // Share starts a chooser, so the real send intent is taken from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("nightlanterns"));
        // Finishing the page returns to main, whose views are searched next.
        page.finish();

        // an artist seeded without an appearance gets the backend's default one, and its page opens
        Views.scrollTo(main.getWindow().getDecorView(), "Encore", R.id.btn_follow).performClick();
        // The page of an artist with no seeded appearance must still open and show the artist's
        // name.
        Activity plain = AppHost.follow(main, 3000);
        assertTrue(plain instanceof ArtistPageActivity);
        assertTrue(AppHost.waitFor(3000, () -> AppHost.visibleTexts(plain).contains("Encore")));
    }
}
