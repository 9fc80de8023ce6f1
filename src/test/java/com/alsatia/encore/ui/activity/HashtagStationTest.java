/*
 * Checks that a trending tag on the Discover list opens its hashtag station. The test signs in to
 * the seeded backend, scans the Discover adapter for the FansTagPojo tagged "rock", scrolls to it
 * and clicks it, then follows to HashtagSelectionActivity. There it checks the header and that
 * only the tag's songs are listed. It then registers those songs' streams with AppHost and presses
 * the shuffle header button with raw touch events, and the player's queue must then hold exactly
 * the two listed songs with shuffle on.
 */
package com.alsatia.encore.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.DiscoverAdapter;
import com.alsatia.encore.utils.sdk.FansTagPojo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class HashtagStationTest {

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
     * Sends one touch event at point (1, 1) with the same down and event time; a DOWN followed by
     * an UP makes a tap that reaches touch listeners, which performClick would bypass.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** A Discover trending tag opens its station, listing the tag's songs; shuffle plays them. */
    @Test
    public void trendingTagListsAndShufflePlays() throws Exception {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recycler);
        // More than 20 items means the Discover sections have loaded, not just a placeholder.
        assertTrue(AppHost.waitFor(3000, () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 20));
        DiscoverAdapter adapter = (DiscoverAdapter) recycler.getAdapter();
        int rock = -1;
        // The loop stops at the first match because rock turns non-negative; section headers are
        // skipped without asking for their model. If no tag matches, rock stays at -1 and the
        // view-holder wait below fails.
        for (int i = 0; i < adapter.getItemCount() && rock < 0; i++) {
            Object model = adapter.isSectionHeader(i) ? null : adapter.getContentModel(i);
            if (model instanceof FansTagPojo && "rock".equals(((FansTagPojo) model).getTag())) rock = i;
        }
        // An effectively final copy, so the lambdas below can use it.
        final int pos = rock;
        recycler.scrollToPosition(pos);
        // A view holder exists only once the scroll has been laid out, so the test waits for it
        // before clicking.
        assertTrue(AppHost.waitFor(1000, () -> recycler.findViewHolderForAdapterPosition(pos) != null));
        recycler.findViewHolderForAdapterPosition(pos).itemView.performClick();

        Activity station = AppHost.follow(main, 2000);
        assertTrue(station instanceof HashtagSelectionActivity);
        RecyclerView songs = (RecyclerView) station.findViewById(R.id.content_fragment_container).findViewById(R.id.recycler_view);
        // On failure, the message lists every text the station shows.
        assertTrue(AppHost.visibleTexts(station).toString(), AppHost.waitFor(5000, () -> AppHost.visibleTexts(songs).contains("Long Road Home")));
        assertTrue(AppHost.visibleTexts(songs).contains("Headlights"));
        assertEquals("#rock", ((android.widget.TextView) station.findViewById(R.id.header_title)).getText().toString());
        // Summer Static is a seeded song without the rock tag, so its absence shows that the list
        // is filtered.
        assertTrue(!AppHost.visibleTexts(songs).contains("Summer Static"));

        HashtagListFragment list = (HashtagListFragment) ((HashtagSelectionActivity) station).getSupportFragmentManager()
                .findFragmentById(R.id.container).getChildFragmentManager().findFragmentById(R.id.content_fragment_container);
        // The songs the station loaded are registered as streams, so that playback can actually
        // start.
        AppHost.serveStreams(list.getDataset());
        View shuffle = station.findViewById(R.id.header_btn);
        touch(shuffle, MotionEvent.ACTION_DOWN);
        touch(shuffle, MotionEvent.ACTION_UP);
        PlayerManager player = PlayerManager.get();
        assertTrue(AppHost.waitFor(3000, player::isPlaying));
        // Two entries, matching the two rock songs listed above.
        assertEquals(2, player.getPlayQueue().size());
        assertTrue(player.isShuffle());
        List<String> titles = new ArrayList<>();
        player.getPlayQueue().forEach(p -> titles.add(p.title));
        assertTrue(titles.toString(), titles.contains("Headlights") && titles.contains("Long Road Home"));
    }
}
