/*
 * List response whose items are TicketPojo entries; the constructor only calls the parent's
 * default constructor.
 */
package com.alsatia.android.sdk.rest.responses.events;

import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;

public class TicketsResponse extends ListItemsResponse<TicketPojo> {
    public TicketsResponse() {
        super();
    }
}
