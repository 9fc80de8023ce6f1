/*
 * Checks the drawer's unread badge against the backend's notifications. After sign-in, the badge
 * must count the one seeded unread notification and the dot must be visible. Opening the updates
 * list and long-pressing the new-follower row must mark it read. The badge must then drop to 0
 * with the dot hidden, and the backend must report 0 unread.
 */
package com.alsatia.encore.ui.update_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.views.NotificationCountView;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class UpdatesInboxTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** The signed-in user's unread count as the backend reports it. */
    private static int unreadInBackend() {
        // Reads the nested data.meta.unread number from the backend's pull response, requested
        // with limit=0.
        return JsonParser.parseString(AppHost.backend("/api/notifications/pull?limit=0")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("meta").get("unread").getAsInt();
    }

    /**
     * Returns null until the fragment tagged UpdatesFragment exists and has a view, so callers can
     * poll it.
     */
    private static RecyclerView list(Activity main) {
        Fragment updates = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("UpdatesFragment");
        return updates != null && updates.getView() != null ? updates.getView().findViewById(R.id.recycler_view) : null;
    }

    /** The drawer badge counts the backend's unread notifications; marking one read clears it there and in the backend. */
    @Test
    public void badgeCountsUnreadAndMarkAsReadClearsIt() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        NotificationCountView badge = main.findViewById(R.id.drawer_updates_button);
        View dot = main.findViewById(R.id.notification_dot);
        // The seed gives the fan exactly one unread notification.
        assertTrue(AppHost.waitFor(5000, () -> badge.getCount() == 1));
        assertEquals(View.VISIBLE, dot.getVisibility());

        badge.performClick();
        assertTrue(AppHost.waitFor(5000, () -> list(main) != null && AppHost.visibleTexts(list(main)).stream()
                .anyMatch(t -> t.contains("Friend started following you"))));
        RecyclerView list = list(main);
        View row = null;
        // Scans the visible rows and stops at the first whose texts contain the follow message.
        for (int i = 0; row == null && i < list.getChildCount(); i++) {
            boolean shows = AppHost.visibleTexts(list.getChildAt(i)).stream().anyMatch(t -> t.contains("Friend started following you"));
            row = shows ? list.getChildAt(i) : null;
        }
        // performLongClick returns true only if a listener handled the long press, which here
        // marks the notification read.
        assertTrue(row.performLongClick());

        assertTrue(AppHost.waitFor(5000, () -> badge.getCount() == 0 && dot.getVisibility() == View.GONE));
        // The backend is polled separately, since the request to mark the notification read is
        // asynchronous.
        assertTrue(AppHost.waitFor(5000, () -> unreadInBackend() == 0));
    }
}
