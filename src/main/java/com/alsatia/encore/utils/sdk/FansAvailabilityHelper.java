package com.alsatia.encore.utils.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.SharedPlayableInfo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.user.UserManager;

/**
 * Static checks on playback, preview and labels. They combine acquisition, connectivity, offline
 * storage and the user's current subscription.
 */
public class FansAvailabilityHelper {

    /**
     * Checks if there is a network connection and the playable is available to the user and
     * playable on mobile, or otherwise if the media is available offline.
     *
     * @param playable given playable object to be checked for playback availability.
     * @return true if a playable is playable, false otherwise.
     */
    public static boolean isAvailableForPlayback(PlayablePojo playable) {
        // The offline lookup runs only when the network path fails. An offline copy makes the
        // playable available even without connectivity or subscription rights.
        return (ConnectivityWire.getInstance().isNetworkConnected() && isAvailableToUserAndPlayableOnMobile(playable))
                || PersistenceManager.getInstance().isMediaAvailableOffline(playable);
    }

    /**
     * Checks if the media is available offline, or otherwise if there is a network connection
     * and the playable is available to the user and playable on mobile.
     *
     * @param playable given playable object to be checked for playback availability.
     * @return true if a playable is playable, false otherwise.
     */
    public static boolean isAvailableForPlayback(PlayablePojo playable, boolean isMediaAvailableOffline) {
        // The caller supplies the offline flag, so no persistence lookup happens here.
        // Connectivity is only queried when that flag is false.
        return isMediaAvailableOffline || (ConnectivityWire.getInstance().isNetworkConnected() && isAvailableToUserAndPlayableOnMobile(playable));
    }

    /**
     * Checks if the playable is acquired, or if the user's subscription allows streaming
     * (or previewing, when allowed) the playable according to its availability info.
     *
     * @param playable            given playable object to be checked.
     * @param checkPreviewCopyToo also consider the playable available if it is only previewable.
     * @return true if a playable is available to user, false otherwise.
     */
    public static boolean isAvailableToUser(PlayablePojo playable, boolean checkPreviewCopyToo) {
        boolean isAvailable = false;

        // Acquired playables are available regardless of subscription and of playable.available.
        if (FansSdkHelper.Playable.isAcquired(playable)) {
            isAvailable = true;
        } else {
            SdkConstants.UserSubscription userSubscription = UserManager.get().getUserSubscription();
            // Premium users skip the playable.available check that other subscriptions must pass.
            if (userSubscription == SdkConstants.UserSubscription.PREMIUM) {
                isAvailable = isAvailableToPremiumUser(playable, checkPreviewCopyToo);
            } else if (playable.available && (isStreamableBySubscription(playable, userSubscription) || (checkPreviewCopyToo && isPreviewableBySubscription(playable, userSubscription)))) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    /**
     * Checks if a premium subscription is required to listen to the given playable and if so,
     * displays the premium overview.
     *
     * @param caller   the calling activity.
     * @param playable playable to be evaluated.
     * @return whether an overview was shown and whether the playable should be loaded.
     */
    @NonNull
    public static PremiumOverviewResult showGoPremiumHelper(Activity caller, PlayablePojo playable) {
        boolean wasOverviewDisplayed = false;
        boolean shouldRequestSongLoad = true;

        // The overview is shown only when the user cannot get the full playable but a premium user
        // could. Preview rights are ignored on both sides here.
        if (!FansAvailabilityHelper.isAvailableToUser(playable, false)
                && FansAvailabilityHelper.isAvailableToPremiumUser(playable, false)) {
            wasOverviewDisplayed = true;
            // Re-checked with previews allowed, so a playable the user may still preview is loaded
            // even though the overview opens.
            shouldRequestSongLoad = FansAvailabilityHelper.isAvailableToUser(playable, true);
            // startActivity does not wait, so the result is returned while the overview is
            // starting.
            caller.startActivity(AppUtils.getOverviewPagerIntent(caller, 1, false));
        }

        return new PremiumOverviewResult(wasOverviewDisplayed, shouldRequestSongLoad);
    }

    /**
     * Example: stream ["premium"] with a null buy list gives true through the first branch.
     * Non-catalogue media always count as streamable by standard and never as only streamable by
     * premium.
     */
    public static boolean requiresPremiumLabel(SharedPlayableInfo media) {
        return (!isPurchasableBySubscription(media, SdkConstants.UserSubscription.STANDARD) && isOnlyStreamableBySubscription(media, SdkConstants.UserSubscription.PREMIUM))
                || (!isStreamableBySubscription(media, SdkConstants.UserSubscription.STANDARD) && isOnlyPurchasableBySubscription(media, SdkConstants.UserSubscription.PREMIUM));
    }

    /**
     * True only when the post's availability array has exactly one entry equal to the premium
     * subscription name, ignoring case. A null or longer array gives false.
     */
    public static boolean requiresPremiumLabel(SocialPostPojo post) {
        return isOnlyAvailableToSubscription(post.availability, SdkConstants.UserSubscription.PREMIUM);
    }

    /**
     * Checks if a preview label should be shown on the row for the given playable.
     *
     * @param playable playable to be checked.
     * @return true if a playable should be shown with preview label.
     */
    public static boolean requiresPreviewLabel(PlayablePojo playable) {
        boolean requiresPreviewLabel = false;

        // The label needs an available playable with an audio preview that the subscription may
        // preview. The user must also lack full access, with previews excluded from that check.
        if (playable.available && isPreviewableOnMobile(playable)) {
            SdkConstants.UserSubscription subscription = UserManager.get().getUserSubscription();
            if (isPreviewableBySubscription(playable, subscription) && !isAvailableToUser(playable, false)) {
                requiresPreviewLabel = true;
            }
        }

        return requiresPreviewLabel;
    }

    /**
     * Method that checks whether or not a {@link com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia}
     * alsatia object rich in availability details is streamable by a given {@param subscription}.
     *
     * @param media        given object rich in availability details.
     * @param subscription user's current subscription.
     * @return true if is streamable, false otherwise.
     */
    private static boolean isStreamableBySubscription(SharedPlayableInfo media, SdkConstants.UserSubscription subscription) {
        // Starts true so that media which are not catalogue items count as streamable by any
        // subscription.
        boolean isStreamableBySubscription = true;

        if (FansSdkHelper.AlsatiaMedia.isCatalogueItem(media)) {
            if ((media instanceof PlayablePojo) && (FansSdkHelper.Playable.isUploaded((PlayablePojo) media) || FansSdkHelper.Playable.isAcquired((PlayablePojo) media))) {
                // Uploaded or already acquired playables are always streamable.
                return isStreamableBySubscription;
            }

            // For catalogue items, missing availability details or a missing stream list means no
            // subscription may stream.
            if (media.availabilityDetails == null || media.availabilityDetails.stream == null) {
                isStreamableBySubscription = false;
            } else {
                isStreamableBySubscription = AppUtils.containsIgnoreCase(media.availabilityDetails.stream, subscription.toLowerCase());
            }
        }

        return isStreamableBySubscription;
    }

    /**
     * Method that checks whether or not a {@link com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia}
     * alsatia object rich in availability details contains a preview value matching a given {@param subscription}.
     *
     * @param media        given object rich in availability details.
     * @param subscription subscription to be evaluated.
     * @return true if is has preview copy, false otherwise.
     */
    private static boolean isPreviewableBySubscription(SharedPlayableInfo media, SdkConstants.UserSubscription subscription) {
        // Unlike streaming, previews get no exception for non-catalogue, uploaded or acquired
        // media. Missing details always mean not previewable.
        boolean isPreviewableBySubscription = false;

        if (media.availabilityDetails == null || media.availabilityDetails.preview == null) {
            return isPreviewableBySubscription;
        }

        isPreviewableBySubscription = AppUtils.containsIgnoreCase(media.availabilityDetails.preview, subscription.toLowerCase());

        return isPreviewableBySubscription;
    }

    /**
     * Method that checks whether or not a {@link com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia}
     * alsatia object rich in availability details contains a buy value matching a given {@param subscription}.
     *
     * @param media        given object rich in availability details.
     * @param subscription subscription to be evaluated.
     * @return true if has buy copy for subscription, false otherwise.
     */
    private static boolean isPurchasableBySubscription(SharedPlayableInfo media, SdkConstants.UserSubscription subscription) {
        // Missing availability details or a missing buy list mean not purchasable by any
        // subscription.
        boolean isPurchasableBySubscription = false;

        if (media.availabilityDetails == null || media.availabilityDetails.buy == null) {
            return isPurchasableBySubscription;
        }

        isPurchasableBySubscription = AppUtils.containsIgnoreCase(media.availabilityDetails.buy, subscription.toLowerCase());

        return isPurchasableBySubscription;
    }

    /**
     * Method that checks whether or not a {@link AlsatiaMedia} rich in availability details
     * is only streamable by a given {@param subscription}.
     *
     * @param media        object containing media info rich in availability details.
     * @param subscription object containing subscription details.
     * @return true if is streamable by given subscription, false otherwise.
     */
    private static boolean isOnlyStreamableBySubscription(SharedPlayableInfo media, SdkConstants.UserSubscription subscription) {
        // "Only" means the stream list has exactly one entry and it matches. ["premium"] gives
        // true, ["standard", "premium"] gives false. Non-catalogue, uploaded and acquired media
        // give false.
        boolean isOnlyStreamableBySubscription = false;

        if (FansSdkHelper.AlsatiaMedia.isCatalogueItem(media)) {
            if ((media instanceof PlayablePojo)
                    && (FansSdkHelper.Playable.isUploaded((PlayablePojo) media)
                    || FansSdkHelper.Playable.isAcquired((PlayablePojo) media))) {
                // Uploaded or already acquired playables are not restricted to a subscription.
                return isOnlyStreamableBySubscription;
            }

            if (media.availabilityDetails == null
                    || media.availabilityDetails.stream == null) {
                return isOnlyStreamableBySubscription;
            }

            isOnlyStreamableBySubscription = (media.availabilityDetails.stream.length == 1
                    && subscription.toLowerCase().equalsIgnoreCase(media.availabilityDetails.stream[0]));
        }

        return isOnlyStreamableBySubscription;
    }

    /**
     * Method that checks whether or not a {@link AlsatiaMedia} rich in availability details
     * is only previewable by a given {@param subscription}.
     *
     * @param media        object containing media info rich in availability details.
     * @param subscription object containing subscription details.
     * @return true if is previewable by given subscription, false otherwise.
     */
    private static boolean isOnlyPreviewableBySubscription(SharedPlayableInfo media, SdkConstants.UserSubscription subscription) {
        boolean isOnlyPreviewableBySubscription = false;

        if (media.availabilityDetails == null
                || media.availabilityDetails.preview == null) {
            return isOnlyPreviewableBySubscription;
        }

        isOnlyPreviewableBySubscription = (media.availabilityDetails.preview.length == 1
                && subscription.toLowerCase().equalsIgnoreCase(media.availabilityDetails.preview[0]));

        return isOnlyPreviewableBySubscription;
    }

    /**
     * Method that checks whether or not a {@link AlsatiaMedia} rich in availability details
     * is only purchasable by a given {@param subscription}.
     *
     * @param media        object containing media info rich in availability details.
     * @param subscription object containing subscription details.
     * @return true if is purchasable by given subscription, false otherwise.
     */
    private static boolean isOnlyPurchasableBySubscription(SharedPlayableInfo media, SdkConstants.UserSubscription subscription) {
        // Same single-entry rule as streaming, applied to the buy list. A null or empty list gives
        // false.
        boolean isOnlyPurchasableBySubscription = false;

        if (media.availabilityDetails == null
                || media.availabilityDetails.buy == null) {
            return isOnlyPurchasableBySubscription;
        }

        isOnlyPurchasableBySubscription = (media.availabilityDetails.buy.length == 1
                && subscription.toLowerCase().equalsIgnoreCase(media.availabilityDetails.buy[0]));

        return isOnlyPurchasableBySubscription;
    }

    /**
     * Checks whether or not an array of subscription tags exclusively matches a single
     * given {@param subscription}.
     *
     * @param availabilityArray array of subscriptions containing matching subscriptions.
     * @param subscription      subscription to be evaluated.
     * @return true if the given array exclusively contains the given subscription, false otherwise.
     */
    private static boolean isOnlyAvailableToSubscription(String[] availabilityArray, SdkConstants.UserSubscription subscription) {
        // Null-safe; an empty array fails the length check and gives false.
        return availabilityArray != null && availabilityArray.length == 1 && subscription.toLowerCase().equalsIgnoreCase(availabilityArray[0]);
    }

    /**
     * Checks whether or not this playable is available to a Premium subscription user.
     * Whether a previewable playable counts as available depends on the argument.
     *
     * @param playable             playable to be checked for availability.
     * @param checkPreviewCopyToo  also consider the playable available if it is only previewable.
     */
    private static boolean isAvailableToPremiumUser(PlayablePojo playable, boolean checkPreviewCopyToo) {
        // Ignores playable.available and mobile playability; those are checked by the callers
        // where needed.
        return FansSdkHelper.Playable.isAcquired(playable)
                || isStreamableBySubscription(playable, SdkConstants.UserSubscription.PREMIUM)
                || (checkPreviewCopyToo && isPreviewableBySubscription(playable, SdkConstants.UserSubscription.PREMIUM));
    }

    /**
     * Checks if the playable has playable streams and, unless it is acquired, if the user is
     * allowed to stream or preview the content according to the playable's availability info.
     *
     * @param playable given playable object to be checked for playback availability.
     * @return true if a playable is playable, false otherwise.
     */
    private static boolean isAvailableToUserAndPlayableOnMobile(PlayablePojo playable) {
        // FLAC-only audio is accepted, and a playable with a video stream counts without any audio
        // check.
        boolean isPlayableOnMobile = isPlayableOnMobile(playable, true, true);

        boolean isAvailable = isPlayableOnMobile;

        // For acquired playables the result is just the mobile playability computed above.
        if (!FansSdkHelper.Playable.isAcquired(playable)) {

            SdkConstants.UserSubscription subscription = UserManager.get().getUserSubscription();

            // The preview route requires only an audio preview, not streams playable on mobile.
            // The premium route does not require playable.available.
            isAvailable = (subscription == SdkConstants.UserSubscription.PREMIUM && isPlayableOnMobile)   // Premium user.
                    || (isPlayableOnMobile                                                          // Playable on mobile.
                    && playable.available
                    && isStreamableBySubscription(playable, subscription))                          // User is allowed to stream based on playable's availability info.
                    || (playable.available                                                          // Playable available
                    && isPreviewableBySubscription(playable, subscription)                          // Check whether or not the playable is allowed to be previewed.
                    && isPreviewableOnMobile(playable));                                            // Playable has an audio preview.
        }

        return isAvailable;
    }

    /**
     * Checks whether or not the given playable has streams that are playable on mobile.
     * A playable with a video stream counts as playable when video-only playables are allowed.
     *
     * @param playable given playable to be checked.
     * @return false if the playable has no audio stream, or has only flac while flac isn't allowed; true otherwise.
     */
    private static boolean isPlayableOnMobile(PlayablePojo playable, boolean includeFlac, boolean skipVideoStreamCheckForVideo) {
        boolean isPlayable = true;

        // When skipVideoStreamCheckForVideo is set and a video stream exists, the audio checks are
        // skipped and the result stays true.
        if (!skipVideoStreamCheckForVideo || !FansSdkHelper.Playable.hasVideoStream(playable)) {
            if (FansSdkHelper.Playable.hasAudioStream(playable)) {
                // Example: FLAC-only audio gives false with includeFlac false and true with
                // includeFlac true.
                if (!includeFlac && FansSdkHelper.Streams.isFlacOnly(playable.getStream().getAudio())) {
                    isPlayable = false;
                }
            } else {
                isPlayable = false;
            }
        }

        return isPlayable;
    }

    /**
     * Preview playback depends only on an audio preview being present.
     */
    private static boolean isPreviewableOnMobile(PlayablePojo playable) {
        return FansSdkHelper.Playable.hasAudioPreview(playable);
    }
}
