/*
 * Feeds a sectioned RecyclerView list of discover content: a video highlight, latest releases,
 * trending tags, staff picks, trending artists and recently purchased items, each present section
 * under a titled header, followed by a collection button and a player-space footer. A
 * DiscoverResponse enters through updateDataset, which clears old state, copies the response into
 * per-section lists, prefetches their images with Picasso, records where each section starts in
 * one flattened list and hands that list to the base adapter. Those recorded start indices are
 * shared state: the section lookup, the play-queue builders and the stable-ID code all map a
 * position back to its section by comparing against them. Because of that, the header order and
 * the flattening order must stay identical. Trending artists can later be refreshed in place
 * without rebuilding the headers.
 */
package com.alsatia.encore.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.VideoSocialPostPojo;
import com.alsatia.android.sdk.rest.responses.discover.DiscoverResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.pojo.media.VideoPlayablePojo;
import com.alsatia.encore.ui.adapters.sections.AbstractSectionedListAdapter;
import com.alsatia.encore.ui.adapters.sections.Section;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.base.IListPlayableEvents;
import com.alsatia.encore.ui.adapters.viewholders.discover.DiscoverAlbumViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.discover.DiscoverArtistViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.discover.DiscoverEventViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.discover.DiscoverSectionViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.discover.DiscoverSongViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.discover.DiscoverTagViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.discover.DiscoverVideoViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.discover.FooterButtonViewHolder;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.sdk.FansTagPojo;
import com.alsatia.encore.utils.sdk.TagsHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Items are typed Object because the flattened list mixes playables, videos, albums, artists and
 * tags; the row layout is picked per item with instanceof checks.
 */
public class DiscoverAdapter extends AbstractSectionedListAdapter<Object, RecyclerViewHolder>
{
    private static final String TAG = DiscoverAdapter.class.getSimpleName();

    /**
     * View type ids returned by getListItemViewType and switched on in buildViewHolderForType; the
     * value 0 is also returned as the player-space footer type by getFooterItemViewType.
     */
    public static final int VIEW_TYPE_SECTION_HEADER = 0;

    public static final int VIEW_TYPE_SONG = 1;

    public static final int VIEW_TYPE_ARTIST = 2;

    public static final int VIEW_TYPE_ALBUM = 3;

    public static final int VIEW_TYPE_VIDEO = 4;

    public static final int VIEW_TYPE_TAG = 5;

    public static final int VIEW_TYPE_EVENT = 6;

    /**
     * Footer type for the collection button, set well above the content types so the two ranges
     * don't overlap.
     */
    public static final int VIEW_TYPE_FOOTER_GO_TO_COLLECTION = 40;

    /**
     * Source-only marker for parameters that must hold one of the SECTION_* ids; with SOURCE
     * retention it affects only lint and IDE checks, not runtime.
     */
    @IntDef(flag = true, value = {
            SECTION_VIDEO_HIGHLIGHT,
            SECTION_LATEST_RELEASES,
            SECTION_TRENDING_TAGS,
            SECTION_STAFF_PICKS,
            SECTION_TRENDING_ARTISTS,
            SECTION_RECENTLY_PURCHASED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DiscoverSection
    {

    }

    /**
     * Section ids, distinct from the start indices held in the m...Section fields; -1 is what
     * getSectionForPosition returns for a position before every recorded start.
     */
    private static final int SECTION_NO_SECTION = -1;
    private static final int SECTION_VIDEO_HIGHLIGHT = 0;
    private static final int SECTION_LATEST_RELEASES = 1;
    private static final int SECTION_TRENDING_TAGS = 2;
    private static final int SECTION_STAFF_PICKS = 3;
    private static final int SECTION_TRENDING_ARTISTS = 4;
    private static final int SECTION_RECENTLY_PURCHASED = 5;

    private static final boolean ADD_HARD_CODED_TAGS = true;
    private static final boolean DYNAMIC_VIDEO_HIGHLIGHT_TITLE = false;

    /**
     * Application context from the constructor, used for strings, plurals and dimensions while
     * prefetching and building headers.
     */
    private Context mContext;

    /**
     * Per-section lists copied from the response; a null list means that part of the response was
     * absent, so its section gets neither a header nor items.
     */
    private VideoPlayablePojo mVideoHighlight;
    private ArrayList<AlbumPojo> mLatestReleases;
    private ArrayList<FansTagPojo> mTrendingTags;
    /**
     * Staff picks in a fixed order: converted videos first, then releases, then songs;
     * getSongsOffsetForSection depends on that order.
     */
    private ArrayList<Object> mStaffPicks;
    private ArrayList<ArtistPojo> mTrendingArtists;
    /**
     * Recently bought releases followed by songs, in that order.
     */
    private ArrayList<Object> mRecentlyPurchased;

    /**
     * The raw response, kept so play queues can be rebuilt from its staff-pick and recently-bought
     * lists.
     */
    private DiscoverResponse mOriginalResponse;

    /**
     * Index in the flattened dataset where each section's first item sits, or SECTION_NO_SECTION
     * when the section is absent; lookups walk these from last to first.
     */
    private int mVideoHighlightSection;
    private int mLatestReleasesSection;
    private int mTrendingTagsSection;
    private int mStaffPicksSection;
    private int mTrendingArtistsSection;
    private int mRecentlyPurchasedSection;

    /**
     * Counts of the non-song items that precede songs in their sections, subtracted when a
     * position is turned into a song index.
     */
    private int mRecentlyPurchasedReleasesCount = 0;

    private int mStaffPicksVideosCount = 0;
    private int mStaffPicksReleasesCount = 0;

    public DiscoverAdapter(Context context)
    {
        // The application context is kept, so the adapter holds no reference to a shorter-lived
        // context such as an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The only supported way to load data; the list-based overload further down throws, because
     * headers and section starts must be rebuilt together with the list.
     */
    public void updateDataset(@NonNull DiscoverResponse data)
    {
        // fillArrays assigns a list only when the response carries that part, so without this
        // reset a section missing from the new response would keep the old response's list, start
        // index and counts.
        resetState();
        processDiscoverData(data);
    }

    private void resetState()
    {
        mVideoHighlight = null;
        mLatestReleases = null;
        mTrendingTags = null;
        mStaffPicks = null;
        mTrendingArtists = null;
        mRecentlyPurchased = null;

        mVideoHighlightSection = SECTION_NO_SECTION;
        mLatestReleasesSection = SECTION_NO_SECTION;
        mTrendingTagsSection = SECTION_NO_SECTION;
        mStaffPicksSection = SECTION_NO_SECTION;
        mTrendingArtistsSection = SECTION_NO_SECTION;
        mRecentlyPurchasedSection = SECTION_NO_SECTION;

        mRecentlyPurchasedReleasesCount = 0;
        mStaffPicksVideosCount = 0;
        mStaffPicksReleasesCount = 0;
    }

    private void processDiscoverData(DiscoverResponse data)
    {
        mOriginalResponse = data;
        // Order matters: headers read the list sizes filled here, and the flattened dataset must
        // be built in the same section order the headers used to compute their start indices.
        fillArrays(data);
        warmUpPicsCache();
        generateSectionHeaders();
        generateFullDataset();
    }

    private void fillArrays(DiscoverResponse data)
    {
        if (data.staffPicks != null)
        {
            // staffPicks.video.details may be a PlayablePojo or a VideoSocialPostPojo; both are
            // wrapped as a VideoPlayablePojo so the rest of the adapter handles a single video
            // type.
            Object videoItem = data.staffPicks.video.details;

            if (videoItem != null)
            {
                if (videoItem instanceof PlayablePojo)
                {
                    mVideoHighlight = new VideoPlayablePojo((PlayablePojo)videoItem);
                }
                else if (videoItem instanceof VideoSocialPostPojo)
                {
                    mVideoHighlight = new VideoPlayablePojo((VideoSocialPostPojo)videoItem);
                }
                else
                {
                    // Any other type is reported and mVideoHighlight stays null, so the highlight
                    // section is dropped.
                    AppUtils.throwOrLog( TAG, "Unexpected video highlight item type: " + videoItem.getClass().getSimpleName() );
                }
            }
        }

        if (data.latest != null)
        {
            // A fresh list is created so later edits never touch the response's own item list.
            mLatestReleases = new ArrayList<>();
            mLatestReleases.addAll(data.latest.getItems());
        }

        if (data.staffPicks != null)
        {
            mStaffPicks = new ArrayList<>();

            // Videos go in first so they lead the staff-picks section; their count is stored for
            // the song offset.
            if (data.staffPicks.videos != null)
            {
                for ( SocialSubjectPojo socialSubject : data.staffPicks.videos)
                {
                    mStaffPicks.add(FansSdkHelper.Social.socialSubjectToVideoPlayable(socialSubject));
                }

                mStaffPicksVideosCount = data.staffPicks.videos.size();
            }

            // Releases follow the videos; with 2 videos and 3 releases, the first song sits at
            // index 5 within the section.
            if (data.staffPicks.releases != null)
            {
                mStaffPicks.addAll(data.staffPicks.releases);
                mStaffPicksReleasesCount = data.staffPicks.releases.size();
            }

            if (data.staffPicks.songs != null)
            {
                mStaffPicks.addAll(data.staffPicks.songs);
            }
        }

        if (data.trendingArtists != null)
        {
            mTrendingArtists = new ArrayList<>();
            // Each subject's details must be an ArtistPojo, or the cast below throws
            // ClassCastException; ensureCapacity only avoids regrowth while copying.
            ArrayList<SocialSubjectPojo> artistList = data.trendingArtists.getItems();
            mTrendingArtists.ensureCapacity(artistList.size());

            for (SocialSubjectPojo socialSubj : artistList)
            {
                mTrendingArtists.add((ArtistPojo)socialSubj.details);
            }
        }

        if (data.recentlyBought != null)
        {
            mRecentlyPurchased = new ArrayList<>();

            if (data.recentlyBought.releases != null)
            {
                mRecentlyPurchased.addAll(data.recentlyBought.releases.getItems());
                // The list was just created empty, so its size here equals the number of releases
                // that precede the songs.
                mRecentlyPurchasedReleasesCount = mRecentlyPurchased.size();
            }

            if (data.recentlyBought.songs != null)
            {
                mRecentlyPurchased.addAll(data.recentlyBought.songs.getItems());
            }
        }

        // Tags come from TagsHelper, not from the response, so this section does not depend on
        // what the server sent.
        mTrendingTags = TagsHelper.buildTrendingTagsArray();
    }

    /**
     * Starts image downloads with fetch(), which has no target and only fills Picasso's cache, so
     * the rows can show images sooner when they bind.
     */
    private void warmUpPicsCache()
    {
        Picasso picasso = EncorePicasso.get();

        if (mVideoHighlight != null)
        {
            Uri videoHighlightPoster = FansSdkHelper.Playable.getVideoThumbnailPath(mVideoHighlight, true,
                    FansSdkHelper.Playable.getVideoThumbnailSizeList());
            int placeholderRes = R.drawable.ph_video_dark;
            RequestCreator videoPlaceholderRC = PicassoHelper.loadVideoPreviewUriOrPlaceholder(picasso, videoHighlightPoster, placeholderRes);
            // The highlight poster sits at the top of the list, so it gets HIGH priority; a
            // missing poster URI falls back to the dark video placeholder request.
            videoPlaceholderRC.priority(Picasso.Priority.HIGH).fetch();
        }

        if (mLatestReleases != null)
        {
            int albumCoverSize = FansSdkHelper.Album.getSizeForListImg();

            for (AlbumPojo album : mLatestReleases)
            {
                RequestCreator coverRC = picasso.load(FansSdkHelper.Album.getCoverPath(album, albumCoverSize));
                // Covers are requested at the list image size and center-cropped, so the cached
                // entry should match what the album rows request later.
                PicassoHelper.centerCrop(coverRC, albumCoverSize).fetch();
            }
        }

        if (mTrendingArtists != null)
        {
            Resources res = mContext.getResources();
            int picSize = res.getDimensionPixelSize(R.dimen.artist_pic_size);
            int artistPicSize = FansSdkHelper.Artist.getSizeForPictureImg(picSize);

            for (ArtistPojo artist : mTrendingArtists)
            {
                RequestCreator picRC = picasso.load(FansSdkHelper.Artist.getPicturePath(artist, artistPicSize));
                // Artist images are fetched at LOW priority and with NO_STORE, so they go to the
                // download cache without filling the in-memory cache ahead of the visible rows.
                PicassoHelper.centerCrop(picRC, artistPicSize).priority(Picasso.Priority.LOW).memoryPolicy(MemoryPolicy.NO_STORE).fetch();

                int coverSize = FansSdkHelper.Artist.getSizeForCoverImgOnList();
                RequestCreator coverRC = picasso.load(FansSdkHelper.Artist.getCoverPicPath(artist, coverSize));
                // The cover URL uses the list cover size, while the crop uses the device's maximum
                // list span width.
                PicassoHelper.centerCrop(coverRC, FansSdkHelper.Device.getListPicSpanWidthMax())
                    .priority(Picasso.Priority.LOW)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .fetch();
            }
        }
    }

    /**
     * Builds one header per non-null list and records each section's start index; a start advances
     * by the size of the section before it, so an empty but non-null list still gets a header at
     * the same index as the next section.
     */
    private void generateSectionHeaders()
    {
        ArrayList<Section> sections = new ArrayList<Section>();
        int currentPos = 0;

        if (mVideoHighlight != null)
        {
            // The highlight title is always this fixed string resource.
            String videoHighlightTitle = mContext.getString(R.string.fans_settings_what_is_alsatia);

            sections.add(new Section(currentPos, videoHighlightTitle));
            mVideoHighlightSection = currentPos;
            currentPos++;
        }

        if (mLatestReleases != null)
        {
            // Plural form is chosen by the number of releases, so a single release gets the
            // singular title.
            String latestReleases = mContext.getResources().getQuantityString(R.plurals.fans_general_latest_releases, mLatestReleases.size());
            sections.add(new Section(currentPos, latestReleases));
            mLatestReleasesSection = currentPos;
            // Example: highlight at 0 and 3 latest releases at 1 to 3 put the trending tags start
            // at 4.
            currentPos += mLatestReleases.size();
        }

        if (mTrendingTags != null)
        {
            sections.add(new Section(currentPos, mContext.getString(R.string.common_common_trending_tags)));
            mTrendingTagsSection = currentPos;
            currentPos += mTrendingTags.size();
        }

        if (mStaffPicks != null)
        {
            sections.add(new Section(currentPos, mContext.getString(R.string.common_common_staffpicks)));
            mStaffPicksSection = currentPos;
            currentPos += mStaffPicks.size();
        }

        if (mTrendingArtists != null)
        {
            sections.add(new Section(currentPos, mContext.getString(R.string.common_common_popular_artists)));
            mTrendingArtistsSection = currentPos;
            currentPos += mTrendingArtists.size();
        }

        // Recently purchased is the last section, so nothing after it needs the position advanced.
        if (mRecentlyPurchased != null)
        {
            sections.add(new Section(currentPos, mContext.getString(R.string.common_common_recently_purchased)));
            mRecentlyPurchasedSection = currentPos;
        }

        // Hands the header list to the base adapter, which presumably places each header before
        // the item at its recorded position.
        setSections(sections);
    }

    /**
     * Flattens the lists in exactly the order generateSectionHeaders walks them; any change to one
     * order must be mirrored in the other, or the start indices point into the wrong section.
     */
    private void generateFullDataset()
    {
        ArrayList<Object> ds = new ArrayList<>();

        if (mVideoHighlight != null)
        {
            ds.add( mVideoHighlight );
        }

        if (mLatestReleases != null)
        {
            ds.addAll(mLatestReleases);
        }

        if (mTrendingTags != null)
        {
            ds.addAll( mTrendingTags );
        }

        if (mStaffPicks != null)
        {
            ds.addAll(mStaffPicks);
        }

        if (mTrendingArtists != null)
        {
            ds.addAll(mTrendingArtists);
        }

        if (mRecentlyPurchased != null)
        {
            ds.addAll(mRecentlyPurchased);
        }

        // Calls the base implementation directly, bypassing this class's overload that throws.
        super.updateDataset( ds );
    }

    /**
     * Getters return the adapter's own lists, not copies, so edits by callers change what the
     * adapter shows.
     */
    public VideoPlayablePojo getVideoHighlight()
    {
        return mVideoHighlight;
    }

    public ArrayList<AlbumPojo> getLatestReleases()
    {
        return mLatestReleases;
    }

    public ArrayList<FansTagPojo> getTrendingTags()
    {
        return mTrendingTags;
    }

    public ArrayList<Object> getStaffPicks()
    {
        return mStaffPicks;
    }

    public ArrayList<ArtistPojo> getTrendingArtists()
    {
        return mTrendingArtists;
    }

    public ArrayList<Object> getRecentlyPurchased()
    {
        return mRecentlyPurchased;
    }

    //region data for play queue

    public ArrayList<PlayablePojo> generatePlayQueueForPosition(@NonNull Object item, int contentPos)
    {
        // Resolves the section from the position, then builds the queue for that section; it
        // relies on updateDataset having run, since the staff picks and recently purchased cases
        // read mOriginalResponse.
        int section = getSectionForPosition( contentPos );
        return generatePlayQueueForSection(item, section);
    }

    /**
     * Builds a queue of the playables that share the item's section: the single highlight video,
     * all staff-pick videos or songs depending on the item's type, or all recently bought songs;
     * any other section matches no case and returns an empty list.
     */
    public ArrayList<PlayablePojo> generatePlayQueueForSection(Object item, @DiscoverSection int section)
    {
        ArrayList<PlayablePojo> queue = new ArrayList<>();

        switch (section)
        {
            case SECTION_VIDEO_HIGHLIGHT:
            {
                if (mVideoHighlight != null)
                {
                    queue.add(mVideoHighlight);
                }
            }
            break;
            case SECTION_STAFF_PICKS:
            {
                DiscoverResponse.StaffPicksPojo staffPicks = mOriginalResponse.staffPicks;

                // VideoPlayablePojo is tested before PlayablePojo because a VideoPlayablePojo is
                // itself a PlayablePojo and would otherwise be queued with the songs.
                if (item instanceof VideoPlayablePojo)
                {
                    if (staffPicks != null && staffPicks.videos != null)
                    {
                        for (SocialSubjectPojo socialSubject : staffPicks.videos)
                        {
                            // Videos are converted again from the raw subjects, the same
                            // conversion fillArrays used, so the queue order matches the section's
                            // video order.
                            queue.add(FansSdkHelper.Social.socialSubjectToVideoPlayable( socialSubject ) );
                        }
                    }
                }
                else if (item instanceof PlayablePojo)
                {
                    if (staffPicks != null && staffPicks.songs != null)
                    {
                        queue.addAll(staffPicks.songs);
                    }
                }
            }
            break;
            case SECTION_RECENTLY_PURCHASED:
            {
                DiscoverResponse.RecentlyBoughtPojo recentlyBought = mOriginalResponse.recentlyBought;

                // The whole recently bought song list is queued regardless of which item was
                // tapped; the caller picks the start index with getSectionHeaderOffsetForPosition.
                if (recentlyBought != null && recentlyBought.songs != null)
                {
                    queue.addAll(recentlyBought.songs.getItems());
                }
            }
            break;
        }

        return queue;
    }

    /**
     * Returns the item's index within its own section, or, with songsOnly, its index among that
     * section's songs, which lines up with the queue from generatePlayQueueForSection.
     */
    public int getSectionHeaderOffsetForPosition(int contentPos, boolean songsOnly)
    {
        int discoverSection = getSectionForPosition( contentPos );

        // A position before every section start is returned unchanged.
        if (discoverSection == SECTION_NO_SECTION)
        {
            return contentPos;
        }

        int pos = 0;
        int originalPos = sectionedPositionToPosition( contentPos );

        // Sections are tested from last to first, so the first start that is not past originalPos
        // is the one that owns it; absent sections (-1) are skipped.
        if (mRecentlyPurchasedSection >= 0 && originalPos >= mRecentlyPurchasedSection)
        {
            pos = originalPos - mRecentlyPurchasedSection;
        }
        else if (mTrendingArtistsSection >= 0 && originalPos >= mTrendingArtistsSection)
        {
            pos = originalPos - mTrendingArtistsSection;
        }
        else if (mStaffPicksSection >= 0 && originalPos >= mStaffPicksSection)
        {
            pos = originalPos - mStaffPicksSection;
        }
        else if (mTrendingTagsSection >= 0 && originalPos >= mTrendingTagsSection)
        {
            pos = originalPos - mTrendingTagsSection;
        }
        else if (mLatestReleasesSection >= 0 && originalPos >= mLatestReleasesSection)
        {
            pos = originalPos - mLatestReleasesSection;
        }
        else if (mVideoHighlightSection >= 0 && originalPos >= mVideoHighlightSection)
        {
            pos = originalPos - mVideoHighlightSection;
        }

        // Example: staff picks starting at 8 with 2 videos and 3 releases; originalPos 14 gives
        // pos 6, and subtracting 5 gives 1, the second staff-pick song.
        if ( songsOnly )
        {
            pos = pos - getSongsOffsetForSection( discoverSection );
        }

        return pos;
    }
    //endregion

    //region trending artist specific
    public void hydrateTrendingArtists(List<SocialInfo> data, String ... fields)
    {
        // Merges the listed fields of each incoming SocialInfo into the matching trending artist's
        // social data, matched by id, then refreshes the trending-artists rows; mTrendingArtists
        // must be non-null.
        for (SocialInfo socialInfo : data)
        {
            String artistId = socialInfo.id;
            ArtistPojo artistModel = findTrendingArtist( artistId );

            // An id with no match yields null, which fails this instanceof check and is reported
            // the same way as a non-FansArtistPojo artist.
            if (artistModel instanceof FansArtistPojo)
            {
                SocialInfo originalSocialInfo = ((FansArtistPojo)artistModel).social;
                SocialInfo updatedSocialInfo = FansSdkHelper.Social.updateSocialInfoFields(originalSocialInfo, socialInfo, fields);
                ((FansArtistPojo)artistModel).social = updatedSocialInfo;

                Logger.d(TAG, "hydrated artist: " + artistId);
            }
            else AppUtils.throwOrLog(TAG, "trending artists: non fans artist");
        }

        // A single range notification after the loop covers every artist that was updated.
        notifyTrendingArtistsChanged();
    }

    public void updateTrendingArtists(@NonNull ArrayList<ArtistPojo> trendingArtists)
    {
        // The size must match because the section start indices were computed from the old size
        // and are not recomputed here; mTrendingArtists must already be non-null.
        if (trendingArtists.size() != mTrendingArtists.size())
        {
            AppUtils.throwOrLog(TAG, "new and current trending artist must be of the same size");
        }
        else
        {
            // Only the flattened list is rebuilt; the headers stay valid because the section's
            // length does not change.
            mTrendingArtists = trendingArtists;
            generateFullDataset();

            notifyTrendingArtistsChanged();
        }
    }

    private void notifyTrendingArtistsChanged()
    {
        getItemCount();
        // Marks the trending-artists range, starting at its recorded start index, as changed so
        // those rows rebind.
        notifyContentItemRangeChanged(mTrendingArtistsSection, mTrendingArtists.size());
    }

    private ArtistPojo findTrendingArtist(String id)
    {
        // Linear scan returning the first artist with an equal id, or null; id must be non-null
        // because equals is called on it.
        for (ArtistPojo artist : mTrendingArtists)
        {
            if (id.equals(artist.id))
            {
                return artist;
            }
        }

        return null;
    }
    //endregion

    private int getSectionForPosition(int contentPos)
    {
        // Maps contentPos to an index with the base class's sectionedPositionToPosition, then
        // finds the last section whose start is not past it.
        int sectionPos;
        int originalPos = sectionedPositionToPosition(contentPos);

        // Example: with trending tags starting at 4 and staff picks at 8, index 5 fails the
        // staff-picks test and returns SECTION_TRENDING_TAGS.
        if (mRecentlyPurchasedSection >= 0 && originalPos >= mRecentlyPurchasedSection)
        {
            sectionPos = SECTION_RECENTLY_PURCHASED;
        }
        else if (mTrendingArtistsSection >= 0 && originalPos >= mTrendingArtistsSection)
        {
            sectionPos = SECTION_TRENDING_ARTISTS;
        }
        else if (mStaffPicksSection >= 0 && originalPos >= mStaffPicksSection)
        {
            sectionPos = SECTION_STAFF_PICKS;
        }
        else if (mTrendingTagsSection >= 0 && originalPos >= mTrendingTagsSection)
        {
            sectionPos = SECTION_TRENDING_TAGS;
        }
        else if (mLatestReleasesSection >= 0 && originalPos >= mLatestReleasesSection)
        {
            sectionPos = SECTION_LATEST_RELEASES;
        }
        else if (mVideoHighlightSection >= 0 && originalPos >= mVideoHighlightSection)
        {
            sectionPos = SECTION_VIDEO_HIGHLIGHT;
        }
        else
        {
            sectionPos = SECTION_NO_SECTION;
        }

        return sectionPos;
    }

    /**
     * Number of non-song items that precede the songs in a section; only staff picks and recently
     * purchased hold songs after other items, so every other section gives 0.
     */
    private int getSongsOffsetForSection(@DiscoverSection int section)
    {
        int offset = 0;

        switch (section)
        {
            case SECTION_STAFF_PICKS:
            {
                // Staff picks were filled as videos, then releases, then songs, so both counts
                // come before the first song.
                offset = mStaffPicksVideosCount + mStaffPicksReleasesCount;
            }
            break;
            case SECTION_RECENTLY_PURCHASED:
            {
                offset = mRecentlyPurchasedReleasesCount;
            }
            break;
        }

        return offset;
    }

    private View inflateViewHelper(Context context, @LayoutRes int viewResId, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from( context );
        // The parent supplies layout params while attachToRoot is false, because RecyclerView
        // attaches the row itself.
        View view = inflater.inflate(viewResId, parent, false);

        return view;
    }

    //region not supported methods

    @Override
    public void updateDataset(@NotNull ArrayList<?> dataset)
    {
        // Rejects direct list updates, since they would bypass the section headers and start
        // indices computed from a DiscoverResponse.
        throw new UnsupportedOperationException("Not supported.");
    }
    //endregion

    //region special ids and other details

    @Override
    protected boolean adapterHasStableIds()
    {
        // Stable ids let RecyclerView keep row identity across dataset rebuilds such as
        // updateTrendingArtists.
        return true;
    }

    @Override
    protected long getListItemStableId(int contentPos, int adapterPos)
    {
        // The id comes from the model's own id, or from the tag text for tags; unknown models keep
        // "0" and are reported.
        Object contentModel = getContentModel(contentPos);
        String subjectId = "0";

        if (contentModel instanceof PlayablePojo)
        {
            subjectId = ((PlayablePojo)contentModel).id;
        }
        else if (contentModel instanceof AlbumPojo)
        {
            subjectId = ((AlbumPojo)contentModel).id;
        }
        else if (contentModel instanceof ArtistPojo)
        {
            subjectId = ((ArtistPojo)contentModel).id;
        }
        else if (contentModel instanceof SocialPostPojo)
        {
            subjectId = ((SocialPostPojo)contentModel).id;
        }
        else if (contentModel instanceof EventPojo)
        {
            subjectId = ((EventPojo)contentModel).id;
        }
        else if (contentModel instanceof FansTagPojo)
        {
            subjectId = ((FansTagPojo)contentModel).tag;
        }
        else
        {
            AppUtils.throwOrLog(TAG, "Unexpected content model: " + contentModel);
        }

        int section = getSectionForPosition( contentPos );
        // The section id is prefixed, so the same album under latest releases and staff picks
        // hashes "1_id" and "3_id" into different ids.
        String value = section + "_" + subjectId;
        long id = AppUtils.hash(value);

        return id;
    }
    //endregion

    //region section header data

    @Override
    public RecyclerViewHolder generateSectionHeaderViewHolder(ViewGroup parent, int viewType)
    {
        // Every header uses the same section-title layout; the view type is fixed to
        // VIEW_TYPE_SECTION_HEADER.
        RecyclerViewHolder holder = new DiscoverSectionViewHolder(inflateViewHelper(parent.getContext(),
                R.layout.view_discover_section_title, parent), VIEW_TYPE_SECTION_HEADER);

        return holder;
    }

    @Override
    public void onBindSectionHeaderItemViewHolder(Object item, RecyclerViewHolder holder, int position)
    {
        holder.bind(item);
    }
    //endregion

    //region content item data

    @Override
    protected int getListItemViewType(int contentPos)
    {
        // Unrecognised models keep 0, the section-header value.
        int viewType = 0;
        Object contentModel = getContentModel( contentPos );

        // VideoPlayablePojo must be tested before PlayablePojo, its supertype, or videos would be
        // shown with the song layout.
        if (contentModel instanceof VideoPlayablePojo)
        {
            viewType = VIEW_TYPE_VIDEO;
        }
        else if (contentModel instanceof PlayablePojo)
        {
            viewType = VIEW_TYPE_SONG;
        }
        else if (contentModel instanceof AlbumPojo)
        {
            viewType = VIEW_TYPE_ALBUM;
        }
        else if (contentModel instanceof ArtistPojo)
        {
            viewType = VIEW_TYPE_ARTIST;
        }
        else if (contentModel instanceof EventPojo)
        {
            viewType = VIEW_TYPE_EVENT;
        }
        else if (contentModel instanceof FansTagPojo)
        {
            viewType = VIEW_TYPE_TAG;
        }
        else
        {
            AppUtils.throwOrLog(TAG, "Unexpected content model: " + contentModel);
        }

        return viewType;
    }

    @Override
    public RecyclerViewHolder generateListItemViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerViewHolder holder = buildViewHolderForType(parent, viewType);
        return holder;
    }

    private RecyclerViewHolder buildViewHolderForType(ViewGroup parent, int viewType)
    {
        RecyclerViewHolder holder;
        Context context = parent.getContext();

        // Each content view type maps to one holder class and layout; any other value, 0 included,
        // throws IllegalArgumentException.
        switch (viewType)
        {
            case VIEW_TYPE_SONG:
            {
                holder = new DiscoverSongViewHolder(inflateViewHelper(context, R.layout.view_discover_song_item,
                        parent), viewType);
            }
            break;
            case VIEW_TYPE_ARTIST:
            {
                holder = new DiscoverArtistViewHolder(inflateViewHelper(context, R.layout.view_discover_artist_item,
                        parent),
                        viewType);
            }
            break;
            case VIEW_TYPE_ALBUM:
            {
                holder = new DiscoverAlbumViewHolder(inflateViewHelper(context, R.layout.view_album_list_item, parent),
                        viewType);
            }
            break;
            case VIEW_TYPE_VIDEO:
            {
                holder = new DiscoverVideoViewHolder(inflateViewHelper(context, R.layout.view_video_item, parent),
                        viewType);
            }
            break;
            case VIEW_TYPE_TAG:
            {
                holder = new DiscoverTagViewHolder(inflateViewHelper(context, R.layout.view_discover_tag_item,
                        parent), viewType);
            }
            break;
            case VIEW_TYPE_EVENT:
            {
                holder = new DiscoverEventViewHolder(inflateViewHelper(context, R.layout.view_discover_event_item,
                        parent), viewType);
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown view type: " + viewType);
        }

        return holder;
    }

    @Override
    public void onBindListItemViewHolder(Object item, RecyclerViewHolder holder, int position)
    {
        holder.bind(item);
    }

    //endregion

    @Override
    protected void enforceViewSelectionState(RecyclerViewHolder holder, View containerView, int position, boolean isCurrentlySelectedItem)
    {
        // Rows that can act as player items show their selected state through setAsPlayerItem;
        // other rows fall back to the base selection handling.
        if (holder instanceof IListPlayableEvents)
        {
            ((IListPlayableEvents)holder).setAsPlayerItem(isCurrentlySelectedItem, false);
        }
        else
        {
            super.enforceViewSelectionState(holder, containerView, position, isCurrentlySelectedItem);
        }
    }

    //region footer data

    @Override
    public int getFooterItemCount()
    {
        // Two footers: the collection button at position 0, then the player-space row at position
        // 1.
        return 2;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition)
    {
        switch (footerPosition)
        {
            // Other positions throw IllegalArgumentException because only two footers exist.
            case 0:
                return VIEW_TYPE_FOOTER_GO_TO_COLLECTION;
            case 1:
                // player space footer
                return 0;
            default:
                throw new IllegalArgumentException("Discover: Unexpected footer position " + footerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType)
    {
        RecyclerViewHolder holder;

        switch (footerViewType)
        {
            case 0:
            {
                // The player-space row uses a view built by AppUtils rather than an inflated
                // layout.
                holder = new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);
            }
            break;
            case DiscoverAdapter.VIEW_TYPE_FOOTER_GO_TO_COLLECTION:
            {
                View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.view_footer_button, parent, false );
                // The collection button gets its label and drawer icon from resources, so its
                // holder needs no item to bind.
                holder = new FooterButtonViewHolder( view, footerViewType, parent.getContext().getString( R.string.fans_collection_collection ), R.drawable.ic_drawer_collection );
            }
            break;
            default:
                throw new IllegalArgumentException("Discover: Unexpected footer view type " + footerViewType);
        }

        return holder;
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerViewHolder footerViewHolder, int footerPosition)
    {
        // Footer binding is left entirely to the base adapter.
        super.onBindFooterItemViewHolder( footerViewHolder, footerPosition );
    }
    //endregion
}
