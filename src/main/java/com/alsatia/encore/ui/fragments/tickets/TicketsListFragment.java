/*
 * Shows one page of the tickets pager, either upcoming or past tickets, as a recycler list with
 * empty, error and no-network placeholders. The type and the tab position come from the arguments
 * set by newInstance. While started, the page is registered with the parent TicketsFragment
 * through a bridge listener. Every dataset it receives is filtered against the current time,
 * handed to TicketsAdapter and shown through ContentSwitcher. Placeholder taps ask the parent for
 * a network refresh, and tapping a ticket opens TicketDetailsActivity with that ticket.
 */
package com.alsatia.encore.ui.fragments.tickets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.TicketDetailsActivity;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.TicketsAdapter;
import com.alsatia.encore.ui.views.EncoreRecyclerView;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.RecyclerHelper;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class TicketsListFragment extends Fragment
{
    private static final String TAG = TicketsListFragment.class.getSimpleName();

    /**
     * Upcoming tickets view mode
     */
    public static final int TYPE_UPCOMING_TICKETS = 0;

    /**
     * Past tickets view mode
     */
    public static final int TYPE_PAST_TICKETS = 1;

    /**
     * Type argument used to indicate the type of list.
     *
     * @see #TYPE_UPCOMING_TICKETS
     * @see #TYPE_PAST_TICKETS
     */
    private static final String KEY_EXTRA_FRAGMENT_TYPE ="type";

    /**
     * The position of this list in the pager. This holds information needed by the parent fragment.
     */
    private static final String KEY_EXTRA_FRAGMENT_TAB_POS ="tab_pos";

    /**
     * The Tickets adapter.
     */
    private TicketsAdapter mTicketsAdapter;

    /**
     * Fetch the content depending on this mode.
     *
     * @see #TYPE_PAST_TICKETS
     * @see #TYPE_UPCOMING_TICKETS
     */
    private int mListType;

    /**
     * The position of this fragment in the pager view.
     */
    private int mTabPos = -1;

    /**
     * Toggle between contents and loading.
     */
    ContentSwitcher mContentSwitcher;

    /**
     * Both views are looked up in onCreateView and handed to ContentSwitcher, which switches
     * between them.
     */
    EncoreRecyclerView mRecyclerView;
    EncorePlaceholderView mPlaceholderView;

    /**
     * Loading state flag.
     */
    private boolean mIsLoading = true;

	// public factories ------------------------------------------------------------------------------------------

    /**
     * Get a new instance of this fragment.
     *
     * @param listType The type of this list.
     * @return New instance of this fragment.
     */
    public static TicketsListFragment newInstance(int listType, int tabPosition)
    {
        // Only the two type constants are accepted, and any other value throws before a fragment
        // is created. The tab position is stored unchecked and later matched against scroll-to-top
        // requests.
        if (listType != TYPE_UPCOMING_TICKETS
                && listType != TYPE_PAST_TICKETS)
        {
            throw new IllegalArgumentException("Illegal argument type");
        }

        TicketsListFragment listFragment = new TicketsListFragment();

        // Values kept in the arguments Bundle are restored by the framework when the fragment is
        // recreated, unlike plain fields.
        Bundle args = new Bundle();
        args.putInt(KEY_EXTRA_FRAGMENT_TYPE, listType);
        args.putInt(KEY_EXTRA_FRAGMENT_TAB_POS, tabPosition);
        listFragment.setArguments(args);

        return listFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The null check keeps the existing adapter and its data when the same instance attaches
        // again. onCreateView hands this adapter to the recycler, so it has to exist by then.
        if (mTicketsAdapter == null)
        {
            initAdapter(activity);
        }
    }

    private void initAdapter(Context context)
    {
        //Init adapter
        mTicketsAdapter = new TicketsAdapter();
        mTicketsAdapter.setOnItemClickListener(mOnTicketClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; the defaults apply only when a key is
        // missing, with -1 standing for no tab position.
        mListType = getArguments().getInt(KEY_EXTRA_FRAGMENT_TYPE, TYPE_UPCOMING_TICKETS);
        mTabPos = getArguments().getInt(KEY_EXTRA_FRAGMENT_TAB_POS, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final boolean attachToRoot = false;
        ViewGroup rootLayout = null;

        // Without a container nothing is inflated, and mContentSwitcher is left unset.
        if (container == null)
        {
            Logger.d(TAG, "onCreateView returned null because container is null");
        }
        else
        {
            rootLayout = (ViewGroup) inflater.inflate(R.layout.layout_ticket_list_content, container, attachToRoot);

            // Both views must be found before ContentSwitcher is built, because it takes them as
            // arguments.
            initContentView(rootLayout);
            initPlaceholderView(rootLayout);

            mContentSwitcher = new ContentSwitcher(TAG, null, mPlaceholderView, mRecyclerView,
                    new ContentSwitcher.ContentInfoProvider()
                    {
                        @Override
                        public int getContentItemCount()
                        {
                            // Gives ContentSwitcher the adapter's item count, or 0 when there is
                            // no adapter.
                            return (mTicketsAdapter != null) ? mTicketsAdapter.getContentItemCount() : 0;
                        }
                    }, null);
        }

        return rootLayout;
    }

    private void initContentView(ViewGroup root)
    {
        //Get ui references
        mRecyclerView = (EncoreRecyclerView) root.findViewById(R.id.tickets_recycler_view);

        // Init recycler view -------------------------------------------------------------------------------

        mRecyclerView.setHasFixedSize(true);

        //Linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setItemAnimator(RecyclerHelper.getTicketsItemAnimator());

        //Set the adapter
        mRecyclerView.setAdapter(mTicketsAdapter);

        // The cast requires MainActivity as host, and the recycler is given that activity's player
        // bar to control.
        mRecyclerView.enablePlayerBarControl(((MainActivity)getActivity()).getPlayerBar());
    }

    private void initPlaceholderView(ViewGroup root)
    {
        //Get ui references
        mPlaceholderView = (EncorePlaceholderView) root.findViewById(R.id.placeholder_view);

        //Init placeholders
        mPlaceholderView.emptyView.setTextColor(Color.parseColor("#99FFFFFF"));
        mPlaceholderView.emptyView.setIcon(R.drawable.xl_notickets);
        // Both types share the empty title; only the subtitle tells an empty upcoming list from an
        // empty past list.
        if (isUpcomingEventsType())
        {
            mPlaceholderView.emptyView.setTitle(R.string.fans_tickets_empty_tickets_title);
            mPlaceholderView.emptyView.setSubtitle(R.string.fans_tickets_empty_upcoming_tickets_subtitle);
        }
        else
        {
            mPlaceholderView.emptyView.setTitle(R.string.fans_tickets_empty_tickets_title);
            mPlaceholderView.emptyView.setSubtitle(R.string.fans_tickets_empty_archive_tickets_subtitle);
        }

        mPlaceholderView.errorView.setIcon(R.drawable.xl_refresh);
        mPlaceholderView.errorView.setTitle(R.string.common_common_error_oops);
        mPlaceholderView.errorView.setSubtitle(R.string.common_common_error_generic_content_subtitle);

        mPlaceholderView.errorView.setSubtitleTextColor(Color.parseColor("#CCFFFFFF"));

        mPlaceholderView.noNetworkView.setTextColor(Color.parseColor("#99FFFFFF"));
        mPlaceholderView.noNetworkView.setIcon(R.drawable.ic_ph_noconnection_white);

        //Listeners
        mPlaceholderView.emptyView.setOnClickListener(mRefreshContentListener);
        // Every placeholder state, including empty, retries on tap through the same refresh
        // listener.
        mPlaceholderView.errorView.setOnClickListener(mRefreshContentListener);
        mPlaceholderView.noNetworkView.setOnClickListener(mRefreshContentListener);
    }


    // activity lifecycle callbacks ------------------------------------------------------------------------------

    @Override
    public void onStart()
    {
        // The parent must be a TicketsFragment. Registering may call onDatasetUpdate right away
        // with the parent's cached dataset, so the adapter and views are used during this call.
        super.onStart();

        //Register with parent
        ((TicketsFragment) getParentFragment()).registerChildTicketListListener(mDatasetUpdateListener);
    }

    @Override
    public void onStop()
    {
        // Unregistering keeps parent events from reaching a stopped page.
        super.onStop();

        //Unregister from parent
        ((TicketsFragment) getParentFragment()).unregisterChildTicketListListener(mDatasetUpdateListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    // activity lifecycle callbacks ------------------------------------------------------------------------------

    // parent dataset update callbacks ---------------------------------------------------------------------------

    private final TicketsFragment.TicketsFragmentBridge mDatasetUpdateListener
            = new TicketsFragment.TicketsFragmentBridge()
    {
        @Override
        public void onDatasetUpdate(ArrayList<TicketPojo> dataset)
        {
            // Runs the filter and the adapter update below for every dataset the parent sends.
            updateDataset(dataset);
        }

        @Override
        public void onError()
        {
            // Error and loading requests go straight to the ContentSwitcher built in onCreateView.
            mContentSwitcher.requestErrorUi();
        }

        @Override
        public void requestLoadingUi()
        {
            mContentSwitcher.requestLoadingUi();
        }

        @Override
        public void requestScrollToTop(int tabPos)
        {
            // Only the page whose tab position matches scrolls; for example, a tap on tab 1 is
            // ignored by the page with mTabPos 0. The null check covers a page that has no view.
            if (tabPos == mTabPos
                    && mRecyclerView != null)
            {
                RecyclerHelper.scrollToTop(mRecyclerView, true);
            }
        }
    };

    // parent dataset update callbacks ---------------------------------------------------------------------------

    // UI listeners -------------------------------------------------------------------------------------------

    private final View.OnClickListener mRefreshContentListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //Switch to loading state
            mContentSwitcher.requestLoadingUi();

            // The parent refresh runs 500 ms later on the threaded handler. By then the fragment
            // may be detached, so the parent is fetched and null-checked inside the runnable.
            Encore.get().getThreadedHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TicketsFragment parent = (TicketsFragment) getParentFragment();
                    if (parent != null)
                    {
                        parent.refreshContent(true);
                    }
                }
            }, 500);
        }
    };

    private final AbstractRecyclerAdapter.OnItemClickListener<TicketPojo> mOnTicketClickListener =
            new AbstractRecyclerAdapter.OnItemClickListener<TicketPojo>()
            {
                @Override
                public void onItemClick(AbstractRecyclerAdapter adapter, View view, TicketPojo ticket, int position)
                {
                    //Move to ticket info
                    Intent ticketInfoIntent = new Intent(getActivity(), TicketDetailsActivity.class);
                    // The tapped ticket is passed as an intent extra under TicketDetailsActivity's
                    // key.
                    ticketInfoIntent.putExtra(TicketDetailsActivity.EXTRA_KEY_TICKET, ticket);
                    startActivity(ticketInfoIntent);
                }
            };

    // UI listeners -------------------------------------------------------------------------------------------


    // business methods ------------------------------------------------------------------------------------------

    /**
     * Update the list.
     */
    protected void updateDataset(ArrayList<TicketPojo> dataset)
    {
        //Delegate to adapter
        mTicketsAdapter.updateDataset(filterDataset(dataset));

        //Switch to contents
        mContentSwitcher.showContent();
    }

    /**
     * Keeps tickets whose event starts strictly after now for the upcoming list and strictly
     * before now for the past list, so a start exactly equal to now is in neither. Upcoming keeps
     * the input order; past is reversed by inserting each match at index 0. For example, past
     * tickets A, B, C in that order become C, B, A.
     */
    private ArrayList<TicketPojo> filterDataset(ArrayList<TicketPojo> original)
    {
        // Sized for the case where every ticket matches; trimToSize at the end drops the unused
        // capacity.
        ArrayList<TicketPojo> filtered = new ArrayList<>(original.size());
        // Read once so that every ticket in this pass is compared with the same instant.
        long currentTime = System.currentTimeMillis();
        boolean isUpcoming = isUpcomingEventsType();

        for (TicketPojo ticket : original)
        {
            DateTime eventStartDate = SdkHelper.Ticket.getEventStartDateTime(ticket);

            if ((isUpcoming && eventStartDate.isAfter(currentTime))
                    ||
                    (!isUpcoming && eventStartDate.isBefore(currentTime)))
            {
                if (isUpcoming)
                {
                    filtered.add(ticket);
                }
                else
                {
                    filtered.add(0, ticket);
                }
            }
        }

        filtered.trimToSize();
        return filtered;
    }

    private boolean isUpcomingEventsType()
    {
        return (mListType == TYPE_UPCOMING_TICKETS);
    }

    /**
     * Mode -1 shows the content, any other mode is passed to the placeholder.
     */
    @SuppressWarnings("SameParameterValue")
    private void switchToMode(final int mode)
    {
        // Both branches post through the recycler view, so the visibility changes run later on the
        // UI thread and need mRecyclerView to exist already.
        if (mode == -1)
        {
            mRecyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mPlaceholderView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
        else
        {
            mRecyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mRecyclerView.setVisibility(View.GONE);
                    mPlaceholderView.switchToMode(mode, true);
                }
            });
        }
    }

    // business methods ------------------------------------------------------------------------------------------
}
