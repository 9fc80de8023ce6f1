package com.alsatia.encore.ui.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.AlbumDetailActivity;
import com.alsatia.encore.ui.ArtistDetailActivity;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.add_to.CollectionImporter;
import com.alsatia.encore.ui.add_to.PlaylistApiHelper;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.pojo.BackgroundInfo;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;

/**
 * Options sheet for one item, shown over a blurred-out cover of it. The item, the launch info and
 * the option items come in the intent (see Navigation.openItemOptions). A click on an option goes
 * to handleClick with the row view, whose id is the menu item's id. The sheet slides up on open and
 * down on an animated finish; a click outside it closes it.
 *
 * Results: subclasses return the affected item under RESULT_ITEM_KEY.
 */
public abstract class BottomOptionsActivity<ItemType extends AlsatiaMedia> extends EncoreActivity {

    private static final String TAG = BottomOptionsActivity.class.getSimpleName();

    public static final String EXTRA_KEY_OPTION_ITEM = TAG + ".extra_key_option_item";
    public static final String EXTRA_KEY_INTER_ACTIVITY_INFO = TAG + ".extra_key_inter_activity_info";
    public static final String EXTRA_KEY_OPTIONS_ARRAY = TAG + ".extra_key_options_array";
    public static final String RESULT_ITEM_KEY = TAG + ".result_item";

    private static final int REQUEST_CODE_SELECT_ARTIST = 147;
    private static final long ANIM_DURATION = 250;

    // -- shared helpers for the subclasses' actions
    protected final CollectionImporter mCollectionImporter = new CollectionImporter();
    protected final PlaylistApiHelper mPlaylistApiHelper = new PlaylistApiHelper();

    protected OptionsListAdapter mOptionsAdapter;
    protected boolean mInvokedFromCollectionCxt;

    private ItemType mOptionItem;
    private OptionsActivityInfo mInfo;
    private boolean mFinishing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        final Intent intent = getIntent();
        mOptionItem = intent.getParcelableExtra(EXTRA_KEY_OPTION_ITEM);
        final OptionsActivityInfo info = intent.getParcelableExtra(EXTRA_KEY_INTER_ACTIVITY_INFO);
        if (mOptionItem == null) {
            Logger.e(TAG, "No item to show options for: finishing");
            finish();
            return;
        }

        setContentView(getLayoutId());
        onLayoutSet();

        initWithInfo(info != null ? info : new OptionsActivityInfo.Builder(false).build());
        initWithContent(mOptionItem);
        initOptions(readOptions(intent));
        initBackgroundCover(getBackgroundView());

        // A click outside the sheet closes it.
        getBackgroundView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });

        animateIn();
    }

    @Override
    protected void onDestroy() {
        EncorePicasso.get().cancelTag(TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish(true);
    }

    /**
     * Reads the launch info. Subclasses that override this must call through.
     */
    protected void initWithInfo(OptionsActivityInfo info) {
        mInfo = info;
        mInvokedFromCollectionCxt = info.calledFromCollectionCtx;
    }

    private EncoreMenuItem[] readOptions(Intent intent) {
        final Parcelable[] parcelables = intent.getParcelableArrayExtra(EXTRA_KEY_OPTIONS_ARRAY);
        if (parcelables == null) {
            return new EncoreMenuItem[0];
        }
        final EncoreMenuItem[] options = new EncoreMenuItem[parcelables.length];
        System.arraycopy(parcelables, 0, options, 0, parcelables.length);
        return options;
    }

    private void initOptions(EncoreMenuItem[] options) {
        mOptionsAdapter = new OptionsListAdapter(this, options);
        final ListView list = getOptionsListView();
        list.setAdapter(mOptionsAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFinishing) {
                    return;
                }
                final EncoreMenuItem menuItem = mOptionsAdapter.getItem(position);
                if (!handleClick(mOptionItem, menuItem, view)) {
                    Logger.w(TAG, "Option click not handled: " + menuItem.getId());
                }
            }
        });
    }

    // =============================================================================================
    // Enter and exit
    // =============================================================================================

    private void animateIn() {
        final View sheet = getOptionsContainer();
        final View background = getBackgroundView();
        background.setAlpha(0f);
        background.animate().alpha(1f).setDuration(ANIM_DURATION);
        sheet.setVisibility(View.INVISIBLE);
        sheet.post(new Runnable() {
            @Override
            public void run() {
                sheet.setTranslationY(sheet.getHeight());
                sheet.setVisibility(View.VISIBLE);
                sheet.animate().translationY(0).setDuration(ANIM_DURATION);
            }
        });
    }

    /**
     * With animated, the sheet slides down and the background fades before the activity finishes;
     * otherwise it finishes at once (used when another screen opens on top).
     */
    public void finish(boolean animated) {
        if (mFinishing) {
            return;
        }
        mFinishing = true;
        if (animated) {
            final View sheet = getOptionsContainer();
            getBackgroundView().animate().alpha(0f).setDuration(ANIM_DURATION);
            sheet.animate().translationY(sheet.getHeight()).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        mFinishing = true;
        super.finish();
        overridePendingTransition(0, 0);
    }

    // =============================================================================================
    // Helpers for the subclasses
    // =============================================================================================

    /**
     * The playlist the options were opened from, or null.
     */
    @Nullable
    protected PlaylistPojo getPlaylistContext() {
        return mInfo != null ? mInfo.playlist : null;
    }

    /**
     * Warms the picture cache for the item's artists, so the artist screens open with them.
     */
    protected void prefetchArtistPic(ItemType item) {
        final ArtistPojo[] artists = getItemArtists();
        if (artists != null) {
            final int targetSize = FansSdkHelper.Artist.getSizeForListImg();
            for (ArtistPojo artist : artists) {
                if (artist != null) {
                    PicassoHelper
                        .centerCrop(EncorePicasso.get().load(FansSdkHelper.Artist.getPicturePath(artist, targetSize)), targetSize)
                        .priority(Picasso.Priority.LOW).tag(TAG).fetch();
                }
            }
        }
    }

    protected void openPlayableDetailHelper(AlsatiaMedia item) {
        Navigation.openItemDetailsModal(this, item, getNextInterActivityInfo());
        finish(false);
    }

    /**
     * Opened from the album itself, this only closes the sheet. A collection album opens the
     * library album screen; any other opens the album details.
     */
    protected void openAlbumDetailHelper() {
        if (mInfo != null && mInfo.calledFromAlbum) {
            finish(true);
            return;
        }
        final FansAlbumPojo album = getFansAlbumPojo(mOptionItem);
        if (album == null) {
            return;
        }
        if (album.getMediaSource() == 1) {
            startActivity(new Intent(this, AlbumDetailActivity.class)
                    .putExtra(AlbumDetailActivity.EXTRA_KEY_CONTENT, album)
                    .putExtra(AlbumDetailActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, getNextInterActivityInfo()));
        } else {
            Navigation.openItemDetailsModal(this, album, getNextInterActivityInfo());
        }
        finish(false);
    }

    /**
     * With several artists the user picks one first (SelectArtistActivity).
     */
    protected void openArtistDetailHelper() {
        final ArtistPojo[] artists = getItemArtists();
        if (artists == null || artists.length == 0) {
            return;
        }
        if (artists.length == 1) {
            openArtistHelper(artists[0]);
        } else {
            startActivityForResult(new Intent(this, SelectArtistActivity.class)
                    .putExtra(SelectArtistActivity.EXTRA_KEY_ARTISTS_ARRAY, artists)
                    .putExtra(SelectArtistActivity.EXTRA_KEY_BACKGROUND_INFO, getBackgroundInfo(mOptionItem)),
                    REQUEST_CODE_SELECT_ARTIST);
        }
    }

    /**
     * Opened from this same artist's screen, this only closes the sheet. In a collection item the
     * library artist screen opens; otherwise the artist page.
     */
    private void openArtistHelper(ArtistPojo artist) {
        final FansArtistPojo fansArtist = new FansArtistPojo(artist, getMediaSource(mOptionItem));
        if (mInfo != null && !TextUtils.isEmpty(mInfo.calledFromArtistId)
                && TextUtils.equals(mInfo.calledFromArtistId, FansSdkHelper.AlsatiaMedia.getStableIdHelper(fansArtist))) {
            finish(true);
            return;
        }
        if (isCollectionItem(mOptionItem)) {
            FansSdkHelper.AlsatiaMedia.hydrateCollectionId(fansArtist);
            startActivity(new Intent(this, ArtistDetailActivity.class)
                    .putExtra(ArtistDetailActivity.EXTRA_KEY_CONTENT, fansArtist)
                    .putExtra(ArtistDetailActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, getNextInterActivityInfo()));
        } else {
            Navigation.openArtistPage(this, fansArtist, getNextInterActivityInfo());
        }
        finish(false);
    }

    private InterActivityInfo getNextInterActivityInfo() {
        final boolean playerHidden = mInfo != null && mInfo.wasPlayerHidden;
        return new InterActivityInfo(playerHidden, true, true, MaterialMenuDrawable.IconState.X);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_ARTIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final ArtistPojo artist = data.getParcelableExtra(SelectArtistActivity.RESULT_SELECTED_ARTIST);
                if (artist != null) {
                    openArtistHelper(artist);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // =============================================================================================
    // Abstracts
    // =============================================================================================

    @LayoutRes
    protected abstract int getLayoutId();

    /** Called right after the layout is set, to look up the views. */
    protected abstract void onLayoutSet();

    protected abstract EncoreImageView getBackgroundView();

    /** The sliding sheet that holds the header and the options list. */
    protected abstract View getOptionsContainer();

    protected abstract ListView getOptionsListView();

    protected abstract void initWithContent(ItemType item);

    protected abstract void initBackgroundCover(EncoreImageView backgroundView);

    protected abstract ArtistPojo[] getItemArtists();

    protected abstract BackgroundInfo getBackgroundInfo(ItemType item);

    /** 1 for collection items, 0 for catalogue ones, -1 when unknown. */
    protected abstract int getMediaSource(ItemType item);

    @Nullable
    protected abstract FansAlbumPojo getFansAlbumPojo(ItemType item);

    protected abstract boolean isCollectionItem(ItemType item);

    /**
     * @param clicked the option's row; its id is the menu item's id
     * @return true when the click was handled
     */
    protected abstract boolean handleClick(ItemType item, EncoreMenuItem menuItem, View clicked);
}
