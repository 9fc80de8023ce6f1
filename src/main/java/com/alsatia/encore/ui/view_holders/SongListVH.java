/*
 * Binds a playable to a song row: it shows the title and artist, a video button, premium and
 * preview labels, and an options icon that reflects the offline state from a PersistenceManager.
 * Clicks on the video button or the options icon post an event on the EventBus with the bound
 * playable, and they are ignored until a playable has been bound.
 */
package com.alsatia.encore.ui.view_holders;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.ui.views.SongPremiumView;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public class SongListVH extends ListViewHolder<PlayablePojo> implements View.OnClickListener
{
    /**
     * Static and set only by the first constructor that finds it null, so every holder uses the
     * first manager passed in and ignores later ones.
     */
    private static PersistenceManager sPersistenceMgr;

    public TextView songTitle;
    public TextView songArtist;
    public View videoView;
    public ImageView options;
    /**
     * May be null when the layout has no premium_view, and bindView() checks for that.
     */
    SongPremiumView premiumView;

    /**
     * Null until the first bind, and onClick() ignores clicks while it is null.
     */
    public PlayablePojo playable;

    /**
     * The layout's original icon is captured at construction so NOT_OFFLINE can restore it after
     * the synced icon or the download animation has replaced it.
     */
    private final Drawable mDefaultOptionsDrawable;
    private final boolean mSupportDownloadAnimation;

    public SongListVH(final View songView, final PersistenceManager persistenceMgr)
    {
        // Download animation is enabled by default.
        this(songView, true /*download animation*/, persistenceMgr);
    }

    public SongListVH(final View songView, final boolean supportDownloadAnimation, final PersistenceManager persistenceMgr)
    {
        super(songView);

        if (sPersistenceMgr == null)
            sPersistenceMgr = persistenceMgr;

        songTitle = (TextView) songView.findViewById(R.id.song_title);
        songArtist = (TextView) songView.findViewById(R.id.song_artist);
        videoView = songView.findViewById(R.id.video_view);
        options = (ImageView) songView.findViewById(R.id.song_options);
        premiumView = (SongPremiumView) songView.findViewById(R.id.premium_view);

        mDefaultOptionsDrawable = options.getDrawable();

        options.setOnClickListener(this);
        videoView.setOnClickListener(this);

        mSupportDownloadAnimation = supportDownloadAnimation;
    }

    @Override
    protected void bindView(final PlayablePojo item)
    {
        songTitle.setText(FansSdkHelper.Playable.getDisplayTitle(item));
        songArtist.setText(FansSdkHelper.Playable.getDisplayArtist(item));

        if(FansSdkHelper.Playable.hasVideoStream(item))
            videoView.setVisibility(View.VISIBLE);
        else
            videoView.setVisibility(View.GONE);

        playable = item;

        final PersistenceManager.OfflineState offlineState = sPersistenceMgr.getPlayableOfflineState(item);
        setOfflineState(offlineState);

        // Only OFFLINE counts as playing from local storage. DOWNLOADING is checked as an online
        // playback.
        final boolean playOffline = offlineState == PersistenceManager.OfflineState.OFFLINE;
        final boolean isAvailableForPlayback = FansAvailabilityHelper.isAvailableForPlayback(item, playOffline);
        // A disabled title marks a song that cannot be played in the current offline mode.
        songTitle.setEnabled(isAvailableForPlayback);

        if (premiumView != null) {
            premiumView.setPremium(FansAvailabilityHelper.requiresPremiumLabel(item));
            premiumView.setPreview(FansAvailabilityHelper.requiresPreviewLabel(item));
        }
    } // bindView()

    /**
     * Public so the options icon can be refreshed when the offline state changes, without binding
     * the row again.
     */
    public void setOfflineState(final PersistenceManager.OfflineState offlineState)
    {
        switch(offlineState)
        {
            case OFFLINE:
                options.setImageResource(R.drawable.ic_options_playable_synced);
                break;

            case DOWNLOADING:
                // Without animation support, DOWNLOADING falls through to the default icon, the
                // same as NOT_OFFLINE.
                if(mSupportDownloadAnimation)
                {
                    // The animation resource becomes an AnimationDrawable, which does not run on
                    // its own and must be started after it is set.
                    options.setImageResource(R.anim.options_downloading_light);
                    ((AnimationDrawable)options.getDrawable()).start();
                    break;
                }
                // otherwise, keep the rest of the cases going..

            case NOT_OFFLINE:
                options.setImageDrawable(mDefaultOptionsDrawable);
                break;
        }
    } // setOfflineState()

    @Override
    public void onClick(View v)
    {
        if(playable == null)
            return;

        // Both clickable views use this holder as their listener, so the view id decides which
        // event to post.
        switch(v.getId())
        {
            case R.id.video_view:
                onVideoClicked();
                break;

            case R.id.song_options:
                onOptionsClicked();
                break;
        }
    } // onClick()

    protected void onVideoClicked()
    {
        // Sends the holder's list position along with the playable.
        EventBus.get().post(new PlayableLoadVideoEv(playable, position));
    }

    protected void onOptionsClicked()
    {
        EventBus.get().post(new PlayableOptionClickEv(playable));
    }
} // SongListVH
