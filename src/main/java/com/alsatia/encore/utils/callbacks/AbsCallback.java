/*
 * Abstract result callback: subclasses must handle a typed success result and a failure, and may
 * override the empty pre- and post-result hooks.
 */
package com.alsatia.encore.utils.callbacks;

public abstract class AbsCallback <SuccessType> {

    public void onPreResultCallback() {}
    public abstract void onSuccess(SuccessType result);
    public void onPostResultCallback() {}
    public abstract void onFailure();
}
