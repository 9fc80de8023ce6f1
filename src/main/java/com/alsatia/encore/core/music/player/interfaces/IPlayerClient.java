package com.alsatia.encore.core.music.player.interfaces;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;

/**
 * client interfaces/contract
 * this is the class we will need to implement in a client such as a nowPlaying model/cardlayout to keep track of the playing and interface with it
 * encapsulates consistent callbacks that will remain unchanged regardless of the actual player when the client interfaces with our playermanager 
 */
public interface IPlayerClient {
    void onPlayableChange(PlayablePojo playable, int position, int total);

    void onMediaPositionChange(int mediaPositionInMs, int mainDurationInMs);

    /**
     * indicates that a playable has loaded and is ready to be played.
     * this is fired separately from onMediaStarted because include the case where its prepared and we need to show a play button etc...
     */
    void onPlayableLoaded(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo);

    /**
     * Counterpart of onPlayableLoaded: fires when loading begins, so the client can show a loading
     * state before the playable is ready.
     */
    void onPlayableLoading(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo);

    //client needs to start displaying data for loading state,
    //cover art, title etc...
    void onMediaStarted(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo);

    void onMediaEnded(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo);

    void onPlayStateChange(Constants.Player.PlayState state);

    /**
     * Called with true when buffering starts and with false when it ends.
     */
    void onBufferingChange(boolean isBuffering);
}
