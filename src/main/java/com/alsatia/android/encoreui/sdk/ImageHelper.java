/*
 * Picks from a PicturePojo array the picture closest to a requested size: the smallest one that
 * meets it, otherwise the largest one below it. Screen dimensions passed to initWithDeviceInfo
 * limit that choice: once set, a sufficient picture bigger than the screen loses to a smaller
 * picture if one exists. Enum overloads convert sizes to pixels, and Uri overloads return the
 * chosen picture's Uri; a null or empty array yields null.
 */
package com.alsatia.android.encoreui.sdk;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.PicturePojo;

public final class ImageHelper {

    private static int screenWidth;
    private static int screenHeight;
    /**
     * False until initWithDeviceInfo runs, and while false the screen-size fallback is skipped.
     */
    private static boolean mScreenInfoInit;

    public static void initWithDeviceInfo(int scrWidth, int scrHeight) {
        screenWidth = scrWidth;
        screenHeight = scrHeight;

        mScreenInfoInit = true;
    }

    @Nullable
    public static Uri getBestMatch(PicturePojo[] pictures, SdkConstants.PictureSize desiredSize) {
        return getBestMatch(pictures, desiredSize.getSizePx());
    }

    @Nullable
    public static Uri getBestMatch(PicturePojo[] pictures, SdkConstants.PictureSize width, SdkConstants.PictureSize height) {
        return getBestMatch(pictures, width.getSizePx(), height.getSizePx());
    }

    @Nullable
    public static PicturePojo getBestPictureMatch(PicturePojo[] pictures, SdkConstants.PictureSize desiredSize){
        return getBestPictureMatch(pictures, desiredSize.getSizePx());
    }

    @Nullable
    public static Uri getBestMatch(PicturePojo[] pictures, final int desiredSizePx) {
        PicturePojo result = getBestPictureMatch(pictures, desiredSizePx);
        return result != null ? result.getUri() : null;
    }


    @Nullable
    public static PicturePojo getBestPictureMatch(PicturePojo[] pictures, final int desiredSizePx) {
        PicturePojo lower = null;
        PicturePojo higher = null;
        int lowerMinSize = -1;
        int higherMinSize = Integer.MAX_VALUE;

        if (pictures != null && pictures.length != 0) {
            for (PicturePojo picture : pictures) {
                // Only the shorter side is compared; for desired 250 and pictures 100x200, 300x400
                // and 600x800 the shorter sides are 100, 300 and 600, so higher becomes 300x400
                // and lower 100x200.
                final int imageSize = Math.min(picture.getWidth(), picture.getHeight());
                // Strict comparisons below keep the first picture seen when two have the same
                // shorter side.
                if (desiredSizePx <= imageSize) {
                    if (imageSize < higherMinSize) {
                        higher = picture;
                        higherMinSize = imageSize;
                    }
                } else {
                    if (imageSize > lowerMinSize) {
                        lower = picture;
                        lowerMinSize = imageSize;
                    }
                }
            }

            if (higher == null) {
                return lower;
            }

            // prefer the lower picture when one exists and the higher one is bigger than the screen
            if (lower != null && mScreenInfoInit && higherMinSize > Math.min(screenHeight, screenWidth)) {
                return lower;
            }
            return higher;
        }
        return null;
    }

    public static Uri getBestMatch(PicturePojo[] pictures, final int widthSizePx, final int heightSizePx) {
        PicturePojo result = getBestPictureMatch(pictures, widthSizePx, heightSizePx);
        return result != null ? result.getUri() : null;
    }

    @Nullable
    public static PicturePojo getBestPictureMatch(PicturePojo[] pictures, final int widthSizePx, final int heightSizePx) {
        PicturePojo lower = null;
        PicturePojo higher = null;
        int lowerMinWidth = -1;
        int lowerMinHeight = -1;

        int higherMinHeight = Integer.MAX_VALUE;
        int higherMinWidth = Integer.MAX_VALUE;

        if (pictures != null && pictures.length != 0) {
            for(PicturePojo picture : pictures) {
                // A picture counts as large enough only when both width and height reach the
                // request.
                if(picture.width >= widthSizePx && picture.height >= heightSizePx) {
                    // A candidate replaces the current one only if it is strictly smaller in both
                    // dimensions, so the result depends on order; for a 100x100 request, 200x400
                    // followed by 300x150 keeps 200x400.
                    if(higherMinWidth > picture.width && higherMinHeight > picture.height) {
                        higher = picture;
                        higherMinWidth = higher.width;
                        higherMinHeight = higher.height;
                    }
                } else {
                    // Likewise a smaller picture replaces the current lower one only when strictly
                    // larger in both dimensions.
                    if(lowerMinWidth < picture.width && lowerMinHeight < picture.height) {
                        lower = picture;
                        lowerMinWidth = lower.width;
                        lowerMinHeight = lower.height;
                    }
                }
            }

            if (higher == null) {
                return lower;
            }

            // prefer the lower picture when one exists and the higher one is bigger than the screen
            if (lower != null && mScreenInfoInit && ((higherMinHeight > screenHeight) || (higherMinWidth > screenWidth))) {
                return lower;
            }
            return higher;
        }

        return null;
    }
}
