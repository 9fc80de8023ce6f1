/*
 * Describes one image to load: a URI and an optional target size, where the default of -1 for both
 * sides means no resize.
 */
package com.alsatia.encore.utils.picasso;

import android.net.Uri;

public class GradualPicRequest {
    public Uri url;
    public int height = -1;
    public int width = -1;

    public GradualPicRequest(Uri uri) {
        url = uri;
    }

    /**
     * Square request; unlike the two-side constructor, zero is rejected here.
     */
    public GradualPicRequest(Uri uri, int size) {
        url = uri;
        width = size;
        height = size;
        if (size <= 0) {
            throw new IllegalArgumentException("size must be > 0");
        }
    }

    public GradualPicRequest(Uri uri, int width, int height) {
        url = uri;
        this.width = width;
        this.height = height;
        // Zero is allowed for either side; Picasso's resize treats a 0 side as "scale to keep
        // aspect ratio".
        if (width < 0) {
            throw new IllegalArgumentException("width must be >= 0");
        }
        if (height < 0) {
            throw new IllegalArgumentException("height must be >= 0");
        }
    }

    public boolean requiresResize() {
        // True for any request built with a size, since only the URI-only constructor leaves the
        // -1 defaults.
        return width >= 0 && height >= 0;
    }
}
