/*
 * Collects static helpers that turn REST media objects into image sizes, picture requests, stream
 * URIs, ids and social fields for the app's UI. Nested classes extend the matching SdkHelper
 * groups and add screen-based sizing. Each size is computed from DeviceInfo or app resources on
 * its first call and cached in a static field, with -1 meaning not yet computed. Stream picking
 * uses preference maps that stay empty until one of the Streams update methods has been called
 * with a quality level. Id lookups route through the media-source code from getMediaSourceHelper,
 * and hydrateCollectionId may read the local database to fill a missing collection id.
 */
package com.alsatia.encore.utils.sdk;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatia.android.encoreui.sdk.ImageHelper;
import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.AudioStreamPojo;
import com.alsatia.android.sdk.rest.pojo.ExternalVideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.OriginPojo;
import com.alsatia.android.sdk.rest.pojo.PicturePojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.StreamPojo;
import com.alsatia.android.sdk.rest.pojo.StreamsPojo;
import com.alsatia.android.sdk.rest.pojo.VideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.VideoSocialPostPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.sdk.FansSdkConstants;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.alsatia.encore.storage.dbflow.models.ArtistDb;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;
import com.alsatia.encore.ui.adapters.pojo.FansPlaylistPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.ui.adapters.pojo.media.IFansAlsatiaMedia;
import com.alsatia.encore.ui.adapters.pojo.media.VideoPlayablePojo;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.picasso.GradualPicRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

/**
 * Static-only helpers grouped into nested classes by subject; the nested classes extend
 * SdkHelper's nested groups, so unqualified calls such as getCoverPath and getPicturePath resolve
 * to inherited members.
 */
public class FansSdkHelper extends SdkHelper {

    private static final String TAG = FansSdkHelper.class.getSimpleName();
    /**
     * One generator shared by every caller of getRandomInt, seeded once when the class loads.
     */
    private static final Random RAND = new Random();

    /**
     * Returns a randomly generated int between 0 inclusive and n, exclusive.
     * @throws java.lang.IllegalArgumentException if n is <= 0.
     */
    public static int getRandomInt(int n) {
        return RAND.nextInt(n);
    }

    /**
     * Screen-derived picture width caps that the Album, Artist and Ticket sizing methods build on;
     * each getter computes its value once and then returns the cached number.
     */
    public static final class Device {

        /**
         * Upper bounds in pixels; the cached values are the smaller of the screen width and these,
         * so a 1080 px screen gives 800 for backgrounds and 650 for lists while a 480 px screen
         * gives 480 for both.
         */
        private static final int BG_PIC_SPAN_WIDTH_MAX = 800;
        private static final int LIST_PIC_SPAN_WIDTH_MAX = 650;
        /**
         * -1 marks a value not yet computed; once set, it is kept for the life of the process, so
         * later changes in reported screen width are not picked up.
         */
        private static int sListPicSpanWidthMax = -1;
        private static int sBgPicSpanWidthMax = -1;
        private static int sLockscreenPicSize = -1;

        public static int getListPicSpanWidthMax() {
            if(sListPicSpanWidthMax == -1) {
                sListPicSpanWidthMax = Math.min(DeviceInfo.get().getScreenWidth(), LIST_PIC_SPAN_WIDTH_MAX);
            }
            return sListPicSpanWidthMax;
        }

        public static int getBgPicSpanWidthMax() {
            if(sBgPicSpanWidthMax == -1) {
                sBgPicSpanWidthMax = Math.min(DeviceInfo.get().getScreenWidth(), BG_PIC_SPAN_WIDTH_MAX);
            }
            return sBgPicSpanWidthMax;
        }

        public static int getLockscreenPicSize() {
            if(sLockscreenPicSize == -1) {
                final DeviceInfo deviceInfo = DeviceInfo.get();
                // API 21 and up may use 600 px on devices not flagged low-RAM, while older
                // versions are always capped at 400. Example: a 1080 px wide device on API 21 that
                // is not low-RAM gets min(1080, 600) = 600; the same device below API 21 gets 400.
                if (Build.VERSION.SDK_INT >= 21) {
                    //smaller lockscreen pictures on low ram devices
                    sLockscreenPicSize = Math.min(deviceInfo.getScreenWidth(), deviceInfo.isLowRamDevice() ? 400 : 600);
                } else {
                    sLockscreenPicSize = Math.min(deviceInfo.getScreenWidth(), 400);
                }
            }
            return sLockscreenPicSize;
        }
    }

    /**
     * Album cover sizing for grid cells and backgrounds, plus picture requests that pair a cover
     * Uri with the size it was requested at.
     */
    public static final class Album extends SdkHelper.Album {

        /**
         * Caps the grid cover size, so wide screens or few columns still request at most 400 px.
         */
        private static final int MAX_ALBUM_LIST_SIZE = 400;
        private static int sListSize = -1;
        private static int sBgSize = -1;

        /**
         * Divides the screen width by the grid's column count with integer division, subtracts the
         * item's horizontal margin and caps the result at 400. Example: a 1080 px screen with 3
         * columns and a 16 px margin gives 360 - 16 = 344, which stays under the cap.
         */
        public static int getSizeForListImg() {

            // Resources come from Encore.get().getAppContext(), so the application object has to
            // be reachable at the first call; later calls only read the cached value.
            if(sListSize == -1) {
                final Resources resources = Encore.get().getAppContext().getResources();
                int nColumns = resources.getInteger(R.integer.columns_albums_grid);
                int widthPx = DeviceInfo.get().getScreenWidth() / nColumns
                        - resources.getDimensionPixelSize(R.dimen.album_item_hor_margin);
                sListSize = Math.min(widthPx, MAX_ALBUM_LIST_SIZE);

                Logger.d(TAG, "Album list cover size: " + sListSize + "px");
            }

            return sListSize;
        }

        /**
         * Always equal to Device.getBgPicSpanWidthMax; it is cached in its own field but computed
         * from the same cap.
         */
        public static int getSizeForBackgroundImg() {
            if(sBgSize == -1) {
                sBgSize = Device.getBgPicSpanWidthMax();
            }
            return sBgSize;
        }

        /**
         * Picks the list or background size and delegates to the int overload, so the request's
         * size is always the size the cover path was resolved for; a null item gives null.
         */
        public static GradualPicRequest getCoverGradualReq(final AlbumPojo item, final boolean list) {
            return item == null
                    ? null
                    : getCoverGradualReq(item, list ? getSizeForListImg() : getSizeForBackgroundImg());
        }

        /**
         * The inherited cover-path lookup is asked for exactly the size stored in the request,
         * keeping the two in step.
         */
        public static GradualPicRequest getCoverGradualReq(final AlbumPojo item, final int size) {
            return item == null
                    ? null
                    : new GradualPicRequest(getCoverPath(item, size), size);
        }

    }

    /**
     * Artist picture sizing for grids, backgrounds, small pictures and covers, with each
     * screen-based value cached after its first computation.
     */
    public static class Artist extends SdkHelper.Artist {
        /**
         * 400 caps list and wide-screen cover sizes; 250 caps artist pictures and is also the
         * cover size on screens narrower than 720 px.
         */
        private static final int MAX_ARTIST_LIST_SIZE = 400;
        private static final int MAX_ARTIST_PICTURE_SIZE = 250;
        private static int sListSize = -1;
        private static int sBgSize = -1;
        private static int sCoverListSize = -1;
        private static int sCoverBgSize = -1;

        /**
         * The cell width is the screen width over the column count in floating point, truncated,
         * minus the margin; it is then scaled by 1.285 and capped at 400. Example: 720 px, 3
         * columns and a 20 px margin give 240 - 20 = 220, times 1.285 is 282.7, truncated to 282.
         */
        public static int getSizeForListImg() {

            if(sListSize == -1) {
                final Resources resources = Encore.get().getAppContext().getResources();
                int nColumns = resources.getInteger(R.integer.columns_artists_grid);
                int listWidthPx = (int) (DeviceInfo.get().getScreenWidth() / (float) nColumns) - resources.getDimensionPixelSize(R.dimen.artist_item_hor_margin);
                float imgHeightPropMargin = 1.285f;

                // The 1.285 factor makes the requested size larger than the cell width; the cast
                // truncates only after the min, so 282.7 becomes 282 and any product above 400
                // becomes exactly 400.
                sListSize = (int) Math.min(listWidthPx * imgHeightPropMargin, MAX_ARTIST_LIST_SIZE);

                Logger.d(TAG, "Artist list pic size: " + sListSize + "px");
            }

            return sListSize;
        }

        public static int getSizeForBackgroundImg() {
            if(sBgSize == -1) {
                sBgSize = Device.getBgPicSpanWidthMax();
            }
            return sBgSize;
        }

        /**
         * Stateless clamp that is not cached: a request of 400 becomes 250, while 180 stays 180.
         */
        public static int getSizeForPictureImg(final int size) {
            return Math.min(size, MAX_ARTIST_PICTURE_SIZE);
        }

        public static boolean isVerified(@NonNull final ArtistPojo artist) {
            return false;
        }

        /**
         * Chooses between two fixed sizes on the screen width alone: under 720 px gives 250,
         * otherwise 400; the choice is cached.
         */
        public static int getSizeForCoverImgOnList() {
            if(sCoverListSize == -1) {
                final int COVER_IMAGE_MIN_WIDTH = 720;

                if(DeviceInfo.get().getScreenWidth() < COVER_IMAGE_MIN_WIDTH) {
                    sCoverListSize = MAX_ARTIST_PICTURE_SIZE;
                } else {
                    sCoverListSize = MAX_ARTIST_LIST_SIZE;
                }
            }

            return sCoverListSize;
        }

        /**
         * Matches Device.getBgPicSpanWidthMax and is cached in a field of its own.
         */
        public static int getSizeForCoverImg() {
            if(sCoverBgSize == -1) {
                sCoverBgSize = Device.getBgPicSpanWidthMax();
            }

            return sCoverBgSize;
        }

        /**
         * Chooses the list or background size once and uses it for both the picture path and the
         * request; a null artist gives null.
         */
        public static GradualPicRequest getCoverGradualReq(final ArtistPojo item, final boolean list) {
            if (item == null) {
                return null;
            }

            final int size = list ? getSizeForListImg() : getSizeForBackgroundImg();
            return new GradualPicRequest(getPicturePath(item, size), size);
        }
    }

    /**
     * Helpers for social posts and the SocialInfo counters attached to media: photo sizing,
     * picking media out of posts, building field lists, merging refreshed counters and mapping
     * subject types to names and placeholders.
     */
    public static class Social {

        /**
         * Cap in pixels for one cell of the photo grid.
         */
        private static int MAX_PHOTO_LIST_SIZE = 200; //in px
        private static int sPhotoListSize = -1;

        /**
         * Screen width divided (integer) by the photo column count, capped at 200 and then cached.
         * Example: 1080 px and 4 columns gives 270, capped to 200; 480 px and 3 columns gives 160.
         */
        public static int getPhotoListSize() {
            if(sPhotoListSize == -1) {
                final Resources resources = Encore.get().getAppContext().getResources();
                int nColumns = resources.getInteger(R.integer.columns_artist_photos);
                sPhotoListSize = Math.min(DeviceInfo.get().getScreenWidth() / nColumns, MAX_PHOTO_LIST_SIZE);

                Logger.d(TAG, "Photo list size: " + sPhotoListSize  + "px");
            }

            return sPhotoListSize;
        }

        /**
         * Returns the first media entry whose type equals "video" exactly (case-sensitive), or
         * null when the post has no media or none of them is a video.
         */
        public static SocialPostPojo.SocialPostMediasPojo getFirstVideoMedia(VideoSocialPostPojo item) {
            if (item.medias == null || item.medias.length == 0) {
                return null;
            }

            for (SocialPostPojo.SocialPostMediasPojo media : item.medias) {
                if ("video".equals(media.type)) {
                    return media;
                }
            }

            return null;
        }

        /**
         * For a post whose own type is "photo", the first media entry is returned whatever its
         * type; for other posts the first entry typed "photo" is returned. A missing or empty
         * media array gives null in both cases.
         */
        public static SocialPostPojo.SocialPostMediasPojo getFirstPhotoMedia(SocialPostPojo item) {
            if (item.medias == null || item.medias.length == 0) {
                return null;
            }

            final SocialPostPojo.SocialPostMediasPojo result;
            if ("photo".equals(item.type)) {
                result = item.medias[0];
            } else {
                result = null;

                for (SocialPostPojo.SocialPostMediasPojo media : item.medias) {
                    if ("photo".equals(media.type)) {
                        return media;
                    }
                }
            }

            return result;
        }

        /**
         * This method digs the pictures array.
         * */
        public static PicturePojo[] getPictureArrayHelper(@NonNull final SocialPostPojo item) {
            // Null when the post has no photo media, and also whatever the chosen media holds in
            // its images field, which may itself be null.
            final SocialPostPojo.SocialPostMediasPojo firstPhotoMedia = getFirstPhotoMedia(item);

            return firstPhotoMedia == null ? null : firstPhotoMedia.images;
        }

        @Nullable
        public static Uri getPicturePath(@NonNull final SocialPostPojo item, final int size) {
            // All pictures of the chosen media go to ImageHelper.getBestMatch with the target
            // size; a post without photo media returns null without calling it.
            final PicturePojo[] pictures = getPictureArrayHelper(item);

            return pictures == null ? null : ImageHelper.getBestMatch(pictures, size);
        }

        /**
         * A non-null post always yields a request, even when getPicturePath finds no picture, in
         * which case the request carries a null Uri.
         */
        public static GradualPicRequest getCoverGradualReq(SocialPostPojo item, int size) {
            if(item == null) return null;

            return new GradualPicRequest(Social.getPicturePath(item, size), size);
        }

        /**
         * Wraps the subject's details as a VideoPlayablePojo from either a playable or a video
         * post. Any other details type is reported through throwOrLog and, if that returns, null
         * is returned. A built result then gets its collection id filled by hydrateCollectionId,
         * which may query the local database.
         */
        public static VideoPlayablePojo socialSubjectToVideoPlayable(final SocialSubjectPojo subject) {
            if (subject == null || subject.details == null) {
                return null;
            }

            VideoPlayablePojo result = null;
            if (subject.details instanceof PlayablePojo) {
                result = new VideoPlayablePojo((PlayablePojo) subject.details);
            } else if (subject.details instanceof VideoSocialPostPojo) {
                result = new VideoPlayablePojo((VideoSocialPostPojo) subject.details);
            } else {
                AppUtils.throwOrLog(TAG, "Unexpected item type: " + subject.details.getClass().getSimpleName());
            }

            if (result != null) {
                AlsatiaMedia.hydrateCollectionId(result);
            }

            return result;
        }

        /**
         * This method will iterate though all fields passed and create a comma separated string
         * that can be used to fill the fields query parameter.
         */
        public static String getFieldQueryString(String... fields) {
            // Example: ("likes_count", "has_liked") builds "likes_count,has_liked," and then drops
            // the trailing comma. A null or empty argument list gives null rather than an empty
            // string.
            if (fields == null || fields.length == 0) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            for (String field : fields) {
                builder.append(field);
                builder.append(',');
            }

            // Each loop pass appends a comma, so any non-empty argument list leaves exactly one
            // trailing comma for this step to remove.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            return builder.toString();
        }

        /**
         * Copies only the named fields from newInfo onto dest and returns dest, leaving the other
         * fields as they were. When dest is null, the newInfo instance itself is returned rather
         * than a copy. The accepted names are the same snake-case names that
         * getDefaultHydrateFieldsFor returns, so its output can be passed straight in.
         */
        public static SocialInfo updateSocialInfoFields(@Nullable SocialInfo dest, SocialInfo newInfo, String... fields) {
            if (dest == null) {
                return newInfo;
            }

            for (String field : fields) {
                switch (field) {
                    case "likes_count":
                        dest.likesCount = newInfo.likesCount;
                        break;
                    case "comments_count":
                        dest.commentsCount = newInfo.commentsCount;
                        break;
                    case "has_liked":
                        dest.hasLiked = newInfo.hasLiked;
                        break;
                    case "has_commented":
                        dest.hasCommented = newInfo.hasCommented;
                        break;
                    case "shares_count":
                        dest.sharesCount = newInfo.sharesCount;
                        break;
                    case "has_shared":
                        dest.hasShared = newInfo.hasShared;
                        break;
                    case "following_count":
                        dest.followingCount = newInfo.followingCount;
                        break;
                    case "followers_count":
                        dest.followersCount = newInfo.followersCount;
                        break;
                    case "is_following":
                        dest.isFollowing = newInfo.isFollowing;
                        break;
                    // An unrecognised name is reported via throwOrLog; if that call returns, the
                    // loop goes on with the remaining names and dest is still returned.
                    default:
                        AppUtils.throwOrLog(TAG, "unknown social info field: " + field);
                }
            }

            return dest;
        }

        /**
         * Convenience method to avoid npes
         */
        public static boolean hasLiked(SocialInfo socialInfo) {
            return socialInfo != null && socialInfo.hasLiked;
        }

        /**
         * Null-tolerant in the same way as hasLiked: a missing SocialInfo reads as not commented.
         */
        public static boolean hasCommented(final SocialInfo socialInfo) {
            return socialInfo != null && socialInfo.hasCommented;
        }

        /**
         * A social item is an item that we can like, comment, share, etc.
         * This means that the social id or the catalogue id are present.
         * */
        public static boolean isSociable(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia item) {
            // Only the catalogue and social ids count, both resolved through the media-source
            // rules; a media with just a collection id, an mbid or a plain id is not sociable.
            return !TextUtils.isEmpty(AlsatiaMedia.getCatalogueId(item)) || !TextUtils.isEmpty(AlsatiaMedia.getSocialId(item));
        }

        /**
         * A SocialInfo counts as initialised only once it carries a non-empty id; counters alone
         * are not enough.
         */
        public static boolean isSocialInfoInit(@Nullable final SocialInfo info) {
            return info != null && !TextUtils.isEmpty(info.id);
        }

        public static IdTypePojo getIdTypeFor(@NonNull final SocialPostPojo item) {
            return new IdTypePojo(item.id, item.type);
        }

        public static IdTypePojo getIdTypeFor(SocialEntityPojo item) {
            return new IdTypePojo(item.id, item.type);
        }

        /**
         * Type strings match getTypeHelper: a playable with a social id is "video", otherwise
         * "playable", and albums and artists use their own names. The id comes from
         * getAlsatiaIdHelper, so it depends on the media-source code. Other types are reported
         * and, if throwOrLog returns, null is returned.
         */
        @Nullable
        public static IdTypePojo getIdTypeFor(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia item) {
            IdTypePojo result = null;
            if (item instanceof PlayablePojo) {
                result = new IdTypePojo(AlsatiaMedia.getAlsatiaIdHelper(item), AlsatiaMedia.isSocialItem(item)
                        ? "video"
                        : "playable");
            } else if (item instanceof AlbumPojo) {
                result = new IdTypePojo(AlsatiaMedia.getAlsatiaIdHelper(item), "album");
            } else if (item instanceof ArtistPojo) {
                result = new IdTypePojo(AlsatiaMedia.getAlsatiaIdHelper(item), "artist");
            } else {
                AppUtils.throwOrLog(TAG, "getIdTypeFor, unknown item type: " + item);
            }
            return result;
        }

        /**
         * Returns the comment and like fields, the same four names as the album case of the
         * overload below.
         */
        public static String[] getDefaultHydrateFieldsFor(final SocialPostPojo socialPost) {
            return new String[] {"comments_count", "likes_count", "has_liked", "has_commented"};
        }

        /**
         * Artists get follow counters, albums and playables get like and comment fields in
         * different orders, and an unknown type is reported and then gets the union of all seven
         * names. Every name returned here has a matching case in updateSocialInfoFields.
         */
        public static String[] getDefaultHydrateFieldsFor(final com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia item) {
            final String[] result;
            if (item instanceof ArtistPojo) {
                result = new String[] {"following_count", "followers_count", "is_following"};
            } else if (item instanceof AlbumPojo) {
                result = new String[] {"comments_count", "likes_count", "has_liked", "has_commented"};
            } else if (item instanceof PlayablePojo) {
                result = new String[] {"has_liked", "likes_count", "has_commented", "comments_count"};
            } else {
                AppUtils.throwOrLog(TAG, "getDefaultHydrateFieldsFor, unknown item type: " + item);
                result = new String[] {"following_count", "followers_count", "is_following", "has_liked", "has_commented", "likes_count", "comments_count"};
            }

            return result;
        }

        /**
         * Use with caution, this data, being as it is built based on what
         * the desired social item is expected to be, may return data not complete
         * or data that is non-existent, based on the arguments passed
         */
        public static String getDisplayNameHelper(final SocialSubjectPojo subject) {
            // Details are cast according to subject.type, so details that don't match the declared
            // type raise ClassCastException. Photo, link and text subjects, a null subject and
            // null details all yield the empty string, as do unexpected types once throwOrLog
            // returns.
            String displayName = "";

            if (subject != null && subject.details != null) {
                switch (subject.type) {
                    case "user":
                        displayName = ((UserPojo) subject.details).getName();
                        break;
                    case "artist":
                        displayName = ((ArtistPojo) subject.details).getName();
                        break;
                    case "album":
                        displayName = ((AlbumPojo) subject.details).getTitle();
                        break;
                    case "playable":
                        displayName = ((PlayablePojo) subject.details).getTitle();
                        break;
                    case "event":
                        displayName = ((EventPojo) subject.details).getTitle();
                        break;
                    case "photo":
                    case "link":
                    case "text":
                        break;
                    // Video subjects may carry either a social video post, whose title field is
                    // read directly, or a playable whose getTitle is used.
                    case "video":
                        if (subject.details instanceof VideoSocialPostPojo) {
                            displayName = ((VideoSocialPostPojo) subject.details).title;
                        } else if (subject.details instanceof PlayablePojo) {
                            displayName = ((PlayablePojo) subject.details).getTitle();
                        } else {
                            AppUtils.throwOrLog(TAG, "Unexpected details type for video item: " + subject.details.getClass().getSimpleName());
                        }
                        break;
                    default:
                        AppUtils.throwOrLog(TAG, "unexpected social subject type: " + subject);
                        break;
                }
            }

            return displayName;
        }

        /**
         * Returns defaultRes for a null type and, after reporting, for an unknown one; album and
         * playable subjects share the same release placeholder.
         */
        @DrawableRes
        public static int getNotificationPlaceholderRes(final String subjectType, @DrawableRes final int defaultRes) {
            int phRes = defaultRes;

            if (subjectType != null) {
                switch (subjectType) {
                    case "text":
                        phRes = R.drawable.ph_activity_updates_light;
                        break;
                    case "link":
                        phRes = R.drawable.ph_link_updates_light;
                        break;
                    case "photo":
                        phRes = R.drawable.ph_photo_updates_light;
                        break;
                    case "video":
                        phRes = R.drawable.ph_video_updates_light;
                        break;
                    case "event":
                        phRes = R.drawable.ph_event_updates_light;
                        break;
                    case "album":
                        phRes = R.drawable.ph_release_updates_light;
                        break;
                    case "playable":
                        phRes = R.drawable.ph_release_updates_light;
                        break;
                    case "artist":
                        phRes = R.drawable.ph_artist_updates_light;
                        break;
                    case "user":
                        phRes = R.drawable.ph_user_updates_light;
                        break;
                    default:
                        AppUtils.throwOrLog(TAG, "Unknown social subject type: " + subjectType);
                        break;
                }
            }

            return phRes;
        }
    }

    /**
     * Playable cover and thumbnail sizing, media-type choice, origin checks, stream and download
     * URIs, and availability lookups.
     */
    public static final class Playable extends SdkHelper.Playable {

        /**
         * Video thumbnail sizes, cached after the first call like the other size fields.
         */
        private static int sVideoThumbList = -1;
        private static int sVideoThumbBg = -1;

        /**
         * Screens at least 720 px wide get 480 px list thumbnails and narrower ones 320; for
         * example 720 gives 480 and 719 gives 320.
         */
        public static int getVideoThumbnailSizeList() {
            if(sVideoThumbList == -1) {
                if (DeviceInfo.get().getScreenWidth() >= 720) {
                    sVideoThumbList = 480;
                } else {
                    sVideoThumbList = 320;
                }
            }

            return sVideoThumbList;
        }

        /**
         * Same 720 px threshold as the list size, choosing 640 or 480 for backgrounds.
         */
        public static int getVideoThumbnailSizeBg() {
            if(sVideoThumbBg == -1) {
                if (DeviceInfo.get().getScreenWidth() >= 720) {
                    sVideoThumbBg = 640;
                } else {
                    sVideoThumbBg = 480;
                }
            }

            return sVideoThumbBg;
        }

        /**
         * Social videos use their video thumbnail at a video size; other playables use their
         * album's cover at an album size. A playable without an album, or a null item, gives null.
         * Both sizes come from getSizeForCoverHelper with the same list flag.
         */
        public static Uri getCoverHelper(final PlayablePojo item, final boolean list) {
            Uri result = null;

            if (item != null) {
                if (isSocialVideo(item)) {
                    result = getVideoThumbnailPath(item, false, getSizeForCoverHelper(true, list));
                } else if (item.album != null) {
                    result = getCoverPath(item, getSizeForCoverHelper(false, list));
                }
            }

            return result;
        }

        /**
         * Same branching as the boolean overload, but the caller's size is used for both the
         * thumbnail and the cover.
         */
        public static Uri getCoverHelper(final PlayablePojo item, final int size) {
            Uri result = null;

            if (item != null) {
                if (isSocialVideo(item)) {
                    result = getVideoThumbnailPath(item, false, size);
                } else if (item.album != null) {
                    result = getCoverPath(item, size);
                }
            }

            return result;
        }

        /**
         * Differs from {@link #getCoverHelper(PlayablePojo, boolean)}
         * as it returns the size itself.
         */
        public static int getSizeForCoverHelper(final boolean video, final boolean list) {
            // Example: video with list true gives getVideoThumbnailSizeList (480 on a 720 px
            // screen), while non-video with list false gives Album.getSizeForBackgroundImg.
            final int size;
            if (video) {
                size = list ? getVideoThumbnailSizeList() : getVideoThumbnailSizeBg();
            } else {
                size = list ? Album.getSizeForListImg() : Album.getSizeForBackgroundImg();
            }
            return size;
        }

        /**
         * The size is picked first and used for both the Uri and the request. Unlike the int
         * overload, a non-social playable without an album returns null instead of a request with
         * a null Uri.
         */
        public static GradualPicRequest getCoverGradualReq(final PlayablePojo item, final boolean list) {
            GradualPicRequest request = null;

            if (item != null) {
                Uri uri;
                int size;
                if (Playable.isSocialVideo(item)) {
                    size = getSizeForCoverHelper(true, list);
                    uri = Playable.getVideoThumbnailPath(item, false, size);
                } else if (item.album == null) {
                    return null;
                } else {
                    size = getSizeForCoverHelper(false, list);
                    uri = Playable.getCoverPath(item, size);
                }

                request = new GradualPicRequest(uri, size);
            }

            return request;
        }

        /**
         * Any non-null item yields a request, even when getCoverHelper finds neither a thumbnail
         * nor an album and the Uri is null.
         */
        public static GradualPicRequest getCoverGradualReq(final PlayablePojo item, final int size) {
            return item == null ? null : new GradualPicRequest(getCoverHelper(item, size), size);
        }

        /**
         * Returns the playable's album as a FansAlbumPojo carrying a media-source code. An album
         * that is already a FansAlbumPojo with a code other than -1 is returned as is; otherwise a
         * new wrapper is built with the code taken from the playable, and its collection id is
         * hydrated, which may read the local database. A null album gives null.
         */
        public static FansAlbumPojo getNormalizedFansAlbum(@NonNull final PlayablePojo item) {
            FansAlbumPojo result;
            if (item.album == null) {
                result = null;
            } else if (item.album instanceof FansAlbumPojo && ((FansAlbumPojo) item.album).getMediaSource() != -1) {
                //fans album with origin specified
                result = (FansAlbumPojo) item.album;
            } else {
                // The code follows the playable: a FansPlayablePojo passes its own, a collection
                // playable gives 1 and a catalogue playable 0; any other class throws
                // RuntimeException.
                int mediaSource;
                if (item instanceof FansPlayablePojo) {
                    mediaSource = ((FansPlayablePojo) item).getMediaSource();
                } else if (item instanceof CollectionPlayablePojo) {
                    mediaSource = 1;
                } else if (item instanceof CataloguePlayablePojo) {
                    mediaSource = 0;
                } else {
                    throw new RuntimeException("Unexpected playable type: " + item.getClass().getSimpleName());
                }

                result = new FansAlbumPojo(item.album, mediaSource);
                AlsatiaMedia.hydrateCollectionId(result);
            }

            return result;
        }

        /**
         * The criteria for media type deciding is unique for the entire app
         * so using this method ensures that we always discern media type
         * according to the same input(s)
         */
        public static int getMediaTypeHelper(@Nullable final PlayablePojo item, final boolean preferVideo) {
            // Returns -1 for a null item or one with no usable stream. Example: an item with both
            // an audio stream and an internal video stream gives 1 with preferVideo and 0 without
            // it. These codes are the ones Streams.getStreamType converts.
            int result = -1;

            if (item != null) {
                //Audio = 0, Video = 1, External Video = 2
                if (preferVideo) {
                    if (Streams.hasInternalVideoStream(item.stream)) {
                        result = 1;
                    } else if (Streams.hasExternalVideoStream(item.stream)) {
                        result = 2;
                    } else if (hasAudioStreamOrPreview(item)) {
                        result = 0;
                    }
                } else {
                    if (hasAudioStreamOrPreview(item)) {
                        result = 0;
                    } else if (Streams.hasInternalVideoStream(item.stream)) {
                        result = 1;
                    } else if (Streams.hasExternalVideoStream(item.stream)) {
                        result = 2;
                    }
                }
            }

            return result;
        }

        /**
         * True for any VideoPlayablePojo regardless of its streams; for other playables only when
         * Streams.hasVideoStreamOnly accepts the item's stream.
         */
        public static boolean isVideoItem(PlayablePojo item) {
            return item instanceof VideoPlayablePojo || Streams.hasVideoStreamOnly(item.getStream());
        }

        /**
         * A playable counts as a social video exactly when AlsatiaMedia.getSocialId resolves a
         * non-empty id for it.
         */
        public static boolean isSocialVideo(PlayablePojo item) {
            return AlsatiaMedia.isSocialItem(item);
        }

        /**
         * "uploaded" vs "acquired" vs "borrowed"
         * */
        public static String getOriginType(PlayablePojo item) {
            final OriginPojo origin = item.getOrigin();
            return origin != null ? origin.getType() : null;
        }

        /**
         * Each origin check compares the origin type ignoring case with the enum's lowercase name,
         * so "Uploaded" and "uploaded" both match; a missing origin is false for all three checks.
         */
        public static boolean isUploaded(PlayablePojo item) {
            final OriginPojo origin = item.getOrigin();
            return origin != null && OriginType.UPLOADED.toString().equalsIgnoreCase(origin.getType());
        }

        public static boolean isBorrowed(PlayablePojo item) {
            final OriginPojo origin = item.getOrigin();
            return origin != null && OriginType.BORROWED.toString().equalsIgnoreCase(origin.getType());
        }

        public static boolean isAcquired(PlayablePojo item) {
            final OriginPojo origin = item.getOrigin();
            return origin != null && OriginType.ACQUIRED.toString().equalsIgnoreCase(origin.getType());
        }

        /**
         * Builds an authenticated uri to the item's stream if available.
         * */
        @Nullable
        public static Uri getPlayableStreamPath(PlayablePojo playable, String userAccessToken, boolean preferAudio, boolean allowTypeFallback) {
            // Returns null when the playable has no streams object. Otherwise the URL chosen by
            // Streams.getMobileStreamUrl, which is null when no stream of an allowed kind exists,
            // is passed with the token to Utils.buildAuthedUri.
            Uri uri = null;
            StreamsPojo stream = playable.getStream();
            if (stream != null) {
                Uri streamUrl = Streams.getMobileStreamUrl(stream, preferAudio, allowTypeFallback);
                uri = Utils.buildAuthedUri(streamUrl, userAccessToken);
            }

            return uri;
        }

        /**
         * Builds the audio download path if available.
         * */
        @Nullable
        public static Uri getAudioDownloadPath(PlayablePojo playable, String userAccessToken) {
            // Goes through Streams.getDownloadUri, which ranks with the sync preference map, so
            // the download quality can differ from the streaming one; no audio stream gives null.
            StreamsPojo stream = playable.getStream();
            Uri authedUri;

            if(Streams.hasAudioStream(stream)) {
                Uri uri = Streams.getDownloadUri(stream.getAudio());
                authedUri = Utils.buildAuthedUri(uri, userAccessToken);
            } else {
                authedUri = null;
            }

            return authedUri;
        }

        /**
         * The token is passed as null because only whether a download Uri comes back is checked; a
         * null playable is false.
         */
        public static boolean isDownloadable(PlayablePojo playable) {
            if(playable == null) return false;
            Uri downloadPath = getAudioDownloadPath(playable, null);
            return downloadPath != null;
        }

        /** Availability details are not always present */
        @Nullable
        public static String[] getBuyAvailability(final PlayablePojo item) {
            // Each availability getter returns the raw array from availabilityDetails; a null item
            // or missing details gives null.
            return item == null || item.availabilityDetails == null ? null : item.availabilityDetails.buy;
        }

        /** Availability details are not always present */
        @Nullable
        public static String[] getPreviewAvailability(final PlayablePojo item) {
            return item == null || item.availabilityDetails == null ? null : item.availabilityDetails.preview;
        }

        /** Availability details are not always present */
        @Nullable
        public static String[] getStreamAvailability(final PlayablePojo item) {
            return item == null || item.availabilityDetails == null ? null : item.availabilityDetails.stream;
        }
    }

    public static class Appearance extends SdkHelper.Appearance {

        /**
         * Creates a fresh AppearancePojo with only its theme set; every other field keeps the
         * value it gets on construction.
         */
        public static AppearancePojo getAppearanceHelper(final String theme) {
            final AppearancePojo appearance = new AppearancePojo();
            appearance.theme = theme;
            return appearance;
        }

    }

    /**
     * Chooses stream qualities and builds stream, preview and download URIs. Three static
     * preference maps rank quality names by number, lower being preferred; they stay empty until
     * the matching update method runs, and until then every quality lookup falls back.
     */
    public static final class Streams extends SdkHelper.Streams {

        private static final boolean QUALITY_DEBUG = false;

        /**
         * Last level applied to each map; null at start, so the first update with any level fills
         * the map, and repeated calls with the same level skip the refill.
         */
        private static FansSdkConstants.AudioQltyLvl sAudioStreamLvl;
        private static FansSdkConstants.AudioQltyLvl sAudioSyncLvl;
        private static FansSdkConstants.VideoQltyLvl sVideoStreamLvl;

        //compliant with 7 possible audio qualities
        private static final Map<String, Integer> PREFERRED_AUDIO_STREAM_QUALITIES = new HashMap<>(7);
        /**
         * Keys are the lowercased quality names; a quality string reported by a stream is ranked
         * only if it equals a key exactly, as the lookup is a case-sensitive HashMap get.
         */
        private static final Map<String, Integer> PREFERRED_AUDIO_SYNC_QUALITIES = new HashMap<>(7);

        //compliant with 11 possible video qualities
        private static final Map<String, Integer> PREFERRED_VIDEO_STREAM_QUALITIES = new HashMap<>(11);

        /**
         * Refills the streaming map only when the level changes; the map is cleared and refilled
         * in place rather than replaced.
         */
        public static void updatePreferredAudioStreamQualities(final FansSdkConstants.AudioQltyLvl nwPreferredOverall) {
            if(nwPreferredOverall != sAudioStreamLvl) {
                sAudioStreamLvl = nwPreferredOverall;
                fillAudioQltyMapAccordingToLvl(PREFERRED_AUDIO_STREAM_QUALITIES, nwPreferredOverall);
            }
        }

        public static void updatePreferredAudioSyncQualities(final FansSdkConstants.AudioQltyLvl nwPreferredOverall) {
            if(nwPreferredOverall != sAudioSyncLvl) {
                sAudioSyncLvl = nwPreferredOverall;
                fillAudioQltyMapAccordingToLvl(PREFERRED_AUDIO_SYNC_QUALITIES, nwPreferredOverall);
            }
        }

        public static void updatePreferredVideoStreamQualities(final FansSdkConstants.VideoQltyLvl nwPreferredOverall) {
            if(nwPreferredOverall != sVideoStreamLvl) {
                sVideoStreamLvl = nwPreferredOverall;
                fillVideoQltyMapAccordingToLvl(PREFERRED_VIDEO_STREAM_QUALITIES, nwPreferredOverall);
            }
        }

        /**
         * Rebuilds the map for one level, giving the most wanted codec 0 so
         * getPreferredQualityString can stop scanning early. Example for HIGH: MP3_320K is 0,
         * MP3_192K 1, MP3_128K 2, OGG_VORBIS_Q9 3, and FLAC is last at 6; only MAX ranks FLAC
         * first.
         */
        private static void fillAudioQltyMapAccordingToLvl(final Map<String, Integer> toFill, final FansSdkConstants.AudioQltyLvl preferredOverall) {
            toFill.clear();

            switch (preferredOverall) {
                case LOW:
                    toFill.put(SdkConstants.AudioQuality.MP3_128K.toLowerCase(), 0);
                    toFill.put(SdkConstants.AudioQuality.MP3_192K.toLowerCase(), 1);
                    toFill.put(SdkConstants.AudioQuality.MP3_320K.toLowerCase(), 2);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q2.toLowerCase(), 3);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q5.toLowerCase(), 4);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q9.toLowerCase(), 5);
                    toFill.put(SdkConstants.AudioQuality.FLAC.toLowerCase(), 6);
                    break;
                case MEDIUM:
                    toFill.put(SdkConstants.AudioQuality.MP3_128K.toLowerCase(), 1);
                    toFill.put(SdkConstants.AudioQuality.MP3_192K.toLowerCase(), 0);
                    toFill.put(SdkConstants.AudioQuality.MP3_320K.toLowerCase(), 2);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q2.toLowerCase(), 4);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q5.toLowerCase(), 3);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q9.toLowerCase(), 5);
                    toFill.put(SdkConstants.AudioQuality.FLAC.toLowerCase(), 6);
                    break;
                case HIGH:
                    toFill.put(SdkConstants.AudioQuality.MP3_128K.toLowerCase(), 2);
                    toFill.put(SdkConstants.AudioQuality.MP3_192K.toLowerCase(), 1);
                    toFill.put(SdkConstants.AudioQuality.MP3_320K.toLowerCase(), 0);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q2.toLowerCase(), 5);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q5.toLowerCase(), 4);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q9.toLowerCase(), 3);
                    toFill.put(SdkConstants.AudioQuality.FLAC.toLowerCase(), 6);
                    break;
                case MAX:
                    toFill.put(SdkConstants.AudioQuality.MP3_128K.toLowerCase(), 3);
                    toFill.put(SdkConstants.AudioQuality.MP3_192K.toLowerCase(), 2);
                    toFill.put(SdkConstants.AudioQuality.MP3_320K.toLowerCase(), 1);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q2.toLowerCase(), 6);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q5.toLowerCase(), 5);
                    toFill.put(SdkConstants.AudioQuality.OGG_VORBIS_Q9.toLowerCase(), 4);
                    toFill.put(SdkConstants.AudioQuality.FLAC.toLowerCase(), 0);
                    break;
            }
        }

        /**
         * Each level ranks its own resolution first. Q_480P and Q_720P then fall back to lower
         * resolutions before any higher one, Q_360P climbs upward and Q_1080P steps downward.
         * Example for Q_480P with MP31 360P (3) and HP42 720P (8) offered: the 360P stream is
         * picked.
         */
        private static void fillVideoQltyMapAccordingToLvl(final Map<String, Integer> toFill, final FansSdkConstants.VideoQltyLvl preferredOverall) {
            toFill.clear();

            switch (preferredOverall) {
                case Q_360P:
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_360P.toLowerCase(), 0);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_360P.toLowerCase(), 1);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_360P.toLowerCase(), 2);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_480P.toLowerCase(), 3);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_480P.toLowerCase(), 4);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_480P.toLowerCase(), 5);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_720P.toLowerCase(), 6);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_720P.toLowerCase(), 7);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_720P.toLowerCase(), 8);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_1080P.toLowerCase(), 9);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_1080P.toLowerCase(), 10);
                    break;
                case Q_480P:
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_360P.toLowerCase(), 3);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_360P.toLowerCase(), 4);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_360P.toLowerCase(), 5);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_480P.toLowerCase(), 0);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_480P.toLowerCase(), 1);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_480P.toLowerCase(), 2);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_720P.toLowerCase(), 6);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_720P.toLowerCase(), 7);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_720P.toLowerCase(), 8);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_1080P.toLowerCase(), 9);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_1080P.toLowerCase(), 10);
                    break;
                case Q_720P:
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_360P.toLowerCase(), 6);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_360P.toLowerCase(), 7);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_360P.toLowerCase(), 8);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_480P.toLowerCase(), 3);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_480P.toLowerCase(), 4);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_480P.toLowerCase(), 5);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_720P.toLowerCase(), 0);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_720P.toLowerCase(), 1);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_720P.toLowerCase(), 2);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_1080P.toLowerCase(), 9);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_1080P.toLowerCase(), 10);
                    break;
                case Q_1080P:
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_360P.toLowerCase(), 8);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_360P.toLowerCase(), 9);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_360P.toLowerCase(), 10);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_480P.toLowerCase(), 5);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_480P.toLowerCase(), 6);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_480P.toLowerCase(), 7);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_720P.toLowerCase(), 2);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264MP31_AACLC_720P.toLowerCase(), 3);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_720P.toLowerCase(), 4);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264HP42_AACLC_1080P.toLowerCase(), 0);
                    toFill.put(SdkConstants.VideoQuality.MP4_H264BP30_AACLC_1080P.toLowerCase(), 1);
                    break;
            }
        }


        /**
         * The preferred kind is used when present; the other kind is tried only when
         * allowTypeFallback is set. Example: preferAudio true with only a video stream gives null
         * unless fallback is allowed, in which case the video URI is returned.
         */
        @Nullable
        public static Uri getMobileStreamUrl(final StreamsPojo streams, final boolean preferAudio, final boolean allowTypeFallback) {
            Uri mobileStreamUrl = null;

            if (preferAudio) {
                if (hasAudioStream(streams)) {
                    mobileStreamUrl = Streams.getMobileStreamUri(streams.getAudio());
                } else if (allowTypeFallback) {
                    //preferred audio, but only video available
                    if (hasVideoStream(streams)) {
                        mobileStreamUrl = Streams.getMobileVideoStreamUri(getAvailableVideoStream(streams, true, false));
                    }
                }
            } else {
                if (hasVideoStream(streams)) {
                    mobileStreamUrl = Streams.getMobileVideoStreamUri(getAvailableVideoStream(streams, true, false));
                } else if (allowTypeFallback) {
                    //preferred video, but only audio available
                    if (hasAudioStream(streams)) {
                        mobileStreamUrl = Streams.getMobileStreamUri(streams.getAudio());
                    }
                }
            }

            return mobileStreamUrl;
        }

        /**
         * Helper method for obtaining the preferred audio stream quality. Preference is determined by evaluating
         * {@link #PREFERRED_AUDIO_STREAM_QUALITIES} and {@link #PREFERRED_AUDIO_SYNC_QUALITIES}, the lower,
         * the more preferred. Values in the map reflect the preference.
         *
         * @param forSync whether the quality should be taken for sync purposes, if {@code false}, returned
         *                value will be the best for streaming.
         *
         * @param allowFlac whether we should return FLAC as a preferred quality
         *
         * @param fallback  used in case a preferred quality cannot be found
         */
        public static SdkConstants.AudioQuality getPreferredAvailableQuality(final AudioStreamPojo audioStream,
                                                                final boolean forSync,
                                                                final boolean allowFlac,
                                                                @Nullable final SdkConstants.AudioQuality fallback) {
            final String[] audioQualities = audioStream.getAvailableQualities();
            return getPreferredAvailableQualityHelper(audioQualities, forSync, allowFlac, fallback);
        }

        /**
         * Helper method for obtaining the preferred audio preview stream quality. Preference is determined by evaluating
         * {@link #PREFERRED_AUDIO_STREAM_QUALITIES} and {@link #PREFERRED_AUDIO_SYNC_QUALITIES}, the lower,
         * the more preferred. Values in the map reflect the preference.
         *
         * @param forSync whether the quality should be taken for sync purposes, if {@code false}, returned
         *                value will be the best for streaming.
         *
         * @param allowFlac whether we should return FLAC as a preferred quality
         *
         * @param fallback  used in case a preferred quality cannot be found
         */
        public static SdkConstants.AudioQuality getPreferredAvailablePreviewQuality(final AudioStreamPojo audioStream,
                                                                       final boolean forSync,
                                                                       final boolean allowFlac,
                                                                       @Nullable final SdkConstants.AudioQuality fallback) {
            final String[] audioPreviews = audioStream.getTagsPreview();
            return getPreferredAvailableQualityHelper(audioPreviews, forSync, allowFlac, fallback);
        }

        /**
         * Missing or empty qualities give the fallback right away. A FLAC pick with allowFlac
         * false also yields the fallback, not the next preferred quality, and so does a picked
         * name that doesn't convert to an enum constant.
         */
        private static SdkConstants.AudioQuality getPreferredAvailableQualityHelper(final String[] itemQualities,
                                                                       final boolean forSync,
                                                                       final boolean allowFlac,
                                                                       @Nullable final SdkConstants.AudioQuality fallback) {
            if (itemQualities == null || itemQualities.length == 0) {
                return fallback;
            }

            SdkConstants.AudioQuality result = fallback;

            // Always passes audio true, so forSync alone chooses between the sync and streaming
            // audio maps.
            final String pickedQuality = getPreferredQualityString(true, forSync, itemQualities);
            if (!TextUtils.isEmpty(pickedQuality)) {
                try {
                    // Picked names are converted with machineToUpperCase before valueOf, so
                    // conversion succeeds only when that helper yields a constant's exact name;
                    // otherwise the catch below logs and keeps the fallback.
                    final SdkConstants.AudioQuality audioQuality = SdkConstants.AudioQuality.valueOf(
                            com.alsatia.android.encoreui.utils.TextUtils.machineToUpperCase(pickedQuality));
                    //return a quality based on whether we can return flac or not
                    result = !allowFlac && SdkConstants.AudioQuality.FLAC.equals(audioQuality) ? fallback : audioQuality;
                } catch (IllegalArgumentException e) {
                    Logger.e(TAG, "Failed to convert string to audio quality: " + e.getMessage());
                }
            }

            return result;
        }

        /**
         * Iterates through {@code qualities} until finding the quality with the lowest value from the
         * corresponding preference map.
         *
         * @return the preferred quality according to the active preference map, {@code null}
         * if none of the qualities is in the preference map.
         */
        private static String getPreferredQualityString(final boolean audio,
                                                                    final boolean forSync,
                                                                    @NonNull final String[] qualities) {
            String pickedQuality = null;
            int minPreferenceSoFar = Integer.MAX_VALUE;

            final Map<String, Integer> qualitiesPreferenceMap;
            // For video the forSync flag has no effect, as there is a single video map.
            if (!audio) {
                //video quality
                qualitiesPreferenceMap = PREFERRED_VIDEO_STREAM_QUALITIES;
            } else {
                if (forSync) {
                    //audio quality for sync
                    qualitiesPreferenceMap = PREFERRED_AUDIO_SYNC_QUALITIES;
                } else {
                    //audio quality for stream
                    qualitiesPreferenceMap = PREFERRED_AUDIO_STREAM_QUALITIES;
                }
            }

            // Ties keep the earlier quality because only a strictly lower preference replaces it,
            // and a preference of 0 can't be beaten, so the scan stops there. Example with the LOW
            // audio map and qualities MP3_320K then MP3_128K: 320K takes 2, then 128K takes 0 and
            // ends the loop.
            for (final String quality : qualities) {
                final Integer preference = qualitiesPreferenceMap.get(quality);

                if (preference != null && preference < minPreferenceSoFar) {
                    pickedQuality = quality;
                    minPreferenceSoFar = preference;

                    if (minPreferenceSoFar == 0) {
                        break;
                    }
                }
            }

            return pickedQuality;
        }

        /** Returns the preferred quality from whatever is available, {@code null} if none could be picked */
        public static SdkConstants.VideoQuality getPreferredAvailableQuality(final VideoStreamPojo videoStream, final boolean sync) {
            // Ranks with the video map whatever the sync flag; returns null for no qualities, no
            // ranked match or a name that fails enum conversion.
            SdkConstants.VideoQuality result = null;

            final String[] qualities = videoStream.getAvailableQualities();

            if(qualities != null && qualities.length != 0) {
                final String pickedQuality = getPreferredQualityString(false, sync, qualities);

                if(!TextUtils.isEmpty(pickedQuality)) {
                    try {
                        result = SdkConstants.VideoQuality.valueOf(
                                com.alsatia.android.encoreui.utils.TextUtils.machineToUpperCase(pickedQuality));
                    } catch (IllegalArgumentException e) {
                        Logger.e(TAG, "Failed to convert string to video quality: " + e.getMessage());
                    }
                }
            }

            return result;
        }

        /**
         * Builds the audio stream uri for the preferred available stream and preview qualities.
         */
        public static Uri getMobileStreamUri(final AudioStreamPojo audioStream) {
            // Both lookups use streaming preferences with FLAC allowed and no fallback, so either
            // quality may be null when handed to getUrlWithQuality.
            final SdkConstants.AudioQuality quality = getPreferredAvailableQuality(audioStream, false, true, null);
            final SdkConstants.AudioQuality previewQuality = getPreferredAvailablePreviewQuality(audioStream, false, true, null);

            return getUrlWithQuality(audioStream, quality, previewQuality);
        }

        /**
         * Builds the video stream uri for the preferred available quality.
         */
        public static Uri getMobileVideoStreamUri(final StreamPojo videoStream) {
            // Null input gives null. Internal video is resolved at its preferred quality; an
            // external video's URL is parsed as is, with a null URL giving null; any other
            // StreamPojo subtype throws IllegalArgumentException.
            Uri uri = null;

            if (videoStream != null) {
                if (videoStream instanceof VideoStreamPojo) {
                    final VideoStreamPojo video = (VideoStreamPojo) videoStream;
                    final SdkConstants.VideoQuality quality = getPreferredAvailableQuality(video, false);
                    uri = getUrlWithQuality(video, quality);
                } else if (videoStream instanceof ExternalVideoStreamPojo) {
                    final String url = videoStream.getUrl(); //we don't build urls for external videos
                    if (url != null) {
                        uri = Uri.parse(url);
                    }
                } else {
                    throw new IllegalArgumentException("videoStream must be either a VideoStreamPojo or ExternalVideoStreamPojo instance");
                }
            }

            return uri;
        }

        /**
         * Ranks with the sync map, allows FLAC and returns null instead of building a URL when no
         * ranked quality is found.
         */
        public static Uri getDownloadUri(final AudioStreamPojo audioStream) {
            final SdkConstants.AudioQuality quality = getPreferredAvailableQuality(audioStream, true, true, null);
            return quality != null ? getUrlWithQuality(audioStream, quality, null) : null;
        }

        /**
         * True only when exactly one quality is listed and it equals FLAC's name ignoring case; a
         * null array or any other length gives false.
         */
        public static boolean isFlacOnly(final AudioStreamPojo audioStream) {
            final String[] available = audioStream.getAvailableQualities();
            return available != null && available.length == 1 ? SdkConstants.AudioQuality.FLAC.toString().equalsIgnoreCase(available[0]) : false;
        }

        /**
         * Converts the codes returned by Playable.getMediaTypeHelper; the -1 it returns for no
         * usable stream is not accepted here and throws.
         */
        public static SdkConstants.StreamType getStreamType(final int intMediaType) {
            final SdkConstants.StreamType type;

            switch (intMediaType) {
                case 0:
                    type = SdkConstants.StreamType.AUDIO;
                    break;
                case 1:
                    type = SdkConstants.StreamType.VIDEO;
                    break;
                case 2:
                    type = SdkConstants.StreamType.EXTERNAL_VIDEO;
                    break;
                default:
                    throw new IllegalArgumentException("getStreamType() > Unexpected media type: " + intMediaType);
            }

            return type;
        }

    }

    /**
     * Resolves catalogue, collection, social and stable ids for a media object from its
     * media-source code, and fills or clears its collection id.
     */
    public static class AlsatiaMedia {

        /**
         * Without fallback, a media that is not an IFansAlsatiaMedia has no collection id here.
         */
        public static String getCollectionId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return getCollectionId(media, false);
        }

        public static String getCollectionId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media,
                                             boolean fallbackToDefault) {
            // Codes used in this class: 0 is treated as a catalogue item (its id is the catalogue
            // id), 1 as a collection item (its id is the collection id) and 2 as a social item
            // (its id is the social id). -1 means the media is not an IFansAlsatiaMedia.
            final int mediaSrc = getMediaSourceHelper(media);

            // Example: a source-1 item with id "c7" returns "c7" even when its collectionId field
            // is empty, while a source-0 item returns only its collectionId field.
            switch (mediaSrc) {
                case -1:
                    if (fallbackToDefault) {
                        Logger.v(TAG, "getCollectionId received media with unknown src: " + media);
                        return media.id;
                    }
                    break;
                case 0:
                case 2:
                    return media.collectionId;
                case 1:
                    return media.id;
                default:
                    AppUtils.throwOrLog(TAG, "Unknown media src: " + mediaSrc + "; media: " + media);
                    break;
            }

            return null;
        }

        /**
         * Sources -1 and 1 read bbid, source 0 uses the id itself, and social items (2) never have
         * a catalogue id.
         */
        public static String getCatalogueId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            final int mediaSrc = getMediaSourceHelper(media);
            final String result;

            switch (mediaSrc) {
                case -1:
                case 1:
                    result = media.bbid;
                    break;
                case 0:
                    result = media.id;
                    break;
                case 2:
                    result = null;
                    break;
                default:
                    AppUtils.throwOrLog(TAG, "Unknown media src: " + mediaSrc + "; media: " + media);
                    result = null;
                    break;
            }

            return result;
        }

        /**
         * The social-id counterpart of getCatalogueId: sources -1 and 1 read postid, 0 has none
         * and 2 uses the id itself.
         */
        public static String getSocialId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            final int mediaSrc = getMediaSourceHelper(media);
            final String result;

            switch (mediaSrc) {
                case -1:
                case 1:
                    result = media.postid;
                    break;
                case 0:
                    result = null;
                    break;
                case 2:
                    result = media.id;
                    break;
                default:
                    AppUtils.throwOrLog(TAG, "Unknown media src: " + mediaSrc + "; media: " + media);
                    result = null;
                    break;
            }

            return result;
        }

        public static String getMbId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return media.mbid;
        }

        /**
         * For -1 and 1 the first non-empty of bbid, postid and mbid wins, and id is returned even
         * when it is empty. Sources 0 and 2 both end up returning id, through getCatalogueId or
         * getSocialId. Unknown codes are reported and give null.
         */
        public static String getAlsatiaIdHelper(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            final int mediaSrc = getMediaSourceHelper(media);
            final String result;

            switch (mediaSrc) {
                case -1:
                case 1:
                    //first available of bbid, postid, mbid, id
                    if (hasBbId(media)) {
                        result = media.bbid;
                    } else if (hasPostId(media)) {
                        result = media.postid;
                    } else if (hasMbId(media)) {
                        result = media.mbid;
                    } else {
                        result = media.id;
                    }
                    break;
                case 0:
                    result = getCatalogueId(media);
                    break;
                case 2:
                    result = getSocialId(media);
                    break;
                default:
                    AppUtils.throwOrLog(TAG, "Unknown media src: " + mediaSrc + "; media: " + media);
                    result = null;
                    break;
            }

            return result;
        }

        /**
         * Returns the first available of catalogue id, social id, collection id, id and mbid.
         */
        public static String getStableIdHelper(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            // Example: a source -1 item with empty bbid and postid "p1" returns "p1". The last
            // step checks id only for null, so an empty id is returned in place of the mbid.
            if (media == null) {
                return null;
            }

            String id = getCatalogueId(media);
            if (TextUtils.isEmpty(id)) {
                id = getSocialId(media);
                if (TextUtils.isEmpty(id)) {
                    // Called without fallback, so a media that is not an IFansAlsatiaMedia adds
                    // nothing at this step.
                    id = getCollectionId(media);
                    if (TextUtils.isEmpty(id)) {
                        id = media.id != null ? media.id : getMbId(media);
                    }
                }
            }

            return id;
        }

        /**
         * Two nulls are equal and one null is not. Two media whose stable ids both resolve to null
         * also compare equal, since TextUtils.equals treats two nulls as equal.
         */
        public static boolean areStableIdsEqual(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia left,
                                                com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia right) {
            if (left == null && right == null) {
                return true;
            }
            if (left == null || right == null) {
                return false;
            }

            return TextUtils.equals(getStableIdHelper(left), getStableIdHelper(right));
        }

        /**
         * Every switch in this class keys on this value; any media outside IFansAlsatiaMedia reads
         * as -1.
         */
        public static int getMediaSourceHelper(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return media instanceof IFansAlsatiaMedia ? ((IFansAlsatiaMedia) media).getMediaSource() : -1;
        }

        /**
         * Null and empty strings both count as absent in these checks.
         */
        public static boolean hasId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return !TextUtils.isEmpty(media.id);
        }

        public static boolean hasBbId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return !TextUtils.isEmpty(media.bbid);
        }

        public static boolean hasPostId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return !TextUtils.isEmpty(media.postid);
        }

        public static boolean hasMbId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return !TextUtils.isEmpty(media.mbid);
        }

        private static boolean hasCollectionId(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return !TextUtils.isEmpty(media.collectionId);
        }

        /**
         * Fills in the collection id from the local database when it is missing.
         */
        public static com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia hydrateCollectionId(
                com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia item) {
            // Works in place and returns the same instance. Source-1 items copy their own id with
            // no database access. Other Fans playables, albums and artists look up a stored row
            // during this call and copy its id when one is found. Items that already have a
            // collection id, or belong to any other class, are left unchanged.
            if (item != null && !hasCollectionId(item)) {
                if (getMediaSourceHelper(item) == 1) {
                    item.collectionId = item.id;
                } else if (item instanceof FansPlayablePojo) {
                    // Playables are matched on both catalogue and social id, while albums and
                    // artists use the catalogue id alone.
                    final PlayableDb playableDb = DbHelper.getPlayable(getCatalogueId(item), getSocialId(item));
                    if (playableDb != null) {
                        item.collectionId = playableDb.id;
                    }
                } else if (item instanceof FansAlbumPojo) {
                    final AlbumDb albumDb = DbHelper.getAlbum(getCatalogueId(item));
                    if (albumDb != null) {
                        item.collectionId = albumDb.id;
                    }
                } else if (item instanceof FansArtistPojo) {
                    final ArtistDb artistDb = DbHelper.getArtist(getCatalogueId(item));
                    if (artistDb != null) {
                        item.collectionId = artistDb.id;
                    }
                }
            }

            return item;
        }

        /**
         * Social and collection membership both depend on whether the resolved id is non-empty, so
         * they follow the source-code rules of the getters above.
         */
        public static boolean isSocialItem(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return !TextUtils.isEmpty(getSocialId(media));
        }

        public static boolean isCollectionItem(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return !TextUtils.isEmpty(getCollectionId(media));
        }

        /**
         * Needs the album and every playable to be collection items; see areCollectionItems for
         * null and empty lists.
         */
        public static boolean isFullyCollected(AlbumPojo album, List<? extends PlayablePojo> playables) {
            return isCollectionItem(album) && areCollectionItems(playables);
        }

        /**
         * A null list is false but an empty list is true, so an empty track list leaves the album
         * alone to decide isFullyCollected.
         */
        public static boolean areCollectionItems(List<? extends PlayablePojo> playables) {
            if (playables == null) {
                return false;
            }

            for (PlayablePojo playable : playables) {
                if (!isCollectionItem(playable)) {
                    return false;
                }
            }

            return true;
        }

        public static boolean isCatalogueItem(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            return !TextUtils.isEmpty(getCatalogueId(media));
        }

        /**
         * Clears only the collectionId field and returns the same instance. For source-1 items
         * getCollectionId reads id instead, so they still count as collection items afterwards.
         */
        public static com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia eraseCollectionInfo(
                com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia media) {
            media.collectionId = null;
            return media;
        }

        /**
         * Uses the same type strings as Social.getIdTypeFor; unknown types are reported and, if
         * throwOrLog returns, named "unknown" instead of null.
         */
        public static String getTypeHelper(com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia item) {
            final String result;

            if (item instanceof ArtistPojo) {
                result = "artist";
            } else if (item instanceof AlbumPojo) {
                result = "album";
            } else if (item instanceof PlayablePojo) {
                result = isSocialItem(item) ? "video" : "playable";
            } else {
                AppUtils.throwOrLog(TAG, "unexpected alsatia media type: " + item);
                result = "unknown";
            }

            return result;
        }
    }

    /**
     * Origin kinds matched against OriginPojo types by the Playable origin checks.
     */
    public enum OriginType {
        ACQUIRED, BORROWED, UPLOADED;

        /**
         * toString returns the lowercased name, so string concatenation and the equalsIgnoreCase
         * checks see the lowercase form; name() still gives the constant's declared spelling.
         */
        @Override
        public String toString() {
            return toLowerCase();
        }

        public String toLowerCase() {
            return com.alsatia.android.encoreui.utils.TextUtils.machineToLowerCase(super.toString());
        }
    }

    /**
     * Event picture sizes, cached after the first call.
     */
    public static class Ticket extends SdkHelper.Ticket {

        private static int sListSize = -1;
        private static int sBgSize = -1;

        /**
         * Device.getListPicSpanWidthMax never exceeds the screen width, so the result equals that
         * cap: a 1080 px screen gives 650, a 480 px screen gives 480.
         */
        public static int getSizeForListImg() {

            if(sListSize == -1) {
                final DeviceInfo deviceInfo = DeviceInfo.get();
                sListSize = Math.min(deviceInfo.getScreenWidth(), Device.getListPicSpanWidthMax());

                Logger.d(TAG, "Ticket list event pic size: " + sListSize + "px");
            }

            return sListSize;
        }

        /**
         * Same pattern with the background cap: a 1080 px screen gives 800.
         */
        public static int getSizeForBackgroundImg() {
            if(sBgSize == -1) {
                DeviceInfo deviceInfo = DeviceInfo.get();
                sBgSize = Math.min(deviceInfo.getScreenWidth(), Device.getBgPicSpanWidthMax());
            }
            return sBgSize;
        }

    }

    /**
     * Placeholder cover cycling for playlists, with the last cover number stored through
     * SnappyDbWrapper.
     */
    public static final class Playlist {

        /**
         * Six numbered placeholder drawables are used, matching the numbered cases in
         * getPlaylistCoverResIdForNumber.
         */
        static final int NUMBER_OF_PLAYLIST_COVERS = 6;
        /**
         * Loaded from storage on first use and then kept in memory; within this class it is
         * touched only inside synchronized static methods.
         */
        static AtomicInteger sLastPlaylistPic = null;

        /**
         * Fast and home made lazy init of the last playlist cover id, to ensure cycling.
         */
        public static synchronized int getNextPlaylistCoverNumber() {
            // Returns the numbers 1 through 6 in turn and saves each one. Example: a stored 6 is
            // reset to 0 and the call returns 1; a stored 3 returns 4. The counter resets only
            // when it is at or above six.
            if (sLastPlaylistPic == null) {
                sLastPlaylistPic = SnappyDbWrapper.getInstance().getLastPlaylistCoverUsed();
            }

            if(sLastPlaylistPic.get() >= NUMBER_OF_PLAYLIST_COVERS) {
                sLastPlaylistPic.set(0);
            }

            int newCoverNum = sLastPlaylistPic.incrementAndGet();
            // Saved after each increment, so the next process resumes the cycle from the stored
            // number.
            SnappyDbWrapper.getInstance().setLastPlaylistCoverUsed(newCoverNum);

            return newCoverNum;
        }


        /**
         * The nested call re-enters the same class lock, so the number and its drawable are picked
         * under one lock.
         */
        public static synchronized int getNextPlaylistPicResId() {
            int nextCoverNum = getNextPlaylistCoverNumber();
            return getPlaylistCoverResIdForNumber(nextCoverNum);
        }

        /**
         * A FansPlaylistPojo with a positive coverResId keeps it. Otherwise a new cycled cover is
         * picked on each call and not stored on the item, so repeated calls for the same playlist
         * can return different covers and advance the cycle.
         */
        public static int getItemCoverResId(final PlaylistPojo item) {
            int coverResId = -1;

            if (item instanceof FansPlaylistPojo) {
                coverResId = ((FansPlaylistPojo) item).coverResId;
            }

            if (coverResId <= 0) {
                coverResId = getNextPlaylistPicResId();

            }

            return coverResId;
        }

        /**
         * Numbers start at 1
         */
        public static int getPlaylistCoverResIdForNumber(int coverNumber) {
            // Numbers outside 1 to 6, including 0 and negatives, map to the generic playlist
            // placeholder.
            int resId;

            switch(coverNumber) {
                case 1:
                    resId = R.drawable.ph_playlist1;
                    break;
                case 2:
                    resId = R.drawable.ph_playlist2;
                    break;
                case 3:
                    resId = R.drawable.ph_playlist3;
                    break;
                case 4:
                    resId = R.drawable.ph_playlist4;
                    break;
                case 5:
                    resId = R.drawable.ph_playlist5;
                    break;
                case 6:
                    resId = R.drawable.ph_playlist6;
                    break;
                default:
                    resId = R.drawable.ph_playlist;
                    break;
            }

            return resId;
        }

        /**
         * A playlist's collection id is simply its own id.
         */
        public static String getCollectionId(final PlaylistPojo playlist) {
            return playlist.getId();
        }

    }

}
