/*
 * Signs in to the seeded backend and works through the Settings screen and then the user profile.
 * Each settings row is clicked and its effect is checked in the stored preferences and in live
 * behaviour: the stream URL chosen for a Discover song, the mobile-data sync flag and the push
 * state. The licence dialog, the privacy web page and the About video modal are opened and closed
 * in turn. On the profile, MediaScanner is registered as the media provider so the picture picker
 * can run, a picked PNG is delivered as the activity result, and a location edit is saved through
 * the private saveChanges and read back from the backend store and after a refresh.
 */
package com.alsatia.encore.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.gcm.GcmManager;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.DiscoverAdapter;
import com.alsatia.encore.ui.modals.activities.DetailModalActivity;
import com.alsatia.encore.ui.web_view.WebViewActivity;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.user.UserManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingsProfileTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    /** The device's media provider, as far as the camera intent needs it: a scanned file gets a content URI. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Every call, whatever its method and arguments, answers with the same content URI under
         * EXTERNAL_CONTENT_URI with id 1, given as EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build());
            return out;
        }

        /**
         * Returning true marks the provider as loaded; the other overrides are empty stubs.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * The fragment currently in the main content container, or null.
     */
    private static Fragment shown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /**
     * Waits for the Discover list, then scans only its content rows: footer items are cut off by
     * the loop bound and headers are skipped. It throws an AssertionError naming the title if the
     * song is not there.
     */
    private static PlayablePojo discoverSong(Activity main, String title) {
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recycler);
        assertTrue(AppHost.waitFor(3000, () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 20));
        DiscoverAdapter adapter = (DiscoverAdapter) recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount() - adapter.getFooterItemCount(); i++) {
            Object model = adapter.isSectionHeader(i) ? null : adapter.getContentModel(i);
            if (model instanceof PlayablePojo && title.equals(((PlayablePojo) model).title)) return (PlayablePojo) model;
        }
        throw new AssertionError(title);
    }

    private static String streamPath(PlayablePojo song) {
        // The path is rebuilt on each call with the current access token, so it reflects whatever
        // quality setting is stored at that moment.
        return FansSdkHelper.Playable.getPlayableStreamPath(song, EncoreSdk.get().getAccessToken(), true, false).toString();
    }

    /** Settings are saved and take effect, licences and web pages open; the profile is edited on the backend. */
    @Test
    public void settingsAndProfile() throws Exception {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        PlayablePojo song = discoverSong(main, "Headlights");
        // Before the setting is touched, the path names the 128k stream even though the row below
        // reads Medium (160 kbps).
        assertTrue(streamPath(song), streamPath(song).contains("mp3_128k"));

        main.findViewById(R.id.drawer_settings).performClick();
        assertTrue(AppHost.waitFor(3000, () -> shown(main) instanceof SettingsFragment && main.findViewById(R.id.row_audio_stream_quality) != null));
        TextView quality = (TextView) main.findViewById(R.id.value_audio_stream_quality);
        assertEquals("Medium (160 kbps)", quality.getText().toString());

        // audio stream quality: High picks the 320k stream
        main.findViewById(R.id.row_audio_stream_quality).performClick();
        // The quality choices are the list of the latest support AlertDialog; position 1 is High.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 1, 1);
        assertEquals("High (320 kbps)", quality.getText().toString());
        // The choice is stored as the string HIGH under this preference key.
        assertEquals("HIGH", Encore.get().getUserPrefsWrapper().getString("prefs_key_audio_stream_quality", null));
        // The stream path is rebuilt and now names the 320k file, so the setting takes effect
        // without restarting.
        assertTrue(streamPath(song), streamPath(song).contains("mp3_320k"));

        // downloads over mobile data
        assertTrue(!UserManager.get().getUserPrefs().isSyncOverMobileData(false));
        main.findViewById(R.id.save_on_mobile_row).performClick();
        assertTrue(Encore.get().getUserPrefsWrapper().getBoolean("prefs_key_save_offline_cellular", false));
        assertTrue(UserManager.get().getUserPrefs().isSyncOverMobileData(false));

        // push notifications off
        assertTrue(GcmManager.arePushEnabledNoState(main));
        main.findViewById(R.id.push_notifications_row).performClick();
        assertTrue(!Encore.get().getUserPrefsWrapper().getBoolean("prefs_key_push_notifications_enabled", true));
        assertTrue(!GcmManager.arePushEnabledNoState(main));

        // licences dialog
        main.findViewById(R.id.settings_licenses_row).performClick();
        // This dialog is a framework AlertDialog, unlike the support one above, and the test waits
        // until it is showing.
        assertTrue(AppHost.waitFor(1000, () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Open source licences"));
        // Dismissed so that it does not cover the screen for the rows that follow.
        ShadowDialog.getLatestDialog().dismiss();

        // privacy page in the app's web view
        main.findViewById(R.id.settings_privacy_row).performClick();
        Activity web = AppHost.follow(main, 1000);
        assertTrue(web instanceof WebViewActivity);
        WebView view = (WebView) web.findViewById(R.id.web_view);
        // The web view's last loaded URL must end with the privacy path.
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/institutional/privacy"));
        web.finish();

        // About opens the details modal of the service's video
        main.findViewById(R.id.settings_about_row).performClick();
        Activity about = AppHost.follow(main, 3000);
        assertTrue(about instanceof DetailModalActivity);
        assertEquals("About Encore", ((TextView) about.findViewById(R.id.video_title)).getText().toString());
        // Pressing play must make the About video the player's current playable.
        about.findViewById(R.id.song_play).performClick();
        assertTrue(AppHost.waitFor(2000, () -> PlayerManager.get().getCurrentPlayable() != null
                && "About Encore".equals(PlayerManager.get().getCurrentPlayable().title)));
        about.finish();

        // profile: a picked picture shows in the header; the edit reaches the backend and shows on refresh
        main.findViewById(R.id.drawer_user_info).performClick();
        assertTrue(AppHost.waitFor(3000, () -> shown(main) instanceof UserProfileFragment
                && AppHost.visibleTexts(main).stream().anyMatch(t -> t.contains("fan@example.com"))));
        UserProfileFragment profile = (UserProfileFragment) shown(main);
        // Registered before the picture button is clicked, so the camera part of the chooser can
        // get its content URI from MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        main.findViewById(R.id.change_picture).performClick();
        // The button starts a chooser for a result; that same intent is later used to deliver the
        // result.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picture = new File(main.getCacheDir(), "picked.png");
        // A real 40 by 40 PNG is written to the cache directory, so the returned file URI points
        // to an image that can be decoded.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView header = (ImageView) profile.getView().findViewById(android.R.id.background);
        // The header has no image before the pick, so the later drawable can only come from the
        // picked file.
        assertNull(header.getDrawable());
        // Delivers RESULT_OK with the file's URI, as if the user had picked it.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(AppHost.waitFor(3000, () -> header.getDrawable() != null));

        // The edit is made on the local user object that saveChanges sends.
        UserManager.get().getUser().location = "Porto";
        Method save = UserProfileFragment.class.getDeclaredMethod("saveChanges"); // no screen control calls it yet
        save.setAccessible(true);
        save.invoke(profile);
        // The backend's location may be missing, so it is null-checked before being read as a
        // string; the test waits until it reads Porto.
        assertTrue(AppHost.waitFor(3000, () -> "Porto".equals(sServer.store().userByEmail("fan@example.com").get("location") == null
                ? null : sServer.store().userByEmail("fan@example.com").get("location").getAsString())));
        // The local value is cleared, so Porto can only reappear if the refresh below fetches it
        // from the backend.
        UserManager.get().getUser().location = null;
        // The toolbar listener gets a throwaway view with id 1, which stands for the refresh item
        // here.
        profile.getToolbarItemClickListener().onClick(new android.view.View(main) {{ setId(1); }});
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.waitFor(3000,
                () -> AppHost.visibleTexts(main).stream().anyMatch(t -> t.contains("Porto"))));
    }
}
