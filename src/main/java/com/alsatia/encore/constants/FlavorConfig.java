package com.alsatia.encore.constants;

import com.alsatia.android.sdk.rest.constants.ApiConstants;
import com.alsatia.encore.BuildConfig;

import java.util.Locale;

public final class FlavorConfig {

    /**
     * The API environment of the build flavor (BuildConfig.FLAVOR_api_env), unless the
     * "encore.api.env" system property names another, e.g. LOCAL (see "encore.api.url").
     */
    public static final ApiConstants.Environment API_ENV = ApiConstants.Environment.valueOf(
            System.getProperty("encore.api.env", BuildConfig.FLAVOR_api_env).toUpperCase(Locale.US));

    private FlavorConfig() {
    }
}
