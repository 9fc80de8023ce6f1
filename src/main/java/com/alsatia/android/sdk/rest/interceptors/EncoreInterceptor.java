/*
 * Adds fixed headers, an accept-language value and, when the SDK holds an access token, a bearer
 * authorization header to each outgoing Retrofit request. The language value is built once and
 * cached in a static field shared by all instances.
 */
package com.alsatia.android.sdk.rest.interceptors;

import android.text.TextUtils;

import com.alsatia.android.sdk.core.EncoreSdk;

import java.util.Locale;

import retrofit.RequestInterceptor;

public class EncoreInterceptor implements RequestInterceptor {
	
    private static String sLanguageIso;

    @Override
    public void intercept(RequestFacade requestFacade) {
        requestFacade.addHeader("x-bb-s", "1");
        requestFacade.addHeader("accept", "application/json");
        requestFacade.addHeader("accept-language", getLanguageIso());

        // The token is read on every request, so a login or logout applies to the next call; with
        // no token the header is left out.
        final String accessToken = EncoreSdk.get().getAccessToken();
        if(accessToken != null)
            requestFacade.addHeader("authorization", "Bearer " + accessToken);
    }

    private String getLanguageIso() {
        if(sLanguageIso == null)
            updateLanguageIso();

        return sLanguageIso;
    }

    private void updateLanguageIso() {
        Locale locale = Locale.getDefault();
        String countryIso = locale.getCountry();

        // A default locale of en_US gives "en-US"; if the country is empty, only "en" is sent.
        sLanguageIso = locale.getLanguage();
        if(!TextUtils.isEmpty(countryIso)) {
            sLanguageIso = sLanguageIso + "-" + countryIso;
        }
    }

}
