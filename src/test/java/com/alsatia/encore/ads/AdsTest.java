package com.alsatia.encore.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.AppHost;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.AlbumDetailActivity;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.DiscoverAdapter;
import com.alsatia.encore.ui.adapters.view_pagers.UserLibraryPagerAdapter;
import com.alsatia.encore.ui.fragments.UserLibraryFragment;
import com.alsatia.encore.ui.fragments.UserProfileFragment;
import com.alsatia.encore.ui.web_view.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Server;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static Server sServer;

    @BeforeClass
    public static void startBackend() throws Exception {
        sServer = AppHost.startBackend(AppHost.SEED);
    }

    @AfterClass
    public static void stopBackend() {
        sServer.stop();
    }

    private static <T extends View> List<T> all(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) into.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    /** Opens the album from the library's albums tab: a details screen, where a banner ad would show. */
    private static Activity openAlbum(Activity main) {
        main.findViewById(R.id.drawer_library).performClick();
        assertTrue(AppHost.waitFor(5000, () -> ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_container) instanceof UserLibraryFragment));
        ViewPager pager = all(main.getWindow().getDecorView(), ViewPager.class, new ArrayList<>()).get(0);
        pager.setCurrentItem(1, false);
        assertTrue(AppHost.waitFor(3000, () -> {
            View albums = ((UserLibraryPagerAdapter) pager.getAdapter()).getContentFragment(1).getView();
            for (RecyclerView list : all(albums, RecyclerView.class, new ArrayList<>())) {
                for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                    if (AppHost.visibleTexts(list.getChildAt(i)).contains("Headlight Roads")) {
                        return list.getChildAt(i).performClick();
                    }
                }
            }
            return false;
        }));
        Activity detail = AppHost.follow(main, 2000);
        assertTrue(String.valueOf(detail), detail instanceof AlbumDetailActivity);
        assertTrue(AppHost.waitFor(3000, () -> AppHost.visibleTexts(detail).contains("Headlights")));
        return detail;
    }

    private static Object nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** A standard user's ads are asked for, none fills, and the content goes on; a premium user gets none. */
    @Test
    public void adsFallBackAndPremiumHasNone() throws Exception {
        Activity main = AppHost.signIn(AppHost.launch(AppHost.launcherIntent()), "fan@example.com", "secret");
        assertTrue(main instanceof MainActivity);
        AdsManager ads = AdsManager.getInstance();
        assertTrue(AppHost.waitFor(3000, ads::shouldShowAds));
        assertTrue(AppHost.waitFor(10000, () -> LibraryDataManager.get().getLibraryTotals().getSongs() == 2));

        // the interstitial at sign-in and the banner of a details screen fail to fill: the screen stays
        Activity album = openAlbum(main);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(nextStarted());
        assertFalse(ads.getBannerAdMgr().isActivityShowing() || ads.getInterstitialAdMgr().isActivityShowing());
        album.finish();

        // five songs loaded: the video ad is asked for, the IMA error falls back and the music goes on
        main.findViewById(R.id.drawer_discover).performClick();
        assertTrue(AppHost.waitFor(3000, () -> main.findViewById(R.id.recycler) instanceof RecyclerView
                && ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter() instanceof DiscoverAdapter
                && ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter().getItemCount() > 20));
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.recycler);
        DiscoverAdapter adapter = (DiscoverAdapter) recycler.getAdapter();
        List<Object> shown = new ArrayList<>();
        int last = adapter.getItemCount() - adapter.getFooterItemCount() - 1;
        for (int i = 0; i <= last; i++) {
            Object model = adapter.isSectionHeader(i) ? null : adapter.getContentModel(i);
            if (model instanceof PlayablePojo && ((PlayablePojo) model).getStream().getAudio() != null) shown.add(model);
        }
        AppHost.serveStreams(shown);
        recycler.scrollToPosition(last);
        assertTrue(AppHost.waitFor(1000, () -> recycler.findViewHolderForAdapterPosition(last) != null));
        recycler.findViewHolderForAdapterPosition(last).itemView.performClick();
        PlayerManager player = PlayerManager.get();
        assertTrue(AppHost.waitFor(2000, player::isPlaying));
        for (int i = 0; i < 5; i++) {
            String before = player.getCurrentPlayable().title;
            player.playNext();
            assertTrue(AppHost.waitFor(2000, () -> player.isPlaying() && !before.equals(player.getCurrentPlayable().title)));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(nextStarted());
        assertFalse(ads.getVideoAdMgr().isVideoAdShowing());
        assertTrue(player.isPlaying());

        // the video ad screen, given no ad, shows its loading state, then closes by itself; its premium footer opens the offer
        Activity video = Robolectric.buildActivity(VideoAdActivity.class, new Intent(main, VideoAdActivity.class)).setup().get();
        assertTrue(video.findViewById(R.id.loading_ph).isShown());
        video.findViewById(R.id.footer_premium).performClick();
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), offer.getComponent().getClassName());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(video.isFinishing());

        // the banner screen shows the shared banner view; its premium footer opens the offer, its close button closes it
        Activity banner = Robolectric.buildActivity(BannerAdActivity.class, new Intent(main, BannerAdActivity.class)).setup().get();
        assertEquals(banner.findViewById(R.id.ad_layout), ads.getBannerView().getParent());
        banner.findViewById(R.id.footer_premium).performClick();
        offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), offer.getComponent().getClassName());
        banner.findViewById(R.id.close_ad).performClick();
        assertTrue(banner.isFinishing());

        // the fan turns premium (Store): after the profile's refresh no ad is shown or asked for
        sServer.store().userByEmail("fan@example.com").addProperty("subscription", "premium");
        main.findViewById(R.id.drawer_user_info).performClick();
        assertTrue(AppHost.waitFor(5000, () -> ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_container) instanceof UserProfileFragment && !ads.shouldShowAds()));
        openAlbum(main);
        assertNull(nextStarted());
        for (AdsManager.AdType type : AdsManager.AdType.values()) {
            assertFalse(ads.canDisplayAdNow(type));
        }
    }
}
