package com.alsatia.encore.core.data_source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class LibrarySyncTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (PlayableDb playable : DbHelper.getAllPlayables(true, "title")) {
            titles.add(playable.title);
        }
        return titles;
    }

    /** Signing in syncs the library (playlists, songs, availability, tickets) into the local db. */
    @Test
    public void signInSyncsLibraryIntoDb() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        // the chain (playlists, songs, media files, availability hydrate) ends when the hydrate reports
        assertTrue(AppHost.waitFor(10000, () -> DbHelper.getAllPlayables().size() == 2
                && !SyncManager.getInstance().mSyncInProgress));
        assertEquals(List.of("Headlights", "Summer Static"), titles());
        assertEquals(2, DbHelper.getAllAlbums().size());
        assertEquals(2, DbHelper.getAllArtists().size());
        assertEquals("Drive", DbHelper.getAllPlaylists().get(0).title);
        assertEquals(1, DbHelper.getPlayablePlaylists(DbHelper.getAllPlayables(true, "title").get(0).id).size());
        assertTrue(DbHelper.getLibraryInfo().playablesSince.compareTo("2000") > 0);
        assertTrue(AppHost.waitFor(5000, () -> LibraryDataManager.get().getLibraryTotals().getSongs() == 2
                && DbHelper.getLibraryInfo().songsTotal == 2));

        SyncManager.getInstance().requestTicketsDsUpdate();
        assertTrue(AppHost.waitFor(5000, () -> DbHelper.getAllTickets(true).size() == 1));
        assertEquals("e1", DbHelper.getAllTickets(true).get(0).event.eventId);
    }
}
