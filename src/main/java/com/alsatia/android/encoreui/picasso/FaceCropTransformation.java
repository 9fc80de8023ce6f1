/*
 * Runs each bitmap Picasso loads through a FaceCropper. The cache key includes the face limit, so
 * crops made with different limits are cached apart.
 */
package com.alsatia.android.encoreui.picasso;

import android.graphics.Bitmap;

import com.alsatia.android.encoreui.utils.face_detection.FaceCropper;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops pictures to a square around the faces in them.
 */
public class FaceCropTransformation implements Transformation {

    private static final String TAG = FaceCropTransformation.class.getSimpleName();

    private final FaceCropper mFaceCropper;

    public FaceCropTransformation(FaceCropper faceCropper) {
        mFaceCropper = faceCropper;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = mFaceCropper.getCroppedImage(source);
        // The cropper returns the same bitmap when it is already square; only a replaced source is
        // recycled, as Picasso's contract requires.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return TAG + ";maxFaces:" + mFaceCropper.getMaxFaces();
    }
}
