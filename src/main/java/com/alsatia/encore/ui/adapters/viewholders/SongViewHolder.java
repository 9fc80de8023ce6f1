/*
 * Holds the views of one song row and drives its options icon, which also shows the song's offline
 * state. The adapter sets playable and calls setHasVideo and setOfflineState. Tapping the options
 * icon posts a SongOptionClickEv for the current playable to the event bus.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SongOptionClickEv;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.ui.views.SelectionResponsiveContainer;

public class SongViewHolder extends RecyclerViewHolder implements View.OnClickListener {
	
	public TextView songTitle;
	public TextView songArtist;
	public View hasVideoView;
	public ImageView options;
	public SelectionResponsiveContainer selectedColorView;
    /**
     * The options icon from the layout, kept so that NOT_OFFLINE can restore it after another
     * image was set.
     */
    private final Drawable mDefaultOptionsDrawable;
    private final boolean mSupportDownloadAnimation;
    private final boolean mTransparentBg;

    public PlayablePojo playable;

	public boolean isClickable() { return true; }

    public SongViewHolder(View songView) {
        // Defaults to animated downloads on an opaque background.
        this(songView, true, false);
    }

	public SongViewHolder(View songView, boolean supportDownloadAnimation, boolean hasTransparentBg) {
		super(songView, 0);
		// find views in layout
		songTitle = (TextView) songView.findViewById(R.id.song_title);
		songArtist = (TextView) songView.findViewById(R.id.song_artist);
		hasVideoView = songView.findViewById(R.id.video_view);
		options = (ImageView) songView.findViewById(R.id.song_options);
		selectedColorView = (SelectionResponsiveContainer) songView.findViewById(R.id.selected_color);

        // Captured before any state change, so it is always the layout's own icon.
        mDefaultOptionsDrawable = options.getDrawable();
		options.setOnClickListener(this);
        mSupportDownloadAnimation = supportDownloadAnimation;
        mTransparentBg = hasTransparentBg;
	}

	@Override
	public void bind(Object item) {}

	/**
	 * Uses GONE rather than INVISIBLE, so a row without video gives up the indicator's space.
	 */
	public void setHasVideo(boolean hasVideo) {
		if (hasVideo) {
			hasVideoView.setVisibility(View.VISIBLE);
		} else {
			hasVideoView.setVisibility(View.GONE);
		}
	}

    /**
     * DOWNLOADING with animation support picks the player-style frames on a transparent background
     * and the regular frames otherwise. Without animation support it falls through to NOT_OFFLINE
     * and shows the default icon.
     */
    public void setOfflineState(PersistenceManager.OfflineState state) {
        switch (state) {
            case OFFLINE:
                options.setImageResource(R.drawable.ic_options_playable_synced);
                break;
            case DOWNLOADING:
                if (mSupportDownloadAnimation) {
                    if (mTransparentBg) {
                        options.setImageResource(R.anim.menu_player_downloading);
                    } else {
                        options.setImageResource(R.anim.menu_downloading);
                    }
                    ((AnimationDrawable) options.getDrawable()).start();
                    break;
                }
                // without download animation, show the default options icon
            case NOT_OFFLINE:
                options.setImageDrawable(mDefaultOptionsDrawable);
                break;
        }
    }

	@Override
	public void onClick(View v) {
		// No event is posted until the adapter has assigned playable.
		if (playable != null) {
			EventBus.get().post(new SongOptionClickEv(playable));
		}
	}
}
