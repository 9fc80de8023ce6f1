/*
 * Shows the current playable's cover as a full-screen background image and moves it as the screen
 * slides. A new cover loads only when the album differs or the playable is a social video, and it
 * fades in only while the controller is resumed and the view is attached. After the first non-null
 * bitmap arrives, the root's background colour is cleared after a delay. The view height, measured
 * in a posted runnable, sets how far the slide moves it.
 */
package com.alsatia.encore.ui.player;

import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.PlayerActivity;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Transformation;

public class BackgroundCoverController{
    public BackgroundCoverController(ViewGroup rootLayout){
        mRootLayout = rootLayout;

        mBackgroundView = (EncoreImageView) rootLayout.findViewById(R.id.background_cover);
        mBackgroundView.setUseCustomTransition(true);
        mBackgroundView.setFadeFromCache(true);
        mBackgroundView.setDebugTag("PlayerBg");
        mBackgroundView.setFadeTime((int) COVER_FADE_TIME);
        // Acts only on the first non-null bitmap. The delay equals the fade time, so the root
        // colour is cleared only after the cover has had time to fade in.
        mBackgroundView.setImageLoadedListener(new EncoreImageView.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                if(!mFirstPicLoaded && bitmap != null){
                    mFirstPicLoaded = true;
                    mRootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRootLayout.setBackgroundColor(0);
                        }
                    }, COVER_LOAD_DELAY);
                }
            }
        });
        // The height is read in a posted runnable because the view has no size before layout.
        // Until then mHalfHeight stays 0 and sliding does not move the view.
        mBackgroundView.post(new Runnable() {
            @Override
            public void run() {
                mOriginalHeight = mBackgroundView.getHeight();
                mHalfHeight = mOriginalHeight / 2;
            }
        });
    }

    private static final long COVER_FADE_TIME = 500L;
    private static final long COVER_LOAD_DELAY = 500L;
    private static final boolean LOAD_COVER_EVEN_IF_SAME_ALBUM = false;
    private static final boolean GRADUAL_QUALITY_LOAD = true;
    private static final boolean DELAYED_COVER_LOAD = false;
    private static final boolean BLUR_HIGH_QUALITY_PIC = false;
    private static final int BLUR_RADIUS_DP = 7;

    private Transformation mBlurTransformation;

    EncoreImageView mBackgroundView;
    ViewGroup mRootLayout;

    PlayablePojo mCurrentPlayable;

    private boolean mIsResumed = false;
    boolean mFirstPicLoaded = false;

    int mOriginalHeight, mHalfHeight;

    public void onPlayableChange(final PlayablePojo newPlayable){
        // isSameAlbum receives null on the first call. mCurrentPlayable only advances when a load
        // happens, so later tracks from the same album keep the earlier reference.
        if(!FansSdkHelper.Playable.isSameAlbum(mCurrentPlayable, newPlayable)
                || FansSdkHelper.Playable.isSocialVideo(newPlayable)){
            if(mCurrentPlayable == null){
                loadCoverHelper(newPlayable);
            }else{
                loadCoverHelper(newPlayable);
            }

            mCurrentPlayable = newPlayable;
        }
    }

    public void onResume(){
        mIsResumed = true;
    }

    public void onPause(){
        mIsResumed = false;
    }

    private void loadCoverHelper(final PlayablePojo newSong){
        // Fading is on only while resumed and attached, so covers loaded in the background appear
        // without a fade.
        mBackgroundView.setFadeEnabled(shouldAnimateChange());

        PicassoHelper.loadPlayableCoverHelper(newSong, mBackgroundView, -1, R.drawable.ph_album,
                PlayerActivity.PICASSO_PLAYER_TAG, true);
    }

    public void onActivitySlideChange(float normalizedProgress, float interpolatedProgress) {
        // Progress 1 leaves the view in place, and at 0 it shifts up by half its height, e.g. 400
        // pixels for an 800-pixel view.
        mBackgroundView.setTranslationY(-(1f - normalizedProgress) * mHalfHeight);

        // Above 0.3 the alpha drops linearly: 0.5 gives 0.8 and 1.0 gives 0.3.
        if(interpolatedProgress > 0.3f){
            mBackgroundView.setAlpha(1f - (interpolatedProgress - 0.3f));
        }else{
            mBackgroundView.setAlpha(1f);
        }
    }

    private boolean shouldAnimateChange(){
        return mIsResumed && ViewCompat.isAttachedToWindow(mBackgroundView);
    }
}
