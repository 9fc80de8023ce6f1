/*
 * Static helpers shared across the app. They read version info, build empty spacer views sized for
 * the player footer or a dp value, and format library counts, user handles and media labels. They
 * also check connectivity, build launcher and web page intents, join and split CSV strings, search
 * arrays with null handling, compare values null-safely and turn Retrofit errors into log text.
 * Most helpers take a Context, while getString and getAppVersionName use the application context
 * held by Encore.
 */
package com.alsatia.encore.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Space;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.ui.overview_pager.OverviewPagerActivity;
import com.alsatia.encore.ui.web_view.WebViewActivity;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();
    private static final String USER_HANDLE_PATTERN = "@%s";

    /**
     * Resolves against the application context, so callers need no activity or view.
     */
    public static String getString(int stringResId, Object... formatArgs) {
        return Encore.get().getAppContext().getString(stringResId, formatArgs);
    }

    /**
     * Returns -1 when the package lookup fails, after reporting the failure through throwOrLog.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throwOrLog(TAG, "failed to get package name: " + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Returns null when the package lookup fails; unlike getAppVersionCode, the failure is only
     * printed and not reported.
     */
    public static String getAppVersionName() {
        Context context = Encore.get().getAppContext();
        String appVersionName = null;
        try {
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersionName;
    }

    /**
     * Keeps the text before the first space, e.g. "abc def" gives "abc". A name with no space, or
     * one whose first space is at index 0, is returned whole, and a null name gives null.
     */
    public static String getAppVersionShort() {
        String appVersionName = getAppVersionName();
        String appVersionShort = null;
        if (appVersionName != null) {
            int firstSpaceIndex = appVersionName.indexOf(" ");
            if (firstSpaceIndex > 0) {
                appVersionShort = appVersionName.substring(0, firstSpaceIndex);
            } else {
                appVersionShort = appVersionName;
            }
        }

        return appVersionShort;
    }

    /**
     * Full-width empty spacer as tall as the player footer. It uses plain ViewGroup params, while
     * getListPlayerSpaceView below uses AbsListView params for spacers placed inside an
     * AbsListView.
     */
    public static View getPlayerSpaceView(Context context) {
        Space space = new Space(context);
        int height = getPlayerFooterHeightPx(context);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        space.setLayoutParams(layoutParams);

        return space;
    }

    public static View getListPlayerSpaceView(Context context) {
        Space space = new Space(context);
        int height = getPlayerFooterHeightPx(context);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        space.setLayoutParams(layoutParams);

        return space;
    }

    /**
     * Height is given in dp and converted to pixels for the current display.
     */
    public static View getSpaceView(Context context, float heightInDp) {
        Space space = new Space(context);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConversionUtils.convertDpToPx(heightInDp, context));
        space.setLayoutParams(layoutParams);

        return space;
    }

    public static View getListSpaceView(Context context, float heightInDp) {
        Space space = new Space(context);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConversionUtils.convertDpToPx(heightInDp, context));
        space.setLayoutParams(layoutParams);

        return space;
    }

    /**
     * For horizontal lists the dp value sets the width, and the height matches the parent.
     */
    public static View getHListSpaceView(Context context, float widthInDp) {
        Space space = new Space(context);

        AbsHListView.LayoutParams layoutParams = new AbsHListView.LayoutParams(ConversionUtils.convertDpToPx(widthInDp, context), ViewGroup.LayoutParams.MATCH_PARENT);
        space.setLayoutParams(layoutParams);

        return space;
    }

    /**
     * Sum in pixels of the player bar, its progress strip and the extra list bottom space; the
     * spacer views above take their height from it.
     */
    public static int getPlayerFooterHeightPx(Context context) {
        Resources resources = context.getResources();
        return resources.getDimensionPixelSize(R.dimen.player_bar_height)
                + resources.getDimensionPixelSize(R.dimen.player_bar_progress_height)
                + resources.getDimensionPixelSize(R.dimen.list_bottom_extra_space);
    }

    /**
     * Negative counts are shown as "-", e.g. -1 gives "-" and 0 gives "0".
     */
    public static String getStringForLibraryTotalsNumber(int numberToDisplay) {
        return numberToDisplay >= 0 ? String.valueOf(numberToDisplay) : "-";
    }

    /**
     * Reports connected when the app lacks ACCESS_NETWORK_STATE, since the state cannot be queried
     * then. With the permission, having no active network gives false.
     */
    public static boolean isOnline(Context context) {
        boolean canCheck = hasAccessNetworkStatePermission(context);
        boolean isConnected = true;

        if(canCheck){
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            isConnected = netInfo != null && netInfo.isConnected();
        }

        return isConnected;
    }

    public static boolean hasAccessNetworkStatePermission(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Negative counts are clamped to 0 before choosing the plural form, e.g. -3 yields the
     * zero-quantity text. PLAYLISTS and the default case give an empty string.
     */
    public static String getStringForLibraryTotals(Resources res, LibraryTabType tabType, int numberToDisplay) {
        String retStr;
        int quantity = numberToDisplay >= 0 ? numberToDisplay : 0;
        switch (tabType) {
            case SONGS:
                retStr = res.getQuantityString(R.plurals.common_android_songs_num, quantity, quantity);
                break;
            case ALBUMS:
                retStr = res.getQuantityString(R.plurals.common_android_albums_num, quantity, quantity);
                break;
            case ARTISTS:
                retStr = res.getQuantityString(R.plurals.common_android_artists_num, quantity, quantity);
                break;
            case PLAYLISTS:
            default:
                retStr = "";
                break;
        }
        return retStr;
    }

    /**
     * The package must declare a launcher activity: getLaunchIntentForPackage returns null
     * otherwise, and the next line uses the result directly.
     */
    public static Intent getAppLauncherIntent(Context mContext) {
        Intent openAppIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        openAppIntent.setAction(Intent.ACTION_MAIN);
        openAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return openAppIntent;
    }

    /**
     * Same as getAppLauncherIntent, plus SINGLE_TOP and REORDER_TO_FRONT. An activity already
     * running is brought forward instead of a new copy being stacked on top.
     */
    public static Intent getReopenAppIntent(Context mContext) {
        Intent openAppIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        openAppIntent.setAction(Intent.ACTION_MAIN);
        openAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return openAppIntent;
    }

    /**
     * Polynomial hash with base 31 over the characters, seeded with a fixed constant instead of 0
     * and kept in a long, so overflow wraps silently. An empty string returns the seed itself, "a"
     * gives seed * 31 + 97, and a null string throws on length().
     */
    public static long hash(String string) {
        long h = 1125899906842597L;
        int len = string.length();

        for (int i = 0; i < len; i++) {
            h = 31 * h + string.charAt(i);
        }
        return h;
    }

    /**
     * Open a web page, or a custom web view
     */
    public static void openWebPage(Context context, String url, boolean openInEncoreWebView) {
        // Delegates with the last flag set to true, so pages opened this way are kept out of
        // recents.
        openWebPage(context, url, openInEncoreWebView, true);
    }

    /**
     * Either targets WebViewActivity with the URL as an extra, or hands a parsed URI to whichever
     * app handles ACTION_VIEW. The flag excludes the started activity from the recents list;
     * setFlags replaces any earlier flags, though none are set before it here.
     */
    public static void openWebPage(Context context, String url, boolean openInEncoreWebView, boolean cantKeepInBackStack) {
        Intent intent;
        if (openInEncoreWebView) {
            intent = new Intent(context, WebViewActivity.class)
                    .putExtra(WebViewActivity.EXTRA_URL, url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url));
        }

        if (cantKeepInBackStack) {
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }

        context.startActivity(intent);
    }

    /**
     * Build a string from a String list, comma-separated.
     * @param content the list of strings
     * @param saveNulls whether null entries are written out as "null"
     * @return the final string, "" if content is null or empty, null if nothing was concatenated
     */
    @Nullable
    public static String getCsvStringFromArray(String[] content, boolean saveNulls) {
        String retVal;
        if (content == null || content.length == 0) {
            retVal = "";
        } else {
            StringBuilder concatenator = new StringBuilder();
            for (String genre : content) {
                if (genre != null || saveNulls) {
                    concatenator.append(genre).append(",");
                }
            }

            // The trailing comma is dropped. For {"a", null, "b"} the result is "a,b" without
            // saveNulls and "a,null,b" with it, while an all-null array without saveNulls leaves
            // the builder empty and yields null.
            int charCountMinusOne = concatenator.length();
            retVal = charCountMinusOne < 1 ? null
                    : concatenator.substring(0, charCountMinusOne - 1);
        }

        return retVal;
    }

    /**
     * Pattern.split drops trailing empty strings, so "a,b," gives {"a", "b"}, while "" gives {""};
     * null gives an empty array instead.
     */
    private static Pattern CSV_SPLIT_PATTERN = Pattern.compile(",");
    public static String[] getStringArrayFromCsv(String stringCsv) {
        return stringCsv == null ? new String[0] : CSV_SPLIT_PATTERN.split(stringCsv);
    }

    /**
     * A null array gives false, and a null v matches only null entries. Otherwise identity is
     * checked first and then v.equals(item), so it is v's equals that decides.
     */
    public static <T> boolean contains(T[] array, T v) {
        boolean result = false;

        if (array != null) {
            if (v == null) {
                for (T item : array) {
                    if (item == null)
                        return true;
                }
            } else {
                for (T item : array) {
                    if ((item == v) || v.equals(item)) {
                        return true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Works like contains but compares with equalsIgnoreCase, e.g. "Rock" matches "rock". A null
     * filter matches only null entries, and null entries never match a non-null filter.
     */
    public static boolean containsIgnoreCase(String[] array, String filter) {
        if (array == null || array.length == 0) {
            return false;
        }

        if (filter == null) {
            for (String item : array) {
                if (item == null)
                    return true;
            }
        } else {
            for (String item : array) {
                if (filter.equalsIgnoreCase(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Any value other than PREMIUM or STANDARD logs a warning and falls through into the STANDARD
     * case, so it gets the green color. A null subscription throws from the switch.
     */
    public static int getColorForSubscription(Context context, SdkConstants.UserSubscription subscription) {
        int resId;
        switch (subscription) {
            case PREMIUM:
                resId = R.color.purple_8643ac;
                break;
            default:
                Logger.w(TAG, "Unexpected subscription type. Update getColorForSubscription()?");
            case STANDARD:
                resId = R.color.green_00bd9b;
                break;
        }
        return context.getResources().getColor(resId);
    }

    /**
     * The mandatoryUpdate flag is passed as the start-on-last-page extra.
     */
    public static Intent getOverviewPagerIntent(Context context, int fromType, boolean mandatoryUpdate) {
        return new Intent(context, OverviewPagerActivity.class)
                .putExtra(OverviewPagerActivity.EXTRA_KEY_OVERVIEW_TYPE, fromType)
                .putExtra(OverviewPagerActivity.EXTRA_KEY_START_ON_LAST_PAGE, mandatoryUpdate);
    }

    /**
     * Build a hash map from a list of String keys & values
     * @param mapContents [key, value, key, value, ...], must have an even count; null gives an empty map
     * @return The hash map with the contents
     */
    public static HashMap<String, String> buildMapHelper(String... mapContents) {
        final HashMap<String, String> retHash;

        if (mapContents == null) {
            retHash = new HashMap<String, String>(0);
        } else if (mapContents.length % 2 != 0) {
            throw new IllegalArgumentException("Number of params must be even");
        } else {
            retHash = new HashMap<String, String>(mapContents.length);
            // Entries are read two at a time, e.g. ("a", "1", "b", "2") gives {a=1, b=2}, and a
            // repeated key keeps its last value. The initial capacity is the array length, twice
            // the number of entries.
            for (int i = 0; i < mapContents.length - 1; i += 2) {
                retHash.put(mapContents[i], mapContents[i + 1]);
            }
        }

        return retHash;
    }

    /**
     * Codes that are not listed are echoed back, e.g. 7 gives "unknown (7)".
     */
    public static String getStringMediaType(int mediaType) {
        switch (mediaType) {
            case IEncorePlayerManager.MEDIA_TYPE_AUDIO:
                return "audio";
            case IEncorePlayerManager.MEDIA_TYPE_VIDEO:
                return "video";
            case IEncorePlayerManager.MEDIA_TYPE_YOUTUBE:
                return "youtube";
            default:
                return "unknown (" + mediaType + ")";
        }
    }

    /**
     * Codes -1 to 2 map to fixed labels; any other value is echoed back, e.g. 5 gives "unexpected
     * (5)".
     */
    public static String getStringMediaSource(int source) {
        switch (source) {
            case -1:
                return "unknown";
            case 0:
                return "catalogue";
            case 1:
                return "collection";
            case 2:
                return "social";
            default:
                return "unexpected (" + source + ")";
        }
    }

    @Nullable
    public static String getUserHandle(String userName) {
        // Null or empty names give null rather than a bare "@".
        return TextUtils.isEmpty(userName) ? null : String.format(USER_HANDLE_PATTERN, userName);
    }

    /**
     * Logs the message at error level, then hands FabricHelper a new LogException carrying the
     * same message and tag. The exception is never thrown here, so callers carry on after the
     * call.
     */
    public static void throwOrLog(String loggerTag, String errorMsg) {
        Logger.e(loggerTag, errorMsg);
        FabricHelper.logException(new FabricHelper.LogException(errorMsg), loggerTag);
    }

    /**
     * Focus is requested first so the soft keyboard opens for this field.
     */
    public static void requestKeyboard(EditText input) {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
    }

    /**
     * Hides the keyboard for the window that holds the given view, found through its window token.
     */
    public static void dismissKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Always returns text. A null error gives "null", and the status and reason are added only
     * when a response exists, e.g. "kind: HTTP; code: 404; reason: Not Found".
     */
    public static String prettyRetrofitError(RetrofitError error) {
        String theErr;
        if (error == null) {
            theErr = "null";
        } else {
            Response rsp = error.getResponse();
            if (rsp == null) {
                theErr = "kind: " + error.getKind();
            } else {
                theErr = "kind: " + error.getKind() + "; code: " + rsp.getStatus() + "; reason: " + rsp.getReason();
            }
        }
        return theErr;
    }

    /**
     * Returns a new mutable list sized for one element; a null item gives a list holding one null.
     */
    public static <T> ArrayList<T> getSingleItemList(T item) {
        ArrayList<T> result = new ArrayList<>(1);
        result.add(item);
        return result;
    }

    /**
     * Null-safe equality check.
     */
    public static boolean equals(Object left, Object right) {
        // Two nulls count as equal, a null left with a non-null right does not, and otherwise
        // left's equals decides.
        return left == null ? right == null : left.equals(right);
    }

    /**
     * Tabs whose totals are formatted by getStringForLibraryTotals; PLAYLISTS gets no totals text
     * there.
     */
    public enum LibraryTabType {
        SONGS,
        ALBUMS,
        ARTISTS,
        PLAYLISTS
    }

}
