/*
 * Decides whether a Uri is a deep link the app handles by matching its scheme, host and path
 * against regular expressions compiled once per instance. isSupported checks the scheme, then the
 * host, and stops with a logged warning at the first mismatch. A host starting with "email." sends
 * the path to the email tracking check; any other host goes to the site path check. The site check
 * splits on path depth: one segment must pass a denylist and a permissive single-segment pattern,
 * and deeper paths must fully match one of several route patterns.
 */
package com.alsatia.encore.ui.deep_links;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.TagsHelper;

import java.util.regex.Pattern;

public class DeepLinkValidator {

    private static final String TAG = DeepLinkValidator.class.getSimpleName();

    /**
     * Optional extra segment after an artist page section, for example "/abc" in
     * "/name/videos/abc".
     */
    private static final String ARTIST_PAGE_EXTRAS = "(/[^/]+)?";
    /**
     * Optional suffix for detail modals: "/audio", "/video" or "/" followed by one or more digits,
     * for example "/123".
     */
    private static final String MODALS_EXTRAS = "(/" + "(audio|video|(\\d)+)" + ")?";

    private final Pattern mSchemePattern;
    private final Pattern mHostPattern;

    private final Pattern mSinglePathNotSupportedPattern;
    private final Pattern mSinglePathSupportedPattern;

    private final Pattern mAliasArtistPagePattern;
    private final Pattern mLongArtistPagePattern;
    private final Pattern mAliasDetailModalsPattern;
    private final Pattern mLongDetailModalsPattern;
    private final Pattern mAccountPattern;
    private final Pattern mHashtagSelectionsPattern;
    private final Pattern mEmailLinksPattern;
    private final Pattern mResetPasswordPattern;
    private final Pattern mCollectionPattern;
    private final Pattern mPlaylistsPattern;

    /**
     * Every check calls matches(), so each pattern below must cover the whole scheme, host or
     * path, not just a prefix of it.
     */
    public DeepLinkValidator() {

        //===================//
        //       Scheme      //
        //===================//
        mSchemePattern = Pattern.compile("http|https|alsatia-fans");


        //===================//
        //       Host        //
        //===================//
        mHostPattern = Pattern.compile("((www|m|email|master|mobile-master).)?alsatia.com");


        //===================//
        //       Path        //
        //===================//
        mSinglePathNotSupportedPattern = Pattern.compile("/(" + "gopremium|gopro|artists" + ")");
        // Accepts any single segment, including a bare "/", so a single path passes unless it is
        // one of the denylisted words.
        mSinglePathSupportedPattern = Pattern.compile("/[^/]*");

        // Example: "/name/videos/abc" matches as "/name", then "/videos", then the extra "/abc",
        // but "/name/foo" does not, because "foo" is not a listed section and the extra part needs
        // its own leading slash.
        mAliasArtistPagePattern = Pattern.compile("/[^/]+"
                + "(/(activity|photos|videos|events|preview)?" + ARTIST_PAGE_EXTRAS + ")?"
        );

        // Long artist form under "/artists/", with the same sections as the alias form except
        // "preview".
        mLongArtistPagePattern = Pattern.compile("/artists/[^/]+"
                + "(/(activity|photos|videos|events)?" + ARTIST_PAGE_EXTRAS + ")?"
        );

        // Example: "/albums/abc/123" matches with the digit suffix, while "/albums/abc/other" does
        // not.
        mAliasDetailModalsPattern = Pattern.compile("/(playables|albums|videos|events|photos|posts)/[^/]+"
                + MODALS_EXTRAS
        );

        mLongDetailModalsPattern = Pattern.compile("/details/(playable|album|video|event|photo|artist|post)/[^/]+"
                + MODALS_EXTRAS
        );

        // "/account" alone, or followed by any further path, including more slashes.
        mAccountPattern = Pattern.compile("/account" + "(/.+)?");

        // The part after "/activity/" comes entirely from the regex returned by TagsHelper.
        mHashtagSelectionsPattern = Pattern.compile("/activity/" + TagsHelper.getSupportedHashtagsRegexHelper());

        // Email tracking links wrap a regular link to the site
        mEmailLinksPattern = Pattern.compile("/track/click/[^/]+" + "/((www|m|master|mobile-master).)?baboom.com.*");

        // Needs exactly two non-empty segments after "/reset_password".
        mResetPasswordPattern = Pattern.compile("/reset_password/[^/]+/[^/]+");

        // Matches "/collection", "/collection/albums" and "/collection/artists/x", but not a third
        // level below that.
        mCollectionPattern = Pattern.compile("/collection" + "(/(albums|artists)(/[^/]+)?)?");

        // "/playlists" alone or followed by exactly one id segment.
        mPlaylistsPattern = Pattern.compile("/playlists(/[^/]+)?");
    }

    public boolean isSupported(@NonNull Uri uri) {
        String errorMsg = null;

        String scheme = uri.getScheme();
        if (!mSchemePattern.matcher(scheme).matches()) {
            errorMsg = "Received unexpected deep link scheme: " + scheme;
            Logger.w(TAG, errorMsg);
            return false;
        }

        String host = uri.getHost();
        if (!mHostPattern.matcher(host).matches()) {
            errorMsg = "Received unexpected deep link host: " + host;
            Logger.w(TAG, errorMsg);
            return false;
        }

        // The host pattern has already passed at this point, so this prefix test only chooses
        // which path rules apply.
        return host.startsWith("email.") ? isSupportedEmailUri(uri) : isSupportedAlsatiaUri(uri);
    }

    private boolean isSupportedEmailUri(Uri uri) {
        String path = uri.getPath();

        // The path has to be "/track/click/<token>/" followed by a site host and anything after
        // it.
        return mEmailLinksPattern.matcher(path).matches();
    }

    private boolean isSupportedAlsatiaUri(Uri uri) {
        String path = uri.getPath();

        // With no path at all, the link points at the bare host and is accepted.
        if (path == null) {
            return true;
        }

        // Remove a trailing slash if there is one
        if (path.endsWith("/")) {
            // Only one trailing slash is removed, so "/account/" is checked as "/account".
            path = path.substring(0, path.length() - 1);
        }

        // Depth comes from the Uri's own segments, not from the trimmed string; for "/" the depth
        // is zero and the trimmed path is empty, and both cases are accepted as the root.
        int pathDepth = uri.getPathSegments().size();
        if (pathDepth == 0 || path.isEmpty()) {
            return true;
        }

        // Example: "/gopro" has depth 1 and is rejected by the denylist, while "/somename" passes;
        // "/albums/x" has depth 2 and goes through the route patterns.
        return pathDepth == 1 ? isSinglePathSupported(path) : isDepthPathSupported(path);
    }

    private boolean isSinglePathSupported(String path) {
        return !mSinglePathNotSupportedPattern.matcher(path).matches()
                && mSinglePathSupportedPattern.matcher(path).matches();
    }

    /**
     * The patterns are OR'ed, so a path is supported as soon as any one of them fully matches.
     */
    private boolean isDepthPathSupported(String path) {
        return mAliasArtistPagePattern.matcher(path).matches()
                || mLongArtistPagePattern.matcher(path).matches()
                || mAliasDetailModalsPattern.matcher(path).matches()
                || mLongDetailModalsPattern.matcher(path).matches()
                || mHashtagSelectionsPattern.matcher(path).matches()
                || mResetPasswordPattern.matcher(path).matches()
                || mAccountPattern.matcher(path).matches()
                || mCollectionPattern.matcher(path).matches()
                || mPlaylistsPattern.matcher(path).matches();
    }

}
