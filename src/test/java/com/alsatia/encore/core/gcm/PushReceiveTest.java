/*
 * Checks end to end that a push delivered to the listener service becomes a system notification,
 * and that tapping it marks the notification read on the backend and routes to its screen. One
 * backend server is started before the class, shared by the test and stopped after it. The test
 * signs in first, reads the id of the user's newest backend notification and puts that id into a
 * follow-type push. It then inspects the NotificationManager shadow, replays the notification's
 * content intent through NotificationLoaderActivity and polls the backend until the item reads as
 * not unread.
 */
package com.alsatia.encore.core.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.gcm.services.GcmListenerService;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.notifications.NotificationLoaderActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

    /**
     * Shared by every test in the class. It is set in startBackend and stopped in stopBackend, so
     * it is non-null while any test runs.
     */
    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** The signed-in user's newest notification as the backend holds it. */
    private static JsonObject newestNotification() {
        // Fetches the pull endpoint on every call instead of caching, so polling loops see the
        // backend's current unread flag. get(0) takes the first item as the newest and throws if
        // the items array is empty.
        return JsonParser.parseString(AppHost.backend("/api/notifications/pull")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("items").get(0).getAsJsonObject();
    }

    /** A push shows a notification; tapping it marks it read in the backend and routes to its screen. */
    @Test
    public void pushShowsNotificationAndTapMarksReadAndRoutes() {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        // The push below carries this id, so the tap marks this same backend record read.
        String id = newestNotification().get("id").getAsString();
        assertTrue(newestNotification().get("unread").getAsBoolean());

        // Built like a GCM delivery: the receive action and "from" extra, the title, body and icon
        // shown to the user, and the GcmParser attributes with the id, type, context id and a JSON
        // data string describing the subject.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender").putExtra("title", "Encore").putExtra("body", "Friend started following you")
                .putExtra("icon", "ic_markasread")
                .putExtra(GcmParser.ATTR_NOTIFICATION_ID, id).putExtra(GcmParser.ATTR_TYPE, "social_follow")
                .putExtra(GcmParser.ATTR_CONTEXT_ID, "u1")
                .putExtra(GcmParser.ATTR_DATA, "{\"subject\":{\"id\":\"u2\",\"type\":\"user\",\"display_name\":\"Friend\"},\"count\":1}");
        // create() then startCommand(0, 1) runs the service as one delivery with flags 0 and start
        // id 1.
        Robolectric.buildService(GcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting can happen after startCommand returns, so this polls for up to 5 s until exactly
        // one notification is posted.
        assertTrue(AppHost.waitFor(5000, () -> shadowOf(manager).size() == 1));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Friend started following you", shown.extras.getString(Notification.EXTRA_TEXT));
        // The icon extra names a drawable by its resource name, and the posted notification must
        // resolve it to R.drawable.ic_markasread.
        assertEquals(R.drawable.ic_markasread, shown.getSmallIcon().getResId());

        // Reads back the Intent stored in the PendingIntent, so the tap can be replayed without
        // the system.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationLoaderActivity.class.getName(), tap.getComponent().getClassName());
        // setup() runs the loader through its lifecycle, and follow waits up to 3 s for the
        // activity it starts next, which is the routed screen.
        Activity routed = AppHost.follow(Robolectric.buildActivity(NotificationLoaderActivity.class, tap).setup().get(), 3000);
        assertTrue(AppHost.waitFor(3000, () -> !newestNotification().get("unread").getAsBoolean()));
        assertEquals("FollowListActivity", routed.getClass().getSimpleName());
        // Opening the notification also removes it, leaving none posted.
        assertEquals(0, shadowOf(manager).size());
    }
}
