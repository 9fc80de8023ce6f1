/*
 * Builds the artist overview list for a sectioned RecyclerView adapter. The list has an optional
 * latest release (a detail row plus its songs), up to ten numbered popular songs and the artist's
 * albums, each under its own header, followed by one player-space footer row. Callers set data
 * through the setters and then call display(). display() flattens everything into one dataset,
 * records where each section starts, builds the headers and prefetches album covers before handing
 * the list to the base class. Expanding or shrinking a section flips a limit flag and rebuilds the
 * whole dataset. The recorded section starts also drive stable ids, play queues built from a
 * tapped position, and offsets within a section.
 */
package com.alsatia.encore.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.sections.AbstractSectionedListAdapter;
import com.alsatia.encore.ui.adapters.sections.Section;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.AlbumDetailViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.ArtistAlbumViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.ArtistSectionViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.ArtistSongViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.ShowMoreViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.base.IListPlayableEvents;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ArtistOverviewAdapter
        extends AbstractSectionedListAdapter<Object, RecyclerViewHolder> {
    private static final String TAG = ArtistOverviewAdapter.class.getSimpleName();

    /**
     * View type codes returned by getListItemViewType and switched on in buildViewHolderForType;
     * headers get VIEW_TYPE_SECTION_HEADER from generateSectionHeaderViewHolder.
     */
    public static final int VIEW_TYPE_DETAILED_ALBUM = 1;
    public static final int VIEW_TYPE_SONG = 2;
    public static final int VIEW_TYPE_ALBUM = 3;
    public static final int VIEW_TYPE_SHOW_MORE = 4;
    public static final int VIEW_TYPE_SECTION_HEADER = 5;

    /**
     * -1 serves both as the section id for a position before every section start and as the
     * "absent" value of the section start fields, which getSectionForPosition tests with >= 0.
     */
    private static final int SECTION_NO_SECTION = -1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface ArtistOverviewSection {}
    private static final int SECTION_LATEST_RELEASE = 0;
    private static final int SECTION_POPULAR_SONGS = 1;
    private static final int SECTION_ALBUMS = 2;

    /**
     * With limits on, the latest release collapses to 3 songs plus a show-more row only when it
     * has more than 3 songs. Popular songs are capped at 10 overall and collapse to 5 plus a
     * show-more row. The first 6 album covers are prefetched.
     */
    private static final int LATEST_RELEASE_SONGS_SHOW_MORE_THRESHOLD = 3;
    private static final int POPULAR_SONGS_MAX_ITEMS = 10;
    private static final int POPULAR_SONGS_SHOW_MORE_THRESHOLD = 5;
    private static final int PRELOAD_ALBUMS_COVER_COUNT = 6;

    /**
     * Computed once and used both for the cover path and for the crop size of each prefetch.
     */
    private final int mAlbumCoverSize;
    private Context mContext;

    AppearancePojo mArtistAppearance;
    /**
     * Colors stay 0 when the artist has no appearance; otherwise each is read with the current 0
     * as its fallback.
     */
    @ColorInt int mArtistBgColor = 0;
    @ColorInt int mArtistPrimaryColor = 0;
    @ColorInt int mArtistSecondaryColor = 0;

    private AlbumPojo mLatestRelease;
    private List<? extends PlayablePojo> mLatestReleaseSongs;

    /**
     * Complete popular list, used for play queues, so playing from the popular section queues
     * every song and not only the 10 shown.
     */
    private List<? extends PlayablePojo> mOriginalPopularSongs;
    /**
     * At most the first 10 popular songs; these are the ones numbered and shown.
     */
    private List<? extends PlayablePojo> mLimitedPopularSongs;
    private List<? extends AlbumPojo> mAlbums;

    /**
     * Content positions, before headers are inserted, where each section starts, or -1 when the
     * section is absent; generateSectionHeaders rewrites them on every display.
     */
    private int mAlbumsSection = SECTION_NO_SECTION;
    private int mPopularSongsSection = SECTION_NO_SECTION;
    private int mLatestReleaseSection = SECTION_NO_SECTION;

    /**
     * The limit flags persist across rebuilds, so display() keeps each section expanded or
     * collapsed. mDisplayed records whether display has run since construction or resetContent.
     */
    private boolean mLimitLatestRelease = true;
    private boolean mLimitPopularSongs = true;
    private boolean mDisplayed;

    /**
     * Rows each section contributes, counting detail and show-more rows; generateSectionHeaders
     * adds them up to place the next header.
     */
    private int mLatestReleaseShowingItemsCount = 0;
    private int mPopularSongsShowingItemsCount = 0;

    public ArtistOverviewAdapter(Context context, ArtistPojo artist) {
        super();

        // The application context is kept so the adapter never holds an Activity; it is only used
        // to read header strings.
        mContext = context.getApplicationContext();

        mAlbumCoverSize = FansSdkHelper.Album.getSizeForListImg();

        initArtistAppearance(artist);
    }

    private void initArtistAppearance(ArtistPojo artist) {
        mArtistAppearance = artist.appearance;
        if (mArtistAppearance != null) {
            mArtistBgColor = FansSdkHelper.Appearance.getBackgroundColor(mArtistAppearance, mArtistBgColor);
            mArtistPrimaryColor = FansSdkHelper.Appearance.getPrimaryColor(mArtistAppearance, mArtistPrimaryColor);
            mArtistSecondaryColor = FansSdkHelper.Appearance.getSecondaryColor(mArtistAppearance, mArtistSecondaryColor);
        }
    }

    //////// SETTERS

    public void setLatestRelease(AlbumPojo album) {
        // Replaces only the album; any previously set song list stays.
        mLatestRelease = album;
    }

    public void setLatestRelease(AlbumPojo album, List<? extends PlayablePojo> albumSongs) {
        mLatestRelease = album;
        mLatestReleaseSongs = albumSongs;
    }

    public void setPopularSongs(List<? extends PlayablePojo> popularSongs) {
        if (popularSongs != null) {
            // Keep complete copy of original songs
            mOriginalPopularSongs = new ArrayList<>(popularSongs);

            // Limit the songs displayed (show more will handle the rest!)
            mLimitedPopularSongs = popularSongs.size() > POPULAR_SONGS_MAX_ITEMS ?
                    popularSongs.subList(0, POPULAR_SONGS_MAX_ITEMS) :
                    popularSongs;

            // Enumerate limited popular songs
            for (int i = 0; i < mLimitedPopularSongs.size(); i++) {
                // Numbers are written into the song objects themselves, 1 to 10 at most. With 12
                // songs, the first 10 get 1..10. The copy above is shallow, so it holds these same
                // numbered objects, while songs 11 and 12 keep whatever number they had.
                mLimitedPopularSongs.get(i).number = i + 1;
            }
        } else {
            mOriginalPopularSongs = null;
            mLimitedPopularSongs = null;
        }
    }

    public void setAlbums(List<? extends AlbumPojo> albums) {
        mAlbums = albums;
    }

    //////// DISPLAYING AND PREPARING DATA
    public void display() {
        // In case we have changed any subsections this will hold on
        display(mLimitLatestRelease, mLimitPopularSongs);
    }

    /**
     * Example with both limits on, 5 latest release songs and 8 popular songs: detail row, 3 songs
     * and show-more (5 rows), then 5 popular songs and a show-more with 3 remaining (6 rows), then
     * every album.
     */
    private void display(boolean limitLatestRelease, boolean limitPopularSongs) {
        ArrayList<Object> dataset = new ArrayList<>();
        // 1. Latest release & its songs
        if (mLatestRelease != null) {
            // Latest release album
            dataset.add(new AlbumDetailViewHolder.AlbumDetailPojo(mLatestRelease));
            // The detail row counts as the first row of the latest release section.
            mLatestReleaseShowingItemsCount = 1;

            // Latest release songs
            if (mLatestReleaseSongs != null && !mLatestReleaseSongs.isEmpty()) {
                // Only more than 3 songs collapses; exactly 3 shows all of them with no show-more
                // row.
                if (limitLatestRelease && mLatestReleaseSongs.size() > LATEST_RELEASE_SONGS_SHOW_MORE_THRESHOLD) {
                    dataset.addAll(mLatestReleaseSongs.subList(0, LATEST_RELEASE_SONGS_SHOW_MORE_THRESHOLD));
                    mLatestReleaseShowingItemsCount += LATEST_RELEASE_SONGS_SHOW_MORE_THRESHOLD;
                    dataset.add(new ShowMoreViewHolder.ShowMoreLess(SECTION_NO_SECTION, true));
                    // The show-more row belongs to this section, so the popular header lands after
                    // it.
                    mLatestReleaseShowingItemsCount += 1;
                } else {
                    // ... no 'show more' in this case
                    dataset.addAll(mLatestReleaseSongs);
                    mLatestReleaseShowingItemsCount += mLatestReleaseSongs.size();
                }
            }
        }

        // 2. Popular songs list
        if (mLimitedPopularSongs != null && !mLimitedPopularSongs.isEmpty()) {
            if (limitPopularSongs && mLimitedPopularSongs.size() > POPULAR_SONGS_SHOW_MORE_THRESHOLD) {
                dataset.addAll(mLimitedPopularSongs.subList(0, POPULAR_SONGS_SHOW_MORE_THRESHOLD));
                // The show-more row carries the number of hidden songs: 8 songs leave 8 - 5 = 3.
                dataset.add(new ShowMoreViewHolder.ShowMoreLess(mLimitedPopularSongs.size() - POPULAR_SONGS_SHOW_MORE_THRESHOLD, true));
                mPopularSongsShowingItemsCount = POPULAR_SONGS_SHOW_MORE_THRESHOLD + 1;
            } else {
                dataset.addAll(mLimitedPopularSongs);
                mPopularSongsShowingItemsCount = mLimitedPopularSongs.size();
            }
        }

        // 3. Albums list
        if (mAlbums != null) {
            // Albums are added even when the list is empty; their header is only created when it
            // is non-empty.
            dataset.addAll(mAlbums);
        }

        // Prepare the section headers based on the new items count
        generateSectionHeaders();

        // Prepare images to be cached for first Albums
        warmUpAlbumCoversCache();

        // Calls the base method directly because this class's updateDataset throws; every dataset
        // change goes through display.
        super.updateDataset(dataset);
        mDisplayed = true;
    }

    /**
     * Header positions are content positions. Continuing the display example, the latest release
     * starts at 0, popular songs at 0 + 5 = 5 and albums at 5 + 6 = 11. The latest release title
     * uses the quantity-1 plural form.
     */
    private void generateSectionHeaders() {
        ArrayList<Section> sections = new ArrayList<>();
        int currentPos = 0;
        mLatestReleaseSection = SECTION_NO_SECTION;
        mPopularSongsSection = SECTION_NO_SECTION;
        mAlbumsSection = SECTION_NO_SECTION;
        // Create Latest Release section only if there is a latest release
        if (mLatestRelease != null) {
            mLatestReleaseSection = currentPos;
            sections.add(new Section(currentPos, mContext.getResources().getQuantityString(
                    R.plurals.fans_general_latest_releases, 1)));
            currentPos += mLatestReleaseShowingItemsCount;
        }

        // Create Popular Songs section only if there are popular songs
        if (mLimitedPopularSongs != null && !mLimitedPopularSongs.isEmpty()) {
            mPopularSongsSection = currentPos;
            sections.add(new Section(currentPos, mContext.getString(R.string.fans_catalogue_popular_songs)));
            currentPos += mPopularSongsShowingItemsCount;
        }

        // Create Albums section only if there are albums
        if (mAlbums != null && !mAlbums.isEmpty()) {
            mAlbumsSection = currentPos;
            sections.add(new Section(currentPos, mContext.getString(R.string.common_android_header_albums)));
        }

        setSections(sections);
    }

    private void warmUpAlbumCoversCache() {
        // The latest release cover is requested first, at high priority.
        warmUpCache(mLatestRelease, true);

        // Warm up only first PRELOAD_ALBUMS_COVER_COUNT
        if (mAlbums != null) {
            // In reverse order
            for (int i = Math.min(mAlbums.size(), PRELOAD_ALBUMS_COVER_COUNT) - 1; i >= 0; --i) {
                warmUpCache(mAlbums.get(i), false);
            }
        }
    }

    /**
     * fetch() loads the image into Picasso's cache with no target view. A null album, such as an
     * unset latest release, is skipped.
     */
    private void warmUpCache(AlbumPojo item, boolean highPriority) {
        if (item != null) {
            PicassoHelper.centerCrop(
                        EncorePicasso.get().load(FansSdkHelper.Album.getCoverPath(item, mAlbumCoverSize)),
                        mAlbumCoverSize
                    )
                    .priority(highPriority ? Picasso.Priority.HIGH : Picasso.Priority.NORMAL)
                    .fetch();
        }
    }


    /////////// UPDATING ITEMS

    public void resetContent() {
        // Clears the latest release, the limited popular list, the albums and the display flag.
        // The latest release songs, the full popular list and the limit flags are left as they
        // are. With mDisplayed false, the next updateLatestRelease rebuilds the whole list.
        mLatestRelease = null;
        mLimitedPopularSongs = null;
        mAlbums = null;

        mDisplayed = false;
    }

    public void updateLatestRelease(FansAlbumPojo latestRelease) {
        // Read before the setter runs: adding a latest release where there was none shifts every
        // later section, so only then is a full rebuild needed.
        boolean needsDisplay = mLatestRelease == null;

        setLatestRelease(latestRelease);

        // Check whether we need to display the entire list again or
        // just updating the latest release album will suffice
        if (!mDisplayed || needsDisplay) {
            display();
        } else {
            // Regular update
            try {
                // When a latest release was already shown, content item 0 is its detail row. An
                // index error is logged instead of crashing.
                notifyContentItemChanged(0);
            } catch (IndexOutOfBoundsException e) {
                FabricHelper.logException(e, "ArtistOverviewAdapter: updateLatestRelease");
            }
        }
    }

    //////// OVERRIDEN Logic
    @Override
    public void updateDataset(@NotNull final ArrayList<?> dataset) {
        // Blocked so no caller can set a dataset without the section positions and headers that
        // display() computes.
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    ////////// OVERRIDEN VIEW CREATION

    @Override
    public RecyclerViewHolder generateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        // Headers are tinted with the artist's primary color.
        return new ArtistSectionViewHolder(
                inflateViewHelper(parent.getContext(), R.layout.view_generic_section_title, parent),
                VIEW_TYPE_SECTION_HEADER, mArtistPrimaryColor);
    }

    @Override
    public void onBindSectionHeaderItemViewHolder(Object item, RecyclerViewHolder holder, int position) {
        holder.bind(item);
    }

    @Override
    protected long getListItemStableId(int contentPos, int adapterPos) {
        // The seed stays "0" for an unexpected model if throwOrLog returns.
        long hash;
        String seed = "0";

        Object contentModel = getContentModel(contentPos);

        // 1. Check the contentModel type and get the seed objectId
        if (contentModel instanceof PlayablePojo) {
            seed = ((PlayablePojo) contentModel).id;
        } else if (contentModel instanceof AlbumPojo) {
            seed = ((AlbumPojo) contentModel).id;
        } else if (contentModel instanceof AlbumDetailViewHolder.AlbumDetailPojo) {
            seed = ((AlbumDetailViewHolder.AlbumDetailPojo) contentModel).album.id;
        } else if (contentModel instanceof ShowMoreViewHolder.ShowMoreLess) {
            // Show-more rows have no model id, so their own uuid seeds the hash.
            seed = ((ShowMoreViewHolder.ShowMoreLess) contentModel).getUuid();
        } else {
            AppUtils.throwOrLog(TAG, "Unexpected content model: "+ contentModel);
        }
        // 2. Append the section ID as well so that equal ids in different sections
        //    get different stable ids
        String section = String.valueOf(getSectionForPosition(contentPos));

        // Hashes "section_seed": the same song id in the latest release and in popular songs gives
        // "0_id" and "1_id", and so two different ids.
        hash = AppUtils.hash(section +"_"+ seed);
        return hash;
    }

    @Override
    protected int getListItemViewType(int contentPos) {
        // Stays 0 for an unexpected model if throwOrLog returns; buildViewHolderForType then
        // throws for it.
        int viewType = 0;
        Object contentModel = getContentModel(contentPos);
        if (contentModel instanceof PlayablePojo) {
            viewType = VIEW_TYPE_SONG;
        } else if (contentModel instanceof AlbumPojo) {
            viewType = VIEW_TYPE_ALBUM;
        } else if (contentModel instanceof AlbumDetailViewHolder.AlbumDetailPojo) {
            viewType = VIEW_TYPE_DETAILED_ALBUM;
        } else if (contentModel instanceof ShowMoreViewHolder.ShowMoreLess) {
            viewType = VIEW_TYPE_SHOW_MORE;
        } else {
            AppUtils.throwOrLog(TAG, "Unexpected content model: "+ contentModel);
        }
        return viewType;
    }

    @Override
    public RecyclerViewHolder generateListItemViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolderForType(parent, viewType);
    }

    private RecyclerViewHolder buildViewHolderForType(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        final RecyclerViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_SONG:
                // The song layout follows the artist's theme, dark or light.
                int songRes = FansSdkHelper.Appearance.isDarkTheme(mArtistAppearance) ?
                                R.layout.view_numbered_song_list_item_dark :
                                R.layout.view_numbered_song_list_item_light;
                holder = new ArtistSongViewHolder(
                        inflateViewHelper(ctx, songRes, parent),
                        viewType, mArtistAppearance);
                break;
            case VIEW_TYPE_ALBUM:
                holder = new ArtistAlbumViewHolder(
                        inflateViewHelper(ctx, R.layout.view_album_list_item, parent),
                        viewType, mArtistAppearance);
                break;
            case VIEW_TYPE_SHOW_MORE:
                holder = new ShowMoreViewHolder(
                        inflateViewHelper(ctx, R.layout.view_show_more_item, parent),
                        viewType);
                break;
            case VIEW_TYPE_DETAILED_ALBUM:
                holder = new AlbumDetailViewHolder(
                        inflateViewHelper(ctx, R.layout.view_detailed_album_list_item, parent),
                        viewType, mArtistAppearance);
                break;
            default:
                // Reached for 0 or any code not listed above.
                throw new RuntimeException("Unexpected content view type: "+ viewType +
                        "; forgot to implement getListItemViewType()?");
        }
        return holder;
    }

    @Override
    public void onBindListItemViewHolder(Object item, RecyclerViewHolder holder, int position) {
        holder.bind(item);
    }

    ///////// Long press clicks of IListPlayableEvents ..

    @Override
    protected void enforceViewSelectionState(RecyclerViewHolder holder, View view, int pos, boolean isSelected) {
        // Holders implementing IListPlayableEvents show selection as the playing item; any other
        // holder uses the base handling.
        if (holder instanceof IListPlayableEvents) {
            ((IListPlayableEvents)holder).setAsPlayerItem(isSelected, false);
        } else {
            super.enforceViewSelectionState(holder, view, pos, isSelected);
        }
    }

    ///////// OVERRIDDEN FOOTER Logic
    @Override
    public int getFooterItemCount() {
        // Exactly one footer row, of type 0, which is the only type generateFooterViewHolder
        // accepts.
        return 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        return 0;
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        switch (footerViewType) {
            case 0: {
                return new FooterPlayerSpaceViewHolder(
                        AppUtils.getPlayerSpaceView(parent.getContext()),
                        footerViewType);
        }
            default: {
                throw new IllegalArgumentException("ArtistOverview: Unexpected footer view type "+ footerViewType);
            }
        }
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerViewHolder footerViewHolder, int contentPosition) {
        super.onBindFooterItemViewHolder(footerViewHolder, contentPosition);
    }

    ////////// Helpers & getters


    private int getSectionForPosition(int contentPos) {
        // The position is mapped with sectionedPositionToPosition before it is compared with the
        // section starts. Starts are checked from albums back to latest release, so the last start
        // not beyond the position wins. With starts 0, 5 and 11, position 7 is popular songs and
        // 12 is albums.
        int section = SECTION_NO_SECTION;

        int originalPos = sectionedPositionToPosition(contentPos);
        if (mAlbumsSection >= 0 && originalPos >= mAlbumsSection) {
            section = SECTION_ALBUMS;
        } else if (mPopularSongsSection >= 0 && originalPos >= mPopularSongsSection) {
            section = SECTION_POPULAR_SONGS;
        } else if (mLatestReleaseSection >= 0 && originalPos >= mLatestReleaseSection) {
            section = SECTION_LATEST_RELEASE;
        }

        return section;
    }

    /**
     * Generates and returns the ArrayList of all the playable items belonging
     * to the section in which the given content model resides
     */
    public ArrayList<PlayablePojo> generatePlayQueueForPosition(@NonNull Object item, int contentPos) {
        return generatePlayQueueForSection(item, getSectionForPosition(contentPos));
    }
    /**
     * The latest release queues all its songs, including collapsed ones. Popular songs queue the
     * full list, including songs beyond the 10 shown. Albums or no section give an empty list.
     */
    public ArrayList<PlayablePojo> generatePlayQueueForSection(Object item, @ArtistOverviewSection int section) {
        ArrayList<PlayablePojo> queue = new ArrayList<>();

        switch (section) {
            case SECTION_LATEST_RELEASE:
                if (mLatestReleaseSongs != null) {
                    queue.addAll(mLatestReleaseSongs);
                }
                break;
            case SECTION_POPULAR_SONGS:
                if (mOriginalPopularSongs != null) {
                    queue.addAll(mOriginalPopularSongs);
                }
                break;
            case SECTION_ALBUMS:
            case SECTION_NO_SECTION:
            default:
                break;
        }
        return queue;
    }

    /**
     *
     * @param contentPos
     * @param songsOnly if true the offset for the section will not include 'songs' from non-song view types
     * @return the number of positions between the header item where the current section starts and the current item in that section
     */
    public int getSectionHeaderOffsetForPosition(int contentPos, boolean songsOnly) {
        int section = getSectionForPosition(contentPos);
        if (section != SECTION_NO_SECTION) {
            // Uses the same mapping and start order as getSectionForPosition to find the distance
            // from the section start.
            int offsetFromSectionStart = 0, originalPos = sectionedPositionToPosition(contentPos);
            if (mAlbumsSection >= 0 && originalPos >= mAlbumsSection) {
                offsetFromSectionStart = originalPos - mAlbumsSection;
            } else if (mPopularSongsSection >= 0 && originalPos >= mPopularSongsSection) {
                offsetFromSectionStart = originalPos - mPopularSongsSection;
            } else if (mLatestReleaseSection >= 0 && originalPos >= mLatestReleaseSection) {
                offsetFromSectionStart = originalPos - mLatestReleaseSection;
            }
            if (songsOnly) {
                // Only the latest release drops its detail row here. For the first song after the
                // detail row, the offset is 1, or 0 with songsOnly.
                offsetFromSectionStart = offsetFromSectionStart - getSongsOffsetForSection(section);
            }
            return offsetFromSectionStart;
        }
        // Outside any section, the position is returned unchanged.
        return contentPos;
    }

    /**
     * Only the latest release section has a non-song row to discount; every other section gives 0.
     */
    private int getSongsOffsetForSection(@ArtistOverviewSection int section) {
        int notSongItems = 0;
        switch (section) {
            case SECTION_LATEST_RELEASE:
                notSongItems = (mLatestRelease != null) ? 1 : 0;
                break;
            case SECTION_NO_SECTION:
            case SECTION_POPULAR_SONGS:
            case SECTION_ALBUMS:
        }
        return notSongItems;
    }

    ////////// Interaction items
    @SuppressLint("SwitchIntDef")
    public void expandPosSection(int contentPos) {
        // Clears the limit flag for the tapped position's section and rebuilds. For albums or no
        // section, the flags stay as they are, but the list is still rebuilt.
        @ArtistOverviewSection int section = getSectionForPosition(contentPos);

        switch (section) {
            case SECTION_LATEST_RELEASE:
                mLimitLatestRelease = false;
                break;
            case SECTION_POPULAR_SONGS:
                mLimitPopularSongs = false;
                break;
            case SECTION_ALBUMS:
            case SECTION_NO_SECTION:
            default:
                break;
        }

        display(mLimitLatestRelease, mLimitPopularSongs);
    }

    @SuppressLint("SwitchIntDef")
    public void shrinkPosSection(int contentPos) {
        // Mirrors expandPosSection: sets the flag back to collapse the section, then rebuilds.
        @ArtistOverviewSection int section = getSectionForPosition(contentPos);

        switch (section) {
            case SECTION_LATEST_RELEASE:
                mLimitLatestRelease = true;
                break;
            case SECTION_POPULAR_SONGS:
                mLimitPopularSongs = true;
                break;
            case SECTION_ALBUMS:
            case SECTION_NO_SECTION:
            default:
                break;
        }

        display(mLimitLatestRelease, mLimitPopularSongs);
    }

    ///////// -

    private View inflateViewHelper(Context context, @LayoutRes int viewResId, ViewGroup parent) {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent still
        // supplies layout params.
        return LayoutInflater.from(context).inflate(viewResId, parent, false);
    }

}
