// Stands in for scalablevideoview's com.yqritc.scalablevideoview.Size (not served by any registry):
// a width and a height in pixels.
package com.yqritc.scalablevideoview;

public class Size {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
