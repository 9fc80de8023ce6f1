/*
 * Search-list base that registers the adapter on the event bus as soon as it is constructed, so
 * subclasses only need to declare @Subscribe handlers; owners must call stopAndCleanUp to
 * unregister it.
 */
package com.alsatia.encore.ui.search.adapters;

import android.content.Context;

import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.sdk.utils.Filterable;
import com.alsatia.encore.core.bus.EventBus;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class EventAwareSearchAdapter<ContentType extends Filterable> extends SearchAdapter<ContentType> {

    public EventAwareSearchAdapter(Context context, @NotNull ArrayList<ContentType> content) {
        super(context, content);
        init();
    }

    private void init(){
        EventBus.get().register(this);
    }

    public void stopAndCleanUp(){
        EventBus.get().unregister(this);
    }
}
