/*
 * Holds the shared base for player UI controllers: a bridge back to the hosting screen, a showing
 * flag and empty lifecycle hooks that subclasses override as needed. Subclasses reach the host
 * only through this bridge.
 */
package com.alsatia.encore.ui.player;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

public abstract class AbstractPlayerUiController implements PlayerUiController{
    final PlayerControllersBridge mPlayerControllersComm;

    boolean mIsShowing;

    protected AbstractPlayerUiController(PlayerControllersBridge playerActivityComm){
        mPlayerControllersComm = playerActivityComm;
    }

    protected PlayerControllersBridge getPlayerBridge(){
        return mPlayerControllersComm;
    }

    protected boolean isShowing(){
        return mIsShowing;
    }

    public void setShowing(boolean isShowing){
        mIsShowing = isShowing;
    }

    public void onStart() {
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    /**
     * Callbacks a controller uses to ask its host to load a playable or show its options, switch
     * UI mode or allow sliding, and to report which item is highlighted.
     */
    public interface PlayerControllersBridge{
        void requestPlayableOptions(PlayablePojo playable);
        void requestSongLoad(PlayablePojo playable, int pos, boolean isVideo);

        void onHighlightedItemChanged(PlayablePojo playable, int itemPos);

        void requestActivitySlideEnabled(boolean isEnabled);
        void requestUiMode(int uiMode, boolean animated);
    }
}
