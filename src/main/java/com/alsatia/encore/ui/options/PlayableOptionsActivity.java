/*
 * Shows the options sheet for one playable: a detail header, artist and album rows, a cover
 * background, and the option list run by BottomOptionsActivity. onLayoutSet looks up the views.
 * initWithContent then binds the item and stores the cover URIs and sizes that getBackgroundInfo
 * and initBackgroundCover read later, so it must run before them. Option taps arrive in
 * handleClick keyed by the clicked view's id. Playlist removal runs asynchronously through
 * mPlaylistApiHelper, while collection removal first opens a confirmation and continues in
 * onActivityResult. Both removals set a result code plus the playable under RESULT_ITEM_KEY before
 * the screen finishes.
 */
package com.alsatia.encore.ui.options;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alsatia.android.encoreui.progress.LoadingHelper;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.viewholders.options.OptionsPlayableDetailViewHolder;
import com.alsatia.encore.ui.add_to.CollectionImporter;
import com.alsatia.encore.ui.add_to.PlaylistApiHelper;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.pojo.BackgroundInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;

import java.util.List;

public class PlayableOptionsActivity extends BottomOptionsActivity<PlayablePojo> implements View.OnClickListener {

    // ------------------------------------ MEMBERS ---------------------------------------------

    private static final String TAG = PlayableOptionsActivity.class.getSimpleName();

    private OptionsPlayableDetailViewHolder mPlayableDetailViewHolder;

    private View mArtistContainer;
    private EncoreTextView mArtistTitle;

    private View mAlbumContainer;
    private EncoreTextView mAlbumTitle;

    /**
     * Both start at -1. initWithContent resets mPhResId to -1 and sets mErrorResId to the album
     * placeholder drawable; these are the values passed to image loading and BackgroundInfo.
     */
    private int mPhResId = -1;
    private int mErrorResId = -1;

    private boolean mIsSociable;

    private EncoreImageView mBackground;
    private View mOptionsContainer;
    private ListView mOptionsList;

    /**
     * The caller receives these result codes along with the removed playable;
     * REQUEST_CODE_CONFIRM_COLLECTION_REMOVE matches the confirmation reply in onActivityResult.
     */
    public static final int RESULT_REMOVED_FROM_PLAYLIST = 10;
    public static final int RESULT_REMOVED_FROM_COLLECTION = 11;
    private static final int REQUEST_CODE_CONFIRM_COLLECTION_REMOVE = 145;

    private int mHighQualSize;
    private int mLowQualSize;
    Uri mLowQualBg;
    Uri mHighQualBg;
    PlayablePojo mItem;

    @Override
    protected
    @LayoutRes
    int getLayoutId() {
        return R.layout.activity_playable_options;
    }

    @Override
    protected void onLayoutSet() {
        View playableHl = findViewById(R.id.playable_highlight);
        // The header holder uses the "dark" appearance helper and is bound later in
        // initWithContent.
        mPlayableDetailViewHolder = new OptionsPlayableDetailViewHolder(playableHl, 0,
                FansSdkHelper.Appearance.getAppearanceHelper("dark"));

        mArtistContainer = findViewById(R.id.artists_container);
        mArtistTitle = (EncoreTextView)findViewById(R.id.artists_title);

        mAlbumContainer = findViewById(R.id.album_container);
        mAlbumTitle = (EncoreTextView)findViewById(R.id.album_title);

        // All three clickable areas share onClick, which switches on their layout ids.
        playableHl.setOnClickListener(this);
        mArtistContainer.setOnClickListener(this);
        mAlbumContainer.setOnClickListener(this);

        mBackground = (EncoreImageView) findViewById(R.id.background_cover);

        mOptionsContainer = findViewById(R.id.bottom_options);
        mOptionsList = (ListView) findViewById(R.id.options_list);
    }

    @Override protected EncoreImageView getBackgroundView() {
        return mBackground;
    }

    @Override protected View getOptionsContainer() {
        return mOptionsContainer;
    }

    @Override protected ListView getOptionsListView() {
        return mOptionsList;
    }

    @Override
    protected void initWithContent(PlayablePojo item) {
        mItem = item;
        // mIsSociable decides in onClick whether a tap on the header opens the playable's detail.
        mIsSociable = FansSdkHelper.Social.isSociable(mItem);

        mPlayableDetailViewHolder.bind(item);

        String content;
        content = FansSdkHelper.Playable.getDisplayArtist(mItem);
        // A null or empty string hides the row. Visibility is set in both branches, so each bind
        // fully decides whether the row shows; the album row below follows the same rule.
        if (TextUtils.isEmpty(content)) {
            mArtistContainer.setVisibility(View.GONE);
        }
        else {
            mArtistTitle.setText(content);
            mArtistContainer.setVisibility(View.VISIBLE);
        }

        content = FansSdkHelper.Playable.getAlbumTitle(mItem);
        if (TextUtils.isEmpty(content)) {
            mAlbumContainer.setVisibility(View.GONE);
        }
        else {
            mAlbumTitle.setText(content);
            mAlbumContainer.setVisibility(View.VISIBLE);
        }

        // Background cover info
        {
            mPhResId = -1;
            mErrorResId = R.drawable.ph_album;

            // true asks for the low-quality cover and false for the high-quality one. The matching
            // sizes come from the same helper, chosen by whether the item is a social video.
            mLowQualBg = FansSdkHelper.Playable.getCoverHelper(mItem, true);
            mHighQualBg = FansSdkHelper.Playable.getCoverHelper(mItem, false);
            boolean isSocialVideo = FansSdkHelper.Playable.isSocialVideo(mItem);
            mLowQualSize = FansSdkHelper.Playable.getSizeForCoverHelper(isSocialVideo, true);
            mHighQualSize = FansSdkHelper.Playable.getSizeForCoverHelper(isSocialVideo, false);
        }

        // Runs last, after mItem and the background fields are set.
        prefetchArtistPic(mItem);
    }

    @Override protected void initBackgroundCover(EncoreImageView backgroundView) {
        // mItem must already be set; the resource ids come from initWithContent and the request is
        // tagged with TAG.
        PicassoHelper.loadPlayableCoverHelper(mItem, backgroundView, mPhResId, mErrorResId, TAG, true);
    }

    @Override protected ArtistPojo[] getItemArtists() {
        return mItem.getArtists();
    }

    @Override protected BackgroundInfo getBackgroundInfo(PlayablePojo item) {
        // The argument is ignored and the fields stored by initWithContent are returned, so a call
        // before it yields null URIs, zero sizes and -1 resource ids.
        return new BackgroundInfo(mLowQualBg, mHighQualBg, mPhResId, mErrorResId, mLowQualSize, mHighQualSize);
    }

    @Override protected int getMediaSource(PlayablePojo item) {
        return FansSdkHelper.AlsatiaMedia.getMediaSourceHelper(item);
    }

    @Override protected FansAlbumPojo getFansAlbumPojo(PlayablePojo item) {
        return FansSdkHelper.Playable.getNormalizedFansAlbum(item);
    }

    @Override protected boolean isCollectionItem(PlayablePojo item) {
        return FansSdkHelper.AlsatiaMedia.isCollectionItem(item);
    }



    @Override
    protected boolean handleClick(PlayablePojo item, EncoreMenuItem menuItem, View clicked) {
        // Starts true so each recognised case reports the click as consumed; cases that cannot act
        // set it to false.
        boolean handled = true;

        // The cases are numeric menu item ids rather than layout resource ids.
        switch (clicked.getId()) {
            case 3:
                // Add to
                Navigation.openAddTo(this, item, false);
                finish(false);
                break;
            case 4:
                // Remove from playlist
                PlaylistPojo playlist = getPlaylistContext();
                // Without a playlist context nothing is removed and the click reports false.
                if (playlist != null) {
                    removeFromPlaylist(item, playlist);
                }
                else {
                    handled = false;
                }
                break;
            case 5:
                // Save for offline
                PersistenceManager.getInstance().saveForOffline(item);
                // Switch the state to persisting
                if (menuItem instanceof OfflineMenuItem) {
                    ((OfflineMenuItem)menuItem).switchState(PersistenceManager.OfflineState.DOWNLOADING);
                    // The adapter refresh makes the row show the downloading state before
                    // finish(true) runs.
                    mOptionsAdapter.notifyDataSetChanged();
                }
                finish(true);
                break;
            case 7:
                // Remove from offline
                PersistenceManager.getInstance().removeFromOffline(item);
                finish(true);
                break;
            case 11:
                // Share
                SocialManager.get().shareAsLink(this, item);
                finish(true);
                break;
            case 10:
                // Remove from collection
                mCollectionImporter.requestConfirmRemoveHelper(this, item, REQUEST_CODE_CONFIRM_COLLECTION_REMOVE);
                // No finish here: the screen stays open until the confirmation reply reaches
                // onActivityResult.
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void removeFromPlaylist(final PlayablePojo playable, final PlaylistPojo playlist) {
        // The loading indicator shows before the request and is hidden again in
        // onPreResultCallback.
        LoadingHelper.showLoading(this);

        mPlaylistApiHelper.removeFromPlaylist(playable, playlist, new PlaylistApiHelper.RemoveFromPlaylistCallback() {
            @Override public void onSuccess(List<PlayablePojo> data) {
                // On success the helper is told of the removal first. Then
                // RESULT_REMOVED_FROM_PLAYLIST is recorded with the playable, and the finish
                // happens later in onPostResultCallback.
                mPlaylistApiHelper.onPlayablesRemovedFromPlaylistSuccess(playable, playlist);

                setResult(RESULT_REMOVED_FROM_PLAYLIST, new Intent().putExtra(RESULT_ITEM_KEY, playable));
            }

            @Override public void onFailure() {
                // Failure shows an error and sets no result.
                ToastHelper.showConnectivityAwareError(0, Constants.Toasts.TOAST_DELAY_WHEN_BEFORE_FINISH);
            }

            @Override public void onPreResultCallback() {
                LoadingHelper.hideLoading();
            }

            @Override public void onPostResultCallback() {
                // The screen closes from this callback, after success or failure handling has run.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed collection removal is handled here; a cancelled confirmation or any
        // other request goes to the superclass.
        if (requestCode == REQUEST_CODE_CONFIRM_COLLECTION_REMOVE && resultCode == RESULT_OK) {
            LoadingHelper.showLoading(this);
            // Works on mItem, which initWithContent set, because the item from handleClick is not
            // carried through the confirmation.
            mCollectionImporter.removePlayable(mItem, new CollectionImporter.RemoveCallback() {
                @Override public void onPreResultCallback() {
                    LoadingHelper.hideLoading();
                }

                @Override public void onSuccess(List<String> removedIds) {
                    mCollectionImporter.onRemovePlayablesSuccessHelper(removedIds);

                    // The result and the success toast are set before onPostResultCallback
                    // finishes the activity.
                    setResult(RESULT_REMOVED_FROM_COLLECTION, new Intent().putExtra(RESULT_ITEM_KEY, mItem));
                    ToastHelper.show(EncoreToastView.ToastType.OK, getString(R.string.fans_collection_removed_from),
                                     "\n" + getString(R.string.fans_collection_collection),
                                     Toast.LENGTH_SHORT, Constants.Toasts.TOAST_DELAY_WHEN_BEFORE_FINISH);
                }

                @Override public void onFailure() {
                    // Failure shows an error and leaves the result unchanged.
                    ToastHelper.showConnectivityAwareError(0);
                }

                @Override public void onPostResultCallback() {
                    finish();
                }
            });
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ------------------------------------ LISTENERS -------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playable_highlight:
                // Taps on the header are ignored for non-sociable items.
                if (mIsSociable) {
                    openPlayableDetailHelper(mItem);
                }
                break;
            case R.id.album_container:
                openAlbumDetailHelper();
                break;
            case R.id.artists_container:
                openArtistDetailHelper();
                break;
        }
    }
}
