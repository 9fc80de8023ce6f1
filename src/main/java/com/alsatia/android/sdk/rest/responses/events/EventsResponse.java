/*
 * List response whose items are EventPojo entries, reusing the shared meta and items fields.
 */
package com.alsatia.android.sdk.rest.responses.events;

import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;

public class EventsResponse extends ListItemsResponse<EventPojo> {
    public EventsResponse() {
    }
}
