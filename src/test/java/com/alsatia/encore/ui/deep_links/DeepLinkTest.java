/*
 * Checks deep-link handling: every link is launched as an ACTION_VIEW intent aimed at
 * StarterActivity, and the activity that comes up is checked. A link opened before sign-in is held
 * until AppHost.signIn finishes, then opens the artist page. Later links open detail modals or a
 * library tab, or a loader that gives up, and an unsupported link opens the notice screen. A
 * second test feeds accepted and rejected URIs straight to DeepLinkValidator.isSupported.
 */
package com.alsatia.encore.ui.deep_links;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.ArtistPageActivity;
import com.alsatia.encore.ui.StarterActivity;
import com.alsatia.encore.ui.WelcomeActivity;
import com.alsatia.encore.ui.loaders.ModalsLoaderActivity;
import com.alsatia.encore.ui.modals.activities.DetailModalActivity;
import com.alsatia.encore.ui.modals.fragments.SocialDetailModalFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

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
     * The class is set explicitly, so every link goes through StarterActivity while keeping its
     * ACTION_VIEW data.
     */
    private static Activity open(String uri) {
        return AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClass(RuntimeEnvironment.getApplication(), StarterActivity.class));
    }

    /**
     * Matches any shown text containing the given text; on timeout the message lists what was
     * visible.
     */
    private static void assertShows(Activity activity, String text) {
        assertTrue(text + ": " + AppHost.visibleTexts(activity), AppHost.waitFor(5000,
                () -> AppHost.visibleTexts(activity).stream().anyMatch(t -> t.contains(text))));
    }

    /** The tab that the library screen shows, or -1. */
    private static int shownTab(Activity main) {
        // Null until the library fragment has been added and has created its view, and in either
        // case the result is -1.
        Fragment library = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("UserLibraryFragment");
        View pager = library != null && library.getView() != null ? library.getView().findViewById(R.id.view_pager) : null;
        return pager != null ? ((ViewPager) pager).getCurrentItem() : -1;
    }

    /**
     * Supported links open their screens (artist page by alias, after sign-in;
     * detail modal; library tab),
     * an unsupported one the notice.
     */
    @Test
    public void linksOpenTheirScreensOrTheNotice() {
        // opened before sign-in, the link waits for it
        Activity welcome = open("https://www.alsatia.com/nightlanterns");
        assertTrue(welcome instanceof WelcomeActivity);
        // signIn returns the screen reached after sign-in, here the artist page that the pending
        // link asked for.
        Activity artist = AppHost.signIn(welcome, "fan@example.com", "secret");
        assertTrue(String.valueOf(artist), artist instanceof ArtistPageActivity);
        assertShows(artist, "The Night Lanterns");

        // The app's own scheme is handled like the web links.
        Activity album = open("alsatia-fans://alsatia.com/details/album/al1");
        assertTrue(String.valueOf(album), album instanceof DetailModalActivity);
        assertShows(album, "Headlight Roads");

        // a post alias opens the modal of the post's own kind
        Activity post = open("https://alsatia.com/posts/soundcheck");
        assertTrue(String.valueOf(post), post instanceof DetailModalActivity);
        assertTrue(AppHost.waitFor(3000, () -> ((FragmentActivity) post).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof SocialDetailModalFragment));

        Activity library = open("https://alsatia.com/collection/albums");
        // Tab index 1 is the one the albums path must select.
        assertTrue(AppHost.waitFor(3000, () -> shownTab(library) == 1));

        // an event cannot be loaded here: its loader gives up instead of spinning on
        Activity event = open("https://alsatia.com/details/event/e1");
        // The event link first shows the modal loader, which must finish within 3 s.
        assertTrue(String.valueOf(event), event instanceof ModalsLoaderActivity);
        assertTrue(AppHost.waitFor(3000, event::isFinishing));

        Activity notice = open("https://alsatia.com/gopremium");
        assertTrue(String.valueOf(notice), notice instanceof DeepLinkNotSupportedActivity);
        // Checked at once, without waiting: the notice screen is already finishing when launch
        // returns.
        assertTrue(notice.isFinishing());
    }

    /** The validator's scheme, host and path rules. */
    @Test
    public void validatorAcceptsSiteLinksOnly() {
        DeepLinkValidator validator = new DeepLinkValidator();
        // Accepted cases include the www and m subdomains, the app scheme, a three-segment path
        // and several detail and collection paths.
        String[] accepted = {"https://alsatia.com", "http://m.alsatia.com/discover", "alsatia-fans://alsatia.com/nightlanterns/photos/9",
                "https://www.alsatia.com/artists/a1/videos", "https://alsatia.com/playables/song/video",
                "https://alsatia.com/details/event/e1", "https://alsatia.com/collection/albums", "https://alsatia.com/playlists/pl1"};
        // Rejected cases include another scheme, another host, the email subdomain, the premium
        // page, a bare artists path, a song detail and a four-segment path.
        String[] rejected = {"ftp://alsatia.com/discover", "https://example.com/discover", "https://alsatia.com/gopremium",
                "https://alsatia.com/artists", "https://alsatia.com/details/song/p1", "https://alsatia.com/a/b/c/d",
                "https://email.alsatia.com/discover"};
        for (String uri : accepted) {
            // The URI is the failure message, so a failing case names itself.
            assertTrue(uri, validator.isSupported(Uri.parse(uri)));
        }
        for (String uri : rejected) {
            assertFalse(uri, validator.isSupported(Uri.parse(uri)));
        }
    }
}
