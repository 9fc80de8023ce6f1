/*
 * Keeps the media playback notification, the lock-screen controls and the media session in step
 * with the current song and play state. Callers usually feed changes through updateHelper. It
 * drops repeated values and forwards each change to updateLockScreenUi, which uses a MediaSession
 * on Lollipop and later plus a RemoteControlClientCompat, and to updateNotification, which uses a
 * MediaStyle builder on Lollipop and later and custom RemoteViews before it. Song, play state,
 * display strings and cover live in one NotificationState shared by both paths. Cover art loads on
 * a single background thread after a 650 ms debounce and is applied only while that song is still
 * current and a notification exists.
 */
package com.alsatia.encore.core.music.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.alsatia.android.encoreui.utils.BitmapUtils;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.events.MediaSkipEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.music.receivers.MediaButtonBroadcastReceiver;
import com.alsatia.encore.core.music.remote.MediaButtonHelper;
import com.alsatia.encore.core.music.remote.RemoteControlClientCompat;
import com.alsatia.encore.core.music.remote.RemoteControlHelper;
import com.alsatia.encore.ui.PlayerActivity;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaNotificationHelper {

    private static final String TAG = MediaNotificationHelper.class.getSimpleName();

    /**
     * Every post and cancel in this class uses this one id, so each update replaces the same
     * notification instead of stacking new ones.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 513;
    /**
     * Passed as the placeholderForLockscreen argument when loading the lock-screen cover, which
     * picks the lock-screen placeholder drawable instead of the album one.
     */
    private static final boolean FEATURE_LOCKSCREEN_ALSATIA_LOGO = true;
    private static final boolean FEATURE_PH_WHILE_NEW_COVER_LOADS = false;

    private final Context mContext;
    /**
     * Single worker thread, so cover loads run one at a time in the order they were submitted.
     */
    private final ExecutorService mExecutor;
    private NotificationManager mNotificationManager;
    private AudioManager mAudioManager;
    private ComponentName mMediaButtonReceiverComponent;

    private final int mLockscreenPicSize;
    /**
     * Shared state read by both notification paths and by the lock-screen sync; it is only
     * reassigned in the constructor.
     */
    NotificationState mNotificationState;

    // Pending Intents okies
    private PendingIntent mOpenPlayerPi, mSkipToNextPi, mSkipToPrevPi, mPlayPi, mPausePi, mTogglePlayPi, mStopPi;

    /**
     * Used only to debounce updateNotificationCoverRunnable before the cover load is handed to
     * mExecutor.
     */
    Handler mThreadedHandler;

    /**
     * Volatile because isNotificationActive reads it from the executor thread outside any
     * synchronized block, while synchronized methods on other threads replace it.
     */
    private volatile Notification mNotification;
    /**
     * Lazily decoded and cached by getNotificationPlaceholderCover, then reused as the fallback
     * cover for every song.
     */
    Bitmap mPlaceholderCover;

    // API 16+ (Jelly, KitKat and L Lockscreen / Notification stuff)
    private RemoteControlClientCompat mRemoteCtrlClient;
    /**
     * Set on Lollipop and later only; update21NotificationBuilder replaces it with a fresh builder
     * on each call.
     */
    private Notification.Builder m21NotificationBuilder;
    /**
     * Set before Lollipop only; its content view is the first collapsed RemoteViews, which
     * updateNotification and getNotification later replace directly on the built Notification.
     */
    private android.support.v4.app.NotificationCompat.Builder mPre21NotificationBuilder;
    /**
     * Reused for every song, so keys such as the art bitmap stay set until they are overwritten.
     */
    private MediaMetadata.Builder mMetaDataBuilder;

    // Custom Layouts for Notifications
    private RemoteViews mCustomNotificationRv;
    /**
     * The expanded layout is attached as bigContentView, and only on Jelly Bean and later.
     */
    private RemoteViews mCustomNotificationExpandedRv;

    // API 21+ (MediaSession, MediaStyle notifications, etc.)
    private MediaSession mMediaSession;

    /**
     * The three init calls must stay in this order: the custom views and the builders bind the
     * PendingIntents created first, and the pre-Lollipop builder takes the collapsed RemoteViews
     * as its content.
     */
    public MediaNotificationHelper(Context context) {
        this.mContext = context;

        // Single thread executor for the cover loading
        this.mExecutor = Executors.newSingleThreadExecutor(ExecutorsHelper.getThreadFactoryHelper(TAG));

        // Init some vars
        this.mThreadedHandler = Encore.get().getThreadedHandler();
        this.mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mAudioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mMediaButtonReceiverComponent = new ComponentName(mContext.getPackageName(),
                MediaButtonBroadcastReceiver.class.getName());

        // Session and metadata builder exist only on Lollipop and later; on older versions both
        // stay null, and every later use checks mMediaSession first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mMediaSession = new MediaSession(this.mContext, "EncoreMediaSession");
            this.mMetaDataBuilder = new MediaMetadata.Builder();
        }

        // Upper bound for the lock-screen art size; it is combined with the background-image size
        // in updateNotificationCoverAsync.
        this.mLockscreenPicSize = FansSdkHelper.Device.getLockscreenPicSize();
        mNotificationState = new NotificationState();

        initPendingIntents();
        initCustomNotificationViews();
        initNotificationBuilders();
    }

    /**
     * Every broadcast uses request code 0, but each has a distinct action, so the system keeps
     * them as separate PendingIntents. FLAG_UPDATE_CURRENT makes a rebuild reuse an existing
     * intent instead of adding a duplicate.
     */
    private void initPendingIntents() {
        Intent intent = new Intent(mContext, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mOpenPlayerPi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mSkipToPrevPi = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "com.alsatia.encore.intent.action.MEDIA_SKIP_PREV"), PendingIntent.FLAG_UPDATE_CURRENT);
        mSkipToNextPi = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "com.alsatia.encore.intent.action.MEDIA_SKIP_NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        mPlayPi = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "com.alsatia.encore.intent.action.MEDIA_PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
        mPausePi = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "com.alsatia.encore.intent.action.MEDIA_PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
        mTogglePlayPi = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "com.alsatia.encore.intent.action.MEDIA_TOGGLE_PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
        mStopPi = PendingIntent.getBroadcast(mContext, 0, new Intent(
                "com.alsatia.encore.intent.action.MEDIA_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void initCustomNotificationViews() {
        mCustomNotificationRv = initCustomNotificationRv(false);
        mCustomNotificationExpandedRv = initCustomNotificationRv(true);
    }

    /**
     * Both layouts get the same three click targets: play/pause toggles, next skips, and close
     * stops. There is no previous button, although mSkipToPrevPi is created.
     */
    private RemoteViews initCustomNotificationRv(boolean expanded) {
        RemoteViews customNotificationRv;

        if (expanded) {
            customNotificationRv = new RemoteViews(mContext.getPackageName(), R.layout.notification_player_expanded);
            customNotificationRv.setOnClickPendingIntent(R.id.play_pause_button, mTogglePlayPi);
            customNotificationRv.setOnClickPendingIntent(R.id.skip_to_next, mSkipToNextPi);
            customNotificationRv.setOnClickPendingIntent(R.id.close_button, mStopPi);
        } else {
            customNotificationRv = new RemoteViews(mContext.getPackageName(), R.layout.notification_player);
            customNotificationRv.setOnClickPendingIntent(R.id.play_pause_button, mTogglePlayPi);
            customNotificationRv.setOnClickPendingIntent(R.id.skip_to_next, mSkipToNextPi);
            customNotificationRv.setOnClickPendingIntent(R.id.close_button, mStopPi);
        }

        return customNotificationRv;
    }

    private void updateCustomNotificationSongTitle(String songTitle) {
        mCustomNotificationRv.setTextViewText(R.id.song_title, songTitle);
        mCustomNotificationExpandedRv.setTextViewText(R.id.song_title, songTitle);
    }

    private void updateCustomNotificationSongArtist(String artistTitle) {
        mCustomNotificationRv.setTextViewText(R.id.song_artist, artistTitle);
        mCustomNotificationExpandedRv.setTextViewText(R.id.song_artist, artistTitle);
    }

    private void updateCustomNotificationCover(Bitmap cover) {
        mCustomNotificationRv.setImageViewBitmap(R.id.song_cover, cover);
        mCustomNotificationExpandedRv.setImageViewBitmap(R.id.song_cover, cover);
    }

    /**
     * NON_INIT has no case here, so the button keeps whatever icon it already shows.
     */
    private void updateCustomNotificationActions(Constants.Player.PlayState playState) {
        switch (playState) {
            case STOPPED:
            case PREPARING_TO_PAUSE:
            case PAUSED:
                mCustomNotificationRv.setImageViewResource(R.id.play_pause_button, R.drawable.ic_notification_play);
                mCustomNotificationExpandedRv.setImageViewResource(R.id.play_pause_button, R.drawable.ic_notification_play);
                break;
            case PREPARING_TO_PLAY:
            case PLAYING:
                mCustomNotificationRv.setImageViewResource(R.id.play_pause_button, R.drawable.ic_notification_pause);
                mCustomNotificationExpandedRv.setImageViewResource(R.id.play_pause_button, R.drawable.ic_notification_pause);
                break;
        }
    }

    /**
     * Builds both RemoteViews again from the layouts and replays the stored title, artist, cover
     * and state onto them. The result therefore depends only on mNotificationState, not on earlier
     * set calls made on the old objects.
     */
    private void refreshCustomNotificationRemoteViews() {
        initCustomNotificationViews();
        updateCustomNotificationSongTitle(mNotificationState.songTitle);
        updateCustomNotificationSongArtist(mNotificationState.songArtist);
        updateCustomNotificationCover(mNotificationState.cover);
        updateCustomNotificationActions(mNotificationState.state);
    }

    private void initNotificationBuilders() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Called during construction with no song, so the first builder shows play, next and
            // stop and falls back to the placeholder cover.
            m21NotificationBuilder = update21NotificationBuilder(Constants.Player.PlayState.NON_INIT, null);
        } else {
            mPre21NotificationBuilder = new NotificationCompat.Builder(mContext)
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setContentIntent(mOpenPlayerPi)
                    .setSmallIcon(R.drawable.ic_stat_logo)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_PROGRESS)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContent(mCustomNotificationRv);
        }
    }

    /**
     * Creates a new builder on each call and stores it in m21NotificationBuilder as a side effect,
     * so later calls to setContentTitle or setLargeIcon act on this instance.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification.Builder update21NotificationBuilder(Constants.Player.PlayState playState, PlayablePojo song) {
        Notification.Builder notificationBuilder = new Notification.Builder(mContext)
                .setOngoing(true)
                .setShowWhen(false)
                .setContentIntent(mOpenPlayerPi)
                .setStyle(new Notification.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setMediaSession(mMediaSession.getSessionToken()))
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_PROGRESS)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        // The first action is play while paused, stopped or not yet started, and pause while
        // playing or preparing to play. Any other state falls into the pause branch through
        // default.
        switch (playState) {
            case STOPPED:
            case PREPARING_TO_PAUSE:
            case PAUSED:
            case NON_INIT:
                notificationBuilder.addAction(R.drawable.ic_notification_play, mContext.getString(R.string.common_common_play), mPlayPi)
                        .addAction(R.drawable.ic_notification_next, mContext.getString(R.string.common_common_next), mSkipToNextPi)
                        .addAction(R.drawable.ic_notification_close, mContext.getString(R.string.common_common_stop), mStopPi);
                break;
            case PREPARING_TO_PLAY:
            case PLAYING:
            default:
                notificationBuilder.addAction(R.drawable.ic_notification_pause, mContext.getString(R.string.common_common_pause), mPausePi)
                        .addAction(R.drawable.ic_notification_next, mContext.getString(R.string.common_common_next), mSkipToNextPi)
                        .addAction(R.drawable.ic_notification_close, mContext.getString(R.string.common_common_stop), mStopPi);
                break;
        }

        if (song != null) {
            notificationBuilder
                    .setContentTitle(FansSdkHelper.Playable.getDisplayTitle(song))
                    .setContentText(FansSdkHelper.Playable.getDisplayArtist(song));
        }

        // Fills the shared cover with the placeholder if no cover is loaded yet, so the large icon
        // is never null and later builds keep that bitmap.
        if (mNotificationState.cover == null) {
            mNotificationState.cover = getNotificationPlaceholderCover();
        }
        notificationBuilder.setLargeIcon(mNotificationState.cover);

        m21NotificationBuilder = notificationBuilder;

        return notificationBuilder;
    }

    /**
     * Creates the client lazily, at most once until cleanUp nulls it. The field is assigned before
     * the sync calls below, and those calls go through this method again; if the assignment came
     * later, the calls would recurse without end.
     */
    private RemoteControlClientCompat getRemoteCtrlClient() {
        if (null == mRemoteCtrlClient) {
            final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
            mRemoteCtrlClient = new RemoteControlClientCompat(PendingIntent.getBroadcast(
                    mContext, 0, mediaButtonIntent, 0));

            // Sync the new client with the current state, if there is one
            if (null == mNotificationState) {
                mRemoteCtrlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                updateLockScreenUi(mNotificationState.song);
                updateLockScreenUi(mNotificationState.state);
            }
        }

        return mRemoteCtrlClient;
    }

    private void registerMediaButtonReceiver() {
        Logger.v(TAG, "Registering MediaButton receiver");
        MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
    }

    private void unregisterMediaButtonReceiver() {
        Logger.v(TAG, "Unregistering MediaButton receiver");
        MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
    }

    /**
     * Registers the media button receiver before the remote control client, then sets transport
     * flags for previous, play, play/pause, pause, stop and next.
     */
    public void requestLockScreenCtrl() {
        Logger.v(TAG, "Requesting lock screen UI + media remote control");
        // Tell the system to enable the remote control client.
        mRemoteCtrlClient = getRemoteCtrlClient();
        registerMediaButtonReceiver();
        RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteCtrlClient);
        int flags = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
        mRemoteCtrlClient.setTransportControlFlags(flags);
    }

    /**
     * Does nothing if no client was ever created, so calling it before requestLockScreenCtrl is
     * harmless.
     */
    public void dismissLockScreenCtrl() {
        Logger.v(TAG, "Dismissing lock screen UI + media remote control");
        if (null != mRemoteCtrlClient) {
            RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteCtrlClient);
            unregisterMediaButtonReceiver();
        }
    }

    /**
     * A null song is ignored, so the lock screen keeps showing the previous metadata. The session
     * metadata is built from the shared mMetaDataBuilder, so the previous song's art stays until
     * the async cover load puts a new bitmap.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void updateLockScreenUi(PlayablePojo song) {
        if (null == song) {
            return;
        }

        if (null != mMediaSession) {
            mMediaSession.setMetadata(mMetaDataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, FansSdkHelper.Playable.getDisplayArtist(song))
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, FansSdkHelper.Playable.getAlbumTitle(song))
                    .putString(MediaMetadata.METADATA_KEY_TITLE, song.getTitle())
                    .build());
        }

        // Runs on every version, even when a MediaSession exists, which creates the remote control
        // client on first use. editMetadata(false) keeps existing fields such as artwork and only
        // overwrites the three strings.
        getRemoteCtrlClient().editMetadata(false)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, FansSdkHelper.Playable.getDisplayArtist(song))
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, FansSdkHelper.Playable.getAlbumTitle(song))
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle())
                .apply();
    }

    /**
     * Maps the player state onto both the session and the remote control client, with an unknown
     * position and a speed of 1.0. PREPARING_TO_PAUSE counts as paused and PREPARING_TO_PLAY as
     * playing; NON_INIT matches no case and changes nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void updateLockScreenUi(Constants.Player.PlayState playerState) {
        switch (playerState) {
            case STOPPED:
                if (null != mMediaSession) {
                    mMediaSession.setPlaybackState(new PlaybackState.Builder()
                            .setState(PlaybackState.STATE_STOPPED, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                            .build());
                }

                getRemoteCtrlClient().setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                break;
            case PREPARING_TO_PAUSE:
            case PAUSED:
                if (null != mMediaSession) {
                    mMediaSession.setPlaybackState(new PlaybackState.Builder()
                            .setState(PlaybackState.STATE_PAUSED, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                            .build());
                }

                getRemoteCtrlClient().setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                break;
            case PREPARING_TO_PLAY:
            case PLAYING:
                if (null != mMediaSession) {
                    mMediaSession.setPlaybackState(new PlaybackState.Builder()
                            .setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                            .build());
                }

                getRemoteCtrlClient().setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                break;
        }
    }

    /**
     * Stores the display strings and the song in mNotificationState and returns the built
     * Notification without posting it. The caller posts it, or the cover load posts it later
     * through notifyNotificationChanged.
     */
    public synchronized Notification updateNotification(@NonNull PlayablePojo song) {
        String songTitle = FansSdkHelper.Playable.getDisplayTitle(song);
        String songArtist = FansSdkHelper.Playable.getDisplayArtist(song);

        mNotificationState.songTitle = songTitle;
        mNotificationState.songArtist = songArtist;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keeps the current builder with its actions and large icon and only swaps in the new
            // text before building.
            m21NotificationBuilder
                    .setContentTitle(songTitle)
                    .setContentText(songArtist);

            mNotification = m21NotificationBuilder.build();
        } else {
            // The first call builds from the compat builder. Later calls rebuild the RemoteViews
            // from stored state, and the refreshed views are put on the same Notification object
            // below.
            if (null == mNotification) {
                mNotification = mPre21NotificationBuilder.build();
            } else {
                refreshCustomNotificationRemoteViews();
            }
            mNotification.contentView = mCustomNotificationRv;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNotification.bigContentView = mCustomNotificationExpandedRv;
            }
        }

        // Set after the build and before updateCustomLayout, because the debounced cover runnable
        // reads this field when it runs.
        mNotificationState.song = song;

        updateCustomLayout(song, songTitle, songArtist);

        return mNotification;
    }

    /**
     * Removing the pending runnable before posting again gives a debounce. For example, three song
     * changes 200 ms apart schedule only one cover load, 650 ms after the last change, for the
     * song stored last.
     */
    private void updateCustomLayout(PlayablePojo song, String songTitle, String songArtist) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Updates the title and artist of the notification before the cover finishes loading
            updateCustomNotificationSongTitle(songTitle);
            updateCustomNotificationSongArtist(songArtist);
        }

        mThreadedHandler.removeCallbacks(updateNotificationCoverRunnable);
        mThreadedHandler.postDelayed(updateNotificationCoverRunnable, 650);
    }

    private final Runnable updateNotificationCoverRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the song when the runnable executes, not when it was posted, so the cover load
            // always targets the latest stored song.
            updateNotificationCoverAsync(mNotificationState.song);
        }
    };

    /**
     * Always records the new state, but redraws only when a notification already exists. Otherwise
     * the state is picked up later by getNotification.
     */
    public synchronized void updateNotification(Constants.Player.PlayState playState) {
        mNotificationState.state = playState;

        if (isNotificationActive()) {
            switch (playState) {
                case STOPPED:
                case PREPARING_TO_PAUSE:
                case PAUSED:
                case PREPARING_TO_PLAY:
                case PLAYING:
                    // Before Lollipop only the play/pause icon in the custom views changes. The
                    // RemoteViews are mutated in place, and notifyNotificationChanged reposts the
                    // same Notification object.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        updateCustomNotificationActions(playState);
                    }
                    break;
                default:
                    break;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the whole builder is recreated so the first action matches
                // the new state, and the stored song's title is set again.
                mNotification = update21NotificationBuilder(playState, mNotificationState.song).build();
            }

            notifyNotificationChanged(mNotification);
        }
    }

    /**
     * The song is applied before the state. The state update rebuilds the Lollipop notification
     * from mNotificationState.song, so it then shows the new song.
     */
    public void updateHelper(PlayablePojo song, Constants.Player.PlayState playState) {
        updateHelper(song);
        updateHelper(playState);
    }

    /**
     * @param media: new needed to be set metadata for the device
     */
    public void updateHelper(PlayablePojo media) {
        // Skips null and songs equal to the stored one, so repeated calls for the same song do not
        // restart the debounced cover load.
        PlayablePojo oldMedia = mNotificationState.song;
        if (null != media && !media.equals(oldMedia)) {
            updateLockScreenUi(media);
            updateNotification(media);
        }
    }

    /**
     * @param state: new needed to be set state for the device
     */
    public void updateHelper(final Constants.Player.PlayState state) {
        // The initial stored state is NON_INIT, so the first real state always passes this check,
        // while repeats of the current state are dropped.
        Constants.Player.PlayState oldState = mNotificationState.state;

        if (null != state && !state.equals(oldState)) {
            updateLockScreenUi(state);
            updateNotification(state);
        }
    }

    /**
     * Updates media session or RemoteControlClient's cover and if the notification is active, it's cover too
     *
     * @param media: PlayablePojo that will hold all the needed info for the notification
     */
    private void updateNotificationCoverAsync(final PlayablePojo media) {
        // Runs on the single-thread executor because Picasso's get() blocks while it loads. The
        // notification icon loads first, so the notification updates before the larger lock-screen
        // image is fetched.
        mExecutor.submit(new Runnable() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                // Retrieve first the notification large icon, then the bigger album cover size
                Bitmap notificationCover = getSongCoverBitmap(media,
                        getSizePxForNotificationIcon(), true, false);

                PlayablePojo currentPlayable = PlayerManager.get().getCurrentPlayable();

                // Check if this is still the current Playable
                if (isNotificationActive() && currentPlayable != null && currentPlayable.equals(media)) {
                    synchronized (MediaNotificationHelper.this) {
                        // Stores an immutable copy, so the bitmap kept in shared state and handed
                        // to the notification is separate from the one the loader returned.
                        mNotificationState.cover = notificationCover.copy(notificationCover.getConfig(), false);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            m21NotificationBuilder.setLargeIcon(mNotificationState.cover);
                            mNotification = m21NotificationBuilder.build();
                        } else {
                            updateCustomNotificationCover(mNotificationState.cover);
                        }

                        notifyNotificationChanged(mNotification);
                    }

                    // Retrieve the higher-res cover for the Lockscreen
                    Bitmap lockScreenCover = getSongCoverBitmap(media,
                            Math.min(FansSdkHelper.Album.getSizeForBackgroundImg(), mLockscreenPicSize),
                            true, FEATURE_LOCKSCREEN_ALSATIA_LOGO);

                    synchronized (MediaNotificationHelper.this) {
                        // Lollipop and later put the art on the session metadata, which goes
                        // through the shared builder and keeps the strings already put. Older
                        // versions write the artwork into the remote control client, keeping its
                        // other fields.
                        if (null != mMediaSession) {
                            mMediaSession.setMetadata(mMetaDataBuilder
                                    .putBitmap(MediaMetadata.METADATA_KEY_ART,
                                            lockScreenCover.copy(lockScreenCover.getConfig(), false)
                                    ).build());
                        } else {
                            getRemoteCtrlClient().editMetadata(false)
                                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                                            lockScreenCover.copy(lockScreenCover.getConfig(), false)
                                    ).apply();
                        }
                    }
                } else {
                    Logger.w(TAG, "Not updating cover because this is no longer the current media");
                }
            }
        });
    }

    /**
     * The notification large icon is requested as a square 128 dp converted to pixels for this
     * device's density.
     */
    private int getSizePxForNotificationIcon() {
        return ConversionUtils.convertDpToPx(128, mContext);
    }

    /**
     * Returns a square bitmap of about wantedSize pixels. Social items use a video thumbnail path
     * and other items use the cover path; with no URI, the chosen placeholder is decoded at that
     * size. Picasso resizes only downward, then crops when drawBgIfAvailable is true and fits
     * inside otherwise.
     */
    private Bitmap getSongCoverBitmap(PlayablePojo media, int wantedSize, boolean drawBgIfAvailable, boolean placeholderForLockscreen) {
        Bitmap albumCover;

        try {
            int placeholderSrc = R.drawable.ph_album;

            if (placeholderForLockscreen) {
                placeholderSrc = R.drawable.ph_lockscreen;
            }

            Uri coverUri;

            if (FansSdkHelper.AlsatiaMedia.isSocialItem(media)) {
                final boolean getVideoThumb = false;
                coverUri = FansSdkHelper.Playable.getVideoThumbnailPath(media, getVideoThumb, wantedSize);
            } else {
                coverUri = FansSdkHelper.Playable.getCoverPath(media, wantedSize);
            }

            if (null != coverUri) {

                RequestCreator picasso = EncorePicasso.get()
                        .load(coverUri)
                        .resize(wantedSize, wantedSize)
                        .onlyScaleDown()
                        .error(R.drawable.ph_album);

                if (drawBgIfAvailable) {
                    picasso.centerCrop();
                } else {
                    picasso.centerInside();
                }

                albumCover = picasso.get();

            } else {
                albumCover = BitmapUtils.decodeSampledBitmapFromResource(mContext.getResources(), placeholderSrc, wantedSize, wantedSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Return the same Placeholder as the one used to initialize the helper
            albumCover = getNotificationPlaceholderCover();
        }

        return albumCover;
    }

    /**
     * Shows a transient skipping state on the session and the remote control client. It stays
     * until the next updateLockScreenUi call with a play state replaces it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onSkipEvent(MediaSkipEv mediaSkipEv) {
        if (mediaSkipEv.isNext()) {
            if (null != mMediaSession) {
                mMediaSession.setPlaybackState(new PlaybackState.Builder()
                        .setState(PlaybackState.STATE_SKIPPING_TO_NEXT, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                        .build());
            }

            getRemoteCtrlClient().setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS);
        } else {
            if (null != mMediaSession) {
                mMediaSession.setPlaybackState(new PlaybackState.Builder()
                        .setState(PlaybackState.STATE_SKIPPING_TO_PREVIOUS, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                        .build());
            }

            getRemoteCtrlClient().setPlaybackState(RemoteControlClient.PLAYSTATE_SKIPPING_BACKWARDS);
        }
    }

    /**
     * After release the field is null, so every session branch in this class is skipped and
     * lock-screen updates go only through the remote control client.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void releaseMediaSession() {
        if (mMediaSession != null) {
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    /**
     * Lazily builds a notification from the stored state when none exists yet. Callers can
     * therefore get a valid Notification before any song is set; it shows no title and the
     * placeholder cover.
     */
    public synchronized Notification getNotification() {
        if (null == mNotification) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mNotification = update21NotificationBuilder(mNotificationState.state, mNotificationState.song).build();
            } else {
                mNotification = mPre21NotificationBuilder.build();

                refreshCustomNotificationRemoteViews();
                mNotification.contentView = mCustomNotificationRv;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mNotification.bigContentView = mCustomNotificationExpandedRv;
                }
            }
        }

        return mNotification;
    }


    /**
     * After this, isNotificationActive is false, so play-state updates and pending cover loads
     * stop posting until a notification is built again.
     */
    public void clearNotification() {
        mNotification = null;
        dismissNotification();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setMediaSessionActive(boolean active) {
        if (null != mMediaSession) {
            mMediaSession.setActive(active);
        }
    }

    /**
     * A null notification removes the posted one instead of posting. An IllegalStateException from
     * the notification manager is logged and swallowed, so the caller continues.
     */
    public void notifyNotificationChanged(Notification notification) {
        try {
            if (notification == null) {
                dismissNotification();
            } else {
                mNotificationManager.notify(FOREGROUND_NOTIFICATION_ID, notification);
            }
        } catch (IllegalStateException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }

    private void dismissNotification() {
        mNotificationManager.cancel(FOREGROUND_NOTIFICATION_ID);
    }

    private boolean isNotificationActive() {
        return null != mNotification;
    }

    /**
     * Decoded once at the notification icon size and cached. Both the default large icon and the
     * load-failure fallback share this one bitmap.
     */
    private Bitmap getNotificationPlaceholderCover() {
        if (null == mPlaceholderCover) {
            final int wanted = getSizePxForNotificationIcon();
            mPlaceholderCover = BitmapUtils.decodeSampledBitmapFromResource(mContext.getResources(), R.drawable.ph_album, wanted, wanted);
        }

        return mPlaceholderCover;
    }

    /**
     * Releases the session and, if a client was created, unregisters it and the media button
     * receiver. The client is then nulled, so a later lock-screen call creates and re-syncs a
     * fresh one.
     */
    public void cleanUp() {
        releaseMediaSession();

        if (null != mRemoteCtrlClient) {
            dismissLockScreenCtrl();
        }

        mRemoteCtrlClient = null;
    }

    /**
     * Defaults give an empty title and artist, no song, no cover, and the NON_INIT state, which
     * the first real play state always differs from in updateHelper.
     */
    private static class NotificationState {
        PlayablePojo song = null;
        Constants.Player.PlayState state = Constants.Player.PlayState.NON_INIT;
        String songTitle = "";
        String songArtist = "";
        @Nullable Bitmap cover;
    }
}
