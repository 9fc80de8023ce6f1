/*
 * Declares no methods, so it defines no REST calls and only names a type.
 */
package com.alsatia.android.sdk.rest.modules;

public interface ActivityApi {
}
