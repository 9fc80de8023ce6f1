/*
 * Keeps the app's global toolbar in step with a plain fragment. Once the activity exists, it hands
 * the toolbar this fragment's menu styling, options, highlighted item, drawer selection, search
 * mode and click listener. It then posts the toolbar title on the event bus unless a subclass opts
 * out through requiresCustomTitleHandling.
 */
package com.alsatia.encore.ui.fragments.abstracts;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alsatia.android.encoreui.views.popups.EncorePopupMenu;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.TitleUpdateEv;
import com.alsatia.encore.ui.base_ui.EncoreFragment;
import com.alsatia.encore.ui.fragments.interfaces.IGlobalUiMeta;
import com.alsatia.encore.ui.fragments.interfaces.ITagFragment;
import com.alsatia.encore.ui.toolbar.interfaces.IToolbarConfigProvider;
import com.alsatia.encore.utils.ToolbarMenuHelper;

/**
 * App-global UI fragment.
 * Syncs the global toolbar with this fragment's configuration.
 */
public abstract class GlobalUiFragment extends EncoreFragment implements IGlobalUiMeta, ITagFragment, IToolbarConfigProvider {

    /*
     * Lifecycle
     */

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because the title is built from getActivity, which is set by this point.
        syncToolbarUi();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void syncToolbarUi() {
        ToolbarMenuHelper toolbarHelper = getToolbarHelper();
        // Without a toolbar helper every menu step is skipped, but the title event is still
        // posted.
        if (toolbarHelper != null) {
            onStyleToolbarMenu(toolbarHelper.getOptionsMenu());
            toolbarHelper.updateMenuOptions(getOptionsItems());
            toolbarHelper.updateHighlightedOption(getHighlightedToolbarItem());
            toolbarHelper.updateSelectedItem(getDrawerLabelId());
            toolbarHelper.toggleSearchMode(requiresSearchMode());
            toolbarHelper.setOnToolbarItemClickListener(getToolbarItemClickListener());
        }

        if (!requiresCustomTitleHandling())
            EventBus.get().post(new TitleUpdateEv(getToolbarTitle(getActivity())));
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
