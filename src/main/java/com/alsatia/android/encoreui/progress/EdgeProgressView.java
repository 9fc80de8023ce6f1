/*
 * Wraps a content layout, inflated from a ViewStub named by an XML attribute, and draws a
 * SquareProgressView around its edge above that content. The stub is padded by the progress width
 * so the content sits inside the bar. Progress is either set directly or driven by a main-looper
 * Handler runnable that steps it until stopped or until the view detaches. mProgress holds the
 * last value and is shared by setProgress and the runnable, so animation continues from whatever
 * was set last.
 */
package com.alsatia.android.encoreui.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.utils.ConversionUtils;

/**
 * <p/>
 * EdgeProgressView is a container for any view with a countdown-ish progress on its edge
 */
public class EdgeProgressView extends FrameLayout {

    /**
     * Used for the initial stub padding and as the width when the attribute is missing; with no
     * attributes at all mProgressWidthDp stays 0, so the setProgressWidth call at the end of init
     * replaces this padding with a zero width.
     */
    private static final int DEFAULT_WIDTH_DP = 3;

    private ViewStub mStub;
    private SquareProgressView mBar;
    private View mContent;

    private double mProgress = 0;
    /**
     * Checked at the start of each run so a run already queued stops rescheduling once
     * stopIndeterminateProgress clears it.
     */
    private volatile boolean mAnimating = false;

    private float mProgressWidthDp;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mIndeterminateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAnimating) {
                return;
            }
            // Each step adds 0.5 every 20 ms, so a sweep from 0 to 100 takes 200 steps, about 4
            // seconds.
            setProgress(mProgress += 0.5);

            // The wrap only resets the field, so the bar still shows 100 for this step and 0.5 on
            // the next.
            if (mProgress >= 100) {
                mProgress = 0;
            }
            mHandler.postDelayed(this, 20);
        }
    };


    //region Class Lifecycle -------------------------------------------------------------

    public EdgeProgressView(Context context) {
        super(context);

        init(context, null);
    }

    public EdgeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public EdgeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }


    //region Helpers -----------------------------------------------------------

    private void init(Context context, AttributeSet attrs) {
        // The inflated layout must provide the stub and squareProgressBar ids that the lookups
        // below rely on.
        inflate(context, R.layout.view_progress_view, this);
        mStub = (ViewStub) findViewById(R.id.stub);

        // -1 marks that no content layout was given and stops the stub from being inflated.
        int contentLayoutResourceId = -1;
        int progressColor = Color.WHITE;
        if (attrs != null) {
            TypedArray squarePageIndicatorAttrs = context.obtainStyledAttributes(attrs, R.styleable.EdgeProgressView, 0, 0);

            try {
                contentLayoutResourceId = squarePageIndicatorAttrs.getResourceId(R.styleable.EdgeProgressView_content_layout_id, -1);
                mProgressWidthDp = squarePageIndicatorAttrs.getInt(R.styleable.EdgeProgressView_progress_width_dp, DEFAULT_WIDTH_DP);
                progressColor = squarePageIndicatorAttrs.getColor(R.styleable.EdgeProgressView_progress_color, Color.WHITE);

            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                squarePageIndicatorAttrs.recycle();
            }

            mStub.setLayoutResource(contentLayoutResourceId);
            // In the layout editor and when no content layout is given the content is not inflated,
            // so getContentView returns null.
            if (!isInEditMode() && contentLayoutResourceId != -1) {
                mContent = mStub.inflate();
            }
        }

        int padding = ConversionUtils.convertDpToPx(DEFAULT_WIDTH_DP, context);
        mStub.setPadding(padding, padding, padding, padding);

        mBar = (SquareProgressView) findViewById(R.id.squareProgressBar);
        // Keeps the bar drawn over the content inflated into the stub.
        mBar.bringToFront();

        setProgressWidth(mProgressWidthDp);
        setProgressColor(progressColor);
    }

    //endregion


    //region Public API -----------------------------------------------------------

    public void setProgress(double progress) {
        // Also stores the value so the indeterminate runnable continues from a manually set
        // progress.
        mBar.setProgress(mProgress = progress);
    }

    public void setProgressColor(@ColorInt int color) {
        mBar.setColor(color);
    }

    public void setProgressColor(String colorString) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        mBar.setColor(Color.parseColor(colorString));
    }

    public void startIndeterminateProgress() {
        // Stopping first removes any queued runnable so only one chain runs, and restarts the
        // sweep from 0.
        stopIndeterminateProgress();

        mAnimating = true;
        mHandler.post(mIndeterminateProgressRunnable);
    }

    public void stopIndeterminateProgress() {
        mAnimating = false;

        mHandler.removeCallbacks(mIndeterminateProgressRunnable);
        setProgress(0);
    }

    //endregion


    //region Lifecycle --------------------------------------------------------------

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes the pending runnable so the main-looper Handler stops posting for a detached
        // view.
        stopIndeterminateProgress();
    }

    public View getContentView() {
        return mContent;
    }

    public void setProgressWidth(float width) {
        // The stub padding follows the bar width so the content stays inset by the bar's
        // thickness.
        int padding = ConversionUtils.convertDpToPx(width, getContext());
        mStub.setPadding(padding, padding, padding, padding);
        mBar.setWidthInDp(width);
    }

    public void setClearOnHundred(boolean clearOnHundred) {
        mBar.setClearOnHundred(clearOnHundred);
    }

    public boolean isClearOnHundred() {
        return mBar.isClearOnHundred();
    }

}
