/*
 * Holds the library overview reply: totals and modification times, exposed by getters only. Both
 * fields stay null until something assigns them directly.
 */
package com.alsatia.android.sdk.rest.responses.library;

import com.alsatia.android.sdk.rest.pojo.library.OverviewModifiedAtPojo;
import com.alsatia.android.sdk.rest.pojo.library.OverviewTotalsPojo;

public class OverviewResponse {

    OverviewTotalsPojo totals;
    OverviewModifiedAtPojo modifiedAt;

    public OverviewTotalsPojo getTotals() {
        return totals;
    }

    public OverviewModifiedAtPojo getModifiedAt() {
        return modifiedAt;
    }

}
