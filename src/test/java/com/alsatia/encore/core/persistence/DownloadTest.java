/*
 * Checks saving the library for offline use. Nothing downloads on cellular. Both songs download on
 * Wi-Fi with a progress notification. Removing the mark deletes the files after a grace time. The
 * notification's Cancel stops a stalled download. A network change is made by setting the
 * connectivity shadow's active network and sending the connectivity broadcast. Files are counted
 * in the persistence manager's download folder, and the notification is looked up by its fixed id.
 * While the test holds the backend store's lock the backend's answers wait, so downloads stop at a
 * known point while the notification is read.
 */
package com.alsatia.encore.core.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.factories.PlayableFactory;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.fragments.UserLibraryFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** The host's part: the device's active network changes and the system says so. */
    private static void network(int type) {
        // The active network is set before the broadcast, so receivers that query
        // ConnectivityManager see the new type.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static int offlineFiles() {
        // File.list() returns null when the folder is missing or unreadable, and that counts as
        // zero files.
        String[] names = PersistenceManager.getInstance().getPlayableDownloadFolder().list();
        return names == null ? 0 : names.length;
    }

    private static Notification notification() {
        // Null when no notification with this id is posted, which the test uses to see it gone.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(112);
    }

    private static String text(Notification n) {
        // Joins title and text with one space. A missing part appears as the text "null".
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static boolean allMarked(boolean marked) {
        // Also true for an empty table, since the loop then never returns false.
        for (PlayableDb p : DbHelper.getAllPlayables()) {
            if (p.syncedForOffline != marked) return false;
        }
        return true;
    }

    private static void toggleLibraryOffline(Activity main) {
        main.findViewById(R.id.action_options).performClick();
        ListView options = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Idling the main looper lets the popup lay out its rows before the first one is clicked.
        ShadowLooper.idleMainLooper();
        // The test uses position 0 to toggle offline for the whole library, so each call flips the
        // state left by the one before.
        options.performItemClick(options.getChildAt(0), 0, 0);
    }

    /** Saved offline on Wi-Fi only, notification with progress and Cancel, deletion frees the files. */
    @Test
    public void savesOfflineOnWifiCancelsAndDeletes() throws Exception {
        // Cellular is set before sign-in, so no Wi-Fi is active when the library is first marked.
        network(ConnectivityManager.TYPE_MOBILE);
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        // The seed library holds two songs, and the later file counts expect exactly those two.
        assertTrue(AppHost.waitFor(10000, () -> LibraryDataManager.get().getLibraryTotals().getSongs() == 2));
        main.findViewById(R.id.drawer_library).performClick();
        assertTrue(AppHost.waitFor(5000, () -> ((MainActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_container) instanceof UserLibraryFragment));

        // on cellular the library is marked for offline but nothing downloads
        toggleLibraryOffline(main);
        assertTrue(AppHost.waitFor(5000, () -> DbHelper.isLibrarySynced() && allMarked(true)));
        // Three seconds of looper time give any download time to start, and none may.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, offlineFiles());

        // on Wi-Fi both songs are saved into the app's storage, the notification shows the progress
        synchronized (sServer.store()) { // the host holds the backend's answers while it looks at the notification
            // With the lock held, progress cannot move past 0 of 2 while the notification's text
            // is checked.
            network(ConnectivityManager.TYPE_WIFI);
            assertTrue(AppHost.waitFor(3000, () -> notification() != null));
            assertEquals("Saving for offline 0 of 2 songs saved", text(notification()));
        }
        // the notification goes once both downloads have finished
        assertTrue(AppHost.waitFor(10000, () -> offlineFiles() == 2 && notification() == null));
        // Each stored playable's offline path is derived from its pojo, and every file must have
        // the backend stream's full length.
        for (PlayableDb p : DbHelper.getAllPlayables()) {
            File file = new File(PersistenceManager.getInstance().getPathForOfflinePlayable(PlayableFactory.getPlayablePojo(p)));
            assertEquals(80044, file.length()); // the backend's stream: a 10 s WAV
        }

        // taking the library off offline deletes the files after the grace time
        toggleLibraryOffline(main);
        assertTrue(AppHost.waitFor(5000, () -> !DbHelper.isLibrarySynced() && allMarked(false)));
        // The files are still there right after unmarking, because deletion waits for the grace
        // time.
        assertEquals(2, offlineFiles());
        // 11 s of looper time takes the clock past the grace time.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(AppHost.waitFor(3000, () -> offlineFiles() == 0));

        // saved again while the network stalls (the host holds the backend): Cancel stops the downloads
        synchronized (sServer.store()) {
            toggleLibraryOffline(main);
            assertTrue(AppHost.waitFor(5000, () -> notification() != null && notification().actions != null));
            assertEquals("Cancel", notification().actions[0].title.toString());
            // Sends the Cancel action's PendingIntent directly, as tapping it would.
            notification().actions[0].actionIntent.send();
            assertTrue(AppHost.waitFor(3000, () -> notification() != null && text(notification()).startsWith("Download canceled")));
        }
        // Once the lock is released, three more seconds let any leftover transfer run, and none
        // may write a file.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // waitFor returning false means no file appeared within 2 s.
        assertFalse(AppHost.waitFor(2000, () -> offlineFiles() > 0));
    }
}
