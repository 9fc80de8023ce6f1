/*
 * ImageView that is itself a Picasso Target, so Picasso calls it directly: onPrepareLoad shows a
 * placeholder, onBitmapLoaded shows the result and onBitmapFailed shows the error drawable. Loaded
 * bitmaps are either faded in through AnimHelper or set at once, depending on the flags. After the
 * image is set, the optional OnImageLoadedListener gets the bitmap. Each flag is read when a
 * callback fires, so setter changes take effect on the next load.
 */
package com.alsatia.android.encoreui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.utils.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class EncoreImageView extends AppCompatImageView implements Target {

    private static final String TAG = EncoreImageView.class.getSimpleName();

    /**
     * Default duration handed to AnimHelper.setImageDrawableFaded for every fade.
     */
    private static final int DEFAULT_FADE_TIME = 300;

    private int mFadeTime = DEFAULT_FADE_TIME;
    private boolean mFadeFromCache = true;
    private boolean mFadeIfWithoutBackground = false;
    private boolean mFadeEnabled = true;
    private String mDebugTag = "EncoreImageView";
    private boolean mUseCustomTransition = false;

    public interface OnImageLoadedListener {
        public void onImageLoaded(Bitmap bmp);
    }

    public EncoreImageView(Context context) {
        super(context);
    }

    public EncoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EncoreImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnImageLoadedListener mImageLoadedListener;

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // && binds tighter than ||, so a disk or network load fades whenever fading is enabled and
        // the view is attached. A memory-cache hit fades only if mFadeFromCache is set and there
        // is a drawable to fade from, unless mFadeIfWithoutBackground is set. With the defaults, a
        // cache hit onto an empty view is set directly, while a cache hit over a placeholder
        // fades.
        if (mFadeEnabled && ViewCompat.isAttachedToWindow(this) &&
                (from != Picasso.LoadedFrom.MEMORY || mFadeFromCache && (mFadeIfWithoutBackground || (getDrawable() != null)))) {
            AnimHelper.setImageDrawableFaded(this, new BitmapDrawable(getResources(), bitmap), mFadeTime, mUseCustomTransition);
        } else {
            setImageBitmap(bitmap);
        }
        // The listener runs in both branches, after the new image has been applied.
        if (mImageLoadedListener != null) {
            mImageLoadedListener.onImageLoaded(bitmap);
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A null error drawable leaves the current image in place and the listener is not called.
        // A non-null one is always faded in, whatever mFadeEnabled or attachment say.
        if (errorDrawable != null) {
            AnimHelper.setImageDrawableFaded(this, errorDrawable, mFadeTime, mUseCustomTransition);
            if (mImageLoadedListener != null) {
                // Listeners always receive a Bitmap, so the error drawable is converted through
                // BitmapUtils.
                mImageLoadedListener.onImageLoaded(BitmapUtils.drawableToBitmap(errorDrawable));
            }
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // With no placeholder the previous image stays. It then counts as an existing drawable in
        // the cache-fade test of onBitmapLoaded.
        if (placeHolderDrawable != null) {
            setImageDrawable(placeHolderDrawable);
        }
    }

    public int getFadeTime() {
        return mFadeTime;
    }

    public void setFadeTime(int fadeTime) {
        this.mFadeTime = fadeTime;
    }

    public boolean isFadeFromCache() {
        return mFadeFromCache;
    }

    public void setFadeFromCache(boolean fadeFromCache) {
        this.mFadeFromCache = fadeFromCache;
    }

    public boolean isFadeIfWithoutBackground() {
        return mFadeIfWithoutBackground;
    }
    public void setFadeIfWithoutBackground(boolean fadeIfWithoutBackground) {
        mFadeIfWithoutBackground = fadeIfWithoutBackground;
    }

    public boolean isUseCustomTransition() {
        return mUseCustomTransition;
    }

    public void setUseCustomTransition(boolean useCustomTransition) {
        mUseCustomTransition = useCustomTransition;
    }

    public void setImageLoadedListener(OnImageLoadedListener listener) {
        mImageLoadedListener = listener;
    }

    /**
     * Affects onBitmapLoaded only. Error drawables still fade.
     */
    public void setFadeEnabled(boolean fadeEnabled) {
        mFadeEnabled = fadeEnabled;
    }

    public void setDebugTag(String debugTag) {
        mDebugTag = debugTag;
    }
}
