/*
 * Hosts the tickets pager and owns the one TicketsDataSource that its list pages read from. The
 * data source reports datasets and errors through onUpdate and onError. The fragment caches the
 * latest dataset and fans each event, plus loading and scroll-to-top requests, out to every child
 * registered through TicketsFragmentBridge. Children register in their onStart and get the cached
 * dataset at once, so data that arrived earlier is not lost. Observer and event bus registrations
 * are paired between onStart and onStop, and the data source lives from onCreate to onDestroy.
 */
package com.alsatia.encore.ui.fragments.tickets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alsatia.android.encoreui.data_sources.observers.DataObservable;
import com.alsatia.android.encoreui.data_sources.observers.DataObserver;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.core.data_source.tickets.TicketsDataSource;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.view_pagers.TicketsPagerAdapter;
import com.alsatia.encore.ui.fragments.abstracts.GlobalUiFragment;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.ui.views.PagerSlidingTabStrip;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.MenuUtils;
import com.alsatia.encore.utils.ToolbarMenuHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Container fragment to display My Tickets sections: upcoming and past events.
 */
public class TicketsFragment extends GlobalUiFragment implements DataObserver<TicketPojo>
{
    /**
     * Returned by getTagText and also used as the log tag.
     */
    public static final String TAG = "TicketsFragment";

    /**
     * The data that we want to display here.
     */
    TicketsDataSource mTicketsDataSource;

    /**
     * The ticket info to display
     */
    ArrayList<TicketPojo> mDataset;

    /**
     * Set on the first onStart of this instance, so only that start posts the delayed network
     * refresh; later starts fall back to a local update when no dataset is cached yet.
     */
    private boolean mFirstUpdateRequested;

    /**
     * Set of fragment listeners to be updated with dataset change events.
     *
     * @see TicketsListFragment
     */
    Set<TicketsFragmentBridge> mListFragmentListeners = new HashSet<>();

    /**
     * Lock to perform ticket list fragment listeners modifications.
     */
    private final Object mLock = new Object();

    /**
     * Shows the player bar after start; removed again in onStop.
     */
    private Runnable mShowPlayerBarRunnable;

	// public factories ------------------------------------------------------------------------------------------

    /**
     * Get a new instance of this fragment.
     *
     * @return New instance of this fragment.
     */
    public static TicketsFragment newInstance()
    {
        TicketsFragment fragment = new TicketsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The data source is created once per instance here and released in onDestroy; onStart and
        // onStop only attach and detach the observer.
        super.onCreate(savedInstanceState);

        //Init data source
        mTicketsDataSource = new TicketsDataSource(EncoreSdk.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final boolean attachToRoot = false;
        final ViewGroup rootLayout;
        // With no container there is nothing to inflate into, so null is returned and the pager
        // and tabs are never set up.
        if (container == null)
        {
            rootLayout = null;
            Logger.d(TAG, "onCreateView returned null because container is null");
        }
        else
        {
            // The cast assumes the layout root is a LinearLayout; attachToRoot is false because
            // the fragment manager adds the returned view itself.
            rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_tickets, container, attachToRoot);
            //Get UI references
            final ViewPager viewPager = (ViewPager) rootLayout.findViewById(R.id.tickets_pager);
            final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootLayout.findViewById(R.id.tickets_tabs);

            //Init view pager
            TicketsPagerAdapter ticketTabsAdapter = new TicketsPagerAdapter(getActivity(), getChildFragmentManager());
            // The adapter is built on the child fragment manager, so the list pages become
            // children of this fragment and can reach it through getParentFragment.
            viewPager.setAdapter(ticketTabsAdapter);
            tabs.setViewPager(viewPager);
        }

        return rootLayout;
    }

    // activity lifecycle callbacks ------------------------------------------------------------------------------

    @Override
    public void onStart()
    {
        super.onStart();

        //Register to receive future updates
        mTicketsDataSource.addObserver(this);
        // The observer is added before any request so the requested update can reach this
        // fragment. On a later start where a dataset is already cached, nothing is requested, and
        // children get the cached list when they register.
        if (!mFirstUpdateRequested)
        {
            mFirstUpdateRequested = true;
            // The first refresh runs 300 ms later on the threaded handler and includes the network
            // sync.
            Encore.get().getThreadedHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshContent(true);
                }
            }, 300);

        }
        else if (mDataset == null)
        {
            //Request local content update
            refreshContent(false);
        }

        //Register to event bus
        EventBus.get().register(this);

        // A fresh runnable is made on each start, and onStop removes this exact instance, so
        // stopping within 800 ms keeps the bar from being shown afterwards. The cast requires
        // MainActivity as host.
        mShowPlayerBarRunnable = new Runnable() {
            @Override
            public void run() {
                ((MainActivity)getActivity()).getPlayerBar().show(true);
            }
        };
        Encore.get().getUiHandler().postDelayed(mShowPlayerBarRunnable, 800);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Encore.get().getUiHandler().removeCallbacks(mShowPlayerBarRunnable);

        //Unregister from data source
        mTicketsDataSource.deleteObserver(this);

        //Unregister from event bus
        EventBus.get().unregister(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Paired with the construction in onCreate.
        mTicketsDataSource.stopAndDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    // activity lifecycle callbacks ------------------------------------------------------------------------------

    // Toolbar callbacks -----------------------------------------------------------------------------------------

    @Override
    public String getToolbarTitle(Context ctx)
    {
        return ctx.getString(R.string.fans_tickets_my_tickets);
    }

    @Nullable
    @Override
    public ToolbarMenuHelper getToolbarHelper()
    {
        // The cast requires the host activity to be MainActivity.
        return ((MainActivity) getActivity()).getToolbarMenuHelper();
    }

    @Override
    public int getDrawerLabelId()
    {
        return R.id.drawer_tickets;
    }

    // Toolbar callbacks -----------------------------------------------------------------------------------------

	// Tagged callbacks ----------------------------------------------------------------------------------------

	@Override
	public boolean requiresSearchMode() {
		// The tickets screen reports that it needs no search mode.
		return false;
	}

	@Override
	public String getTagText()
	{
		return TAG;
	}

	// End tagged callbacks ------------------------------------------------------------------------------------

    // business methods ------------------------------------------------------------------------------------------

    public void refreshContent(boolean forceNetworkCheck)
    {
        // Always asks the data source for an update, whose result arrives through the DataObserver
        // callbacks below; with forceNetworkCheck, SyncManager is also asked to sync tickets.
        mTicketsDataSource.requestDatasetUpdate();
        if (forceNetworkCheck)
        {
            SyncManager.getInstance().requestTicketsDsUpdate();
        }
    }

    protected void updateDataset(ArrayList<TicketPojo> dataset)
    {
        // Cached so that children registering later receive it immediately in
        // registerChildTicketListListener.
        mDataset = dataset;

        //Notify informed fragments
        notifyUpdate(dataset);
    }

    private void notifyUpdate(ArrayList<TicketPojo> dataset)
    {
        // mLock guards the listener set against register and unregister calls while it is
        // iterated; the three methods below use the same pattern.
        synchronized (mLock)
        {
            for (TicketsFragmentBridge listener : mListFragmentListeners)
            {
                // Skips null entries, which a HashSet can hold.
                if (listener != null)
                {
                    listener.onDatasetUpdate(dataset);
                }
            }
        }
    }

    private void notifyError()
    {
        synchronized (mLock)
        {
            for (TicketsFragmentBridge listener : mListFragmentListeners)
            {
                if (listener != null)
                {
                    listener.onError();
                }
            }
        }
    }

    private void requestLoading()
    {
        synchronized (mLock)
        {
            for (TicketsFragmentBridge listener : mListFragmentListeners)
            {
                if (listener != null)
                {
                    listener.requestLoadingUi();
                }
            }
        }
    }

    private void requestScrollToTop(int tabPos)
    {
        synchronized (mLock)
        {
            for (TicketsFragmentBridge listener : mListFragmentListeners)
            {
                if (listener != null)
                {
                    listener.requestScrollToTop(tabPos);
                }
            }
        }
    }

    public void registerChildTicketListListener(@NotNull TicketsFragmentBridge listener)
    {
        synchronized (mLock)
        {
            // A HashSet ignores a second registration of the same listener, so that listener still
            // gets each event once.
            mListFragmentListeners.add(listener);
        }
        // The cached dataset goes straight to the new listener, outside the lock; with no data
        // yet, the listener waits for the next notifyUpdate.
        if (mDataset != null)
        {
            listener.onDatasetUpdate(mDataset);
        }
    }

    public void unregisterChildTicketListListener(@NotNull TicketsFragmentBridge listener)
    {
        synchronized (mLock)
        {
            mListFragmentListeners.remove(listener);
        }
    }

    // business methods ------------------------------------------------------------------------------------------

    // internal listeners callbacks ------------------------------------------------------------------------------

    /*Tab clicked*/
    @Subscribe
    @SuppressWarnings("unused")
    public void onSelectedTabClicked(SelectedTabClicked ev)
    {
        // Otto delivers this only between register in onStart and unregister in onStop; every
        // child gets the position, and only the one on that tab scrolls.
        requestScrollToTop(ev.getPosition());
    }
    
    /**
     * Update the list.
     */
    @Override
    public void onUpdate(DataObservable<TicketPojo> observable, ArrayList<TicketPojo> dataset)
    {
        // Copies into a separate list object, so the cache and what children get are not the
        // observable's list, though the ticket objects are shared.
        updateDataset(new ArrayList<>(dataset));
    }

    @Override
    public void onError(DataObservable<TicketPojo> observable)
    {
        // Every registered child switches to its error UI, while the cached dataset stays as it
        // was.
        notifyError();
    }

    // internal listeners callbacks ------------------------------------------------------------------------------

    // toolbar helpers -------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public List<EncoreMenuItem> getOptionsItems()
    {
        //Only refresh is needed, no preferences
        ArrayList<EncoreMenuItem> globalOptions = new ArrayList<>(1);
        // The single entry is the refresh item that the click listener below handles.
        globalOptions.add(MenuUtils.getRefreshItem());
        return globalOptions;
    }

    @Nullable
    @Override
    public ToolbarItem getHighlightedToolbarItem()
    {
        //Overriding defaults not needed
        return null;
    }

    @Nullable
    @Override
    public View.OnClickListener getToolbarItemClickListener()
    {
        // A new listener is returned on each call; views with other ids fall through to the empty
        // default and do nothing.
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Children show the loading UI first, and the network refresh runs 500 ms later on
                // the threaded handler so the animation is visible.
                switch (view.getId())
                {
                    //Refresh item
                    case 1:

                        //Pass to loading state with contents that are already in use
                        requestLoading();
                        //Refresh with delay to watch loading animation
                        Encore.get().getThreadedHandler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                refreshContent(true);
                            }
                        }, 500);

                        break;
	                default:
                }
            }
        };
    }

    // toolbar helpers -------------------------------------------------------------------------------------------

    /**
     * Interface that works as a bridge between this fragment and its view pager children.
     */
    public interface TicketsFragmentBridge
    {
        /**
         * Receives each new dataset, or the cached one right after registering.
         */
        void onDatasetUpdate(ArrayList<TicketPojo> dataset);

        /**
         * Called when the data source reports an error.
         */
        void onError();

        /**
         * Asks the child to show its loading state while a refresh is pending.
         */
        void requestLoadingUi();

        /**
         * Carries the tapped tab position; each child ignores positions other than its own.
         */
        void requestScrollToTop(int tabPos);
    }
}
