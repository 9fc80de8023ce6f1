/*
 * Shows video on a TextureView and scales it to fit the view by setting a transform matrix built
 * from the chosen ScalableType. The scale type comes from an XML attribute or setScaleType(), and
 * the content size comes from onContentSizeChanged(). A change to the type, the content size or
 * the view size recomputes the matrix, but only once a positive content size has arrived. The view
 * registers itself as its own SurfaceTextureListener, forwards each callback to a listener set
 * through setSurfaceTextureListener(), and keeps the latest SurfaceTexture.
 */
package com.alsatia.encore.ui.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.alsatia.encore.R;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScaleManager;
import com.yqritc.scalablevideoview.Size;

public class ScalableTextureView extends TextureView implements TextureView.SurfaceTextureListener
{
    /**
     * Stays NONE unless the XML attribute or setScaleType() replaces it.
     */
    ScalableType mScaleType = ScalableType.NONE;
    int mContentWidth;
    int mContentHeight;
    /**
     * Becomes true with the first positive content size and never goes back to false; it keeps
     * setScaleType() and onSizeChanged() from building a matrix before the content dimensions are
     * known.
     */
    boolean mContentInit = false;

    public ScalableTextureView(final Context ctx)
    {
        this(ctx, null);
    }

    public ScalableTextureView(final Context ctx, final AttributeSet attrs)
    {
        this(ctx, attrs, 0);
    }

    public ScalableTextureView(final Context ctx, final AttributeSet attrs, final int defStyle)
    {
        super(ctx, attrs, defStyle);

        init(ctx, attrs);
    }

    public void onContentSizeChanged(final int width, final int height)
    {
        // A zero or negative size, such as 0x0 before a video is prepared, is ignored, and the
        // previous content size and transform stay in place.
        if (width > 0 && height > 0) {
            mContentWidth = width;
            mContentHeight = height;
            mContentInit = true;

            scaleContent(mContentWidth, mContentHeight);
        }
    } // onContentSizeChanged()

    public void setScaleType(final ScalableType scaleType)
    {
        // Setting the same type again skips the matrix rebuild.
        if (scaleType != mScaleType) {
            mScaleType = scaleType;

            if (mContentInit)
                scaleContent(mContentWidth, mContentHeight);
        }
    } // setScaleType()

    /**
     * super.setSurfaceTextureListener() is called because the override in this class would only
     * store this view as its own external listener and would never register it with TextureView.
     */
    private void init(final Context ctx, final AttributeSet attrs)
    {
        if (attrs != null) {
            TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.scaleStyle, 0, 0);

            if (a != null) {
                try {
                    // Index 0 is the first attribute of the scaleStyle styleable. The default of
                    // -1 means the attribute is absent, and NONE is kept. A value found is used as
                    // an ordinal of ScalableType, so the XML enum values must follow the enum's
                    // declaration order.
                    int typeInt = a.getInt(0, -1);

                    if (typeInt >= 0)
                        mScaleType = ScalableType.values()[typeInt];
                } finally {
                    // Recycling in finally returns the TypedArray even if reading the attribute
                    // throws.
                    a.recycle();
                }
            }
        }

        // surface callbacks are received here and forwarded to the external listener
        super.setSurfaceTextureListener(this);
    } // init()

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } // onMeasure()

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    } // onLayout()


    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The matrix depends on getWidth() and getHeight(), so a resize needs a new transform.
        // This also covers content whose size arrived before the first layout, when the view was
        // still 0x0.
        if (mContentInit)
            scaleContent(mContentWidth, mContentHeight);
    } // onSizeChanged()

    private void scaleContent(final int contentWidth, final int contentHeight)
    {
        // ScaleManager compares the view size with the content size and returns the matrix for
        // mScaleType. A null matrix leaves the previous transform untouched.
        if (contentWidth > 0 && contentHeight > 0) {
            // actual view size
            final Size vsize = new Size(getWidth(), getHeight());

            // part of the full file that we are trying to display
            final Size fsize = new Size(contentWidth, contentHeight);

            final ScaleManager manager = new ScaleManager(vsize, fsize);
            final Matrix matrix = manager.getScaleMatrix(mScaleType);
            if (matrix != null) {
                setTransform(matrix);
            }
        }
    } // scaleContent()

    /**
     * Holds the last texture reported by TextureView. It is cleared only when the texture is
     * destroyed while no external listener is set.
     */
    private SurfaceTexture mVideoSurfaceTexture;
    private static final boolean FEATURE_RETAIN_SURFACE_TEXTURE = false;
    /**
     * Receives every surface callback this view gets. It is null until setSurfaceTextureListener()
     * is called, and no forwarding happens while it is null.
     */
    private SurfaceTextureListener mExternalSurfaceTextureListener;


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        mVideoSurfaceTexture = surface;

        if (mExternalSurfaceTextureListener != null)
            mExternalSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
    } // onSurfaceTextureAvailable()

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        mVideoSurfaceTexture = surface;

        if (mExternalSurfaceTextureListener != null)
            mExternalSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
    } // onSurfaceTextureSizeChanged()

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        final boolean destroy;

        // With an external listener, its return value decides whether TextureView releases the
        // texture, and the stored reference is kept. Without one, true is returned, the texture is
        // released, and the reference is dropped.
        if (mExternalSurfaceTextureListener != null) {
            destroy = mExternalSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
        } else {
            destroy = true;
            mVideoSurfaceTexture = null;
        }

        return destroy;
    } // onSurfaceTextureDestroyed()

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
        if (mExternalSurfaceTextureListener != null)
            mExternalSurfaceTextureListener.onSurfaceTextureUpdated(surface);
    } // onSurfaceTextureUpdated()

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener)
    {
        // The listener is only stored, because this view stays the listener registered with
        // TextureView. Passing null stops forwarding.
        mExternalSurfaceTextureListener = listener;
    } // setSurfaceTextureListener()

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
} // ScalableTextureView
