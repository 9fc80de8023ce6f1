// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerView (a host service
// no registry serves): the black area the player would draw into.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
