package com.alsatia.encore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatia.android.encoreui.progress.EdgeProgressView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.StreamsPojo;
import com.alsatia.encore.ui.StarterActivity;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Server;

/**
 * The host's part, for the start command and the tests: the backend replacement on this machine,
 * then the app under Robolectric, starting each activity that the app asks for. The app keeps its
 * state in singletons for the life of its process, so each test class runs in a JVM of its own.
 */
public final class AppHost {

    public static final String SEED = "stubs/backend/seed.json";

    private AppHost() {
    }

    /** Starts the backend on a free local port from the seed file and points the app at it. */
    public static Server startBackend(String seed) throws IOException {
        Server server = Server.start(Paths.get(seed), 0);
        System.setProperty("encore.api.env", "LOCAL");
        System.setProperty("encore.api.url", server.url());
        return server;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StarterActivity.class);
    }

    /**
     * Runs the main looper, its clock following the real time, with the app's own threads working
     * meanwhile, until the condition holds.
     */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private static boolean hasNextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Starts StarterActivity with the intent and follows the activities it hands over to. */
    public static Activity launch(Intent intent) {
        return follow(Robolectric.buildActivity(StarterActivity.class, intent).setup().get(), 2000);
    }

    /** Starts, as the host would, each activity that the app asks for within the time; returns the last. */
    public static Activity follow(Activity current, long millis) {
        while (waitFor(millis, AppHost::hasNextActivity)) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /** Fills in the welcome screen's sign-in form, sends it and follows to the next screen. */
    public static Activity signIn(Activity welcome, String email, String password) {
        welcome.findViewById(R.id.sign_in).performClick();
        ((EditText) welcome.findViewById(R.id.edit_email)).setText(email);
        ((EditText) welcome.findViewById(R.id.edit_password)).setText(password);
        ((EdgeProgressView) welcome.findViewById(R.id.sign_in_up)).getContentView().performClick();
        return follow(welcome, 5000);
    }

    /**
     * The host's media part: Robolectric's MediaPlayer plays no bytes, so each audio or video stream
     * of the playables that the backend serves is made playable there, lasting as long as the stream says.
     */
    public static void serveStreams(List<?> items) throws IOException {
        for (Object item : items) {
            StreamsPojo streams = item instanceof PlayablePojo ? ((PlayablePojo) item).getStream() : null;
            if (streams != null && streams.getAudio() != null) {
                serveStream((PlayablePojo) item, true, streams.getAudio().duration);
            }
            if (streams != null && streams.getVideo() != null) {
                serveStream((PlayablePojo) item, false, streams.getVideo().duration);
            }
        }
    }

    private static void serveStream(PlayablePojo playable, boolean audio, long seconds) throws IOException {
        Uri uri = FansSdkHelper.Playable.getPlayableStreamPath(playable, EncoreSdk.get().getAccessToken(), audio, false);
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        if (connection.getResponseCode() == 200) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 0));
        }
        connection.disconnect();
    }

    /** The texts that the screen shows, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts that the view shows, in view order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Every view of the type in the tree, in view order. */
    public static <T extends View> List<T> all(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    /** Clicks the view with the id (the row itself with 0) in the innermost list row that shows the text; scrolls the lists meanwhile. */
    public static boolean clickIn(Activity activity, String text, int id) {
        List<RecyclerView> lists = all(activity.getWindow().getDecorView(), RecyclerView.class, new ArrayList<>());
        Collections.reverse(lists);
        for (RecyclerView list : lists) {
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                View target = id == 0 ? row : row.findViewById(id);
                if (AppHost.visibleTexts(row).contains(text) && target != null) {
                    return target.performClick();
                }
            }
            list.scrollBy(0, 200);
        }
        return false;
    }

    /** Clicks the option with the title on an options sheet. */
    public static boolean clickOption(Activity sheet, String title) {
        ListView list = (ListView) sheet.findViewById(R.id.options_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.visibleTexts(list.getChildAt(i)).contains(title)) {
                return list.performItemClick(list.getChildAt(i), i, 0);
            }
        }
        return false;
    }

    /** The backend's answer to a GET, as the signed-in user. */
    public static String backend(String path) {
        return backend("GET", path, null);
    }

    /** The backend's answer to a request with a JSON body (or none), as the signed-in user. */
    public static String backend(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("encore.api.url") + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + EncoreSdk.get().getAccessToken());
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            try {
                return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
