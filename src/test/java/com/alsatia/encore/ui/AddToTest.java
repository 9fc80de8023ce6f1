/*
 * Walks a catalogue song through the add-to flows and checks each change on the backend and in the
 * library data manager. The song is added to the collection, to an existing playlist and to a new
 * playlist. It is then removed from a playlist through the playlist screen's song sheet, and from
 * the collection after a confirmation. openAddTo reaches the add-to screen from a Discover row's
 * options button, and entries reads a playlist's entry count from the backend. The steps run in
 * order on shared backend state, so each expected count depends on the steps before it.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.ui.add_to.AddToActivity;
import com.alsatia.encore.ui.add_to.NewPlaylistActivity;
import com.alsatia.encore.ui.fragments.UserLibraryFragment;
import com.alsatia.encore.ui.options.PlayableOptionsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class AddToTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** From the discover song row's options button, through the sheet's "Add to", to the add-to screen. */
    private static Activity openAddTo(Activity main, String song) {
        // waitFor retries for up to 5 s until clickIn reports that it clicked the row's options
        // button, since the row may not be laid out yet.
        assertTrue(AppHost.waitFor(5000, () -> AppHost.clickIn(main, song, R.id.song_options)));
        Activity sheet = AppHost.follow(main, 2000);
        assertTrue(sheet instanceof PlayableOptionsActivity);
        assertTrue(AppHost.clickOption(sheet, "Add to…"));
        Activity addTo = AppHost.follow(sheet, 2000);
        assertTrue(addTo instanceof AddToActivity);
        return addTo;
    }

    /** The number of entries of the user's playlist with the title on the backend, -1 without it. */
    private static int entries(String title) {
        // Fetched fresh on each call. The data.items array is searched by exact title, and the
        // first match wins.
        JsonObject data = JsonParser.parseString(AppHost.backend("/api/library/playlists")).getAsJsonObject().getAsJsonObject("data");
        for (JsonElement item : data.getAsJsonArray("items")) {
            if (title.equals(item.getAsJsonObject().get("title").getAsString())) {
                return item.getAsJsonObject().get("total_entries").getAsInt();
            }
        }
        // -1 tells a missing playlist apart from an empty one, which returns 0.
        return -1;
    }

    /** A catalogue song goes to the collection, to a playlist and to a new playlist, leaves a playlist, then the collection. */
    @Test
    public void addsToCollectionAndPlaylistsAndRemoves() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        // The seed collection starts with two songs, and the add below must raise it to three.
        assertTrue(AppHost.waitFor(10000, () -> LibraryDataManager.get().getLibraryTotals().getSongs() == 2));

        Activity addTo = openAddTo(main, "Long Road Home");
        assertTrue(AppHost.waitFor(2000, () -> AppHost.clickIn(addTo, "Collection", 0)));
        assertTrue(AppHost.waitFor(5000, () -> LibraryDataManager.get().getLibraryTotals().getSongs() == 3));
        // Choosing a target closes the add-to screen.
        assertTrue(addTo.isFinishing());
        assertTrue(AppHost.backend("/api/library/songs").contains("Long Road Home"));

        Activity toDrive = openAddTo(main, "Long Road Home");
        assertTrue(AppHost.waitFor(2000, () -> AppHost.clickIn(toDrive, "Drive", 0)));
        assertTrue(AppHost.waitFor(5000, toDrive::isFinishing));
        // Drive held one entry before, and the added song makes two.
        assertEquals(2, entries("Drive"));

        Activity toNew = openAddTo(main, "Long Road Home");
        assertTrue(AppHost.waitFor(2000, () -> AppHost.clickIn(toNew, toNew.getString(R.string.fans_collection_add_to_new_playlist), 0)));
        // The new-playlist row opens a naming screen. OK creates the playlist with this song as
        // its one entry.
        Activity newPlaylist = AppHost.follow(toNew, 2000);
        assertTrue(newPlaylist instanceof NewPlaylistActivity);
        ((TextView) newPlaylist.findViewById(R.id.edit_text)).setText("Road trip");
        newPlaylist.findViewById(R.id.ok).performClick();
        assertTrue(AppHost.waitFor(5000, newPlaylist::isFinishing));
        assertEquals(1, entries("Road trip"));
        // Two playlists are now known locally: Drive and Road trip.
        assertTrue(AppHost.waitFor(5000, () -> LibraryDataManager.get().getPlaylistsDS().getDatasetClone().size() == 2));

        // the playlist screen's song sheet takes it out of the playlist
        main.findViewById(R.id.drawer_library).performClick();
        assertTrue(AppHost.waitFor(5000, () -> ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_container) instanceof UserLibraryFragment));
        // Switches the library's first ViewPager to page index 3 without animation, the page where
        // the test then finds the Drive row.
        AppHost.all(main.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).get(0).setCurrentItem(3, false);
        assertTrue(AppHost.waitFor(3000, () -> AppHost.clickIn(main, "Drive", 0)));
        Activity drive = AppHost.follow(main, 2000);
        assertTrue(drive instanceof PlaylistDetailActivity);
        assertTrue(AppHost.waitFor(10000, () -> AppHost.clickIn(drive, "Long Road Home", R.id.song_options)));
        Activity sheet = AppHost.follow(drive, 2000);
        assertTrue(AppHost.clickOption(sheet, "Remove from Drive"));
        assertTrue(AppHost.waitFor(5000, sheet::isFinishing));
        // Drive is back from two entries to one.
        assertEquals(1, entries("Drive"));

        // the collection song, as a screen that offers removal opens the add-to screen for it
        PlayablePojo song = null;
        // Keeps the last song titled Long Road Home. song stays null if none matches.
        for (PlayablePojo playable : LibraryDataManager.get().getSongsDS().getDatasetClone()) {
            song = "Long Road Home".equals(playable.getTitle()) ? playable : song;
        }
        Navigation.openAddTo(main, song, true);
        Activity remove = AppHost.follow(main, 2000);
        // This row opens a confirmation screen before anything is removed.
        assertTrue(AppHost.waitFor(2000, () -> AppHost.clickIn(remove, "Remove from collection", 0)));
        Activity confirm = AppHost.follow(remove, 2000);
        confirm.findViewById(R.id.option1).performClick();
        // The confirmation's result is delivered to the add-to screen by hand, with the
        // confirmation's own result code and intent.
        shadowOf(remove).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(AppHost.waitFor(5000, () -> LibraryDataManager.get().getLibraryTotals().getSongs() == 2));
        assertFalse(AppHost.backend("/api/library/songs").contains("Long Road Home"));
        // Removing the song from the collection also empties Road trip, which drops from one entry
        // to zero.
        assertEquals(0, entries("Road trip"));
    }
}
