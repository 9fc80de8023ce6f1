/*
 * Drives the player through one Discover queue and checks each way of controlling it. These are
 * the tapped row's section as the queue, the service's foreground notification, the player bar,
 * broadcast skip actions, the headset key, previous and next with and without repeat-all, shuffle
 * order, moving on when a song ends, and the bar's shortcut into the full player. Every row
 * Discover shows gets a served stream first, so any queued song can play. All steps share one
 * PlayerManager state. Each assertion depends on the current song and the repeat and shuffle flags
 * left by the step before, so their order matters.
 */
package com.alsatia.encore.core.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.music.receivers.MediaBroadcastReceiver;
import com.alsatia.encore.core.music.receivers.MediaButtonBroadcastReceiver;
import com.alsatia.encore.core.music.service.MediaNotificationHelper;
import com.alsatia.encore.core.music.service.PlayerService;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.PlayerActivity;
import com.alsatia.encore.ui.adapters.DiscoverAdapter;
import com.alsatia.encore.ui.base_ui.TopLevelUiActivity;
import com.alsatia.encore.ui.views.PlayerBar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** A Discover song plays its section as the queue, with skips, shuffle, repeat, service, bar and player. */
    @Test
    public void discoverSongPlaysItsQueue() throws Exception {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recycler);
        assertTrue(AppHost.waitFor(3000, () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 20));
        DiscoverAdapter adapter = (DiscoverAdapter) recycler.getAdapter();
        List<Object> shown = new ArrayList<>();
        // Index of the last content row, leaving out footer rows. For example, 30 items with 1
        // footer gives 28.
        int last = adapter.getItemCount() - adapter.getFooterItemCount() - 1;
        for (int i = 0; i <= last; i++) {
            // Headers are left out because they hold no playable model.
            if (!adapter.isSectionHeader(i)) shown.add(adapter.getContentModel(i));
        }
        AppHost.serveStreams(shown);

        // "Recently added" ends the screen: Long Road Home, Summer Static, Headlights; tap the middle one.
        int tapped = last - 1;
        // The row must be scrolled into view before it has a view holder to click.
        recycler.scrollToPosition(tapped);
        assertTrue(AppHost.waitFor(1000, () -> recycler.findViewHolderForAdapterPosition(tapped) != null));
        recycler.findViewHolderForAdapterPosition(tapped).itemView.performClick();

        PlayerManager player = PlayerManager.get();
        // Tapping a song queues its whole section, which here holds three songs.
        assertEquals(3, player.getPlayQueue().size());
        assertTrue(AppHost.waitFor(2000, player::isPlaying));
        assertEquals("Summer Static", player.getCurrentPlayable().title);
        // Playback puts the player service in the foreground under its own notification id.
        assertTrue(PlayerService.isForeground());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(MediaNotificationHelper.FOREGROUND_NOTIFICATION_ID));
        PlayerBar bar = ((TopLevelUiActivity) main).getPlayerBar();
        assertTrue(AppHost.visibleTexts(bar).contains("Summer Static"));

        // the notification's skip actions and the headset's play/pause key
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MediaBroadcastReceiver.ENCORE_ACTION_MEDIA_SKIP_NEXT));
        // Skip-next arrives as a broadcast, as the notification action sends it, and moves from
        // Summer Static to Headlights.
        assertTrue(AppHost.waitFor(2000, () -> "Headlights".equals(player.getCurrentPlayable().title) && player.isPlaying()));
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The same key toggles playback: the first delivery pauses and the second resumes.
        new MediaButtonBroadcastReceiver().onReceive(main, key); // as the system delivers a headset key
        assertTrue(AppHost.waitFor(1000, () -> !player.isPlaying()));
        new MediaButtonBroadcastReceiver().onReceive(main, key);
        assertTrue(AppHost.waitFor(2000, player::isPlaying));

        // repeat all wraps past the end; without it the queue ends there
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MediaBroadcastReceiver.ENCORE_ACTION_MEDIA_SKIP_NEXT));
        // Headlights is last in the queue, so this skip can reach Long Road Home only by wrapping,
        // which repeat-all allows at this point.
        assertTrue(AppHost.waitFor(2000, () -> "Long Road Home".equals(player.getCurrentPlayable().title)));
        // Previous from the first song wraps back to the last while repeat-all is on.
        player.playPrevious();
        assertTrue(AppHost.waitFor(2000, () -> "Headlights".equals(player.getCurrentPlayable().title) && player.isPlaying()));
        player.setRepeatAll(false);
        // With repeat-all off, previous moves normally from Headlights to Summer Static.
        player.playPrevious();
        assertTrue(AppHost.waitFor(2000, () -> "Summer Static".equals(player.getCurrentPlayable().title) && player.isPlaying()));
        player.playNext(); // the last song still plays
        assertTrue(AppHost.waitFor(2000, () -> "Headlights".equals(player.getCurrentPlayable().title) && player.isPlaying()));
        // With repeat-all off, next from the last song has nowhere to go. After a second of looper
        // time the player has stopped and still holds Headlights.
        player.playNext();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppHost.waitFor(1000, () -> !player.isPlaying()));
        assertEquals("Headlights", player.getCurrentPlayable().title);

        // shuffle keeps the current song first and the same songs; a finished song moves on
        player.setRepeatAll(true);
        // Turning shuffle on keeps the current song at index 0 of the shuffled queue.
        player.setShuffle(true);
        assertEquals("Headlights", player.getShuffledQueue().get(0).title);
        // containsAll proves only that the shuffled queue holds every queued song. It does not
        // check sizes.
        assertTrue(player.getShuffledQueue().containsAll(player.getPlayQueue()));
        player.resumePlayer();
        assertTrue(AppHost.waitFor(2000, player::isPlaying));
        ShadowLooper.idleMainLooper(185, TimeUnit.SECONDS); // Headlights lasts 184 s
        // Letting the song run out moves on to shuffled index 1 and keeps playing.
        assertTrue(AppHost.waitFor(2000, () -> player.getShuffleAwareIndex() == 1 && player.isPlaying()));

        // the bar opens the full player on its list
        bar.findViewById(R.id.list_shortcut).performClick();
        // The list shortcut starts PlayerActivity from main, and follow picks it up.
        Activity full = AppHost.follow(main, 1000);
        assertTrue(full instanceof PlayerActivity);
        assertTrue(AppHost.visibleTexts(full).contains(player.getCurrentPlayable().title));
    }
}
