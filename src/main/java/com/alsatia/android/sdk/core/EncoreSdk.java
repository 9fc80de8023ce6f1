/*
 * Holds one process-wide SDK instance that bundles the application context, the REST client and
 * the current access token. Callers first call one of the init overloads, which all end in the
 * seven-argument one: it configures the logger, builds a new RestClient for the chosen environment
 * and replaces any previous instance. get() then hands out that instance, isInit() reports whether
 * one exists, and destroy() clears the token and drops the instance.
 */
package com.alsatia.android.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.constants.ApiConstants;
import com.alsatia.android.sdk.rest.interceptors.EncoreInterceptor;
import com.alsatia.android.sdk.utils.LoggerSdk;

import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.RestAdapter;

/**
 * Entry point for all Encore Android interactions.
 */
@SuppressWarnings("unused")
public class EncoreSdk {

    /**
     * Set by every init call and cleared by destroy; a second init replaces the instance, its
     * client and any stored token.
     */
    private static EncoreSdk sInstance;

    private final Context mAppContext;
    private final RestClient mRestClient;
    private String mAccessToken;

    // ---------------------------------------
    // Init
    // ---------------------------------------

    private EncoreSdk(@NotNull final Context appContext, @NotNull final RestClient restClient) {
        // Android context
        mAppContext = appContext.getApplicationContext();

        // Network component registry
        mRestClient = restClient;

        // Init timezones
        JodaTimeAndroid.init(mAppContext);
    }

    /**
     * Uses no custom interceptor, the class simple name as the log tag, ERROR logging for the SDK
     * logger and BASIC logging for Retrofit.
     */
    public static EncoreSdk init(@NotNull final Context appContext,
                                 final ApiConstants.Environment apiEnvironment) {

        return init(appContext,
                apiEnvironment,
                null,
                EncoreSdk.class.getSimpleName(),
                LoggerSdk.LoggerLevel.ERROR,
                RestAdapter.LogLevel.BASIC);
    }

    /**
     * Passes null adapters, so RestClient.buildGson falls back to its default type hierarchy
     * adapters.
     */
    public static EncoreSdk init(@NotNull final Context appContext, @NotNull final ApiConstants.Environment apiEnvironment,
                                 @Nullable final EncoreInterceptor requestInterceptor, @Nullable final String debugTag,
                                 @NotNull final LoggerSdk.LoggerLevel debugLogLevel, @NotNull final RestAdapter.LogLevel restLogLevel) {
        return init(appContext,
                apiEnvironment,
                requestInterceptor,
                debugTag,
                debugLogLevel,
                restLogLevel,
                null);
    }

    public static EncoreSdk init(@NotNull final Context appContext,
                                 @NotNull final ApiConstants.Environment apiEnvironment,
                                 @Nullable final EncoreInterceptor requestInterceptor,
                                 @Nullable final String debugTag,
                                 @NotNull final LoggerSdk.LoggerLevel debugLogLevel,
                                 @NotNull final RestAdapter.LogLevel restLogLevel,
                                 @Nullable Map<Class,Object> customJsonHierarchyTypeAdapters) {
        // A null or empty tag falls back to the class simple name.
        String tag = TextUtils.isEmpty(debugTag) ? EncoreSdk.class.getSimpleName() : debugTag;
        LoggerSdk.setDefaultTag(tag);
        LoggerSdk.setLoggerLevel(debugLogLevel);

        // Logger settings are applied before the client is built; "API" is the tag given to
        // Retrofit's Android log.
        sInstance = new EncoreSdk(appContext,
                new RestClient(apiEnvironment.getEndpoint(),
                        requestInterceptor,
                        restLogLevel,
                        "API",
                        customJsonHierarchyTypeAdapters));
        return sInstance;
    }

    /**
     * Throws IllegalStateException until an init overload has run, and again after destroy.
     */
    public static EncoreSdk get() throws IllegalStateException {
        if (sInstance == null) {
            throw new IllegalStateException("SDK instance hasn't been init yet.");
        }

        return sInstance;
    }

    public static boolean isInit() {
        return sInstance != null;
    }

    public static void destroy() {
        sInstance.mAccessToken = null;

        sInstance = null;
        System.gc();
    }

    public RestClient getRestClient() {
        return mRestClient;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    @Nullable
    public String getAccessToken() {
        return mAccessToken;
    }
}
