/*
 * Empty Retrofit interface with no calls, though EventsApi still builds a proxy for it.
 */
package com.alsatia.android.sdk.rest.modules.events;

public interface EventsCommonApi {

}
