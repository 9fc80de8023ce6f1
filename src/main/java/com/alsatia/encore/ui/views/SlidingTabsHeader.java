/*
 * Shows a header with a title area, a sliding tab strip bound to a ViewPager, and a hero image
 * that is either one picture or a frame animation driven by scroll progress.
 * onHeaderProgressUpdate maps progress to a frame index and shows that frame from a bitmap cache
 * that preloadAnimationFrames fills on a background executor. When a wanted frame is not cached
 * yet, the view keeps the old frame and raises mRequireSimulation. The preload task then replays
 * frames one by one toward the goal, posting each to the UI thread. The cache is shared between
 * threads, and each access locks on the map itself.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.views.progress.EncoreLoadingWheel2;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Header view with sliding tabs and a hero image that can step through animation frames
 * as the header progress changes.
 */
public class SlidingTabsHeader extends FrameLayout {

    /**
     * Chooses the bitmap config in getQualityConfig; false selects RGB_565, which has no alpha and
     * uses half the memory of ARGB_8888.
     */
    private static final boolean HIGH_QUALITY_HEADERS = false;
    private static final String TAG = SlidingTabsHeader.class.getSimpleName();
    public static final boolean FEATURE_USE_CUSTOM_BITMAP_CACHE = true;

    EncoreLoadingWheel2 mHeaderIcon;

    RelativeLayout mHeaderLayout;
    EncoreTextView mHeaderSubTitle;
    EncoreTextView mHeaderTitle;

    EncoreImageView mHeroImage;

    /**
     * Frame resource ids of the running animation, or null when a single image is shown; the
     * preload task compares it by identity to abandon work for an animation that has been
     * replaced.
     */
    private int[] mCurrentAnimation;
    /**
     * Frame count used to map progress to an index; 1 means no animation.
     */
    private int mFramesCount = 1;
    private float mCurrentProgress = 0.0f;
    private int mCurrentFrame = 0;
    /**
     * Volatile because the UI thread writes it and the replay loop on the executor thread polls
     * it; clearing it stops a replay in progress.
     */
    private volatile boolean mRequireSimulation;
    /**
     * Frame that the latest progress asked for, which a replay steps toward.
     */
    private int mGoalFrame = 0;

    BitmapFactory.Options mBitmapOptions;

    /**
     * Decoded frames keyed by drawable resource id.
     */
    private HashMap<Integer, Bitmap> mBitmapCache = new HashMap<>();
    /**
     * Decodes animation frames off the UI thread; its thread names carry TAG.
     */
    private ExecutorService mBitmapLoaderExecutor = ExecutorsHelper.newIdleableThreadExecutor(
            2,
            45L,
            TimeUnit.SECONDS,
            ExecutorsHelper.getThreadFactoryHelper(TAG + "_BitmapCacheLoader")
    );

    private int mCurrentHeroResId;
    private Uri mCurrentHeroUri;

    PagerSlidingTabStrip mTabs;


    public SlidingTabsHeader(Context context) {
        super(context);
        initView(context, null);
    }

    public SlidingTabsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SlidingTabsHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_library_tabs_header, this);

        mHeroImage = ((EncoreImageView) findViewById(android.R.id.background));
        mHeroImage.setUseCustomTransition(true);

        mTabs = ((PagerSlidingTabStrip) findViewById(R.id.tabs));
        mTabs.setScaleAnimationOnSelection(true);

        mHeaderLayout = ((RelativeLayout) findViewById(android.R.id.title));
        mHeaderIcon = (EncoreLoadingWheel2) mHeaderLayout.findViewById(R.id.header_icon);
        mHeaderTitle = (EncoreTextView) mHeaderLayout.findViewById(R.id.header_title);
        mHeaderSubTitle = (EncoreTextView) mHeaderLayout.findViewById(R.id.header_subtitle);

        mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // Matches the id shown first, so a setHeroImage call with this id skips the Picasso load.
        mCurrentHeroResId = R.drawable.songs_header0;
    }

    public EncoreImageView getHeroImageView() {
        return mHeroImage;
    }

    public PagerSlidingTabStrip getSlidingTabStrip() {
        return mTabs;
    }

    public RelativeLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public EncoreTextView getHeaderSubTitle() {
        return mHeaderSubTitle;
    }

    public EncoreLoadingWheel2 getHeaderIconBtn() {
        return mHeaderIcon;
    }

    public void bindViewPager(ViewPager viewPager) {
        mTabs.setViewPager(viewPager);
    }

    public void setHeroImageForeground(Drawable drawable) {
        FrameLayout hero = (FrameLayout) findViewById(R.id.header_shadow);
        hero.setForeground(drawable);
    }

    public void showTabs(boolean show) {
        if (show)
            mTabs.setVisibility(VISIBLE);
        else
            mTabs.setVisibility(GONE);
    }

    /**
     * Setting mCurrentFrame to -1 means the next frame request is never mistaken for the frame
     * already shown. Setting mFramesCount to 1 makes progress updates ignore the animation.
     */
    private void resetAnimationStatus() {
        mFramesCount = 1;
        mCurrentAnimation = null;
        mCurrentFrame = -1;
        mGoalFrame = 0;
        synchronized (mBitmapCache) {
            mBitmapCache.clear();
        }
    }

    public void setHeroImage(int resId) {
        resetAnimationStatus();
        // Animation state is reset even when the id is unchanged, so any running animation stops
        // but the same image is not reloaded.
        if (mCurrentHeroResId != resId) {
            mCurrentHeroResId = resId;
            mCurrentHeroUri = null;
            EncorePicasso.get()
                    .load(resId)
                    .config(getQualityConfig())
                    .noPlaceholder()
                    .priority(Picasso.Priority.HIGH)
                    .tag(TAG)
                    .into((Target) mHeroImage);
        }
    }

    /**
     * Shows one animation frame, either through Picasso (used for the first frame, with optional
     * fade) or synchronously from the bitmap cache. Requests for the frame already shown, or for
     * an index past the end, are ignored.
     */
    private void setAnimationFrame(int frameIndex, boolean fade, boolean usePicasso) {
        if (frameIndex != mCurrentFrame && mCurrentAnimation != null && frameIndex < mCurrentAnimation.length) {
            int prevFrameIndex = mCurrentFrame;
            mCurrentFrame = frameIndex;
            int resourceToLoad = -1;
            try {
                resourceToLoad = mCurrentAnimation[frameIndex];
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                return;
            }

            if (usePicasso) {
                // A direct Picasso load replaces whatever a replay would show, so the replay is
                // stopped.
                mRequireSimulation = false;
                RequestCreator creator = EncorePicasso.get()
                        .load(resourceToLoad)
                        .config(getQualityConfig())
                        .noPlaceholder()
                        .tag(TAG)
                        .priority(Picasso.Priority.HIGH);
                if (!fade) {
                    creator.noFade();
                }

                // Fade is set on both the request and the target view so the two agree.
                mHeroImage.setFadeEnabled(fade);
                creator.into((Target) mHeroImage);
            } else {
                Bitmap b;
                synchronized (mBitmapCache) {
                    b = mBitmapCache.get(resourceToLoad);
                }
                if (b != null)
                    mHeroImage.setImageBitmap(b);
                else {
                    // frame not cached yet: keep the previous frame and replay once preloading finishes
                    mCurrentFrame = prevFrameIndex;
                    // The flag tells the preload task to replay toward mGoalFrame once decoding
                    // ends. Restoring mCurrentFrame also lets a later request for this same frame
                    // pass the equality check above.
                    mRequireSimulation = true;
                }
            }
        }
    }

    /**
     * Runs on the executor thread, called from the preload task. It steps one frame at a time
     * toward goalFrame, posting each frame to the UI thread and sleeping 50 ms between steps; from
     * frame 2 to goal 5 it posts 3, 4 and 5 over about 150 ms. The loop ends when the goal is
     * reached, when another thread clears mRequireSimulation, or on interrupt.
     */
    private void simulateScrollTo(int currentFrame, int goalFrame) {
        if (goalFrame != currentFrame && mCurrentAnimation != null) {
            mRequireSimulation = true;
            int animatedFrame = currentFrame;
            while (goalFrame != animatedFrame && mRequireSimulation) {
                animatedFrame += animatedFrame < goalFrame ? 1 : -1;
                final int finalNextFrame = animatedFrame;
                mHeroImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted frames take the cache path; a frame still missing there sets the
                        // flag again.
                        setAnimationFrame(finalNextFrame, false, false);
                    }
                });

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Cleared on every exit, including an interrupt.
            mRequireSimulation = false;
        }
    }

    /**
     * Throws for null or empty input; a single frame is shown as a plain image.
     */
    public void setHeroImageAnimation(final int[] frameResIds, boolean preload) {
        if (frameResIds == null || frameResIds.length == 0)
            throw new IllegalArgumentException("Animation must have at least 1 frame");

        if (frameResIds.length == 1)
            setHeroImage(frameResIds[0]);
        else {
            // Zeroing the single-image ids makes a later setHeroImage call load even an image that
            // was shown before.
            mCurrentHeroResId = 0;
            mCurrentHeroUri = null;
            mCurrentAnimation = frameResIds;
            mFramesCount = frameResIds.length;
            // -1 ensures the first frame is loaded even when it is frame 0.
            mCurrentFrame = -1;
            // Starts at the frame for the last reported progress, so a header already scrolled
            // halfway opens on a middle frame.
            int frameResToLoad = getAnimationFrameForProgress(mCurrentProgress);
            setAnimationFrame(frameResToLoad, true, true);
            if (preload) preloadAnimationFrames(frameResIds);
        }
    }

    /**
     * Clears the cache and decodes each frame in order with the RGB_565 options. After each decode
     * it checks, under the lock, that this array is still the running animation, and returns if
     * not; resetAnimationStatus sets that field to null, which also ends the task. If a cache miss
     * happened during decoding, it then replays from the current frame to the goal.
     */
    private void preloadAnimationFrames(final int[] frameResIds) {
        mBitmapLoaderExecutor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (mBitmapCache) {
                    mBitmapCache.clear();
                }
                for (int frameResId : frameResIds) {
                    Bitmap frame = BitmapFactory.decodeResource(
                            getResources(),
                            frameResId,
                            mBitmapOptions
                    );
                    synchronized (mBitmapCache) {
                        if (mCurrentAnimation != frameResIds) return;
                        mBitmapCache.put(frameResId, frame);
                    }
                }

                // The replay runs on this background thread, so its sleeps never block the UI.
                if (mRequireSimulation) {
                    simulateScrollTo(mCurrentFrame, mGoalFrame);
                }
            }
        });
    }

    public void setHeroImage(Uri imagePath) {
        resetAnimationStatus();
        // Compared by reference, so only the same Uri instance skips the load.
        if (mCurrentHeroUri != imagePath) {
            mCurrentHeroUri = imagePath;
            mCurrentHeroResId = 0;
            EncorePicasso.get()
                    .load(imagePath)
                    .config(getQualityConfig())
                    .noPlaceholder()
                    .priority(Picasso.Priority.HIGH)
                    .tag(TAG)
                    .into((Target) mHeroImage);
        }
    }

    public void setHeaderTitle(@StringRes int titleResId) {
        mHeaderTitle.setText(titleResId);
    }

    public void setHeaderTitle(String title) {
        mHeaderTitle.setText(title);
    }

    public void setHeaderSubTitle(@StringRes int subtitleRes) {
        mHeaderSubTitle.setText(subtitleRes);
    }

    public void setHeaderSubTitle(String subtitle) {
        mHeaderSubTitle.setText(subtitle);
    }

    public void setHeaderSubTitle(Spanned subtitle) {
        mHeaderSubTitle.setText(subtitle);
    }


    /**
     * Clearing the flag stops any replay, because the frame for the new progress is requested
     * directly below.
     */
    public void onHeaderProgressUpdate(float progress) {
        mCurrentProgress = progress;
        mRequireSimulation = false;
        if (mCurrentAnimation != null && mFramesCount != 1) {
            // Only a changed frame is requested; an uncached frame leaves the old one showing and
            // flags a replay.
            mGoalFrame = getAnimationFrameForProgress(progress);
            if (mGoalFrame != mCurrentFrame)
                setAnimationFrame(mGoalFrame, false, false);
        }
    }

    /**
     * Floors frames × progress: with 10 frames, a progress of 0.37 gives 3. A progress of exactly
     * 1 would give 10, one past the end, so it is clamped to 9.
     */
    private int getAnimationFrameForProgress(float progress) {
        if (mFramesCount == 1) {
            return 0;
        } else if (progress == 1) {
            return mFramesCount - 1;
        } else {
            return (int) Math.floor(mFramesCount * progress);
        }
    }

    private Bitmap.Config getQualityConfig() {
        return HIGH_QUALITY_HEADERS ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the cache that onDetachedFromWindow empties.
        preloadAnimationFrames(mCurrentAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (mBitmapCache) {
            mBitmapCache.clear();
        }
        // Cancels pending hero loads so they do not land on a detached view.
        EncorePicasso.get().cancelTag(TAG);
    }

    /**
     * shutdownNow interrupts a running replay's sleep; exceptions are swallowed so super.finalize
     * still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            mBitmapCache.clear();
            mBitmapLoaderExecutor.shutdownNow();
        } catch (Exception e) {
        }

        super.finalize();
    }

}
