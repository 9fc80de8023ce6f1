/*
 * Syncs the global toolbar for a fragment with a scrolling header and tracks a paused flag through
 * onResume and onPause. The sync runs once, in onActivityCreated. When a toolbar helper exists, it
 * receives menu styling, options, highlighted item, drawer selection, search mode and click
 * listener. A title event is then posted on the event bus unless the subclass handles the title
 * itself.
 */
package com.alsatia.encore.ui.fragments.abstracts;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alsatia.android.encoreui.views.popups.EncorePopupMenu;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.TitleUpdateEv;
import com.alsatia.encore.ui.fragments.interfaces.IGlobalUiMeta;
import com.alsatia.encore.ui.fragments.interfaces.ITagFragment;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.ToolbarMenuHelper;

/**
 * App-global UI header fragment.
 * Syncs the global toolbar with this fragment's configuration.
 */
public abstract class GlobalUiHeaderFragment extends HeaderFragment implements IGlobalUiMeta, ITagFragment {
    /**
     * Package-private, so classes in this package can read it directly as well as through
     * isPaused.
     */
    boolean mIsPaused;

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the flag reads paused until the first onResume.
        mIsPaused = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        syncToolbarUi();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * The helper steps run only when getToolbarHelper returns one; the title step below does not
     * depend on it.
     */
    private void syncToolbarUi() {
        ToolbarMenuHelper toolbarHelper = getToolbarHelper();
        if (toolbarHelper != null) {
            onStyleToolbarMenu(toolbarHelper.getOptionsMenu());
            toolbarHelper.updateMenuOptions(getOptionsItems());
            toolbarHelper.updateHighlightedOption(getHighlightedToolbarItem());
            toolbarHelper.updateSelectedItem(getDrawerLabelId());
            toolbarHelper.toggleSearchMode(requiresSearchMode());
            toolbarHelper.setOnToolbarItemClickListener(getToolbarItemClickListener());
        }

        // Posted even when there is no toolbar helper, using the activity available since
        // onActivityCreated.
        if (!requiresCustomTitleHandling())
            EventBus.get().post(new TitleUpdateEv(getToolbarTitle(getActivity())));
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    protected boolean isPaused() {
        return mIsPaused;
    }

    protected void onStyleToolbarMenu(EncorePopupMenu menu) {
        // subclasses can add customized menu items here
    }

    /**
     * Returns true if the subclass handles the toolbar title itself,
     * in which case no title update event is posted.
     */
    protected boolean requiresCustomTitleHandling() {
        return false;
    }
}
