/*
 * Abstract, non-clickable song row for the player's info area on a dark background. Option taps
 * and audio/video toggle taps go to abstract methods that a subclass implements. The toggle's
 * current mode decides whether a tap means switching to video. The bind strategy shows the toggle
 * only for songs with both streams and sets its mode from the player's current media type or from
 * the item's own type.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.support.annotation.NonNull;
import android.view.View;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.ui.adapters.pojo.media.VideoPlayablePojo;
import com.alsatia.encore.ui.adapters.viewholders.base.SongViewHolder;
import com.alsatia.encore.ui.player.AvToggleController;
import com.alsatia.encore.utils.PlayableAVToggleHelper;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public abstract class PlayerSongInfoViewHolder extends SongViewHolder {

    public PlayerSongInfoViewHolder(View itemView, int selectionViewId) {
        super(itemView, selectionViewId);
    }

    @Override
    public void bind(@NonNull PlayablePojo song) {
        super.bind(song);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean isLongClickable() {
        return false;
    }

    @Override
    protected boolean hasLightThemeBg() {
        return false;
    }

    @Override protected void onOptionsClicked(PlayablePojo song) {
        onPlayerOptionsClicked(song);
    }

    @Override protected void onAudioVideoClicked(PlayablePojo song) {
        // Reads the mode the toggle is showing now, before any change, and asks the controller
        // whether that mode means a switch to video.
        final AvToggleController controller = getAvToggleController();
        final int mode = controller.getShowingToggleMode();
        onAudioVideoToggled(song, controller.isSwitchToVideoMode(mode));
    }

    @NonNull
    @Override protected PlayableAVToggleHelper.IBindStrategy createPlayableBindStrategy() {
        return new PlayableAVToggleHelper.IBindStrategy() {

            @Override public void bindPlayable(AvToggleController toggleController, PlayablePojo song) {
                final boolean hasVideoStream = FansSdkHelper.Playable.hasVideoStream(song);
                final boolean hasAudioStream = FansSdkHelper.Playable.hasAudioStreamOrPreview(song);
                // The toggle appears only when the song has a video stream and an audio stream or
                // preview; otherwise it is hidden and its enabled state and mode are left as they
                // were.
                final boolean showToggle = hasAudioStream && hasVideoStream;
                if (showToggle) {
                    // The toggle stays visible but is disabled when the song is not available to
                    // the user.
                    final boolean canSwitchToVideo = FansAvailabilityHelper.isAvailableToUser(song, false);
                    toggleController.setEnabled(canSwitchToVideo);
                    // The current player item follows what the player is actually playing; other
                    // rows pass a media type chosen by whether the item is a VideoPlayablePojo.
                    if (PlayerSongInfoViewHolder.this.isCurrentPlayerItem) {
                        final int mediaType = getPlayerManager().getCurrentMediaType();
                        updateAudioVideoToggle(mediaType, false);
                    } else {
                        updateAudioVideoToggle(song instanceof VideoPlayablePojo ? 1 : 0, false);
                    }
                }
                toggleController.updateVisibility(showToggle, false);
            }
        };
    }

    /**
     * The toggle offers the other medium: audio media shows the video toggle, and any other media
     * type shows the audio toggle.
     */
    public void updateAudioVideoToggle(int mediaType, boolean animate) {
        final int mode = mediaType == IEncorePlayerManager.MEDIA_TYPE_AUDIO ? AvToggleController.MODE_VIDEO_TOGGLE : AvToggleController.MODE_AUDIO_TOGGLE;
        getAvToggleController().updateWithMode(mode, animate);
    }

    protected abstract void onPlayerOptionsClicked(PlayablePojo song);
    protected abstract void onAudioVideoToggled(PlayablePojo song, boolean switchToVideo);
}
