/*
 * Keeps in-memory copies of five user preferences read through UserPrefsWrapper: push
 * notifications, sync over mobile data, and the audio stream, video stream and audio sync quality
 * levels. The constructor loads all five and then registers a change listener that re-reads only
 * the value whose key changed. Each getter returns the cached value, re-reading it first when
 * forceRefresh is true. Quality levels are stored as enum constant names; a name that does not
 * parse is reported through FabricHelper and replaced by a fallback level.
 */
package com.alsatia.encore.utils.user;

import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import com.alsatia.encore.core.sdk.FansSdkConstants;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;

/**
 * Wraps {@link UserPrefsWrapper} and keeps cached copies of the user preferences, refreshing them whenever the
 * stored values change.
 */
public class UserPrefsReader {

	private static final String TAG = UserPrefsReader.class.getSimpleName();
	private static final boolean DEBUG_LOGS = true;

	private UserPrefsWrapper mUserPrefsWrapper;

	boolean mPushNotificationsEnabled;
	boolean mSyncOverMobileData;
	FansSdkConstants.AudioQltyLvl mAudioStreamQlty;
	FansSdkConstants.VideoQltyLvl mVideoStreamQlty;
	FansSdkConstants.AudioQltyLvl mAudioSyncQlty;

	public UserPrefsReader(UserPrefsWrapper userPrefsWrapper) {
		mUserPrefsWrapper = userPrefsWrapper;
		// Loads every cached field before the listener is registered, so the getters have values
		// even if no preference ever changes.
		updatePrefs();

		mUserPrefsWrapper.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Keys other than the five listed here match no case and are ignored, leaving the
				// cached fields unchanged.
				switch (key) {
					case "prefs_key_push_notifications_enabled":
						updatePushNotificationsEnabled();
						break;

					case "prefs_key_save_offline_cellular":
						updateSyncOverMobileData();
						break;

					case "prefs_key_audio_stream_quality":
						updateAudioStreamQuality();
						break;

					case "prefs_key_video_stream_quality":
						updateVideoStreamQuality();
						break;

					case "prefs_key_audio_sync_quality":
						updateAudioSyncQuality();
						break;
				}
			}
		});
	}

	/**
	 * Shared by the constructor, switchToUser and forcePrefsSync to re-read all five values in one
	 * pass.
	 */
	private void updatePrefs() {
		if(DEBUG_LOGS) Logger.v(TAG, "Updating user prefs");
		updatePushNotificationsEnabled();
		updateSyncOverMobileData();
		updateAudioStreamQuality();
		updateVideoStreamQuality();
		updateAudioSyncQuality();
	}

	private void updatePushNotificationsEnabled() {
		if(DEBUG_LOGS) Logger.v(TAG, "updatePushNotificationsEnabled");
		// Push notifications count as enabled when the key has never been written.
		mPushNotificationsEnabled = mUserPrefsWrapper.getBoolean("prefs_key_push_notifications_enabled", true);
	}

	private void updateSyncOverMobileData() {
		if(DEBUG_LOGS) Logger.v(TAG, "updateSyncOverMobileData");
		// Sync over mobile data is off unless the user has stored true.
		mSyncOverMobileData = mUserPrefsWrapper.getBoolean("prefs_key_save_offline_cellular", false);
	}

	private void updateAudioStreamQuality() {
		if(DEBUG_LOGS) Logger.v(TAG, "updateAudioStreamQuality");
		// A null default separates "never set" from a stored name, so a missing key takes the SDK
		// default without being logged. A stored name must match an AudioQltyLvl constant exactly,
		// because valueOf is case-sensitive.
		String audioStreamQual = mUserPrefsWrapper.getString("prefs_key_audio_stream_quality", null);
		try {
			mAudioStreamQlty = audioStreamQual != null ? FansSdkConstants.AudioQltyLvl.valueOf(audioStreamQual) :
					FansSdkConstants.getDefaultAudioStreamQltyLvl();
		} catch (IllegalArgumentException e) {
			FabricHelper.logException(e, "Unknown persisted audio stream quality name: " + audioStreamQual);
			mAudioStreamQlty = FansSdkConstants.getDefaultAudioStreamQltyLvl();
		}
	}

	private void updateVideoStreamQuality() {
		if(DEBUG_LOGS) Logger.v(TAG, "updateVideoStreamQuality");
		String videoStreamQual = mUserPrefsWrapper.getString("prefs_key_video_stream_quality", null);
		// A missing key takes a default computed from the screen width and height.
		if (videoStreamQual == null) {
			// No stored choice: derive the default from the screen size
			Pair<Integer, Integer> screenDimens = DeviceInfo.get().getScreenWidthHeight(false);
			mVideoStreamQlty = FansSdkConstants.getDefaultVideoStreamQltyLvl(screenDimens.first, screenDimens.second);
		} else {
			try {
				mVideoStreamQlty = FansSdkConstants.VideoQltyLvl.valueOf(videoStreamQual);
			} catch (IllegalArgumentException e) {
				FabricHelper.logException(e, "Unknown persisted video stream quality name: " + videoStreamQual);
				// An unparseable stored name falls back to the fixed Q_480P level, not to the
				// screen-based default used when the key is missing.
				mVideoStreamQlty = FansSdkConstants.VideoQltyLvl.Q_480P;
			}
		}
	}

	private void updateAudioSyncQuality() {
		if(DEBUG_LOGS) Logger.v(TAG, "updateAudioSyncQuality");
		// Follows the same parse-or-default rules as the audio stream quality, but uses the sync
		// default.
		String audioSyncQual = mUserPrefsWrapper.getString("prefs_key_audio_sync_quality", null);
		try {
			mAudioSyncQlty = audioSyncQual != null ? FansSdkConstants.AudioQltyLvl.valueOf(audioSyncQual) :
					FansSdkConstants.getDefaultAudioSyncQltyLvl();
		} catch (IllegalArgumentException e) {
			FabricHelper.logException(e, "Unknown persisted audio sync quality name: " + audioSyncQual);
			mAudioSyncQlty = FansSdkConstants.getDefaultAudioSyncQltyLvl();
		}
	}

	void switchToUser(String userId) {
		Logger.d(TAG, "Switching prefs to user: " + userId);
		// The wrapper must switch to the new user's preferences before updatePrefs runs; otherwise
		// the cache would reload the previous user's values.
		mUserPrefsWrapper.switchToUserPreferences(userId);
		updatePrefs();
	}

	public void forcePrefsSync() {
		updatePrefs();
	}

	public boolean isSyncOverMobileData(boolean forceRefresh) {
		if (forceRefresh) {
			updateSyncOverMobileData();
		}
		return mSyncOverMobileData;
	}

	public FansSdkConstants.AudioQltyLvl getAudioStreamQlty(boolean forceRefresh) {
		if (forceRefresh) {
			updateAudioStreamQuality();
		}
		return mAudioStreamQlty;
	}

	public FansSdkConstants.AudioQltyLvl getAudioSyncQlty(boolean forceRefresh) {
		if (forceRefresh) {
			updateAudioSyncQuality();
		}
		return mAudioSyncQlty;
	}

	public FansSdkConstants.VideoQltyLvl getVideoStreamQlty(boolean forceRefresh) {
		if (forceRefresh) {
			updateVideoStreamQuality();
		}
		return mVideoStreamQlty;
	}

	/**
	 * The listener is added to the wrapper directly, so it is called for every changed key, not
	 * only the five cached here.
	 */
	public void registerOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mUserPrefsWrapper.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mUserPrefsWrapper.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
