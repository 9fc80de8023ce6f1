// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerSupportFragment (a
// host service no registry serves): a support fragment showing a YouTubePlayerView; initialize makes a player once
// the view exists and hands it to the listener on the main thread. A null or empty key fails initialization.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private YouTubePlayerView mView;
    private YouTubePlayer mPlayer;
    private String mApiKey;
    private YouTubePlayer.OnInitializedListener mPendingListener;

    private final Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            if (mView == null || mPendingListener == null) {
                return;
            }
            YouTubePlayer.OnInitializedListener listener = mPendingListener;
            mPendingListener = null;
            if (TextUtils.isEmpty(mApiKey)) {
                listener.onInitializationFailure(YouTubePlayerSupportFragment.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                return;
            }
            releasePlayer();
            mPlayer = new YouTubePlayer();
            listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, mPlayer, false);
        }
    };

    public void initialize(String apiKey, YouTubePlayer.OnInitializedListener listener) {
        mApiKey = apiKey;
        mPendingListener = listener;
        scheduleInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new YouTubePlayerView(inflater.getContext());
        scheduleInit();
        return mView;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mInitRunnable);
        releasePlayer();
        mView = null;
        super.onDestroyView();
    }

    private void scheduleInit() {
        mHandler.removeCallbacks(mInitRunnable);
        mHandler.post(mInitRunnable);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.release();
            } catch (IllegalStateException e) {
                // released already by its user
            }
            mPlayer = null;
        }
    }
}
