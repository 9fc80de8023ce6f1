/*
 * Opens the album, video and photo detail modals from Discover and from the artist page. For each
 * modal it checks which fragment sits in R.id.container and what content that fragment shows.
 * Tapping a track on the album modal must queue the album's tracks in PlayerManager in album
 * order. Liking the photo must be recorded at the backend, which is read back through
 * Views.social.
 */
package com.alsatia.encore.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.view_pagers.ArtistPagePagerAdapter;
import com.alsatia.encore.ui.modals.fragments.AlbumDetailModalFragment;
import com.alsatia.encore.ui.modals.fragments.PlayableDetailModalFragment;
import com.alsatia.encore.ui.modals.fragments.SocialDetailModalFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class DetailModalTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** Opens the detail modal that a tap on the row showing the text leads to; checks its fragment. */
    private static Activity open(Activity from, String text, int id, Class<? extends Fragment> modal) {
        Views.scrollTo(from.getWindow().getDecorView(), text, id).performClick();
        Activity opened = AppHost.follow(from, 3000);
        // The row text doubles as the failure message; a modal's content fragment is expected in
        // R.id.container.
        assertTrue(text, modal.isInstance(((FragmentActivity) opened).getSupportFragmentManager().findFragmentById(R.id.container)));
        return opened;
    }

    /** Album, video and photo modals open from Discover and the artist page with the backend's content. */
    @Test
    public void modalsShowTheirContent() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);

        // Id 0 lets any row that shows the album title match.
        Activity album = open(main, "Headlight Roads", 0, AlbumDetailModalFragment.class);
        View tracks = album.findViewById(R.id.recycler_content);
        assertTrue(AppHost.waitFor(3000, () -> AppHost.visibleTexts(tracks).containsAll(List.of("Headlights", "Long Road Home"))));
        // Tapping the second track queues the whole album in order, so the queue is checked as
        // both titles rather than the tapped one alone.
        Views.row(tracks, "Long Road Home", 0, false).performClick();
        List<String> queue = new ArrayList<>();
        for (PlayablePojo playable : PlayerManager.get().getPlayQueue()) {
            queue.add(playable.getTitle());
        }
        assertEquals(List.of("Headlights", "Long Road Home"), queue);
        album.finish();

        // The live video opens a playable modal, whose title view must show the seeded title.
        Activity video = open(main, "Headlights (live)", 0, PlayableDetailModalFragment.class);
        assertEquals("Headlights (live)", ((TextView) video.findViewById(R.id.video_title)).getText().toString());
        video.finish();

        Views.scrollTo(main.getWindow().getDecorView(), "The Night Lanterns", R.id.btn_follow).performClick();
        Activity page = AppHost.follow(main, 3000);
        ViewPager pager = (ViewPager) Views.find(page.getWindow().getDecorView(), ViewPager.class);
        // Page 2 is the photos tab; it is selected without animation.
        pager.setCurrentItem(2, false);
        // A one-element array lets the lambda keep the view it found, since a lambda may only
        // capture effectively final locals.
        View[] photo = new View[1];
        assertTrue(AppHost.waitFor(3000, () -> (photo[0] = Views.find(((ArtistPagePagerAdapter) pager.getAdapter())
                .getContentFragment(2).getView(), SquaredImageView.class)) != null));
        photo[0].performClick();
        // The photo tap opens another activity, which is followed from the artist page rather than
        // from main.
        Activity modal = AppHost.follow(page, 3000);
        assertTrue(((FragmentActivity) modal).getSupportFragmentManager().findFragmentById(R.id.container) instanceof SocialDetailModalFragment);
        modal.findViewById(R.id.btn_like).performClick();
        // Views.social returns the backend's social info for photo ph1; the like counts only once
        // that info reports has_liked true.
        assertTrue(AppHost.waitFor(3000, () -> Views.social("photo", "ph1").contains("\"has_liked\":true")));
    }
}
