/*
 * Base list adapter that subscribes itself to the shared EventBus as soon as it is constructed, so
 * subclasses can receive bus events. The subscription stays in place until stopAndCleanUp
 * unregisters it.
 */
package com.alsatia.encore.ui.adapters;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.core.bus.EventBus;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class EventAwareAdapter<ContentType, ViewHolderType extends RecyclerViewHolder> extends AbstractListAdapter<ContentType, ViewHolderType> {

	public EventAwareAdapter() {
		// Starts with an empty list whose initial capacity is one.
		this(new ArrayList<ContentType>(1));
	}

	public EventAwareAdapter(@NotNull ArrayList<ContentType> content) {
		super(content);
		init();
	}

	// ------------------------------------------------------------------------
	// Init

	private void init() {
		EventBus.get().register(this);
	}

	/**
	 * Call this method to stop listening for events.
	 */
	public void stopAndCleanUp() {
		EventBus.get().unregister(this);
	}

}
