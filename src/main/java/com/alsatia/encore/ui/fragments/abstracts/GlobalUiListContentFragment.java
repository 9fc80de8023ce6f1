/*
 * Applies the global toolbar sync to a list content fragment. In onActivityCreated, it hands the
 * toolbar helper this fragment's menu styling, options, highlighted item, drawer selection, search
 * mode and click listener. It then posts a title event unless the subclass handles the title
 * itself. Pause state comes from the base class's isFragmentPaused rather than from a field of its
 * own.
 */
package com.alsatia.encore.ui.fragments.abstracts;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alsatia.android.encoreui.views.popups.EncorePopupMenu;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.TitleUpdateEv;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.fragments.interfaces.IGlobalUiMeta;
import com.alsatia.encore.ui.fragments.interfaces.ITagFragment;
import com.alsatia.encore.utils.ToolbarMenuHelper;

/**
 * App-global UI list content fragment.
 * Syncs the global toolbar with this fragment's configuration.
 */
public abstract class GlobalUiListContentFragment <ContentType, AdapterType extends AbstractRecyclerAdapter<ContentType, ?>>
        extends ListContentFragment<ContentType, AdapterType> implements IGlobalUiMeta, ITagFragment {

    /*
     * Lifecycle
     */

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        syncToolbarUi();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void syncToolbarUi() {
        ToolbarMenuHelper toolbarHelper = getToolbarHelper();
        // When getToolbarHelper returns null, all menu steps are skipped and only the title event
        // below can still go out.
        if (toolbarHelper != null) {
            onStyleToolbarMenu(toolbarHelper.getOptionsMenu());
            toolbarHelper.updateMenuOptions(getOptionsItems());
            toolbarHelper.updateHighlightedOption(getHighlightedToolbarItem());
            toolbarHelper.updateSelectedItem(getDrawerLabelId());
            toolbarHelper.toggleSearchMode(requiresSearchMode());
            toolbarHelper.setOnToolbarItemClickListener(getToolbarItemClickListener());
        }

        // The title here is built from getContext, where the other global fragments pass
        // getActivity.
        if (!requiresCustomTitleHandling())
            EventBus.get().post(new TitleUpdateEv(getToolbarTitle(getContext())));
    }

    protected boolean isPaused() {
        // Delegates to the base class's isFragmentPaused, so subclasses ask for pause state
        // through the same isPaused name as the other global UI fragments.
        return isFragmentPaused();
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
