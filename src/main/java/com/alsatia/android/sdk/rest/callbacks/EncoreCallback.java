/*
 * Binds GenericEncoreCallback's error type to ErrorPojo and decides auth failures from the HTTP
 * status or from the error code in that POJO.
 */
package com.alsatia.android.sdk.rest.callbacks;

import com.alsatia.android.sdk.rest.constants.ApiConstants.ErrorCodes;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;

import java.net.HttpURLConnection;

/**
 * Where DataType is the expected response POJO.
 */
public abstract class EncoreCallback<DataType> extends GenericEncoreCallback<DataType, ErrorPojo> {

	@Override
	protected boolean isAuthFailure(ErrorPojo error, int statusCode) {
		boolean isAuth;
		// A 401 counts as an auth failure whatever the body holds, even when error is null.
		if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			isAuth = true;
		} else {
			if (error == null) {
				isAuth = false;
			} else {
				final String errorCode = error.getCode();
				// Case-insensitive match, so a 403 with code "invalid_access_token" is still an
				// auth failure; a null code makes equalsIgnoreCase return false.
				isAuth = (ErrorCodes.INVALID_ACCESS_TOKEN.equalsIgnoreCase(errorCode));
			}
		}
		return isAuth;
	}
}
