/*
 * Fades and slightly shrinks this frame after a stretch with no touch input, and fades it back in
 * on a touch or on poke(). Each interaction cancels and re-posts a delayed runnable on a
 * background HandlerThread. When that runnable fires, it posts to a main-looper handler, which
 * runs the fade-out animation. The fade-in listener keeps mFadingIn current so that touches don't
 * restart a fade-in already running. The thread is quit on detach and a new one is started on the
 * next attach; in edit mode no thread or handlers are created.
 */
package com.alsatia.encore.ui.views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alsatia.encore.R;

public class AutoFadeContainer extends FrameLayout {
    private static final String TAG = AutoFadeContainer.class.getSimpleName();

    /**
     * Milliseconds without interaction before the fade-out starts; styleable index 0 can override
     * it.
     */
    private long mInactivityTimeout = 2000;
    /**
     * Length in milliseconds of both the fade-in and the fade-out animation; styleable index 1 can
     * override it.
     */
    private long mFadeDuration = 400;

    // whether mTimeoutRunnable is pending on the background thread.
    private boolean mInactivityScheduled = false;
    // we can enable/disable the fade out with this.
    private boolean mIsTimeoutEnabled = true;
    /**
     * Set from the start of a fade-in until it ends or is cancelled, and cleared when a fade-out
     * starts, so a touch after a fade-out began can start a new fade-in.
     */
    private boolean mFadingIn = false;
    
    private HandlerThread mHandlerThread;
    // whether mHandlerThread was quit on detach and must be recreated on the next attach.
    private boolean mThreadQuit = false;
    private Handler mThreadedHandler;
    private Handler mUiHandler;
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // runs on the background thread; the fade itself is done on the UI thread.
            mUiHandler.post(mInactivityTimeoutRunnable);
        }
    };
    
    private final Runnable mInactivityTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onInactivityTimeout();
        }
    };
    
    private final Animator.AnimatorListener mFadeInListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mFadingIn = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mFadingIn = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mFadingIn = true;
        }
    };

    private final Animator.AnimatorListener mFadeOutListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mFadingIn = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public AutoFadeContainer(Context context) {
        this(context, null);
    }

    /**
     * The handlers must exist before restartInactivityTimer posts to them, and init runs before
     * that call so the first delay already uses the configured timeout.
     */
    public AutoFadeContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if(!isInEditMode()) {
            startHandlerThread();
            mUiHandler = new Handler(Looper.getMainLooper());
        }

        init(context, attrs);

        if(!isInEditMode()) {
            restartInactivityTimer();
        }
    }

    /**
     * A thread that has quit cannot run again, so each call builds a fresh thread and a handler on
     * its looper; getLooper waits until the thread's looper is ready.
     */
    private void startHandlerThread() {
        mHandlerThread = new HandlerThread("AutoFadeContainerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mThreadedHandler = new Handler(mHandlerThread.getLooper());
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoFadeContainer, 0, 0);
            try {
                // A missing attribute falls back to the current default; a value of zero or below
                // makes the setter throw.
                int timeout = a.getInt(0, (int) mInactivityTimeout);
                setInactivityTimeout(timeout);
                int fadeDuration = a.getInt(1, (int) mFadeDuration);
                setFadeDuration(fadeDuration);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Only the next restart of the timer uses the new value; a timeout that is already pending
     * keeps its old delay.
     */
    public void setInactivityTimeout(long timeout) {
        if(timeout <= 0) {
            throw new IllegalArgumentException("timeout must be > 0");
        }
        mInactivityTimeout = timeout;
    }

    /**
     * Calling with the current state does nothing; enabling starts a full new delay rather than
     * resuming a partial one.
     */
    public synchronized void setTimeoutEnabled(boolean enabled) {
        if(mIsTimeoutEnabled != enabled) {
            if(!enabled) {
                stopInactivityTimer();
            } else {
                restartInactivityTimer();
            }
            mIsTimeoutEnabled = enabled;
        }
    }

    public boolean isTimeoutEnabled() {
        return mIsTimeoutEnabled;
    }

    public void setFadeDuration(long fadeDuration) {
        if(fadeDuration <= 0) {
            throw new IllegalArgumentException("fadeDuration must be > 0");
        }
        mFadeDuration = fadeDuration;
    }

    public long getInactivityTimeout() {
        return mInactivityTimeout;
    }

    /**
     * The UI-thread runnable is removed even when the background stage is not flagged, which
     * catches the case where the background delay has just fired and already posted the fade.
     */
    private void stopInactivityTimer() {
        mUiHandler.removeCallbacks(mInactivityTimeoutRunnable);
        if(mInactivityScheduled) {
            mThreadedHandler.removeCallbacks(mTimeoutRunnable);
            mInactivityScheduled = false;
        }
    }

    /**
     * Cancelling first keeps at most one timeout pending, e.g. with the 2000 ms default, touches
     * at 0 ms and 1500 ms give a fade-out at 3500 ms.
     */
    private void restartInactivityTimer() {
        stopInactivityTimer();
        mThreadedHandler.postDelayed(mTimeoutRunnable, mInactivityTimeout);
        mInactivityScheduled = true;
    }

    /**
     * Forces the fade-in even if one is running or alpha is already 1; touches go through
     * onActivity and never force it.
     */
    public void poke() {
        onInteraction(true);
    }

    protected void onActivity() {
        onInteraction(false);
    }

    /**
     * The fade-in runs even with the timer disabled, so a touch can still bring back a faded view.
     */
    private void onInteraction(boolean forceFadeIn) {
        if(mIsTimeoutEnabled) {
            restartInactivityTimer();
        }
        fadeIn(forceFadeIn);
    }

    private void fadeIn(boolean force) {
        // E.g. at alpha 0.5 partway through a fade-out, with no fade-in running, a touch starts a
        // fade-in; at alpha 1 nothing happens unless forced.
        if(force || (!mFadingIn && getAlpha() < 1)) {
            animate().alpha(1).scaleX(1).scaleY(1).setDuration(mFadeDuration).setListener(mFadeInListener).start();
        }
    }

    // called on the UI thread once the inactivity timeout has elapsed.
    protected void onInactivityTimeout() {
        // Scales shrink to 0.98 horizontally and 0.93 vertically, and fadeIn restores both to 1.
        animate().alpha(0).scaleX(0.98f).scaleY(0.93f).setDuration(mFadeDuration).setListener(mFadeOutListener).start();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        onActivity();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept sees touches headed for children too, so they also count as activity; the
        // superclass still decides whether to intercept.
        onActivity();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * True only once a fade-out has fully finished, not partway through one.
     */
    public boolean isHidden() {
        return getAlpha() == 0;
    }

    /**
     * True during any fade, including partway through a fade-in.
     */
    public boolean isHiddenOrHiding() {
        return getAlpha() < 1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach uses the thread started in the constructor; a new thread is made only
        // after a detach quit the old one.
        if(!isInEditMode() && mThreadQuit) {
            startHandlerThread();
            mThreadQuit = false;
            if(mIsTimeoutEnabled) {
                restartInactivityTimer();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(!isInEditMode()) {
            stopInactivityTimer();
            // Pending callbacks were removed just above; once the thread has quit, mThreadQuit
            // tells the next attach to build a new one.
            mHandlerThread.quit();
            mThreadQuit = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The background thread is quit on detach, and also when this view is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            mHandlerThread.quit();
        } catch (Exception e) {
            // no thread was started in edit mode
        }
    }
}
