/*
 * Lets one RecyclerView deliver scroll events to many listeners. A single forwarding listener is
 * installed on the superclass, and it relays each event first to the listener stored by
 * setOnScrollListener and then to every added listener. The two- and three-argument constructors
 * install the forwarder, and each setAdapter call installs a fresh one, replacing whatever the
 * superclass held. Listeners live in this class's fields rather than in the superclass, so add,
 * remove and clear only change the local list.
 */
package com.alsatia.android.encoreui.lists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * This class acts as a wrapper for RecyclerView. It forwards scroll events to the listener set
 * through setOnScrollListener and to every listener added with addOnScrollListener.
 */
public abstract class RecyclerView22Wrapper extends RecyclerView{

    /**
     * Set by the overridden setOnScrollListener; the forwarder notifies it before the added
     * listeners.
     */
    private OnScrollListener mDeprecatedOnScrollListener;
    /**
     * Created lazily on the first add; it stays null until then, which the forwarder checks before
     * looping.
     */
    private List<OnScrollListener> mScrollListeners;

    public RecyclerView22Wrapper(Context context) {
        super(context);
    }

    public RecyclerView22Wrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWrapper();
    }

    public RecyclerView22Wrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWrapper();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Installs a fresh forwarder each time an adapter is set.
        initWrapper();
    }

    private void initWrapper() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mDeprecatedOnScrollListener != null) {
                    mDeprecatedOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
                if (mScrollListeners != null) {
                    // Walks backwards, so the listener added last hears each event first; for
                    // example, adding A then B gives B then A.
                    for (int i = mScrollListeners.size() - 1; i >=0; i--) {
                        mScrollListeners.get(i).onScrollStateChanged(recyclerView, newState);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mDeprecatedOnScrollListener != null) {
                    mDeprecatedOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
                if (mScrollListeners != null) {
                    for (int i = mScrollListeners.size() - 1; i >=0; i--) {
                        mScrollListeners.get(i).onScrolled(recyclerView, dx, dy);
                    }
                }
            }
        });
    }

    @Override
    @Deprecated
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // Only stored here; the superclass keeps the forwarder, which passes each event on to this
        // listener.
        mDeprecatedOnScrollListener = onScrollListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        if (mScrollListeners == null) {
            mScrollListeners = new ArrayList<>();
        }
        mScrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        if (mScrollListeners != null) {
            mScrollListeners.remove(listener);
        }
    }

    public void clearOnScrollListeners() {
        if (mScrollListeners != null) {
            mScrollListeners.clear();
        }
    }
}
