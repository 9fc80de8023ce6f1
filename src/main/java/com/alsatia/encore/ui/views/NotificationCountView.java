/*
 * Shows a numeric badge over an icon, keeping the count in an AtomicInteger and reflecting each
 * change in the count view's text, scale and alpha. setCount, incrementCount and decrementCount
 * all update the counter and then call syncCountView. That method hides the badge at zero, shows
 * it for any other value, and animates only while the view is attached to a window. XML attributes
 * can supply the starting count and the icon drawable.
 */
package com.alsatia.encore.ui.views;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alsatia.android.encoreui.utils.TextUtils;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.encore.R;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationCountView extends FrameLayout {

    AtomicInteger mCount;
    EncoreTextView mCountView;
    EncoreImageView mIconView;

    private TimeInterpolator mAppearInterpolator;

    public NotificationCountView(Context context) {
        this(context, null);
    }

    public NotificationCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NotificationCountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_notification_count, this);

        // Created after inflation but before attribute parsing, because setCount below reads and
        // writes it.
        this.mCount = new AtomicInteger();
        mCountView = (EncoreTextView) findViewById(R.id.count);
        mIconView = (EncoreImageView) findViewById(R.id.icon);

        // attributes parsing
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotificationCountView, 0, 0);
            try {
                // A missing count attribute gives 0, so the badge starts hidden.
                setCount(a.getInt(0, 0));

                // The hasValue check keeps the layout's own drawable when no icon attribute is
                // given.
                if (a.hasValue(1)) {
                    mIconView.setImageDrawable(a.getDrawable(1));
                }
            } finally {
                a.recycle();
            }
        }
    }

    public int getCount() {
        return mCount.get();
    }

    public void setCount(int newValue) {
        mCount.set(newValue);

        syncCountView();
    }

    /**
     * There is no lower bound. Decrementing from 0 gives -1, which is non-zero, so the badge
     * becomes visible again.
     */
    public int decrementCount() {
        int newValue = mCount.decrementAndGet();

        syncCountView();

        return newValue;
    }

    public int incrementCount() {
        int newValue = mCount.incrementAndGet();

        syncCountView();

        return newValue;
    }

    private void syncCountView() {
        int count = mCount.get();
        // Only an exact zero hides the badge; for example 3 and -1 both give alpha 1.
        float alpha = count == 0 ? 0 : 1;
        String countString = TextUtils.formatNotificationCount(count);

        mCountView.setText(countString);

        // Animation runs only while attached. The detached path sets alpha and restores full
        // scale without animating.
        if (shouldAnimate()) {
            // Appearing scales up to full size with the lazily built interpolator over 250 ms;
            // disappearing shrinks to zero over 250 ms with the default interpolator.
            if (alpha > 0) {
                mCountView.animate().scaleX(1).scaleY(1).alpha(alpha).setInterpolator(getAppearInterpolator()).setDuration(250);
            } else {
                mCountView.animate().scaleX(0).scaleY(0).alpha(alpha).setDuration(250);
            }
        } else {
            // Cancelling first stops an in-flight animation from overwriting the values set
            // directly below.
            mCountView.animate().cancel();
            mCountView.setScaleX(1);
            mCountView.setScaleY(1);
            mCountView.setAlpha(alpha);
        }
    }

    private boolean shouldAnimate() {
        return ViewCompat.isAttachedToWindow(this);
    }

    /**
     * Built on first use and then reused for every later appear animation.
     */
    private TimeInterpolator getAppearInterpolator() {
        if (mAppearInterpolator == null) {
            mAppearInterpolator = new FastOutSlowInInterpolator();
        }

        return mAppearInterpolator;
    }
}
