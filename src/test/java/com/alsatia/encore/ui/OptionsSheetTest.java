/*
 * Signs in and drives the item options sheets end to end. It shares a discover song, adds a
 * discover album to the collection, removes a library song, opens add-to for a library album,
 * saves a song for offline through Navigation.openItemOptions, and removes the album again. The
 * library song total is checked at each step, going from 2 to 3, back to 2, then to 1. The last
 * checks read the backend's library for which songs remain. Each step relies on the collection the
 * previous one left, so the order matters.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.ui.add_to.AddToActivity;
import com.alsatia.encore.ui.fragments.UserLibraryFragment;
import com.alsatia.encore.ui.options.AlbumOptionsActivity;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.utils.MenuUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class OptionsSheetTest {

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
     * The click on the row's options button is made inside the waitFor condition, so it counts
     * only once the row is on screen. The sheet returned is whatever AppHost.follow gives next
     * from the given screen.
     */
    private static Activity sheet(Activity from, String text, int optionsButton) {
        assertTrue(text, AppHost.waitFor(5000, () -> AppHost.clickIn(from, text, optionsButton)));
        return AppHost.follow(from, 2000);
    }

    /** Confirms the removal dialog that the sheet opened and hands its answer back, as the host does. */
    private static void confirm(Activity sheet) {
        Activity dialog = AppHost.follow(sheet, 2000);
        dialog.findViewById(R.id.option1).performClick();
        // receiveResult delivers the dialog's result code and data to the sheet as the answer to
        // the intent that started the dialog.
        shadowOf(sheet).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    private static int songs() {
        return LibraryDataManager.get().getLibraryTotals().getSongs();
    }

    /** The options sheets share, add to, remove from the collection and save for offline. */
    @Test
    public void optionsSheetActions() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        assertTrue(AppHost.waitFor(10000, () -> songs() == 2));

        // a discover song's sheet shares through the chooser
        Activity song = sheet(main, "Long Road Home", R.id.song_options);
        assertTrue(AppHost.clickOption(song, "Share"));
        // The share must start a chooser wrapping an ACTION_SEND intent with non-empty text, and
        // the sheet must then finish.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
        assertTrue(AppHost.waitFor(2000, song::isFinishing));

        // a discover album's sheet adds the whole album to the collection
        Activity album = sheet(main, "Summer Static", R.id.album_options);
        assertTrue(album instanceof AlbumOptionsActivity);
        // Add to… must also finish the album sheet before the add-to screen is followed.
        assertTrue(AppHost.waitFor(3000, () -> AppHost.clickOption(album, "Add to…") && album.isFinishing()));
        Activity addTo = AppHost.follow(album, 2000);
        assertTrue(addTo instanceof AddToActivity);
        assertTrue(AppHost.waitFor(2000, () -> AppHost.clickIn(addTo, "Collection", 0)));
        // The album's songs reach the collection, raising the total from the two seeded songs to
        // 3.
        assertTrue(AppHost.waitFor(5000, () -> songs() == 3));

        main.findViewById(R.id.drawer_library).performClick();
        assertTrue(AppHost.waitFor(5000, () -> ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_container) instanceof UserLibraryFragment));
        // a library song's sheet removes it after the confirmation
        Activity paperSun = sheet(main, "Paper Sun", R.id.song_options);
        assertTrue(AppHost.clickOption(paperSun, "Remove from collection"));
        confirm(paperSun);
        assertTrue(AppHost.waitFor(5000, () -> songs() == 2));

        // a library album's sheet reads the album's songs from the library before adding them
        AppHost.all(main.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).get(0).setCurrentItem(1, false);
        // Switching to tab 1 of the first ViewPager just before this brings up the library's
        // albums, where the Headlight Roads row is.
        Activity roads = sheet(main, "Headlight Roads", R.id.album_options);
        assertTrue(AppHost.waitFor(3000, () -> AppHost.clickOption(roads, "Add to…") && roads.isFinishing()));
        Activity roadsTo = AppHost.follow(roads, 2000);
        // The add-to screen must list the album's library song Headlights. It is closed without
        // adding anything, so the total stays at 2.
        assertTrue(AppHost.visibleTexts(roadsTo).contains("Headlights"));
        roadsTo.findViewById(R.id.close_button).performClick();

        // no screen adds the offline item yet: the navigation helper takes it as an additional option
        PlayablePojo headlights = null;
        // The loop keeps the last song titled Headlights. If the dataset clone has none,
        // headlights stays null.
        for (PlayablePojo playable : LibraryDataManager.get().getSongsDS().getDatasetClone()) {
            headlights = "Headlights".equals(playable.getTitle()) ? playable : headlights;
        }
        Navigation.openItemOptions(main, headlights, new OptionsActivityInfo.Builder(false, true, true).build(),
                MenuUtils.getOfflineActionItem(headlights));
        Activity offline = AppHost.follow(main, 2000);
        assertTrue(AppHost.clickOption(offline, "Save for offline"));
        // A separate variable is needed because headlights is reassigned in the loop, and a lambda
        // can only capture effectively final locals.
        PlayablePojo saved = headlights;
        // Any offline state other than NOT_OFFLINE passes.
        assertTrue(AppHost.waitFor(3000, () -> PersistenceManager.getInstance().getPlayableOfflineState(saved)
                != PersistenceManager.OfflineState.NOT_OFFLINE));

        // the album's sheet removes what is left of it; the song no longer collected goes without an id
        main.findViewById(R.id.drawer_discover).performClick();
        Activity album2 = sheet(main, "Summer Static", R.id.album_options);
        assertTrue(AppHost.waitFor(3000, () -> AppHost.clickOption(album2, "Remove from collection")));
        confirm(album2);
        // Removing the album leaves one song in the collection, and the backend's list must still
        // name Headlights but not Summer Static.
        assertTrue(AppHost.waitFor(5000, () -> songs() == 1));
        assertTrue(AppHost.backend("/api/library/songs").contains("Headlights"));
        assertFalse(AppHost.backend("/api/library/songs").contains("Summer Static"));
    }
}
