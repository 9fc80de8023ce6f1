/*
 * Keeps a seek bar and two time labels in step with playback, and sends the user's drags back to
 * the player as seeks. Playback updates arrive through onStartedLoading, onSongLoad and
 * onSongPositionChange, which set the bar's max from the duration before setting its progress.
 * Touch callbacks from the bar flip mUserSeeking. Only while that flag is on are user-made
 * progress changes forwarded to PlayerManager.seekPlayerTo, and the optional listener hears each
 * start and end of a drag.
 */
package com.alsatia.encore.ui.player;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.TimeUtils;

public class ProgressBarController {

    private static final String TAG = ProgressBarController.class.getSimpleName();

    private TextView mSongDuration;
    private SeekBar mSeekBar;
    private TextView mSongProgress;
    private PlayerManager mEncorePlayer;
    /**
     * True between the bar's start-tracking and stop-tracking callbacks. Progress changes outside
     * that window never become seeks.
     */
    private boolean mUserSeeking = false;

    public ProgressBarController(PlayerManager player, ViewGroup rootLayout) {
        mEncorePlayer = player;
        mSeekBar = (SeekBar) rootLayout.findViewById(R.id.player_seek);
        mSongProgress = (TextView) rootLayout.findViewById(R.id.player_current_time);
        mSongDuration = (TextView) rootLayout.findViewById(R.id.player_duration);
        init();
    }

    /**
     * Same setup as the layout constructor, for callers that already hold the three views.
     */
    public ProgressBarController(PlayerManager player, SeekBar seekBar, TextView songProgress, TextView songDuration) {
        mEncorePlayer = player;
        mSeekBar = seekBar;
        mSongProgress = songProgress;
        mSongDuration = songDuration;
        init();
    }

    private void init() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setUserSeeking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setUserSeeking(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls made by playback updates arrive with fromUser false, so they
                // never echo back as seeks. The progress is in milliseconds, the same unit as the
                // max taken from the duration.
                if (mUserSeeking && fromUser) {
                    mEncorePlayer.seekPlayerTo(progress);
                }
            }
        });
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    /**
     * Told only when the seeking state actually changes (see setUserSeeking).
     */
    OnUserSeekListener mOnUserSeekListener;

    public void onStartedLoading() {
        setSongDuration(0);
        setSongProgress(0);
    }

    /**
     * The new song is not read. The bar and labels reset to zero until position updates bring the
     * real duration.
     */
    public void onSongLoad(PlayablePojo newSong) {
        setSongDuration(0);
        setSongProgress(0);
    }

    /**
     * Duration goes first. After a reset the max is 0, so setting progress 45000 before the
     * duration would be rejected as larger than the max.
     */
    public void onSongPositionChange(int progress, int duration) {
        setSongDuration(duration);
        setSongProgress(progress);
    }

    public void setOnUserSeekListener(OnUserSeekListener onUserSeekListener) {
        mOnUserSeekListener = onUserSeekListener;
    }

    /**
     * Acts only when the duration differs from the current max. A negative duration disables the
     * bar and sets the max to 0, but the label still gets that negative value's time string.
     * Example: max 0 and duration 180000 enable the bar, set the max to 180000 and show the 180000
     * ms string.
     */
    private void setSongDuration(int duration) {
        if (mSeekBar.getMax() != duration) {
            if (duration < 0) {
                mSeekBar.setEnabled(false);
                mSeekBar.setMax(0);
            } else {
                mSeekBar.setEnabled(true);
                mSeekBar.setMax(duration);
            }

            mSongDuration.setText(TimeUtils.getTimeStringFromMillis(duration));
        }
    }

    /**
     * Progress above the max is not applied to the bar and is logged. The label still updates when
     * the max is 0 or less, as after a reset. Example: max 0 and progress 5000 log a warning, show
     * the 5000 ms string and leave the bar where it was.
     */
    private void setSongProgress(int progress) {
        if (progress <= mSeekBar.getMax()) {
            mSeekBar.setProgress(progress);
            mSongProgress.setText(TimeUtils.getTimeStringFromMillis(progress));
        } else {
            Logger.w(TAG, "progress larger than current max: " + progress + " > " + mSeekBar.getMax());
            if (mSeekBar.getMax() <= 0) {
                mSongProgress.setText(TimeUtils.getTimeStringFromMillis(progress));
            }
        }
    }

    /**
     * Notifies the listener only on a real change, so a second stop without a start in between
     * sends nothing.
     */
    private void setUserSeeking(boolean seeking) {
        if (seeking != mUserSeeking) {
            mUserSeeking = seeking;

            if (mOnUserSeekListener != null) {
                if (seeking) {
                    mOnUserSeekListener.onUserStartedSeeking();
                } else {
                    mOnUserSeekListener.onUserFinishedSeeking();
                }
            }
        }
    }

    /**
     * Optional hooks for a drag's start and end, called once per change of mUserSeeking.
     */
    public interface OnUserSeekListener {
        void onUserStartedSeeking();
        void onUserFinishedSeeking();
    }
}
