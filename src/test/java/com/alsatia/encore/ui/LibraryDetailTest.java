/*
 * Signs in, waits for the library to hold two songs, opens the library and drives its pager tabs
 * by finding rows through the text they show. An album row's play button must queue exactly that
 * album's songs. Rows on the album, artist and playlist tabs must open the matching detail
 * activity showing the item and one of its songs. On the playlist screen, a shuffle tapped right
 * after a refresh must still turn shuffle on.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.adapters.view_pagers.UserLibraryPagerAdapter;
import com.alsatia.encore.ui.fragments.UserLibraryFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class LibraryDetailTest {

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
     * Collects, depth first, the non-empty texts of shown TextViews under view. A hidden view adds
     * nothing, and the loop condition stops the walk beneath it and at leaf views.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Unlike texts, this gathers every instance of type whether shown or not. It appends to into
     * in depth-first order and returns that same list, so callers pass a fresh ArrayList.
     */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    /** The shown list row under root that shows the text, or null. */
    private static View row(View root, String text) {
        for (RecyclerView list : all(root, RecyclerView.class, new ArrayList<>())) {
            // Only attached children of shown lists are checked, so rows off screen or on hidden
            // tabs are not found. A match needs one text equal to the given one, not just
            // containing it.
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static boolean clickRow(View root, String text) {
        // The row is looked up again for the click. The result is true only when a row exists and
        // performClick called a click listener.
        return row(root, text) != null && row(root, text).performClick();
    }

    /** Opens the item of a library tab; the detail screen loads its songs after a short delay. */
    private static Activity open(Activity main, ViewPager pager, int tab, String item, Class<?> screen, String song) {
        // The tab becomes current without smooth scrolling. The click is made inside the waitFor
        // condition, so the condition holds only once the tab's fragment shows the row and the
        // click goes through.
        pager.setCurrentItem(tab, false);
        assertTrue(item, AppHost.waitFor(3000, () -> clickRow(
                ((UserLibraryPagerAdapter) pager.getAdapter()).getContentFragment(tab).getView(), item)));
        Activity detail = AppHost.follow(main, 2000);
        assertTrue(item, screen.isInstance(detail));
        // Advancing the main looper by half a second lets the delayed song load start before the
        // texts are checked for both the item and the song.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(item, AppHost.waitFor(3000, () -> AppHost.visibleTexts(detail).contains(item)
                && AppHost.visibleTexts(detail).contains(song)));
        return detail;
    }

    /** An album plays from the library; album, artist and playlist detail screens open and show their songs. */
    @Test
    public void detailScreensShowTheirSongs() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        assertTrue(AppHost.waitFor(10000, () -> LibraryDataManager.get().getLibraryTotals().getSongs() == 2));
        main.findViewById(R.id.drawer_library).performClick();
        assertTrue(AppHost.waitFor(5000, () -> ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_container) instanceof UserLibraryFragment));
        ViewPager pager = all(main.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).get(0);

        // the album row's play button plays the album's library songs (GET /api/library/albums/{id}/songs)
        pager.setCurrentItem(1, false);
        View albums = ((UserLibraryPagerAdapter) pager.getAdapter()).getContentFragment(1).getView();
        assertTrue(AppHost.waitFor(3000, () -> row(albums, "Headlight Roads") != null));
        row(albums, "Headlight Roads").findViewById(R.id.album_play).performClick();
        assertTrue(AppHost.waitFor(3000, () -> PlayerManager.get().getPlayQueue() != null
                && !PlayerManager.get().getPlayQueue().isEmpty()));
        List<String> queue = new ArrayList<>();
        for (PlayablePojo playable : PlayerManager.get().getPlayQueue()) {
            queue.add(playable.getTitle());
        }
        // Titles are compared in order, so the queue must hold exactly one song, titled
        // Headlights. An extra or missing song fails the test.
        assertEquals(List.of("Headlights"), queue);

        // Tab 1 holds albums, 2 artists and 3 playlists. Only the playlist screen is kept, for the
        // shuffle check.
        open(main, pager, 1, "Headlight Roads", AlbumDetailActivity.class, "Headlights");
        open(main, pager, 2, "Mira Sol", ArtistDetailActivity.class, "Summer Static");
        Activity playlist = open(main, pager, 3, "Drive", PlaylistDetailActivity.class, "Headlights");

        // a shuffle tapped while a refresh reloads the songs plays them once they are shown
        playlist.findViewById(R.id.action_options).performClick();
        ListView options = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        ShadowLooper.idleMainLooper();
        // Every popup row whose texts include Refresh is clicked. If none does, no refresh starts
        // before the tap.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (texts(options.getChildAt(i)).contains("Refresh")) {
                options.performItemClick(options.getChildAt(i), i, 0);
            }
        }
        long now = SystemClock.uptimeMillis();
        // A DOWN then UP event at the same time and point, just inside header_icon, makes a tap
        // that goes through the view's touch handling rather than performClick.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            playlist.findViewById(R.id.header_icon).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        assertTrue(AppHost.waitFor(3000, () -> PlayerManager.get().isShuffle()));
    }
}
