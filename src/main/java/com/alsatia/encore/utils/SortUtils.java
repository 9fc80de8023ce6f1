/*
 * Maps integer list types (0 to 6) to sort types (1 to 14), saves the chosen sort per list type in
 * user preferences, builds sort-menu entries and labels, and supplies comparators for playlists,
 * playables, albums and artists. Sort types come in pairs that share one label, and isAscending
 * treats the odd id as ascending and the even id as descending. Each comparator first checks the
 * two objects for null, using a sentinel result that means both are present. It then compares the
 * selected field and flips that result for descending order. The String overload of
 * nullEmptyComparisonHelper treats null and empty alike, so an empty field sorts after a filled
 * one in ascending order and, once flipped, before it in descending order.
 */
package com.alsatia.encore.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.utils.DateUtils;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.views.sort.SortInfoPojo;
import com.alsatia.encore.ui.views.sort.SortListItemView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class SortUtils {
    /**
     * Result for two missing values; it equals a normal tie, so callers can return it unchanged.
     */
    private static final int COMPARISON_BOTH_NULL = 0;
    /**
     * Sentinel meaning both values are present and the real field comparison must still run;
     * callers test for it by equality and replace it before returning, so it never comes out of
     * any comparator as a result.
     */
    private static final int COMPARISON_NOT_NULL = 10;

    /**
     * Builds a field:direction query term; for example ("title", false) gives "title:desc".
     */
    public static String sortQueryGenerator(String field, boolean asc) {
        return field + ":" + (asc ? "asc" : "desc");
    }

    /**
     * Returns the sort type a list starts with before the user picks one; list types 0, 1, 2 and 5
     * share sort type 1, and a type outside 0 to 6 throws. By isAscending, 6 for list type 3 is a
     * descending default, while 1, 11 and 13 are ascending.
     */
    public static int getDefaultSortForList(int userListType) {
        switch (userListType) {
            case 0: // default sort type for these lists is the same.
            case 1:
            case 2:
            case 5:
                return 1;

            case 3:
                return 6;

            case 4:
                return 11;

            case 6:
                return 13;

            default:
                throw new IllegalArgumentException("Unknown list type: " + userListType);
        }
    }

    /**
     * Gets user's last selected sort type for the users list types (such as collection, playlists, etc)
     */
    public static int getUserSortForList(UserPrefsWrapper prefs, int userListType) {
        // A null wrapper falls back to the app-wide one from Encore, so callers may pass null
        // here.
        if (prefs == null) {
            prefs = Encore.get().getUserPrefsWrapper();
        }

        // Each list type reads its own preference key, defaulting to getDefaultSortForList when
        // nothing was saved; these keys must match the ones written by saveUserSortForList.
        switch (userListType) {
            case 0:
                return prefs.getInt("prefs_key_user_sort_collection_songs", getDefaultSortForList(userListType));

            case 1:
                return prefs.getInt("prefs_key_user_sort_collection_albums", getDefaultSortForList(userListType));

            case 2:
                return prefs.getInt("prefs_key_user_sort_collection_artists", getDefaultSortForList(userListType));

            case 3:
                return prefs.getInt("prefs_key_user_sort_collection_playlists", getDefaultSortForList(userListType));

            case 4:
                return prefs.getInt("prefs_key_user_sort_album_songs", getDefaultSortForList(userListType));

            case 5:
                return prefs.getInt("prefs_key_user_sort_artist_all_songs", getDefaultSortForList(userListType));

            case 6:
                return prefs.getInt("prefs_key_user_sort_playlist_songs", getDefaultSortForList(userListType));

            default:
                throw new IllegalArgumentException("Unknown list type: " + userListType);
        }
    }

    /**
     * Stores sortByType under the same per-list key that getUserSortForList reads; unlike that
     * method it has no fallback, so prefs must not be null, and the sort type is stored without
     * being checked against the list type.
     */
    public static void saveUserSortForList(UserPrefsWrapper prefs, int userListType, int sortByType) {
        switch (userListType) {
            case 0:
                prefs.putInt("prefs_key_user_sort_collection_songs", sortByType, true);
                break;

            case 1:
                prefs.putInt("prefs_key_user_sort_collection_albums", sortByType, true);
                break;

            case 2:
                prefs.putInt("prefs_key_user_sort_collection_artists", sortByType, true);
                break;

            case 3:
                prefs.putInt("prefs_key_user_sort_collection_playlists", sortByType, true);
                break;

            case 4:
                prefs.putInt("prefs_key_user_sort_album_songs", sortByType, true);
                break;

            case 5:
                prefs.putInt("prefs_key_user_sort_artist_all_songs", sortByType, true);
                break;

            case 6:
                prefs.putInt("prefs_key_user_sort_playlist_songs", sortByType, true);
                break;

            default:
                throw new IllegalArgumentException("Unknown list type: " + userListType);
        }
    }

    /**
     * Gets sort items info necessary to render the sort menu.
     */
    public static List<SortInfoPojo> getSortItemsForList(Context ctx, int userListType, int currentSort) {
        // Capacity 3 matches the largest menu built below. Each entry pairs the id used while the
        // option is inactive with the id used once it is the current sort.
        List<SortInfoPojo> items = new ArrayList<>(3);
        switch (userListType) {
            case 0:
                items.add(getSortItemHelper(ctx, 1, 2, currentSort));
                items.add(getSortItemHelper(ctx, 3, 4, currentSort));
                items.add(getSortItemHelper(ctx, 7, 8, currentSort));
                break;

            case 1:
                items.add(getSortItemHelper(ctx, 1, 2, currentSort));
                items.add(getSortItemHelper(ctx, 3, 4, currentSort));
                break;

            case 2:
                items.add(getSortItemHelper(ctx, 1, 2, currentSort));
                break;

            case 3:
                items.add(getSortItemHelper(ctx, 1, 2, currentSort));
                items.add(getSortItemHelper(ctx, 9, 10, currentSort));
                items.add(getSortItemHelper(ctx, 5, 6, currentSort));
                break;

            case 4:
                // Track has one id for both states: with currentSort 11 the helper returns
                // isAscending false and sort type 11, otherwise isAscending true and sort type 11,
                // so this entry never carries sort type 12.
                items.add(getSortItemHelper(ctx, 11, 11, currentSort));
                items.add(getSortItemHelper(ctx, 1, 2, currentSort));
                items.add(getSortItemHelper(ctx, 3, 4, currentSort));
                break;

            case 5:
                items.add(getSortItemHelper(ctx, 11, 11, currentSort));
                items.add(getSortItemHelper(ctx, 1, 2, currentSort));
                break;

            case 6:
                items.add(getSortItemHelper(ctx, 13, 14, currentSort));
                items.add(getSortItemHelper(ctx, 1, 2, currentSort));
                items.add(getSortItemHelper(ctx, 3, 4, currentSort));
                break;

            default:
                throw new IllegalArgumentException("Unknown list type: " + userListType);
        }

        return items;
    }

    /**
     * Accepts only sort types 1 to 14 and throws for any other value, including -1, which
     * isAscending does accept.
     */
    public static SortListItemView getSortItem(Context ctx, int sortType) {
        switch (sortType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return new SortListItemView(ctx, sortType, getLabelForSortOption(ctx, sortType));

            default:
                throw new IllegalArgumentException("SortUtils.getSortItem: unknown sort option id -> " + sortType);
        }
    }

    /**
     * Marks the entry descending exactly when currentSort equals the second id. For ids 1 and 2:
     * currentSort 2 gives isAscending false and sort type 2, while currentSort 1 or an unrelated
     * value such as 7 gives isAscending true and sort type 1. The label comes from the chosen id,
     * though both ids of every pair used here map to the same label.
     */
    private static SortInfoPojo getSortItemHelper(Context ctx, int ifUnselectedSortTypeId, int ifSelectedSortTypeId, int currentSort) {
        boolean isAscending = currentSort != ifSelectedSortTypeId;
        int sortType = isAscending ? ifUnselectedSortTypeId : ifSelectedSortTypeId;
        return new SortInfoPojo(ifUnselectedSortTypeId, ifSelectedSortTypeId, getLabelForSortOption(ctx, sortType), isAscending);
    }

    /**
     * Both ids of each pair resolve to one label, so the text never shows the direction.
     */
    public static String getLabelForSortOption(Context ctx, int sortType) {
        String label;
        switch (sortType) {
            // Title
            case 1:
            case 2: {
                label = ctx.getString(R.string.fans_collection_title);
                break;
            }
            // Artist
            case 3:
            case 4: {
                // Quantity 1 selects the singular form of the artist plural resource.
                label = ctx.getResources().getQuantityString(R.plurals.fans_general_artist, 1);
                break;
            }
            // Date Created
            case 5:
            case 6: {
                label = ctx.getString(R.string.fans_collection_created);
                break;
            }
            // Date Added
            case 7:
            case 8: {
                label = ctx.getString(R.string.fans_collection_added);
                break;
            }
            // Date Updated
            case 9:
            case 10: {
                label = ctx.getString(R.string.fans_collection_updated);
                break;
            }
            // Track
            case 11:
            case 12: {
                label = ctx.getString(R.string.fans_collection_track);
                break;
            }
            // Custom/Default
            case 13:
            case 14: {
                label = ctx.getString(R.string.fans_collection_default);
                break;
            }
            default: {
                // Unknown ids are logged and yield an empty label instead of throwing, unlike
                // getSortItem and isAscending.
                Logger.w(SortUtils.class.getSimpleName(), "getLabelForSortOption: Unknown sort option id -> " + sortType);
                label = "";
                break;
            }
        }
        return label;
    }

    /**
     * Returns 0 for two nulls, 1 when only the first is null and -1 when only the second is, so a
     * null sorts last; otherwise it returns the COMPARISON_NOT_NULL sentinel. Comparators call it
     * on whole objects and do not flip its result, so null objects stay last in either direction.
     */
    private static int nullEmptyComparisonHelper(Object o1, Object o2) {
        // give precedence to non-null values
        return o1 == null ? (o2 == null ? COMPARISON_BOTH_NULL : 1) : (o2 == null ? -1 : COMPARISON_NOT_NULL);
    }
    /**
     * Flips the comparison result when the order is descending.
     */
    private static int enforceOrderHelper(int currentComparisonResult, boolean isAscending) {
        // For example, a result of 3 in descending order becomes -3.
        return (isAscending ? 1 : -1) * currentComparisonResult;
    }

    /**
     * Parses both strings as ISO 8601 through DateUtils and orders them by time with
     * DateTime.compareTo; callers pass only strings already found non-empty.
     */
    private static int compareAsIsoDates(@NonNull String s1, @NonNull String s2) {
        DateTime dt1 = DateUtils.getDateFromIso8601(s1);
        DateTime dt2 = DateUtils.getDateFromIso8601(s2);
        return dt1.compareTo(dt2);
    }

    /**
     * Java picks this overload over the Object one whenever both arguments are typed String.
     * TextUtils.isEmpty treats null and "" alike, so null against an empty string yields
     * COMPARISON_BOTH_NULL, a tie.
     */
    private static int nullEmptyComparisonHelper(String s1, String s2) {
        // give precedence to non-empty string values
        return TextUtils.isEmpty(s1) ? (TextUtils.isEmpty(s2) ? COMPARISON_BOTH_NULL : 1) : (TextUtils.isEmpty(s2) ? -1 : COMPARISON_NOT_NULL);
    }

    /**
     * Odd ids from 1 to 13 and -1 are ascending, even ids from 2 to 14 are descending, and any
     * other value throws.
     */
    public static boolean isAscending(int sortType) {
        switch (sortType) {
            case -1:
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13: {
                return true;
            }

            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14: {
                return false;
            }

            default: {
                throw new IllegalArgumentException("isAscending: Unknown sort type " + sortType);
            }
        }
    }

    /**
     * Orders playlists by title, creation date or update date as selected by mSortField, with
     * mAscending setting the direction.
     */
    public static class PlaylistComparator implements Comparator<PlaylistPojo> {

        public static final int FIELD_TITLE = 0;
        public static final int FIELD_CREATED_AT = 1;
        public static final int FIELD_UPDATED_AT = 2;

        boolean mAscending;
        int mSortField;

        public PlaylistComparator(int sortField, boolean ascending) {
            mSortField = sortField;
            mAscending = ascending;
        }

        @Override
        public int compare(PlaylistPojo lhs, PlaylistPojo rhs) {
            // The field switch runs only when both playlists are non-null, so an unknown
            // mSortField throws only then.
            int res = nullEmptyComparisonHelper(lhs, rhs);
            if (res == COMPARISON_NOT_NULL) {
                switch (mSortField) {
                    case FIELD_TITLE: {
                        res = enforceOrderHelper(compareTitle(lhs, rhs), mAscending);
                        break;
                    }
                    case FIELD_CREATED_AT: {
                        res = enforceOrderHelper(compareCreatedAt(lhs, rhs), mAscending);
                        break;
                    }
                    case FIELD_UPDATED_AT: {
                        res = enforceOrderHelper(compareUpdatedAt(lhs, rhs), mAscending);
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Unimplemented sort field flag: " + mSortField);
                    }
                }
            }

            return res;
        }

        /**
         * Compares titles ignoring case. An empty title returns 1 or -1 before the flip, so ""
         * against "Abc" gives 1, which becomes -1 in descending order and puts the empty title
         * first.
         */
        private int compareTitle(@NonNull PlaylistPojo lhs, @NonNull PlaylistPojo rhs) {
            String title1 = lhs.getTitle();
            String title2 = rhs.getTitle();
            int res = nullEmptyComparisonHelper(title1, title2);
            if (res == COMPARISON_NOT_NULL) {
                res = title1.compareToIgnoreCase(title2);
            }
            return res;
        }

        /**
         * Compares createdAt strings as ISO dates after the empty check; two empty dates tie.
         */
        private int compareCreatedAt(@NonNull PlaylistPojo lhs, @NonNull PlaylistPojo rhs) {
            String date1 = lhs.createdAt;
            String date2 = rhs.createdAt;
            int res = nullEmptyComparisonHelper(date1, date2);
            if (res == COMPARISON_NOT_NULL) {
                res = compareAsIsoDates(date1, date2);
            }
            return res;
        }

        /**
         * Works like compareCreatedAt, but on updatedAt.
         */
        private int compareUpdatedAt(@NonNull PlaylistPojo lhs, @NonNull PlaylistPojo rhs) {
            String date1 = lhs.updatedAt;
            String date2 = rhs.updatedAt;
            int res = nullEmptyComparisonHelper(date1, date2);
            if (res == COMPARISON_NOT_NULL) {
                res = compareAsIsoDates(date1, date2);
            }
            return res;
        }
    }

    /**
     * Orders playables by title, display artist, added date or number, as selected by mSortField.
     */
    public static class PlayableComparator implements Comparator<PlayablePojo> {

        public static final int FIELD_TITLE = 0;
        public static final int FIELD_ARTIST = 1;
        public static final int FIELD_ADDED_AT = 2;
        public static final int FIELD_SONG_NUMBER = 3;

        int mSortField;
        boolean mAscending;

        public PlayableComparator(int sortField, boolean ascending) {
            mSortField = sortField;
            mAscending = ascending;
        }

        @Override
        public int compare(PlayablePojo lhs, PlayablePojo rhs) {
            // As in PlaylistComparator, the field switch and its unknown-field exception run only
            // when both items are non-null.
            int res = nullEmptyComparisonHelper(lhs, rhs);
            if (res == COMPARISON_NOT_NULL) {
                switch (mSortField) {
                    case FIELD_TITLE: {
                        res = enforceOrderHelper(compareTitle(lhs, rhs), mAscending);
                        break;
                    }
                    case FIELD_ARTIST: {
                        res = enforceOrderHelper(compareArtist(lhs, rhs), mAscending);
                        break;
                    }
                    case FIELD_ADDED_AT: {
                        res = enforceOrderHelper(compareAddedAt(lhs, rhs), mAscending);
                        break;
                    }
                    case FIELD_SONG_NUMBER: {
                        res = enforceOrderHelper(compareSongNumber(lhs, rhs), mAscending);
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Unimplemented sort field flag: " + mSortField);
                    }
                }
            }

            return res;
        }

        private int compareTitle(@NonNull PlayablePojo lhs, @NonNull PlayablePojo rhs) {
            // comparing titles
            String title1 = lhs.getTitle();
            String title2 = rhs.getTitle();

            int res = nullEmptyComparisonHelper(title1, title2);
            if (res == COMPARISON_NOT_NULL) {
                res = title1.compareToIgnoreCase(title2);
            }
            return res;
        }

        /**
         * Because compare flips the whole result, the title tie-break runs in the same direction
         * as the artist order; for example, artists "b" and "B" compare as 0, so the titles
         * decide.
         */
        private int compareArtist(@NonNull PlayablePojo lhs, @NonNull PlayablePojo rhs) {
            // comparing artists
            String artist1 = lhs.getDisplayArtist();
            String artist2 = rhs.getDisplayArtist();

            int res = nullEmptyComparisonHelper(artist1, artist2);
            if (res == COMPARISON_BOTH_NULL) {
                // both empty -> fallback to comparing titles
                res = compareTitle(lhs, rhs);
            } else if (res == COMPARISON_NOT_NULL) {
                // both are non-empty -> compare artists
                res = artist1.compareToIgnoreCase(artist2);
                if (res == 0) {
                    // artists are equal -> compare titles
                    res = compareTitle(lhs, rhs);
                }
            }
            // otherwise only one artist is empty; the non-empty one takes precedence (result already obtained by nullEmptyComparisonHelper())

            return res;
        }

        /**
         * Plain difference of the two numbers: 3 against 7 gives -4, which compare flips to 4 for
         * descending order.
         */
        private int compareSongNumber(@NonNull PlayablePojo lhs, @NonNull PlayablePojo rhs) {
            return lhs.number - rhs.number;
        }

        /**
         * Empty addedAt values follow the empty-string rule, so two empty dates tie.
         */
        private int compareAddedAt(@NonNull PlayablePojo lhs, @NonNull PlayablePojo rhs) {
            // comparing addedAt dates
            String date1 = lhs.addedAt;
            String date2 = rhs.addedAt;

            int res = nullEmptyComparisonHelper(date1, date2);
            if (res == COMPARISON_NOT_NULL) {
                // both are non-empty
                res = compareAsIsoDates(date1, date2);
            }

            return res;
        }
    }

    /**
     * Orders albums by title or display artist, with the same empty-value and tie-break rules as
     * PlayableComparator.
     */
    public static class AlbumComparator implements Comparator<AlbumPojo> {

        public static final int FIELD_TITLE = 0;
        public static final int FIELD_ARTIST = 1;

        int mSortField;
        boolean mAscending;

        public AlbumComparator(int sortField, boolean ascending) {
            mSortField = sortField;
            mAscending = ascending;
        }

        @Override
        public int compare(AlbumPojo lhs, AlbumPojo rhs) {
            // Null albums go last; an unknown mSortField throws only when both albums are present.
            int res = nullEmptyComparisonHelper(lhs, rhs);
            if (res == COMPARISON_NOT_NULL) {
                switch (mSortField) {
                    case FIELD_TITLE: {
                        res = enforceOrderHelper(compareTitle(lhs, rhs), mAscending);
                        break;
                    }
                    case FIELD_ARTIST: {
                        res = enforceOrderHelper(compareArtist(lhs, rhs), mAscending);
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Unimplemented sort field flag: " + mSortField);
                    }
                }
            }

            return res;
        }

        private int compareTitle(@NonNull AlbumPojo lhs, @NonNull AlbumPojo rhs) {
            // comparing titles
            String title1 = lhs.getTitle();
            String title2 = rhs.getTitle();

            int res = nullEmptyComparisonHelper(title1, title2);
            if (res == COMPARISON_NOT_NULL) {
                res = title1.compareToIgnoreCase(title2);
            }
            return res;
        }

        /**
         * Equal artists (ignoring case) or two empty artists fall back to compareTitle, whose
         * result compare flips together with the artist result.
         */
        private int compareArtist(@NonNull AlbumPojo lhs, @NonNull AlbumPojo rhs) {
            String artist1 = lhs.getDisplayArtist();
            String artist2 = rhs.getDisplayArtist();

            // comparing artists
            int res = nullEmptyComparisonHelper(artist1, artist2);
            if (res == COMPARISON_BOTH_NULL) {
                // both artists are empty -> fallback to comparing titles
                res = compareTitle(lhs, rhs);
            } else if (res == COMPARISON_NOT_NULL) {
                res = artist1.compareToIgnoreCase(artist2);
                if (res == 0) {
                    // artists are equal -> compare titles
                    res = compareTitle(lhs, rhs);
                }
            }
            // otherwise only one artist is empty; the non-empty one takes precedence (result already obtained by nullEmptyComparisonHelper())

            return res;
        }
    }

    /**
     * Only FIELD_TITLE exists, and it compares artists by getName.
     */
    public static class ArtistComparator implements Comparator<ArtistPojo> {

        public static final int FIELD_TITLE = 0;

        int mSortField;
        boolean mAscending;

        public ArtistComparator(int sortField, boolean ascending) {
            mSortField = sortField;
            mAscending = ascending;
        }

        @Override
        public int compare(ArtistPojo lhs, ArtistPojo rhs) {
            // Any mSortField other than FIELD_TITLE throws once two non-null artists are compared.
            int res = nullEmptyComparisonHelper(lhs, rhs);
            if (res == COMPARISON_NOT_NULL) {
                switch (mSortField) {
                    case FIELD_TITLE: {
                        res = enforceOrderHelper(compareTitle(lhs, rhs), mAscending);
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Unimplemented sort field flag: " + mSortField);
                    }
                }
            }

            return res;
        }

        /**
         * Compares names ignoring case after the empty check.
         */
        private int compareTitle(@NonNull ArtistPojo lhs, @NonNull ArtistPojo rhs) {
            String title1 = lhs.getName();
            String title2 = rhs.getName();
            int res = nullEmptyComparisonHelper(title1, title2);
            if (res == COMPARISON_NOT_NULL) {
                res = title1.compareToIgnoreCase(title2);
            }
            return res;
        }
    }
}
