/*
 * Immutable event that holds the toolbar view that was clicked, set once when the event is built.
 */
package com.alsatia.encore.core.bus.events;

import android.view.View;

public class ToolbarOptionClickedEv {

    private final View mClickedOption;

    public ToolbarOptionClickedEv(View clickedView){
        mClickedOption = clickedView;
    }

    public View getClickedOption(){
        return mClickedOption;
    }
}
