/*
 * Checks that a song played from Discover for long enough is reported to the backend's play log
 * with the last known location, and is then dropped from local storage. Before sign-in the test
 * feeds a network location to the LocationManager shadow. It then finds the first plain song row
 * on Discover, serves its stream, taps it and waits for playback. It advances the main looper's
 * clock in two steps: nothing is logged after 20 s, and a play is logged after 31 s. Finally it
 * checks the logged play's user, kind, reference and geo point, and waits for the Snappy store's
 * pending plays for u1 to empty.
 */
package com.alsatia.encore.core.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.DiscoverAdapter;
import com.alsatia.encore.ui.adapters.pojo.media.VideoPlayablePojo;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class PlayCountTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** A Discover song played past the count time is sent to the catalogue's register_plays with the last location. */
    @Test
    public void playedSongIsRegisteredWithLocation() throws Exception {
        // The location is set before sign-in, so it is already the most recent fix when the play
        // is built.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(38.7);
        here.setLongitude(-9.14);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enables the network provider before the fix is simulated on it.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recycler);
        assertTrue(AppHost.waitFor(3000, () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 20));
        DiscoverAdapter adapter = (DiscoverAdapter) recycler.getAdapter();
        int song = 0; // the first song on the screen: the staff pick
        // Skips section headers, non-playable rows and videos. For example, if row 0 is a header
        // and row 1 a song, song ends at 1. The loop relies on a song being among the more than 20
        // loaded rows.
        while (adapter.isSectionHeader(song) || !(adapter.getContentModel(song) instanceof PlayablePojo)
                || adapter.getContentModel(song) instanceof VideoPlayablePojo) {
            song++;
        }
        PlayablePojo pick = (PlayablePojo) adapter.getContentModel(song);
        // Only the picked song gets a stream, which is all the player needs here.
        AppHost.serveStreams(Collections.singletonList(pick));
        final int tapped = song;
        recycler.scrollToPosition(tapped);
        // A row's view holder exists only after layout following the scroll, so the test waits for
        // it before clicking.
        assertTrue(AppHost.waitFor(1000, () -> recycler.findViewHolderForAdapterPosition(tapped) != null));
        recycler.findViewHolderForAdapterPosition(tapped).itemView.performClick();
        assertTrue(AppHost.waitFor(2000, PlayerManager.get()::isPlaying));

        // The two idle steps bracket the count time. After 20 s of looper time nothing is logged
        // yet. The next 11 s brings the total to 31 s, past it.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(sServer.store().playLog.isEmpty());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(AppHost.waitFor(3000, () -> !sServer.store().playLog.isEmpty()));
        JsonObject play = sServer.store().playLog.get(0);
        assertEquals("u1", play.get("user").getAsString());
        assertEquals("catalogue", play.get("kind").getAsString());
        // Guards the assumption that the picked row is the song whose backend reference is p2.
        assertEquals("Long Road Home", pick.title);
        assertEquals("p2", play.get("ref").getAsString());
        // The geo point sits at play.profiling.location.recent.geo_point. Only the latitude is
        // compared, within 1e-6.
        JsonObject point = play.getAsJsonObject("play").getAsJsonObject("profiling").getAsJsonObject("location")
                .getAsJsonObject("recent").getAsJsonObject("geo_point");
        assertEquals(38.7, point.get("lat").getAsDouble(), 1e-6);
        // once the backend took it, the play is no longer kept for a later sync
        assertTrue(AppHost.waitFor(3000, () -> Encore.get().getSnappyDb().getPlays("prefs_key_catalogue_play_counter_u1").isEmpty()));
    }
}
