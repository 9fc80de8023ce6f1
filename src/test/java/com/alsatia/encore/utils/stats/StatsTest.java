/*
 * Checks that analytics events reach both trackers: Answers is checked through its log lines
 * captured by ShadowLog, and Mixpanel through the events it keeps in its own SQLite store. The
 * test first requires every Mixpanel endpoint to point at localhost. It then checks sign-in and
 * tag and song plays in both trackers. Last, it stores an unknown audio quality and checks that
 * the settings fall back and that a non-fatal carrying session details is logged.
 */
package com.alsatia.encore.utils.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.DiscoverAdapter;
import com.alsatia.encore.utils.sdk.FansTagPojo;
import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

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
     * Collects the message of each log entry captured under the tag Answers.
     */
    private static List<String> answers() {
        return ShadowLog.getLogsForTag("Answers").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The events that Mixpanel keeps in its own store until they are sent. */
    private static String mixpanelEvents(Context context) {
        StringBuilder all = new StringBuilder();
        // Returns an empty string until Mixpanel has created its database, so callers can poll it.
        if (!context.getDatabasePath("mixpanel").exists()) return "";
        // Opens the store read-only; try-with-resources closes both the cursor and the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT data FROM events", null)) {
            while (c.moveToNext()) all.append(c.getString(0)).append('\n');
        }
        return all.toString();
    }

    /** Sign-in and plays are recorded by both trackers, Mixpanel sending only to this machine; non-fatals reach the crash log. */
    @Test
    public void eventsReachBothTrackers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MPConfig config = MPConfig.getInstance(app);
        // The endpoint string is the failure message for its own host check.
        for (String endpoint : new String[]{config.getEventsEndpoint(), config.getPeopleEndpoint(), config.getDecideEndpoint(), config.getEditorUrl()}) {
            assertEquals(endpoint, "localhost", Uri.parse(endpoint).getHost());
        }

        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        // The login line must carry the fan's user id u1.
        assertTrue(answers().toString(), answers().stream().anyMatch(m -> m.startsWith("login ") && m.contains("user_id=u1")));
        // Mixpanel must identify the user by the same id, u1.
        assertEquals("u1", MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_TOKEN").getDistinctId());

        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recycler);
        // Waits until the adapter holds more than 20 items before scanning it.
        assertTrue(AppHost.waitFor(3000, () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 20));
        DiscoverAdapter adapter = (DiscoverAdapter) recycler.getAdapter();
        int rock = -1;
        List<Object> shown = new ArrayList<>();
        // Footer items are left out, and section headers get a null model, so neither check
        // matches them.
        for (int i = 0; i < adapter.getItemCount() - adapter.getFooterItemCount(); i++) {
            Object model = adapter.isSectionHeader(i) ? null : adapter.getContentModel(i);
            // Only playables with an audio stream are collected, to be handed to
            // AppHost.serveStreams.
            if (model instanceof PlayablePojo && ((PlayablePojo) model).getStream().getAudio() != null) shown.add(model);
            // rock stays -1 if no rock tag item is found.
            if (model instanceof FansTagPojo && "rock".equals(((FansTagPojo) model).getTag())) rock = i;
        }
        AppHost.serveStreams(shown);
        // A final copy of the position is needed because the lambdas capture it.
        final int pos = rock;
        recycler.scrollToPosition(pos);
        // After scrolling, the view holder exists only once the row has been bound, so it is
        // polled.
        assertTrue(AppHost.waitFor(1000, () -> recycler.findViewHolderForAdapterPosition(pos) != null));
        recycler.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.tag_play).performClick();

        assertTrue(answers().toString(), answers().contains("play_tag {tag_name=rock}"));
        // Mixpanel writes events to its store asynchronously, so the store is polled for both the
        // event name and its tag property.
        assertTrue(AppHost.waitFor(3000, () -> mixpanelEvents(app).contains("\"event\":\"play_tag\"")
                && mixpanelEvents(app).contains("\"tag_name\":\"rock\"")));
        // the tag's songs then play, each play recorded too
        assertTrue(AppHost.waitFor(5000, () -> answers().stream().anyMatch(m -> m.startsWith("play_song "))));
        assertTrue(AppHost.waitFor(3000, () -> mixpanelEvents(app).contains("\"event\":\"play_song\"")));

        // a stored quality that the app no longer knows: settings fall back, the crash log gets a non-fatal with the session
        Encore.get().getUserPrefsWrapper().putString("prefs_key_audio_stream_quality", "ULTRA", true);
        main.findViewById(R.id.drawer_settings).performClick();
        assertTrue(AppHost.waitFor(3000, () -> main.findViewById(R.id.value_audio_stream_quality) != null));
        // The settings screen must fall back to the Medium quality label.
        assertEquals("Medium (160 kbps)", ((TextView) main.findViewById(R.id.value_audio_stream_quality)).getText().toString());
        // The non-fatal is logged as a warning under FabricHelper.TAG. Its message must name the
        // unknown value and carry session details, including the build and the user's mail, and
        // its throwable must be an IllegalArgumentException.
        assertTrue(ShadowLog.getLogsForTag(FabricHelper.TAG).stream().anyMatch(l -> l.type == Log.WARN
                && l.msg.startsWith("Non-fatal: Unknown persisted audio stream quality name: ULTRA; session: {build=")
                && l.msg.contains("userMail=fan@example.com") && l.throwable instanceof IllegalArgumentException));
    }
}
