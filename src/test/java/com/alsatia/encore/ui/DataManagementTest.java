/*
 * Checks the data management screen. With Wi-Fi as the active network it saves one song for
 * offline use and reports the offline size. Its debug button erases the local database. No drawer
 * row leads to the screen, so the test reads MainActivity's private navigation manager by
 * reflection and switches to the fragment by its tag. While polling, the test clicks the size
 * label before each read.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.navigation.NavigationManager;
import com.alsatia.encore.storage.dbflow.DbHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class DataManagementTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    private static String shown(Activity main) {
        // Reads the offline size label of the shown fragment. It throws if the label is not on
        // screen.
        return ((TextView) main.findViewById(R.id.offline_size)).getText().toString();
    }

    /** The data management screen saves a song, shows the offline sizes, and erases the database. */
    @Test
    public void showsOfflineSizesAndErases() throws Exception {
        // the host's part: the device is on Wi-Fi
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        // Both the totals and the songs data source must hold the two seed songs before the screen
        // is opened.
        assertTrue(AppHost.waitFor(10000, () -> LibraryDataManager.get().getLibraryTotals().getSongs() == 2
                && LibraryDataManager.get().getSongsDS().getItemCount() == 2));

        // no drawer row leads here: the shell's navigation manager opens it by its tag
        Field navigation = MainActivity.class.getDeclaredField("mNavigationMgr");
        navigation.setAccessible(true);
        ((NavigationManager) navigation.get(main)).switchToFragment("DataManagementFragment", false);
        assertTrue(AppHost.waitFor(3000, () -> main.findViewById(R.id.offline_size) != null));
        // Nothing is saved before the download button is pressed.
        assertEquals("Synced: 0 B (0 songs, 0 playlists)", shown(main));

        main.findViewById(R.id.download_button).performClick();
        // The label's current text is the failure message, so a timeout shows what was displayed.
        // Each poll clicks the label, then compares it with the one-song total.
        assertTrue(shown(main), AppHost.waitFor(10000, () -> {
            main.findViewById(R.id.offline_size).performClick();
            return shown(main).equals("Synced: 78.2 kB (1 songs, 0 playlists)");
        }));

        // After the debug button, no playables remain and the library info is null.
        main.findViewById(R.id.debug_btn).performClick();
        assertTrue(DbHelper.getAllPlayables().isEmpty());
        assertNull(DbHelper.getLibraryInfo());
    }
}
