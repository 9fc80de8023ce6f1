/*
 * Base for artist-page tab fragments, where each subclass supplies its tab index through
 * getTabPosition. It styles the placeholder views and keeps the fragment on the EventBus between
 * onStart and onStop. Through the parent ITabsContainer it answers whether this tab is current,
 * and it scrolls to the top when the current tab is clicked again.
 */
package com.alsatia.encore.ui.fragments.artist_page.tabs;

import android.support.annotation.Nullable;

import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.fragments.abstracts.ListContentFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITabsContainer;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.RecyclerHelper;

public abstract class ArtistPageContentFragment<ContentModelIType, AdapterType extends AbstractRecyclerAdapter<ContentModelIType, ?>>
        extends ListContentFragment<ContentModelIType, AdapterType> {

    //region implementation BaseRecyclerListFragment
    @Override
    protected void onPlaceholderViewCreated(EncorePlaceholderView placeholderView) {
        // An icon id of -1 is set on all three placeholder states, and they all share one gray
        // text colour.
        placeholderView.emptyView.setIcon(-1);
        placeholderView.errorView.setIcon(-1);
        placeholderView.noNetworkView.setIcon(-1);

        final int textColor = getResources().getColor(R.color.gray_b2b2b2);
        placeholderView.emptyView.setTextColor(textColor);
        placeholderView.errorView.setTextColor(textColor);
        placeholderView.noNetworkView.setTextColor(textColor);
    }
    //endregion

    //region subscribe to events
    @Override
    public void onStart() {
        super.onStart();
        // Registered after super.onStart and unregistered before super.onStop, so bus events
        // arrive only while the fragment is started.
        EventBus.get().register(this);
    }

    @Override
    public void onStop() {
        EventBus.get().unregister(this);
        super.onStop();
    }

    //scrolls to top only when the clicked tab is this one
    public void onSelectedTabClicked(SelectedTabClicked ev) {
        // Only scrolls when the fragment is not paused and the event's tab index matches this tab.
        if (!isFragmentPaused() && ev.getPosition() == getTabPosition())
            RecyclerHelper.scrollToTop(getRecyclerView(), true);
    }
    //endregion

    boolean isPlayerBarHidden() {
        // The activity must implement ITopContainerActivity, or the cast throws
        // ClassCastException.
        return ((ITopContainerActivity) getActivity()).getPlayerBar().isHidden();
    }

    @Nullable
    @Override
    protected ContentSwitcher.TabVisibilityProvider getTabVisibilityProvider() {
        // Hands ContentSwitcher a view of isActiveTab, so it always checks the parent container's
        // current position.
        return new ContentSwitcher.TabVisibilityProvider() {
            @Override
            public boolean isActiveTab() {
                return ArtistPageContentFragment.this.isActiveTab();
            }
        };
    }

    public boolean isActiveTab() {
        // The parent fragment must implement ITabsContainer, or the cast throws
        // ClassCastException.
        return ((ITabsContainer) getParentFragment()).isCurrentTabPosition(getTabPosition());
    }

    protected abstract int getTabPosition();
}
