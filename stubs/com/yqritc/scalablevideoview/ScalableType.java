// Stands in for scalablevideoview's com.yqritc.scalablevideoview.ScalableType (not served by any registry):
// how video content is scaled and placed in its view, in the library's order (layouts pick one by index).
package com.yqritc.scalablevideoview;

public enum ScalableType {
    NONE(Fit.NATURAL, 0, 0),
    FIT_XY(Fit.STRETCH, 0, 0),
    FIT_START(Fit.FIT, 0, 0),
    FIT_CENTER(Fit.FIT, 0.5f, 0.5f),
    FIT_END(Fit.FIT, 1, 1),
    LEFT_TOP(Fit.NATURAL, 0, 0),
    LEFT_CENTER(Fit.NATURAL, 0, 0.5f),
    LEFT_BOTTOM(Fit.NATURAL, 0, 1),
    CENTER_TOP(Fit.NATURAL, 0.5f, 0),
    CENTER(Fit.NATURAL, 0.5f, 0.5f),
    CENTER_BOTTOM(Fit.NATURAL, 0.5f, 1),
    RIGHT_TOP(Fit.NATURAL, 1, 0),
    RIGHT_CENTER(Fit.NATURAL, 1, 0.5f),
    RIGHT_BOTTOM(Fit.NATURAL, 1, 1),
    LEFT_TOP_CROP(Fit.CROP, 0, 0),
    LEFT_CENTER_CROP(Fit.CROP, 0, 0.5f),
    LEFT_BOTTOM_CROP(Fit.CROP, 0, 1),
    CENTER_TOP_CROP(Fit.CROP, 0.5f, 0),
    CENTER_CROP(Fit.CROP, 0.5f, 0.5f),
    CENTER_BOTTOM_CROP(Fit.CROP, 0.5f, 1),
    RIGHT_TOP_CROP(Fit.CROP, 1, 0),
    RIGHT_CENTER_CROP(Fit.CROP, 1, 0.5f),
    RIGHT_BOTTOM_CROP(Fit.CROP, 1, 1),
    START_INSIDE(Fit.INSIDE, 0, 0),
    CENTER_INSIDE(Fit.INSIDE, 0.5f, 0.5f),
    END_INSIDE(Fit.INSIDE, 1, 1);

    /** Content at its own size, stretched to the view, fitted whole, cropped to fill, or fitted only when larger. */
    enum Fit { NATURAL, STRETCH, FIT, CROP, INSIDE }

    final Fit fit;
    /** Where the content sits: 0 left/top, 0.5 centre, 1 right/bottom. */
    final float pivotX;
    final float pivotY;

    ScalableType(Fit fit, float pivotX, float pivotY) {
        this.fit = fit;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }
}
