package com.alsatia.encore.ui.deep_links;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.misc.AliasApi;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;
import com.alsatia.android.sdk.rest.responses.alias.AliasInfo;
import com.alsatia.encore.ui.ArtistPageActivity;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.WelcomeActivity;
import com.alsatia.encore.ui.activity.HashtagSelectionActivity;
import com.alsatia.encore.ui.fragments.UserLibraryFragment;
import com.alsatia.encore.ui.loaders.ArtistPageLoaderActivity;
import com.alsatia.encore.ui.loaders.ModalsLoaderActivity;
import com.alsatia.encore.ui.modals.activities.DetailModalActivity;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansTagPojo;
import com.alsatia.encore.utils.sdk.TagsHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * Processes deep link Uris and returns the appropriate DeepLinkTarget for each Uri.
 */
public class DeepLinkProcessor {

    private static final String TAG = DeepLinkProcessor.class.getSimpleName();

    DeepLinkValidator mValidator = new DeepLinkValidator();

    /**
     * Returns null for a null uri. Email-tracking hosts are resolved over the network, which
     * blocks the caller; any other uri comes back unchanged.
     */
    public Uri preProcess(Uri deepLink) {
        Uri outputUri = null;
        if (deepLink == null) {
            // discard the null uri, don't proceed further
        } else if (deepLink.getHost().contains("email.streamhub.example")) {
            // email hosts don't lead to the actual link, but to their own server.
            // we must get the actual final url for the link
            outputUri = getFinalEmailUri(deepLink);
        } else {
            // no pre-process task is needed, just return the same uri
            outputUri = deepLink;
        }
        return outputUri;
    }

    /**
     * Expects the pre-processed uri: email-tracking links reaching here are not resolved and fall
     * back to Discover. Unsupported uris go to the not-supported screen with the uri string. Alias
     * routes make blocking API calls.
     */
    public DeepLinkTarget process(Uri deepLink) {
        DeepLinkTarget target;
        if (!mValidator.isSupported(deepLink)) {
            // not supported -> show not supported activity, passing the original uri
            Logger.d(TAG, "intercepted not supported deep link: "+ deepLink);
            target = getDeepLinkNotSupportedTarget(deepLink);
        } else {
            // most basic validation is ok, proceed
            String host = deepLink.getHost();
            // Leading and trailing slashes are removed, e.g. "/artists/123/" becomes
            // "artists/123". A missing path becomes "", which the single-segment switch sends to
            // Discover.
            String path = trimPath(deepLink.getPath());
            List<String> pathSegments = deepLink.getPathSegments();

            if (host.contains("email.streamhub.example")) {
                Logger.w(TAG, "received unprocessed _email_ deep link: "+ deepLink + "; forgot to pre-process the uri?");
                // don't proceed further. just send user to discover.
                // links are normally pre-processed before we try to process them.
                target = getDefaultFallbackTarget();
            } else {
                Logger.d(TAG, "handling supported streamhub deep link: "+ deepLink);

                // The updates query flag wins over any path, e.g. "/discover?open=updates" opens
                // updates.
                if (isNotificationUpdatesLink(deepLink)) {
                    target = getTargetForNotificationUpdatesPath(deepLink);
                } else if (pathSegments.size() <= 1) {
                    target = getTargetForSingleSegmentPath(path);
                } else {
                    target = getTargetForMultiSegmentPath(deepLink, path, pathSegments);
                }
            }
        }
        return target;
    }

    /**
     * getBooleanQueryParameter treats any value other than "false" or "0" as true, so
     * "open_updates=1" and "open_updates=yes" both match.
     */
    private boolean isNotificationUpdatesLink(Uri deepLinkUri) {
        return deepLinkUri.getBooleanQueryParameter("open_updates", false) ||
                "updates".equals(deepLinkUri.getQueryParameter("open"));
    }

    /**
     * This is a helper method to get the final {@link Uri} for email deep links.
     * Email uri's don't take you the right way directly - they intercept clicks and send back a redirected
     * url as response. Therefore, we have to perform a network call to obtain this final url.
     * @param emailUri the uri received from the email client
     * @return the final target uri, or the given uri if something goes wrong
     */
    private Uri getFinalEmailUri(Uri emailUri) {
        // create a request for the email link, but just the head (no response body)
        OkHttpClient client = new OkHttpClient();
        // Up to 10 s to connect and 10 s to read. execute() blocks the calling thread for that
        // long.
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);

        // HEAD skips the body. OkHttp follows redirects by default, so response.request() is the
        // last request made, which is the redirect target.
        Request request = new Request.Builder()
                .url(emailUri.toString())
                .tag(this)
                .head()
                .build();

        // Non-2xx responses and I/O errors keep the original email uri, which process() then sends
        // to the fallback.
        Uri finalUri = emailUri;
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful() && response.request() != null) {
                String urlString = response.request().urlString();
                finalUri = Uri.parse(urlString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finalUri;
    }

    /**
     * Prefix routes are checked before aliases, so an alias whose first segment is one of these
     * route names is never looked up. Details aliases come before artist aliases, so "albums/x" is
     * always treated as content.
     */
    private DeepLinkTarget getTargetForMultiSegmentPath(Uri fullUri, String path, List<String> pathSegments) {
        DeepLinkTarget target;
        if (pathSegments.size() < 2) {
            // got separate method for single-segment paths, so normally we would never get here
            AppUtils.throwOrLog(TAG, "getTargetForMultiSegmentPath invoked with single segment path");
            target = getDefaultFallbackTarget();
        } else if (path.startsWith("account/")) {
            target = getTargetForAccountHelper(fullUri, path, pathSegments);
        } else if (path.startsWith("activity/")) {
            // activity hashtag link
            String hashtag = pathSegments.get(1);
            // For "activity/rock/x" only "rock" is used; later segments are ignored.
            FansTagPojo tagObj = TagsHelper.createTag(hashtag);

            Bundle extras = new Bundle(1);
            extras.putParcelable(HashtagSelectionActivity.EXTRA_KEY_CONTENT, tagObj);
            target = new DeepLinkTarget(HashtagSelectionActivity.class, extras);
        } else if (path.startsWith("details/")) {
            // id-based content link
            target = getTargetForDetailsHelper(path, pathSegments);
        } else if (path.startsWith("artists/")) {
            // artists id-based page content
            target = getTargetForArtistsHelper(path, pathSegments);
        } else if (path.startsWith("collection/")) {
            target = getTargetForCollectionHelper(path, pathSegments);
        } else if (path.startsWith("playlists/")) {
            target = getTargetForPlaylistHelper(path, pathSegments);
        } else if (path.startsWith("reset_password/")) {
            target = getTargetForResetPasswordHelper(path, pathSegments);
        } else if (isDetailsAliasUrl(path, pathSegments)) {
            // modal alias content page
            target = getTargetForDetailsAliasHelper(path, pathSegments);
        } else if (isArtistAliasUrl(path, pathSegments, false)) {
            // artist alias page content
            target = getTargetForArtistAliasHelper(path, pathSegments);
        } else {
            // fallback
            Logger.w(TAG, "Received unexpected streamhub url with path: "+ path);
            target = getDefaultFallbackTarget();
        }
        return target;
    }

    private DeepLinkTarget getTargetForAccountHelper(Uri fullUri, String path, List<String> pathSegments) {
        Bundle extras = null;
        // Only account/settings/confirm_email/<token> carries a token, e.g. "abc" from
        // ".../confirm_email/abc". Any other account path opens the profile with no extras.
        if (pathSegments.size() >= 4 && path.startsWith("account/settings/confirm_email/")) {
            String token = pathSegments.get(3);
            if (!TextUtils.isEmpty(token)) {
                extras = new Bundle(2);
                extras.putBoolean(MainActivity.EXTRA_KEY_CONFIRM_EMAIL, true);
                extras.putString(MainActivity.EXTRA_KEY_CONFIRM_EMAIL_TOKEN, token);
            }
        }
        // the valid extras or the missing extras are passed to the same page:
        // in case the extra values are present, the confirmation is performed.
        // otherwise, we continue to the normal profile
        return new DeepLinkTarget(MainActivity.class, "UserProfileFragment", extras);
    }

    /**
     * Expects details/<type>/<id>[/<audio|video>]. For example, "details/playable/42/video" gives
     * a video modal for id 42. Fewer than three segments fall back to Discover.
     */
    private DeepLinkTarget getTargetForDetailsHelper(String path, List<String> pathSegments) {
        DeepLinkTarget target;
        if (pathSegments.size() < 3) {
            target = getDefaultFallbackTarget();
        } else {
            String type = pathSegments.get(1);
            String id = pathSegments.get(2);
            String playableType = null;

            if (AppUtils.equals(type, "playable") && pathSegments.size() >= 4) {
                // playable links carry the media type (audio | video) in an extra segment
                playableType = pathSegments.get(3);
            }

            target = getTargetForDetailsHelperInternal(type, playableType, id);
        }
        return target;
    }

    private DeepLinkTarget getTargetForArtistsHelper(String path, List<String> pathSegments) {
        // Reads artists/<id>[/<tab>[/<detailId>]]; the caller guarantees at least two segments.
        // For example, "artists/7/photos/9" opens the photos tab with photo 9.
        String id = pathSegments.get(1);
        String tab = null;
        String detailId = null;
        int size = pathSegments.size();
        if (size >= 3) {
            tab = pathSegments.get(2);
        }
        if (size >= 4) {
            detailId = pathSegments.get(3);
        }
        return getTargetForArtistsHelperInternal(id, tab, detailId);
    }

    private DeepLinkTarget getTargetForCollectionHelper(String path, List<String> pathSegments) {
        DeepLinkTarget target;
        // Reached only with at least two segments, so tab is always set here. Unknown tab names
        // select the songs tab (0).
        String tab = pathSegments.size() >= 2 ? pathSegments.get(1) : null;
        String detailId = pathSegments.size() >= 3 ? pathSegments.get(2) : null;

        Bundle extras = new Bundle(1);
        if (tab != null) {
            int tabPosition;
            switch (tab) {
                case "albums":
                    tabPosition = 1;
                    break;
                case "artists":
                    tabPosition = 2;
                    break;
                case "playlists":
                    tabPosition = 3;
                    break;
                case "songs":
                default:
                    tabPosition = 0;
            }
            extras.putInt(UserLibraryFragment.EXTRA_KEY_DEFAULT_TAB, tabPosition);
        }

        // A detail id also drops the tab choice, e.g. "collection/albums/5" opens the library with
        // no extras.
        if (detailId != null) {
            // details are not resolved; just send user to the collection
            target = new DeepLinkTarget(MainActivity.class, "UserLibraryFragment");
        } else {
            target = new DeepLinkTarget(MainActivity.class, "UserLibraryFragment", null, extras);
        }
        return target;
    }

    private DeepLinkTarget getTargetForPlaylistHelper(String path, List<String> pathSegments) {
        DeepLinkTarget target;
        String detailId = pathSegments.size() >= 2 ? pathSegments.get(1) : null;

        Bundle extras = new Bundle(1);
        // Same tab index as the "playlists" case of the collection switch.
        extras.putInt(UserLibraryFragment.EXTRA_KEY_DEFAULT_TAB, 3);
        if (detailId != null) {
            // details are not resolved; just send user to the collection
            target = new DeepLinkTarget(MainActivity.class, "UserLibraryFragment");
        } else {
            target = new DeepLinkTarget(MainActivity.class, "UserLibraryFragment", null, extras);
        }
        return target;
    }

    private DeepLinkTarget getTargetForResetPasswordHelper(String path, List<String> pathSegments) {
        DeepLinkTarget target;

        // Needs reset_password/<email>/<token>. Segments after the third are ignored.
        if (pathSegments.size() < 3) {
            // missing params -> just send user discover at this point
            target = getDefaultFallbackTarget();
        } else {
            // there are two params to the deep link - we got user email & user-specific token
            String email = pathSegments.get(1);
            String token = pathSegments.get(2);

            // add extras to trigger password reset screen when the welcome activity is opened
            Bundle options = new Bundle(3);
            options.putInt(WelcomeActivity.EXTRA_UI_MODE, 3);
            options.putString(WelcomeActivity.EXTRA_RESET_PASSWORD_EMAIL, email);
            options.putString(WelcomeActivity.EXTRA_RESET_PASSWORD_TOKEN, token);

            target = new DeepLinkTarget(WelcomeActivity.class, options);
            // this link can be opened by users who are not signed in,
            // so we don't wait for sign in
            target.setWaitForSignIn(false);
            target.setRequiresSignOut(true);
        }

        return target;
    }

    private DeepLinkTarget getTargetForArtistAliasHelper(String path, List<String> pathSegments) {
        AliasApi aliasApi = EncoreSdk.get().getRestClient().getAlias();

        // the alias happens to be in the first segment in this case
        String alias = pathSegments.get(0);

        // an alias can identify any type of content (artist, albums, playables, ...)
        // we are interested only in artist content from this point on
        String artistId = null;
        // Synchronous API call; only RetrofitError is caught. A failure, a non-ok response,
        // missing data or a non-artist entity leaves artistId null, which gives the Discover
        // fallback.
        if (!TextUtils.isEmpty(alias)) {
            try {
                SimpleEncoreResponse<AliasInfo> aliasSimpleEncoreResponse = aliasApi.info(alias);
                if (aliasSimpleEncoreResponse.wasOk()) {
                    AliasInfo aliasInfo = aliasSimpleEncoreResponse.getData();
                    if (aliasInfo != null) {
                        if (aliasInfo.entity != null && AppUtils.equals(aliasInfo.entity.type, "artist")) {
                            artistId = aliasInfo.entity.id;
                        }
                    }
                }
            } catch (RetrofitError error) {
                Logger.w(TAG, "Error during alias info request: "+ error.getMessage());
            }
        }

        DeepLinkTarget target;
        if (artistId == null) {
            target = getDefaultFallbackTarget();
        } else {
            String type = null;
            String detailId = null;
            boolean isPreview = false;

            // The second segment is the mode and the third a detail id. For example,
            // "band/photos/12" opens the photos tab with photo 12, and "band/preview" opens the
            // artist modal instead. From a single-segment path both stay null and no tab extras
            // are sent.
            int segmentsSize = pathSegments.size();
            if (segmentsSize > 1) {
                type = pathSegments.get(1);
            }
            if (segmentsSize > 2) {
                detailId = pathSegments.get(2);
            }

            if (AppUtils.equals(type, "preview")) {
                isPreview = true;
            }

            if (isPreview) {
                // alias/preview mode points to the artist id directly
                target = getTargetForDetailsHelperInternal("artist", null, artistId);
            } else {
                target = getTargetForArtistsHelperInternal(artistId, type, detailId);
            }
        }

        return target;
    }

    private DeepLinkTarget getTargetForDetailsAliasHelper(String path, List<String> pathSegments) {
        AliasApi aliasApi = EncoreSdk.get().getRestClient().getAlias();

        DeepLinkTarget target;
        // Expects <type>/<alias>[/<audio|video>], where type is one of the five names accepted by
        // isDetailsAliasUrl.
        if (pathSegments.size() < 2) {
            target = getDefaultFallbackTarget();
        } else {
            String type = pathSegments.get(0); // albums, playables, posts, videos, ...
            String alias = pathSegments.get(1); // the identifier for each of those types

            // alias gives you the id of the entity; we have to resolve it by ourselves
            String id = null;
            // a post's entity type names its kind (photo, video, ...), which picks the modal
            String entityType = null;
            if (!TextUtils.isEmpty(alias)) {
                try {
                    // build the alias in the format type-alias
                    String aliasId = buildAliasStringForType(type, alias);
                    SimpleEncoreResponse<AliasInfo> aliasSimpleEncoreResponse = aliasApi.info(aliasId);
                    if (aliasSimpleEncoreResponse.wasOk()) {
                        AliasInfo aliasInfo = aliasSimpleEncoreResponse.getData();
                        if (aliasInfo != null) {
                            if (aliasInfo.entity != null) {
                                id = aliasInfo.entity.id;
                                entityType = aliasInfo.entity.type;
                            }
                        }
                    }
                } catch (RetrofitError error) {
                    Logger.w(TAG, "Error during alias info request: "+ error.getMessage());
                }
            }

            if (id == null) {
                target = getDefaultFallbackTarget();
            } else {
                // got our entity id -> we treat this as a regular details url from this point on
                String playableType = null;
                // For example, "playables/song/video" gives a video modal; without a third segment
                // the type defaults to audio.
                if (AppUtils.equals(type, "playables") && pathSegments.size() >= 3) {
                    // only playables need the playable type from the third segment
                    playableType = pathSegments.get(2);
                }
                target = getTargetForDetailsHelperInternal(AppUtils.equals(type, "posts") ? entityType : type, playableType, id);
            }
        }
        return target;
    }

    private DeepLinkTarget getTargetForNotificationUpdatesPath(Uri fullUri) {
        return new DeepLinkTarget(MainActivity.class, "UpdatesFragment");
    }

    /**
     * An empty path (site root) opens Discover. Any unknown single segment is treated as an artist
     * alias and triggers a blocking network lookup.
     */
    private DeepLinkTarget getTargetForSingleSegmentPath(String path) {
        DeepLinkTarget target;
        switch (path) {
            case "":
            case "about":
            case "discover":
                target = new DeepLinkTarget(MainActivity.class, "DiscoverFragment");
                break;
            case "search":
                target = new DeepLinkTarget(MainActivity.class, "SearchFragment");
                break;
            case "collection":
                target = new DeepLinkTarget(MainActivity.class, "UserLibraryFragment");
                break;
            case "account":
                target = new DeepLinkTarget(MainActivity.class, "UserProfileFragment");
                break;
            case "register":
                target = new DeepLinkTarget(MainActivity.class, "DiscoverFragment");
                break;
            case "playlists":
                Bundle playlistEntryExtras = new Bundle(1);
                playlistEntryExtras.putInt(UserLibraryFragment.EXTRA_KEY_DEFAULT_TAB, 3);
                target = new DeepLinkTarget(MainActivity.class, "UserLibraryFragment", null, playlistEntryExtras);
                break;
            default:
                // got a single path segment, which could only mean this is an alias url
                target = getTargetForArtistAliasHelper(path, AppUtils.getSingleItemList(path));
        }
        return target;
    }

    /**
     * Discover is the landing page for every unresolvable or malformed link.
     */
    protected DeepLinkTarget getDefaultFallbackTarget() {
        return new DeepLinkTarget(MainActivity.class, "DiscoverFragment");
    }

    /**
     * uri must be non-null, since toString() is called on it.
     */
    protected DeepLinkTarget getDeepLinkNotSupportedTarget(Uri uri) {
        Bundle notSupportedExtras = new Bundle(1);
        notSupportedExtras.putString(DeepLinkNotSupportedActivity.EXTRA_URI_STRING, uri.toString());
        DeepLinkTarget target = new DeepLinkTarget(DeepLinkNotSupportedActivity.class, notSupportedExtras);
        target.setWaitForSignIn(false);
        return target;
    }

    /**
     * Forced hydration, the item type and the id go to the loader. The nested bundle is handed on
     * to the artist page; without a type it is not added, so no tab or detail extras are sent.
     */
    private DeepLinkTarget getTargetForArtistsHelperInternal(String id, @Nullable String type, @Nullable String detailId) {
        Bundle extras = new Bundle(3);
        extras.putBoolean(ArtistPageLoaderActivity.EXTRA_KEY_FORCE_HYDRATE, true);
        extras.putInt(ArtistPageLoaderActivity.EXTRA_KEY_ITEM_TYPE, 80);
        extras.putString(ArtistPageLoaderActivity.EXTRA_KEY_ITEM_ID, id);

        if (type != null) {
            // extras handed on untouched to the artist page
            Bundle finalDestinationExtras = new Bundle(4);
            // -1 means no detail type. Only photos sets one, the same 8 the details mapping uses
            // for photos. Activity, events and unknown modes open tab 0.
            int detailType = -1;
            int tabPosition;
            switch (type) {
                case "photos":
                    tabPosition = 2;
                    detailType = 8;
                    break;
                case "videos":
                    tabPosition = 1;
                    break;
                default:
                    tabPosition = 0;
            }
            finalDestinationExtras.putInt(ArtistPageActivity.EXTRA_KEY_DEFAULT_TAB, tabPosition);
            // detailId may be null; it is put regardless.
            finalDestinationExtras.putString(ArtistPageActivity.EXTRA_KEY_OPEN_DETAIL_ID, detailId);
            finalDestinationExtras.putInt(ArtistPageActivity.EXTRA_KEY_OPEN_DETAIL_TYPE, detailType);
            extras.putBundle(ArtistPageLoaderActivity.EXTRA_KEY_BUNDLE_EXTRAS, finalDestinationExtras);
        }

        return new DeepLinkTarget(ArtistPageLoaderActivity.class, extras);
    }

    private DeepLinkTarget getTargetForDetailsHelperInternal(String type, @Nullable String playableType, String id) {
        int detailEntityType;

        // Singular and plural names are both accepted, case-insensitively, because details links
        // use singular types and alias links plural ones.
        if (type.equalsIgnoreCase("playable") || type.equalsIgnoreCase("playables")) {
            if (playableType != null && playableType.equalsIgnoreCase("video")) {
                detailEntityType = DetailModalActivity.MODAL_TYPE_VIDEO_PLAYABLE;
            } else {
                // default to audio
                detailEntityType = DetailModalActivity.MODAL_TYPE_PLAYABLE;
            }
        } else if (type.equalsIgnoreCase("album") || type.equalsIgnoreCase("albums")) {
            detailEntityType = DetailModalActivity.MODAL_TYPE_ALBUM;
        } else if (type.equalsIgnoreCase("artist") || type.equalsIgnoreCase("artists")) {
            detailEntityType = DetailModalActivity.MODAL_TYPE_ARTIST;
        } else if (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("videos")) {
            detailEntityType = DetailModalActivity.MODAL_TYPE_SOCIAL_VIDEO;
        } else if (type.equalsIgnoreCase("event") || type.equalsIgnoreCase("events")) {
            detailEntityType = DetailModalActivity.MODAL_TYPE_EVENT;
        } else if (type.equalsIgnoreCase("photo") || type.equalsIgnoreCase("photos")) {
            detailEntityType = DetailModalActivity.MODAL_TYPE_PHOTO;
        }  else {
            detailEntityType = -1;
        }

        DeepLinkTarget target;
        // For an unknown type, throwOrLog is called and the user falls back to Discover.
        if (detailEntityType == -1) {
            AppUtils.throwOrLog(TAG, "Unexpected modal type received: "+ type);
            target = getDefaultFallbackTarget();
        } else {
            Bundle extras = new Bundle(3);
            extras.putBoolean(ModalsLoaderActivity.EXTRA_KEY_FORCE_HYDRATE, true);
            extras.putInt(ModalsLoaderActivity.EXTRA_KEY_ITEM_TYPE, detailEntityType);
            extras.putString(ModalsLoaderActivity.EXTRA_KEY_ITEM_ID, id);
            target = new DeepLinkTarget(ModalsLoaderActivity.class, extras);
        }
        return target;
    }

    /**
     * Prefixes the singular type, e.g. ("posts", "news") gives "post-news". Artists and unknown
     * types return the bare alias.
     */
    private String buildAliasStringForType(String type, String value) {
        String typeValue;
        switch (type) {
            case "playables":
                typeValue = "playable";
                break;
            case "albums":
                typeValue = "album";
                break;
            case "videos":
                typeValue = "video";
                break;
            case "events":
                typeValue = "event";
                break;
            case "posts":
                typeValue = "post";
                break;
            case "artists":
            default:
                typeValue = null;
        }
        return (typeValue != null) ? typeValue +"-"+ value : value;
    }

    /**
     * With two or more segments the second segment alone decides; acceptUserNameOnly matters only
     * for fewer segments.
     */
    private boolean isArtistAliasUrl(String path, List<String> pathSegments, boolean acceptUserNameOnly) {
        boolean isArtistAliasUrl = acceptUserNameOnly;

        // check for known secondary segments
        if (pathSegments.size() >= 2) {
            String mode = pathSegments.get(1);

            if (mode.equals("preview") ||
                    mode.equals("activity") ||
                    mode.equals("photos") ||
                    mode.equals("videos") ||
                    mode.equals("events")) {
                isArtistAliasUrl = true;
            } else {
                isArtistAliasUrl = false;
            }
        }

        return isArtistAliasUrl;
    }

    /**
     * True only when the first of at least two segments names a content type, e.g. "albums/live"
     * matches and "albums" alone does not.
     */
    private boolean isDetailsAliasUrl(String path, List<String> pathSegments) {
        boolean isDetailsAliasUrl = false;

        if (pathSegments.size() >= 2) {
            String modeAlias = pathSegments.get(0);

            // alias can take one of these forms:
            switch (modeAlias) {
                case "playables":
                case "albums":
                case "videos":
                case "events":
                case "posts":
                    isDetailsAliasUrl = true;
                    break;
                default:
                    isDetailsAliasUrl = false;
            }
        }

        return isDetailsAliasUrl;
    }

    /**
     * Never returns null. Strips one leading and one trailing slash, e.g. "//a/" becomes "/a".
     */
    @NonNull
    private String trimPath(String path) {
        String filteredPath;
        if (path == null) {
            filteredPath = "";
        } else {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            // drop a trailing slash to simplify comparisons
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            filteredPath = path;
        }
        return filteredPath;
    }

}
