/*
 * A Picasso transformation that repaints an image through a color filter, optionally making it
 * gray first. Each instance owns a paint that holds its own filter. The gray paint is static and
 * shared by all instances, and it is built by the first constructor call that asks for gray.
 */
package com.alsatia.android.encoreui.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class ColorFilterTransformation implements Transformation {

    static Paint sGreyScalePaint;
    private static final String TAG = ColorFilterTransformation.class.getSimpleName();
    final Paint mFilterPaint;
    private final boolean mApplyGrayScaleFirst;

    public ColorFilterTransformation(ColorFilter colorFilter, boolean applyGrayScaleFirst) {
        mApplyGrayScaleFirst = applyGrayScaleFirst;
        mFilterPaint = new Paint();
        mFilterPaint.setColorFilter(colorFilter);
        // Built at most once; any later instance that wants gray reuses the same paint.
        if (mApplyGrayScaleFirst && sGreyScalePaint == null) {
            sGreyScalePaint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            sGreyScalePaint.setColorFilter(f);
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A mutable ARGB_8888 copy is needed so a Canvas can draw into it; the source is recycled
        // once it has been copied.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        source.recycle();
        Canvas canvas = new Canvas(result);
        if (mApplyGrayScaleFirst) {
            // Draws the bitmap over itself, so the color filter in the next step works on pixels
            // that are already gray.
            canvas.drawBitmap(result, 0, 0, sGreyScalePaint);
        }
        canvas.drawBitmap(result, 0, 0, mFilterPaint);
        return result;
    }


    @Override
    public String key() {
        // Picasso caches by this key, so both the filter and the gray flag go into it.
        return TAG + "(" + mFilterPaint.getColorFilter() + "," + mApplyGrayScaleFirst + ")";
    }
}
