/*
 * Carries the account context before and after a change as an immutable pair; neither value is
 * checked for null.
 */
package com.alsatia.encore.core.bus.events;

import com.alsatia.android.sdk.rest.pojo.account.ContextPojo;

public class ContextChangeEv {
    private final ContextPojo mOldContext;
    private final ContextPojo mNewContext;

    public ContextChangeEv(ContextPojo oldContx, ContextPojo newContx) {
        this.mOldContext = oldContx;
        this.mNewContext = newContx;
    }

    public ContextPojo getOldContext() {
        return mOldContext;
    }

    public ContextPojo getNewContext() {
        return mNewContext;
    }
}
