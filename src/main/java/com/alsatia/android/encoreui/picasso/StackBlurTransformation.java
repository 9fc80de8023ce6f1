/*
 * A Picasso transformation that blurs an image with BitmapUtils.stackBlur, using a radius given in
 * dp that is converted to pixels once, in the constructor.
 */
package com.alsatia.android.encoreui.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.alsatia.android.encoreui.utils.BitmapUtils;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.squareup.picasso.Transformation;

public class StackBlurTransformation implements Transformation{

    private final int blurRadiusPx;
    private static final String TAG = StackBlurTransformation.class.getSimpleName();

    public StackBlurTransformation(Context ctx, int blurRadiusDp) {
        this.blurRadiusPx = ConversionUtils.convertDpToPx(blurRadiusDp, ctx);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Blurs with the pixel radius; the source is recycled before the result is returned.
        Bitmap result = BitmapUtils.stackBlur(source, blurRadiusPx, false);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Built from the pixel radius, so the same dp value on screens of different density gives
        // different cache keys.
        return TAG + ";radius:" + blurRadiusPx;
    }
}
