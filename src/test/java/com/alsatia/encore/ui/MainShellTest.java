/*
 * Signs in and walks the main shell through its drawer entries. After each switch, the content
 * container must hold the fragment with the expected tag, some shown text must contain the
 * expected string, and the player bar must be visible. Search is checked both empty and with a
 * typed query. The tickets screen, which has no drawer row, is reached by posting a
 * GlobalUiChangeEv on the event bus.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.alsatia.android.encoreui.views.EncoreSearchView;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.GlobalUiChangeEv;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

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
     * Returns null when the container is empty, which the tag.equals check in assertShows treats
     * as a mismatch.
     */
    private static String shownTag(Activity main) {
        Fragment shown = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_container);
        return shown != null ? shown.getTag() : null;
    }

    /** Waits until the content fragment has the tag and the screen shows a text holding the given one; the player bar shows. */
    private static void assertShows(Activity main, String tag, String text) {
        // An empty text matches any shown text, since every string contains the empty string, but
        // it still needs at least one shown text. The failure message lists the tag and texts
        // actually shown.
        boolean shown = AppHost.waitFor(5000, () -> tag.equals(shownTag(main))
                && AppHost.visibleTexts(main).stream().anyMatch(t -> t.contains(text)));
        assertTrue(tag + " showing " + text + ": " + shownTag(main) + " " + AppHost.visibleTexts(main), shown);
        assertTrue(tag, main.findViewById(R.id.player_bar).isShown());
    }

    /** The drawer switches the main shell between its tags, each showing its content and the player bar. */
    @Test
    public void drawerSwitchesTags() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        assertShows(main, "DiscoverFragment", "Summer Static");
        assertEquals("Discover", ((TextView) main.findViewById(R.id.ab_title_text)).getText().toString());

        main.findViewById(R.id.drawer_search).performClick();
        assertShows(main, "SearchFragment", "");
        ((EncoreSearchView) main.findViewById(R.id.search_view)).getSearchEditText().setText("Mira");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the time a user pauses after typing
        assertShows(main, "SearchFragment", "Mira Sol");

        // The three arrays are parallel: index i pairs a drawer row with the tag and text it must
        // show, so they need the same length and order. The last entry returns to Discover.
        int[] items = {R.id.drawer_activity, R.id.drawer_library, R.id.drawer_settings,
                R.id.drawer_user_info, R.id.drawer_updates_button, R.id.drawer_discover};
        String[] tags = {"UserActivityFragment", "UserLibraryFragment", "SettingsFragment",
                "UserProfileFragment", "UpdatesFragment", "DiscoverFragment"};
        String[] texts = {"", "Headlights", "", "fan@example.com", "Friend started following you", "Summer Static"};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertShows(main, tags[i], texts[i]);
        }
        // the drawer in use has no tickets row: the shell's own event switches there
        EventBus.get().post(new GlobalUiChangeEv(GlobalUiChangeEv.GlobalUi.TICKETS));
        assertShows(main, "TicketsFragment", "Night Lanterns live");
    }
}
