/*
 * Signs in to the seeded backend, waits until the library sync reports two songs, then opens the
 * library screen. Its pages are read through texts(), which collects the visible text in view
 * order, and find(), which locates views by type. The test sorts the song list, visits each pager
 * tab, and saves the library for offline from the options menu. It then shuffles all songs into
 * the player and runs a local song search for a match and for no match.
 */
package com.alsatia.encore.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatia.android.encoreui.views.EncoreSearchView;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.search.SongSearchActivity;
import com.alsatia.encore.ui.views.sort.SortSelectView2;
import com.alsatia.encore.utils.SortUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class UserLibraryTest {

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
     * Depth first, in child order; a view that is not shown is skipped along with its children,
     * and empty texts are left out.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Returns the view itself or its first match in depth-first order, or null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * An empty list while the current page or its view does not exist yet, so callers can keep
     * polling.
     */
    private static List<String> page(UserLibraryFragment library) {
        Fragment page = library.getCurrentContentFragment();
        return page == null || page.getView() == null ? new ArrayList<>() : texts(page.getView());
    }

    /** The library pager lists the synced library; sorting, offline toggle, shuffle-all and local search. */
    @Test
    public void browsesSortsAndSearchesTheLibrary() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        // The library screen is opened only after the sync has stored both seeded songs.
        assertTrue(AppHost.waitFor(10000, () -> LibraryDataManager.get().getLibraryTotals().getSongs() == 2));
        main.findViewById(R.id.drawer_library).performClick();
        FragmentActivity activity = (FragmentActivity) main;
        assertTrue(AppHost.waitFor(5000, () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container) instanceof UserLibraryFragment));
        UserLibraryFragment library = (UserLibraryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        assertTrue(AppHost.waitFor(5000, () -> page(library).contains("Headlights")));
        // The list begins with the sort label Title, followed by title and artist pairs in
        // ascending title order.
        assertEquals(List.of("Title", "Headlights", "The Night Lanterns", "Summer Static", "Mira Sol"), page(library));

        // picking the current sort (title) again flips it to descending, and it is saved
        find(library.getCurrentContentFragment().getView(), SortSelectView2.class)
                .findViewById(R.id.label_switcher).performClick();
        ListView sorts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 is the current sort; the click passes a real row view from the adapter.
        sorts.performItemClick(sorts.getAdapter().getView(0, null, sorts), 0, 0);
        // In descending order, Summer Static moves ahead of Headlights.
        assertTrue(AppHost.waitFor(2000, () -> page(library).indexOf("Summer Static") < page(library).indexOf("Headlights")));
        // The saved sort for list 0 becomes 2.
        assertEquals(2, SortUtils.getUserSortForList(UserPrefsWrapper.getInstance(main), 0));

        ViewPager pager = find(library.getView(), ViewPager.class);
        // Indexed by tab; slot 0 is never read, since the loop starts at tab 1.
        String[] expected = {null, "Headlight Roads", "Mira Sol", "Drive"};
        for (int tab = 1; tab < 4; tab++) {
            pager.setCurrentItem(tab, false);
            String item = expected[tab];
            assertTrue(item, AppHost.waitFor(3000, () -> page(library).contains(item)));
        }
        pager.setCurrentItem(0, false);

        // the options menu's offline toggle saves the whole library for offline
        main.findViewById(R.id.action_options).performClick();
        ListView options = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Runs pending layout, so the popup's rows exist before getChildAt(0) is read.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Save for offline"), texts(options.getChildAt(0)));
        options.performItemClick(options.getChildAt(0), 0, 0);
        // Gives the offline save 1.5 s of queued work before waiting for the library to report it
        // is synced.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(AppHost.waitFor(3000, DbHelper::isLibrarySynced));

        library.requestShuffleAll(false);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The queue holds both library songs.
        assertEquals(2, PlayerManager.get().getPlayQueue().size());

        main.findViewById(R.id.action_highlight).performClick();
        Activity search = AppHost.follow(main, 2000);
        assertTrue(search instanceof SongSearchActivity);
        ((EncoreSearchView) search.findViewById(R.id.search_view)).getSearchEditText().setText("head");
        ListView results = (ListView) search.findViewById(R.id.content_list);
        // The only match for "head" shows its title and the artist line, as in the library list.
        assertTrue(AppHost.waitFor(2000, () -> texts(results).equals(List.of("Headlights", "The Night Lanterns"))));
        ((EncoreSearchView) search.findViewById(R.id.search_view)).getSearchEditText().setText("zzz");
        // A query with no match shows the No results text instead of rows.
        assertTrue(AppHost.waitFor(2000, () -> AppHost.visibleTexts(search).contains("No results")));
    }
}
