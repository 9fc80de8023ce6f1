package com.alsatia.encore.ui.views.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.alsatia.encore.R;

/**
 * Selection container laid over a song's cover: it shows while the song is the player's current
 * item, with an icon telling what a tap on the cover does (pause while playing, play otherwise).
 */
public class CoverSelectionTogglePlayView extends SelectionResponsiveContainer {

    private ImageView mToggleIcon;
    private boolean mIsPlaying;

    public CoverSelectionTogglePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CoverSelectionTogglePlayView(Context context) {
        this(context, null);
    }

    public CoverSelectionTogglePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs from the base constructor, so the icon is created here rather than in a field
     * initializer.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        mToggleIcon = new ImageView(context);
        mToggleIcon.setScaleType(ImageView.ScaleType.CENTER);
        mToggleIcon.setImageResource(R.drawable.ic_miniplayer_play);
        addView(mToggleIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        super.init(context, attrs);
    }

    /**
     * Only an actual change swaps the icon.
     */
    public void setPlaying(boolean isPlaying) {
        if (mIsPlaying != isPlaying) {
            mIsPlaying = isPlaying;
            mToggleIcon.setImageResource(isPlaying ? R.drawable.ic_miniplayer_pause : R.drawable.ic_miniplayer_play);
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }
}
