/*
 * Signs in, opens the tickets screen by posting a GlobalUiChangeEv, and opens the seeded ticket's
 * details from the row showing its event name. The details are checked through their shown texts,
 * a hidden error view and a QR code decoded with ZXing. The download runs through Robolectric's
 * shadow DownloadManager, with the test fetching the PDF's URI, marking it successful and
 * broadcasting completion. Finally a geo intent filter is registered so the location row has a
 * maps activity to open.
 */
package com.alsatia.encore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.GlobalUiChangeEv;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailsTest {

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
     * Adds every RecyclerView under view, shown or not, to found in depth-first order.
     */
    private static void recyclers(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) found.add((RecyclerView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            recyclers(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Copies the bitmap's ARGB pixels row by row into one array, with a stride equal to the width,
     * then decodes them as a QR code. A bitmap with no readable code makes the ZXing reader throw,
     * which fails the test.
     */
    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The tickets tag lists the ticket; its details show the event, QR code and price, download the PDF and open the map. */
    @Test
    public void showsTicketDetailsAndDownloadsThePdf() throws Exception {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        EventBus.get().post(new GlobalUiChangeEv(GlobalUiChangeEv.GlobalUi.TICKETS));
        // the 2015 event is on the Past tab; Upcoming is empty
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.waitFor(5000, () -> AppHost.visibleTexts(main).containsAll(List.of("Night Lanterns live", "No tickets"))));
        Fragment tickets = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_container);
        List<RecyclerView> lists = new ArrayList<>();
        recyclers(tickets.getView(), lists);
        View row = null;
        for (RecyclerView list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // The last child whose shown texts include the event name is kept. If none does,
                // row stays null and the click fails the test.
                if (AppHost.visibleTexts(list.getChildAt(i)).contains("Night Lanterns live")) row = list.getChildAt(i);
            }
        }
        row.performClick();
        Activity details = AppHost.follow(main, 2000);
        assertTrue(details instanceof TicketDetailsActivity);

        List<String> texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("Night Lanterns live", "€20.00", "General admission", "NL-0 001")));
        // The error view must stay hidden, and the QR code must be shown and decode to the ticket
        // number.
        assertFalse(details.findViewById(R.id.error_view).isShown());
        ImageView qr = details.findViewById(R.id.qr_code);
        assertTrue(qr.isShown());
        assertEquals("NL-0001", decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // the PDF goes to the system's download manager; the host completes it from the backend
        details.findViewById(R.id.action_download).performClick();
        DownloadManager dm = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Exactly one request must be queued, but its id is not known, so ids are scanned upward
        // from zero until the shadow holds a request.
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null) id++;
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals("[Ticket] Night Lanterns live: General admission", request.getTitle().toString());
        // The test fetches the request's URI itself and expects the first four bytes to be the PDF
        // header.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4)));
        }
        // The request is marked successful before ACTION_DOWNLOAD_COMPLETE is broadcast with its
        // id, so a status query made on receipt sees it finished.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        details.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ImageView download = details.findViewById(R.id.action_download);
        // Completion must show as a TransitionDrawable whose second layer is ic_tickets_dld. A
        // second click then has to open the system downloads view.
        assertTrue(AppHost.waitFor(1000, () -> download.getDrawable() instanceof TransitionDrawable && shadowOf(
                ((TransitionDrawable) download.getDrawable()).getDrawable(1)).getCreatedFromResId() == R.drawable.ic_tickets_dld));
        download.performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // the location opens a maps app, when there is one
        ComponentName maps = new ComponentName("maps.app", "maps.app.Map");
        // An ACTION_VIEW filter with the default category and the geo scheme, registered for an
        // added activity, gives the package manager a maps app to resolve the location intent.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(maps, geo);
        details.findViewById(R.id.location_row).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The geo URI centres on 0,0 and queries the venue's coordinates with its name as the
        // label.
        assertEquals("geo:0,0?q=38.7,-9.14(Harbour Hall)", map.getData().toString());
    }
}
