package com.alsatia.encore.utils.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alsatia.android.sdk.rest.interceptors.EncoreInterceptor;

import retrofit.RequestInterceptor;

/**
 * Interceptor implementation that sets its parent header values together
 * with a header pertaining to the application's current version name.
 */
public class FansRequestInterceptor extends EncoreInterceptor {
    private static final String HEADER_CUSTOM_APP_VERSION = "x-app-version"; // app version header.

    String mAppVersionHeader; // Value of the app version header.

    /**
     * The header value is computed once per interceptor, so a version change takes effect only in
     * a new instance.
     */
    public FansRequestInterceptor(Context appContext) {
        mAppVersionHeader = getCustomHeaderAppVersion(appContext);
    }

    @Override
    public void intercept(RequestInterceptor.RequestFacade request) {
        // Parent headers are added first, then the version header.
        super.intercept(request);
        if(mAppVersionHeader != null){
            request.addHeader(HEADER_CUSTOM_APP_VERSION, mAppVersionHeader);
        }
    }

    /**
     * Retrieves the application's current version name as a header value.
     * It is constructed the following way:
     *
     * android-fans-#.#.#.#
     *
     * where # corresponds to integers. Any text after the first space
     * of the version name is dropped.
     *
     * @param context Context to get package info from.
     * @return version header.
     */
    private String getCustomHeaderAppVersion(Context context) {
        String headerPrefix = "android-fans-";
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            if(versionName != null){
                int space = versionName.indexOf(" ");
                if(space > 0){
                    versionName = versionName.substring(0, space);
                }
                return headerPrefix + versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields "android-fans-unknown".
            return headerPrefix + "unknown";
        }
        // Reached only for a null versionName, giving the bare "android-fans-" prefix.
        return headerPrefix;
    }
}
