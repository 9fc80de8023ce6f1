/*
 * Shows an artist's videos as a list under one "popular videos" section header, with a
 * player-space footer, tinted with the artist's appearance colors. Between onStart and onStop the
 * adapter listens on the event bus for play events and highlights the row of the playable being
 * played. It first checks the player directly, then relies on bus events. The row lookup runs on a
 * new worker thread, and the result is applied through the UI handler, which also sets
 * mSelectedPlayableId. The header exists only while there is content; the footer is always
 * present.
 */
package com.alsatia.encore.ui.adapters;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayMediaEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.adapters.sections.Section;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.ArtistSectionViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.ArtistVideoViewHolder;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

public class ArtistVideosAdapter extends AbstractListAdapter<PlayablePojo, RecyclerViewHolder> {

    private static final String TAG = ArtistVideosAdapter.class.getSimpleName();

    public static final int VIEW_TYPE_SECTION_HEADER = 1;
    public static final int VIEW_TYPE_VIDEO = 2;

    /**
     * May be null when the artist has no appearance; it is handed as-is to every video view
     * holder.
     */
    private AppearancePojo mArtistAppearance;

    /**
     * These colors start at 0 and stay 0 when the artist has no appearance, because
     * initArtistAppearance only overwrites them inside its null check.
     */
    @ColorInt int mArtistBgColor = 0;
    @ColorInt int mArtistPrimaryColor = 0;
    @ColorInt int mArtistSecondaryColor = 0;

    private Section mSectionHeader;

    /**
     * Id of the playable whose row is highlighted, or null when none is. It lets play events for
     * the already highlighted item skip a new position search.
     */
    private String mSelectedPlayableId;

    private Context mContext;

    public ArtistVideosAdapter(Context ctx, ArtistPojo artist) {
        // Only the application context is kept; it is used here to resolve the section title
        // string.
        mContext = ctx.getApplicationContext();
        initArtistAppearance(artist);
        generateSectionHeaders();
    }

    private void initArtistAppearance(ArtistPojo artist) {
        mArtistAppearance = artist.appearance;
        if (mArtistAppearance != null) {
            // The current field value (0 at this point) is passed as the fallback when the
            // appearance defines no such color.
            mArtistBgColor = FansSdkHelper.Appearance.getBackgroundColor(mArtistAppearance, mArtistBgColor);
            mArtistPrimaryColor = FansSdkHelper.Appearance.getPrimaryColor(mArtistAppearance, mArtistPrimaryColor);
            mArtistSecondaryColor = FansSdkHelper.Appearance.getSecondaryColor(mArtistAppearance, mArtistSecondaryColor);
        }
    }

    //==============================================================================================
    // Section headers generator
    //==============================================================================================

    private void generateSectionHeaders() {
        // Built once at construction. The title never depends on the content, so the header holder
        // can bind the same Section every time.
        mSectionHeader = new Section(0, mContext.getString(R.string.fans_catalogue_popular_videos));
    }

    //==============================================================================================
    // Content
    //==============================================================================================

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        PlayablePojo contentModel = getContentModel(contentPos);
        // Stable ids come from hashing the playable id; a missing model maps to id 0.
        return contentModel != null ? AppUtils.hash(contentModel.id) : 0;
    }

    @Override
    protected int getContentItemViewType(int contentPos) {
        // Every content row uses the same view type, so generateContentViewHolder always inflates
        // the video item layout.
        return VIEW_TYPE_VIDEO;
    }

    @Override
    public RecyclerViewHolder generateContentViewHolder(ViewGroup parent, int viewType) {
        return new ArtistVideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_video_item, parent, false), viewType, mArtistAppearance);
    }

    @Override
    public void onBindContentItemViewHolder(PlayablePojo item, RecyclerViewHolder holder, int position) {
        holder.bind(item);
    }

    //==============================================================================================
    // Header
    //==============================================================================================

    @Override
    public int getHeaderItemCount() {
        // For example, with 0 videos there is no header and the list shows only the footer; with 5
        // videos there is 1 header.
        return getContentItemCount() > 0 ? 1 : 0;
    }

    @Override
    protected int getHeaderItemViewType(int headerPosition) {
        return VIEW_TYPE_SECTION_HEADER;
    }

    @Override
    public RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        // The section title holder receives the artist primary color, which is 0 when no
        // appearance was available.
        return new ArtistSectionViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_generic_section_title, parent, false),
                VIEW_TYPE_SECTION_HEADER, mArtistPrimaryColor);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerViewHolder headerViewHolder, int headerPosition) {
        // The header count is at most 1, so every header bind uses the single section built in
        // generateSectionHeaders.
        headerViewHolder.bind(mSectionHeader);
    }

    //==============================================================================================
    // Footer
    //==============================================================================================

    @Override
    public int getFooterItemCount() {
        return 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        // Type 0 is the only footer type generateFooterViewHolder accepts; anything else throws
        // there.
        return 0;
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        switch (footerViewType) {
            case 0:
                return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);
            default:
                throw new IllegalArgumentException("ArtistOverview: Unexpected footer view type " + footerViewType);
        }
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerViewHolder footerViewHolder, int contentPosition) {
        // No extra binding is done here beyond the base behavior.
        super.onBindFooterItemViewHolder(footerViewHolder, contentPosition);
    }

    //==============================================================================================
    // Lifecycle
    //==============================================================================================

    public void onStart() {
        // force load and update of the currently set song, if any
        updateCurrentlySelectedPlayable();
        // Selection is synced with the player before registering, so rows reflect a playable that
        // started while the adapter was not listening.
        EventBus.get().register(this);
    }

    public void onStop() {
        // After this, play events no longer move the highlight until onStart runs again.
        EventBus.get().unregister(this);
    }

    //==============================================================================================
    // Events
    //==============================================================================================

    @Subscribe
    public void onSongPlay(PlayMediaEv ev) {
        PlayablePojo currentPlaying = ev.getSong();
        // A null selection always triggers an update. A matching id is skipped to avoid a
        // redundant background search.
        if ((mSelectedPlayableId == null) || !mSelectedPlayableId.equals(currentPlaying.getId())) {
            // we have a song selected, but its not the same as the one currently playing,
            // update the selection
            setPlayableAsSelected(currentPlaying);
        }
    }

    //==============================================================================================
    // Selected playable management
    //==============================================================================================

    private void updateCurrentlySelectedPlayable() {
        // With no content there is nothing to highlight. This returns early without clearing any
        // earlier selection.
        if (getContentItemCount() == 0) {
            // no items, thus nothing to be playing here
            return;
        }

        PlayablePojo currentlyPlaying = PlayerManager.get().getCurrentPlayable();
        if (currentlyPlaying != null) {
            // Same rule as onSongPlay: the update is skipped only when the playing item's id
            // already matches the highlighted one.
            if ((mSelectedPlayableId == null) || !mSelectedPlayableId.equals(currentlyPlaying.getId())) {
                // we have a song selected, but its not the same as the one currently playing,
                // update the selection
                setPlayableAsSelected(currentlyPlaying);
            }
        }
        else if (mSelectedPlayableId != null) {
            // no playable playing, clean the previous selection
            setPlayableAsSelected(null);
        }
    }

    /**
     * A null playable clears the selection immediately on the calling thread. Otherwise the search
     * runs on a worker thread, and both the id and the highlight are set later on the UI thread.
     */
    private void setPlayableAsSelected(final PlayablePojo playable) {
        if (playable == null) {
            mSelectedPlayableId = null;
            clearSelections();
            return;
        }

        // do the position searching work in the background
        // then update the selection UI on the uiThread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Computed off the UI thread; only the result crosses back through the posted
                // runnable.
                final int position = findPositionOnAdapter(playable);
                Encore.get().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // If the playable is not in this list, the stored id becomes null. A later
                        // event for the same playable will then search again instead of being
                        // skipped.
                        mSelectedPlayableId = (position == ListView.INVALID_POSITION) ? null : playable.getId();
                        // The position is passed on as found, including INVALID_POSITION when the
                        // playable is absent.
                        setSelected(position, true, true);
                    }
                });
            }
        }).start();
    }

    private int findPositionOnAdapter(PlayablePojo playable) {
        if (playable == null) {
            // Null maps to the same INVALID_POSITION sentinel that the selection code checks.
            return ListView.INVALID_POSITION;
        }

        return indexOf(playable);
    }

}
