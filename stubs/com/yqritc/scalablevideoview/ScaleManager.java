// Stands in for scalablevideoview's com.yqritc.scalablevideoview.ScaleManager (not served by any registry):
// the matrix that turns content stretched over the view into content scaled and placed by a ScalableType.
package com.yqritc.scalablevideoview;

import android.graphics.Matrix;

public class ScaleManager {

    private final Size mViewSize;
    private final Size mVideoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    /** Null when either size is empty. */
    public Matrix getScaleMatrix(ScalableType scalableType) {
        float vw = mViewSize.getWidth();
        float vh = mViewSize.getHeight();
        float w = mVideoSize.getWidth();
        float h = mVideoSize.getHeight();
        if (vw <= 0 || vh <= 0 || w <= 0 || h <= 0) {
            return null;
        }
        float fit = Math.min(vw / w, vh / h);
        float scale;
        switch (scalableType.fit) {
            case STRETCH:
                return new Matrix();
            case FIT:
                scale = fit;
                break;
            case CROP:
                scale = Math.max(vw / w, vh / h);
                break;
            case INSIDE:
                scale = Math.min(1, fit);
                break;
            default:
                scale = 1;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(w * scale / vw, h * scale / vh, scalableType.pivotX * vw, scalableType.pivotY * vh);
        return matrix;
    }
}
