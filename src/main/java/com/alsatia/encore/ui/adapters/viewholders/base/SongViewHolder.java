/*
 * Shows one playable in a list with its title, artist, audio/video toggle, options icon and
 * optional premium and selection views. bind resolves the item's offline state, which sets the
 * options icon and feeds into whether the row counts as playable. It then syncs the row's
 * selection with the player's current item and its playing state. The player and persistence
 * managers are looked up once and cached in static fields shared by every instance. The AV toggle
 * helper and its bind strategy are built lazily on first use from overridable factory methods.
 * Taps on the toggle and options icon post events on the EventBus.
 */
package com.alsatia.encore.ui.adapters.viewholders.base;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.ui.player.AvToggleController;
import com.alsatia.encore.ui.views.SongPremiumView;
import com.alsatia.encore.ui.views.selection.SelectionResponsiveContainer;
import com.alsatia.encore.utils.PlayableAVToggleHelper;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public class SongViewHolder extends RecyclerViewHolder<PlayablePojo>
        implements View.OnClickListener, IListPlayableEvents {

    /**
     * These should be the only PersistenceMgr references of this file.
     */
    static PersistenceManager sPersistenceMgr;
    /**
     * These should be the only PlayerMgr references of this file.
     */
    static PlayerManager sPlayerMgr;

    protected PlayablePojo playable;

    public TextView songTitle;
    public TextView songArtist;
    public ImageView audioVideoView;
    public ImageView options;
    public SongPremiumView premiumView;

    public SelectionResponsiveContainer selectionView;

    /**
     * Built on the first call to getPlayableAvToggleHelper and kept for the holder's lifetime, so
     * later changes to the theme hooks do not affect it.
     */
    private PlayableAVToggleHelper mPlayableAvToggleHelper;

    protected PlayableAVToggleHelper.IBindStrategy bindStrategy;
    private final Drawable mDefaultOptionsDrawable;
    /**
     * These two flags start out false. setAsPlayerItemInternal and updatePlayerState compare
     * against them to skip work when nothing has changed.
     */
    protected boolean isCurrentPlayerItem;
    protected boolean isPlayerPlayingOrPreparingToPlay;

    public SongViewHolder(View songView, int viewType) {
        super(songView, viewType);
        songTitle = (TextView) songView.findViewById(R.id.song_title);
        songArtist = (TextView) songView.findViewById(R.id.song_artist);
        audioVideoView = (ImageView) songView.findViewById(R.id.video_view);
        options = (ImageView) songView.findViewById(R.id.song_options);
        premiumView = (SongPremiumView) songView.findViewById(R.id.premium_view);

        int selectionViewId = getSelectionViewId();
        // A subclass that returns View.NO_ID leaves selectionView null, and every use of it checks
        // for null.
        if (selectionViewId != View.NO_ID)
            selectionView = (SelectionResponsiveContainer) songView.findViewById(selectionViewId);

        // The drawable from the layout is captured before any offline state is applied, so
        // NOT_OFFLINE can restore the original icon after the synced or downloading icons.
        mDefaultOptionsDrawable = options.getDrawable();

        audioVideoView.setOnClickListener(this);
        options.setOnClickListener(this);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    //------------------------------------------------------------------
    // Offline status
    //------------------------------------------------------------------

    public void setOfflineState(PersistenceManager.OfflineState state) {
        // Switching on a null state throws NullPointerException.
        switch (state) {
            case OFFLINE:
                options.setImageResource(R.drawable.ic_options_playable_synced);
                break;
            case DOWNLOADING:
                // The animation resource must inflate to an AnimationDrawable, or the cast on the
                // next line fails. The animation is started by hand because setting the image does
                // not start it.
                options.setImageResource(getOptionsDownloadAnim());
                final AnimationDrawable anim = (AnimationDrawable) options.getDrawable();
                anim.start();
                break;
            case NOT_OFFLINE:
                options.setImageDrawable(mDefaultOptionsDrawable);
                break;
        }
    }

    //------------------------------------------------------------------
    // Player
    //------------------------------------------------------------------

    @Override
    public final void setAsPlayerItem(boolean isPlayerItem, boolean animate) {
        // Passes forced as false, so a repeated call with the same value leaves the views alone.
        setAsPlayerItemInternal(isPlayerItem, animate, false);
    }

    @Override
    public void updatePlayerState(boolean playingOrPreparingToPlay) {
        // onPlayerStateChange fires only on a real change. Because the flag starts false, a first
        // call with false triggers nothing.
        if (isPlayerPlayingOrPreparingToPlay != playingOrPreparingToPlay) {
            isPlayerPlayingOrPreparingToPlay = playingOrPreparingToPlay;
            onPlayerStateChange(isPlayerPlayingOrPreparingToPlay);
        }
    }

    protected void setAsPlayerItemInternal(boolean isPlayerItem, boolean animate, boolean forced) {
        // forced lets bind reapply the views even when the flag already matches. For example, a
        // recycled holder whose old item was current and whose new item is also current keeps the
        // flag true but still gets its views updated.
        if (forced || isCurrentPlayerItem != isPlayerItem) {
            // If we've changed state...
            isCurrentPlayerItem = isPlayerItem;
            if (selectionView != null) {
                selectionView.setSelected(isPlayerItem, animate);
            }
            // The root view's selected state is updated with or without a selection container, so
            // selector backgrounds react either way.
            itemView.setSelected(isPlayerItem);
        }
    }

    protected boolean shouldAnimateSetAsPlayerItemDefault() {
        return false;
    }

    protected void onPlayerStateChange(boolean playingOrPreparingToPlay) {
    }

    //------------------------------------------------------------------
    // Click events
    //------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Taps that arrive before any bind are ignored.
        if (playable != null) {
            switch (v.getId()) {
                case R.id.video_view:
                    onAudioVideoClicked(playable);
                    break;

                case R.id.song_options:
                    onOptionsClicked(playable);
                    break;
            }
        }
    }

    //------------------------------------------------------------------
    // Binding
    //------------------------------------------------------------------

    @Override
    public void bind(PlayablePojo item) {
        // The item is stored first, because the calls below and the click handlers read playable.
        playable = item;

        songTitle.setText(FansSdkHelper.Playable.getDisplayTitle(item));
        songArtist.setText(FansSdkHelper.Playable.getDisplayArtist(item));
        getPlayableAvToggleHelper().bindPlayable(item);

        final PersistenceManager.OfflineState offlineState = getPersistenceManager().getPlayableOfflineState(item);
        setOfflineState(offlineState);

        // Whether the item is stored offline is passed to the availability check, so an offline
        // copy can affect whether the row is enabled.
        setAvailableForPlayback(
                FansAvailabilityHelper.isAvailableForPlayback(item, offlineState == PersistenceManager.OfflineState.OFFLINE));

        // Premium status
        if (premiumView != null) {
            premiumView.setPremium(FansAvailabilityHelper.requiresPremiumLabel(item));
            premiumView.setPreview(FansAvailabilityHelper.requiresPreviewLabel(item));
        }

        // The clickable background is applied only when isClickable holds. A light background gets
        // the white masked selector and any other gets the plain masked one.
        if (isClickable())
            itemView.setBackgroundResource(hasLightThemeBg() ? R.drawable.selector_clickable_white_masked : R.drawable.selector_clickable_masked);

        // Forced, so a recycled holder always shows whether its new item is the player's current
        // one. The player state is applied after that so onPlayerStateChange sees the updated
        // current-item flag.
        setAsPlayerItemInternal(getPlayerManager().isCurrentPlayable(playable), shouldAnimateSetAsPlayerItemDefault(), true);
        updatePlayerState(getPlayerManager().isPlayingOrPreparingToPlay());

    }

    protected final PersistenceManager getPersistenceManager() {
        // Fetched once and shared by every holder through the static field.
        if ( sPersistenceMgr == null ) sPersistenceMgr = PersistenceManager.getInstance();
        return sPersistenceMgr;
    }

    protected final PlayerManager getPlayerManager() {
        if ( sPlayerMgr == null ) sPlayerMgr = PlayerManager.get();
        return sPlayerMgr;
    }

    protected @Nullable SelectionResponsiveContainer getSelectionView() {
        return selectionView;
    }

    protected void onAudioVideoClicked(PlayablePojo song) {
        EventBus.get().post(new PlayableLoadVideoEv(song, getAdapterPosition()));
    }

    protected void onOptionsClicked(PlayablePojo song) {
        EventBus.get().post(new PlayableOptionClickEv(song));
    }

    /**
     * Returns View.NO_ID for no selection view.
     */
    protected @IdRes int getSelectionViewId() {
        return R.id.selected_color;
    }

    /**
     * @return True for white.
     */
    protected boolean hasLightThemeBg() {
        return true;
    }

    protected @AnimRes int getOptionsDownloadAnim() {
        return hasLightThemeBg() ? R.anim.options_downloading_light : R.anim.options_downloading_dark;
    }

    /**
     * Only the texts and the AV toggle are disabled. The options icon and the row itself stay as
     * they are.
     */
    protected void setAvailableForPlayback(boolean isEnabled) {
        songTitle.setEnabled(isEnabled);
        songArtist.setEnabled(isEnabled);
        audioVideoView.setEnabled(isEnabled);
    }

    protected AvToggleController createAudioVideoController(ImageView avToggleView) {
        return new AvToggleController(avToggleView, AvToggleController.MODE_VIDEO_TOGGLE, getAudioVideoToggleTheme());
    }

    protected int getAudioVideoToggleTheme() {
        return hasLightThemeBg() ? AvToggleController.THEME_LIGHT_SELECTOR : AvToggleController.THEME_DARK_SELECTOR;
    }

    protected final PlayableAVToggleHelper getPlayableAvToggleHelper() {
        if (mPlayableAvToggleHelper == null)
            mPlayableAvToggleHelper = new PlayableAVToggleHelper(
                    createAudioVideoController(audioVideoView),
                    getPlayableBindStrategy());

        return mPlayableAvToggleHelper;
    }

    private PlayableAVToggleHelper.IBindStrategy getPlayableBindStrategy() {
        if (bindStrategy == null)
            bindStrategy = createPlayableBindStrategy();
        return bindStrategy;
    }

    public AvToggleController getAvToggleController() {
        return getPlayableAvToggleHelper().getAvToggleController();
    }

    protected PlayableAVToggleHelper.IBindStrategy createPlayableBindStrategy() {
        return new PlayableAVToggleHelper.IBindStrategy() {
            @Override
            public void bindPlayable(AvToggleController avToggleController, PlayablePojo playable) {
                // The toggle is shown only when the playable has a video stream, and is enabled
                // based on whether the item is available to the user.
                final boolean hasVideoStream = FansSdkHelper.Playable.hasVideoStream(playable);
                avToggleController.updateVisibility(hasVideoStream, false);

                final boolean isVideoAvailable = FansAvailabilityHelper.isAvailableToUser(playable, false);
                avToggleController.setEnabled(isVideoAvailable);
            }
        };
    }

}
