/*
 * Static helpers that build Picasso requests. They choose between an image URI and a placeholder
 * resource, apply a center-crop size that can be derived from an aspect ratio, and load playable
 * covers from paths and sizes supplied by FansSdkHelper. They also run gradual loads, where a
 * small image that is only read from cache goes into a target first and the full image is then
 * requested into the same target. Most paths go through the base loadUriOrPlaceholder and
 * centerCrop. Cover loading and the big half of a gradual load use EncorePicasso.get(), so
 * EncorePicasso.initPicasso must have run first.
 */
package com.alsatia.encore.utils.picasso;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

public class PicassoHelper {

    /**
     * Loads the image's real URI or the placeholder if no URI is provided
     *
     * @param phDrawableId if >= 0 it will be loaded, use -1 for no placeholder
     **/
    public static RequestCreator loadUriOrPlaceholder(Picasso picasso, Uri uri, int phDrawableId) {
        RequestCreator creator;
        // The URI wins whenever it is non-null; the resource is only a fallback for a missing URI.
        if (uri != null) {
            creator = picasso.load(uri);
        } else if (phDrawableId >= 0) {
            creator = picasso.load(phDrawableId);
        } else {
            // A null URI makes Picasso start no request; into() then only shows any placeholder
            // set later on the creator.
            creator = picasso.load((Uri) null);
        }
        return creator;
    }

    /**
     * URI is a square
     */
    public static RequestCreator loadUriOrPlaceholder(Picasso picasso, Uri uri, int phDrawableId, int sidePx) {
        return loadUriOrPlaceholder(picasso, uri, phDrawableId, sidePx, sidePx);
    }

    /**
     * Both width and height cannot be > 0, either has to be 0 in order to take into account the
     * aspect ratio
     *
     * @param ratio w/h
     */
    public static RequestCreator loadUriOrPlaceholder(Picasso picasso, Uri uri, int phDrawableId, int widthPx, int heightPx, float ratio) {
        // Both sides 0 passes this check, but it then computes a height of 0 from a width of 0.
        if (widthPx != 0 && heightPx != 0) {
            throw new RuntimeException("Either width or height must be 0 to know where to enforce aspect ratio");
        }

        if (heightPx > 0) {
            // Adding 0.5 before the int cast rounds to nearest: height 90 with ratio 16/9 gives
            // 160.5, so the width is 160.
            widthPx = (int) (heightPx * ratio + 0.5);
        } else {
            // Example: width 320 with ratio 16/9 gives 180.5, so the height is 180.
            heightPx = (int) (widthPx / ratio + 0.5);
        }

        return loadUriOrPlaceholder(picasso, uri, phDrawableId, widthPx, heightPx);
    }

    public static RequestCreator loadUriOrPlaceholder(Picasso picasso, Uri uri, int phDrawableId, int widthPx, int heightPx) {
        return centerCrop(loadUriOrPlaceholder(picasso, uri, phDrawableId), widthPx, heightPx);
    }

    public static RequestCreator loadVideoPreviewUriOrPlaceholder(Picasso picasso, Uri uri, int phDrawableId) {
        // Width comes from the device's list picture span, and the height follows a 16:9 ratio
        // through the ratio overload.
        return loadUriOrPlaceholder(picasso, uri, phDrawableId, FansSdkHelper.Device.getListPicSpanWidthMax(), 0, ((float)16/9));
    }

    public static void loadPlayableCoverHelper(PlayablePojo playable, Target into, int phDrawableId, int errorDrawableId, @Nullable Transformation transformation, Object pictureTag, boolean lowQuality) {
        Picasso picasso = EncorePicasso.get();

        Uri coverUri;
        boolean isSocialVideo = FansSdkHelper.Playable.isSocialVideo(playable);
        // The same size is used to build the cover or thumbnail URI and to crop it, so the
        // requested image and the crop match.
        int imageSize = FansSdkHelper.Playable.getSizeForCoverHelper(isSocialVideo, lowQuality);

        if (isSocialVideo) {
            coverUri = FansSdkHelper.Playable.getVideoThumbnailPath(playable, false, imageSize);
        } else {
            coverUri = FansSdkHelper.Playable.getCoverPath(playable, imageSize);
        }


        RequestCreator reqCreator;
        // With -1, the error drawable stands in for a missing URI, and noPlaceholder() keeps the
        // target free of a placeholder while the image loads.
        if (phDrawableId == -1) {
            reqCreator = loadUriOrPlaceholder(picasso, coverUri, errorDrawableId, imageSize).noPlaceholder();
        } else {
            reqCreator = loadUriOrPlaceholder(picasso, coverUri, phDrawableId, imageSize);
        }

        if (transformation != null) {
            // transform() changes the creator in place, so its return value is not needed.
            reqCreator.transform(transformation);
        }

        reqCreator
                .error(errorDrawableId)
                .tag(pictureTag)
                .into(into);
    }

    /**
     * @param gradualLoad loads a low quality cover first and then the high quality one
     */
    public static void loadPlayableCoverHelper(PlayablePojo playable, Target into, int phDrawableId, int errorDrawableId, Object pictureTag, boolean gradualLoad) {

        Picasso picasso = EncorePicasso.get();

        if (gradualLoad) {
            // The first request is the small one and the second is the big one, matching
            // gradualLoad's parameter order.
            gradualLoad(picasso,
                    FansSdkHelper.Playable.getCoverGradualReq(playable, true),
                    FansSdkHelper.Playable.getCoverGradualReq(playable, false),
                    phDrawableId,
                    errorDrawableId,
                    pictureTag,
                    into);
        } else {
            // The non-gradual path always asks for the low-quality size and applies no
            // transformation.
            loadPlayableCoverHelper(playable, into, phDrawableId, errorDrawableId, null, pictureTag, true);
        }
    }

    /**
     * Crops the image to fill whole target
     */
    public static RequestCreator centerCrop(RequestCreator reqCreator, int sizePx) {
        return centerCrop(reqCreator, sizePx, sizePx);
    }

    /**
     * onlyScaleDown() keeps images smaller than the target from being enlarged; centerCrop() fills
     * both sides and trims the overflow.
     */
    public static RequestCreator centerCrop(RequestCreator reqCreator, int widthPx, int heightPx) {
        return reqCreator
                .resize(widthPx, heightPx)
                .onlyScaleDown()
                .centerCrop();
    }

    /**
     * Unlike centerCrop, centerInside scales the whole image to fit within the bounds, so it can
     * leave empty space.
     */
    public static RequestCreator centerInside(RequestCreator reqCreator, int widthPx, int heightPx) {
        return reqCreator
                .resize(widthPx, heightPx)
                .onlyScaleDown()
                .centerInside();
    }

    /**
     * Issues the small request first and the big one second into the same ImageView, so the big
     * image replaces the small one when it arrives.
     */
    public static void gradualLoad(Picasso picasso,
                                   @Nullable GradualPicRequest small,
                                   GradualPicRequest big,
                                   int smallPlaceholderId,
                                   int bigPlaceholderId,
                                   Object tag,
                                   ImageView bigTarget) {

        // With no requests at all, the big placeholder is shown both as the image and as the error
        // image.
        if (small == null && big == null) {
            picasso.load(bigPlaceholderId)
                    .error(bigPlaceholderId)
                    .tag(tag)
                    .into(bigTarget);
        } else {
            if (small != null) {
                gradualLoadHelper(picasso, small, big, smallPlaceholderId, bigPlaceholderId, tag, true).into(bigTarget);
            }

            if (big != null) {
                gradualLoadHelper(picasso, small, big, smallPlaceholderId, bigPlaceholderId, tag, false).into(bigTarget);
            }
        }
    }

    /**
     * Same logic as the ImageView overload, for a custom Target.
     */
    public static void gradualLoad(Picasso picasso,
                                   @Nullable GradualPicRequest small,
                                   GradualPicRequest big,
                                   int smallPlaceholderId,
                                   int bigPlaceholderId,
                                   Object tag,
                                   Target bigTarget) {

        if (small == null && big == null) {
            picasso.load(bigPlaceholderId)
                    .error(bigPlaceholderId)
                    .tag(tag)
                    .into(bigTarget);
        } else {
            if (small != null) {
                gradualLoadHelper(picasso, small, big, smallPlaceholderId, bigPlaceholderId, tag, true).into(bigTarget);
            }

            if (big != null) {
                gradualLoadHelper(picasso, small, big, smallPlaceholderId, bigPlaceholderId, tag, false).into(bigTarget);
            }
        }
    }

    private static RequestCreator gradualLoadHelper(Picasso picasso,
                                                    GradualPicRequest small,
                                                    GradualPicRequest big,
                                                    int smallPlaceholderId,
                                                    int bigPlaceholderId,
                                                    Object tag,
                                                    boolean smallTarget) {
        RequestCreator creator;
        if (smallTarget) {
            // If the small URL is null, the big placeholder resource is loaded in its place.
            creator = loadUriOrPlaceholder(picasso, small.url, bigPlaceholderId);
            if (small.requiresResize()) {
                creator = centerCrop(creator, small.width, small.height);
            }
            if (smallPlaceholderId != -1) {
                creator.placeholder(smallPlaceholderId);
            } else {
                creator.noPlaceholder();
            }
            // The small image is only taken from cache
            creator.error(bigPlaceholderId).networkPolicy(NetworkPolicy.OFFLINE).priority(Picasso.Priority.HIGH);
        } else {
            if (small != null && small.url != null) {
                // With a small URL present, the big request loads its URL directly, with no
                // placeholder fallback, through EncorePicasso.get() rather than the picasso
                // argument.
                creator = EncorePicasso.get().load(big.url);
            } else {
                creator = loadUriOrPlaceholder(picasso, big.url, bigPlaceholderId);
            }
            if (big.requiresResize()) {
                creator = centerCrop(creator, big.width, big.height);
            }
            // A placeholder is set only when there is no small request; otherwise noPlaceholder()
            // stops the big load from covering the small image already shown.
            if (small == null && smallPlaceholderId != -1) {
                creator.placeholder(smallPlaceholderId);
            } else {
                creator.noPlaceholder();
            }
        }

        if (tag != null) {
            creator.tag(tag);
        }


        return creator;
    }

}
