package com.alsatia.android.sdk.rest.callbacks;

import android.text.TextUtils;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.responses.EncoreResponse;
import com.alsatia.android.sdk.utils.LoggerSdk;

import org.jetbrains.annotations.Nullable;

import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * CAUTION: generic, most of the time use a {@link EncoreCallback}.
 * This implementation interprets the specific parsing and error handling logic
 * for Encore's endpoints.
 * Where DataType is the expected response POJO and ErrorType is the POJO for
 * error responses.
 */
public abstract class GenericEncoreCallback<DataType, ErrorType> implements Callback<EncoreResponse<DataType, ErrorType>>,
		RestCallback<DataType, ErrorType> {

	/**
	 * Hook for subclasses to perform some action just before the result is handled.
	 * The default implementation takes no action.
	 */
	public void onPreResultCallback() {
	}

	/**
	 * Callback method that will be executed after the result callback handles the response.
	 * Will be called even if an exception is thrown.
	 * The default implementation takes no action.
	 */
	public void onPostResultCallback() {
	}

	/**
	 * The casts to DataType and ErrorType are unchecked under erasure. A mismatched payload fails
	 * with ClassCastException inside the subclass callback, not here.
	 */
	@Override
	public void success(EncoreResponse encoreResponse, Response response) {
		onPreResultCallback();
		// The try/finally makes onPostResultCallback run even when a subclass callback throws.
		try {
			if (encoreResponse.wasOk()) {
				onOkResponse((DataType) encoreResponse.getData());
			} else {
				final ErrorType error = (ErrorType) encoreResponse.getError();
				final int statusCode = response.getStatus();

				if (isAuthFailure(error, statusCode)) {
					// Here the return value is ignored: onNotOkResponse is never called for an
					// auth failure, even when onAuthFailure returns false.
					onAuthFailure(error, response, statusCode);
				} else {
					onNotOkResponse(error);
				}
			}
        } finally {
		    onPostResultCallback();
        }
	}

	@Override
	public void failure(RetrofitError error) {
		onPreResultCallback();
		try {
			final Response response = error.getResponse();
			// A response is absent when none was received, so the eager 401 check is skipped for
			// those errors.
			if (response != null) {
				// eagerly check for authentication failure
				int status = response.getStatus();
				if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
					// possible auth failure
					final boolean consumed = onAuthFailure(getParsedErrorHelper(error), response, status);
					if (consumed) {
						// error consumed by onAuthFailure()
						return;
					}
				}
			}

			switch (error.getKind()) {
				case CONVERSION : {
					handleConversionError(response);
					break;
				}
				case HTTP : {
					handleHttpError(error, response);
					break;
				}
				case NETWORK :
				case UNEXPECTED : {
					onRequestFailure(error);
					break;
				}
				default : {
					// Thrown inside the try, so onPostResultCallback still runs.
					throw new RuntimeException("Unknown error kind: " + error.getKind());
				}
			}
		} finally {
		    onPostResultCallback();
        }
	}

	/**
	 * Handles a {@link retrofit.RetrofitError.Kind#HTTP} error.
	 * 
	 * @param error the {@link retrofit.RetrofitError} instance
	 * @param response the {@link retrofit.client.Response} instance
	 */
	private void handleHttpError(RetrofitError error, Response response) {
		boolean parsed = false;
		try {
			// getBody converts the error body into the callback's type. A conversion failure
			// throws RuntimeException, caught below.
			final EncoreResponse<DataType, ErrorType> encoreResponse = (EncoreResponse<DataType, ErrorType>) error.getBody();
			parsed = true;
			final int statusCode = response.getStatus();
			if (encoreResponse != null) {
				final ErrorType err = encoreResponse.getError();
				if (err != null) {
					// a 401 was already offered to onAuthFailure() by failure()
					if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED && isAuthFailure(err, statusCode)) {
						onAuthFailure(err, response, statusCode);
					} else {
						onNotOkResponse(err);
					}
				} else {
					LoggerSdk.w("handleHttpError: server returned a non 2xx error code without an error field");
					onResponseFailure(statusCode, response);
				}
			} else {
				LoggerSdk.w("handleHttpError: server returned a non 2xx error code with no response body");
				onResponseFailure(statusCode, response);
			}
		} catch (RuntimeException e) {
			if (parsed) {
				throw e;
			}
			// the body could not be parsed; treat it as a malformed response
			LoggerSdk.w("Exception: " + e.getClass() + " -> " + e.getMessage());
			// A body that cannot be parsed ends in onResponseFailure, the same as a CONVERSION
			// error.
			handleConversionError(response);
		}
	}

	/**
	 * Handles a {@link retrofit.RetrofitError.Kind#CONVERSION} error.
	 * 
	 * @param response the {@link retrofit.client.Response} instance
	 */
	private void handleConversionError(Response response) {
		LoggerSdk.w("handleConversionError: code " + response.getStatus() + "; malformed response from server");
		onResponseFailure(response.getStatus(), response);
	}

	/**
	 * Helper that parses the error body of the {@link retrofit.RetrofitError} without
	 * raising an exception on failure.
	 *
	 * @return the parsed instance; null if cannot be parsed or no body exists
	 */
	private ErrorType getParsedErrorHelper(RetrofitError error) {
		// Never throws, so a body that cannot be parsed cannot abort the eager 401 check in
		// failure().
		ErrorType ret = null;
		try {
			EncoreResponse<DataType, ErrorType> errorBody = (EncoreResponse<DataType, ErrorType>) error.getBody();
			if (errorBody != null) {
				ret = errorBody.getError();
			}
		} catch (RuntimeException e) {
			// there was a failure parsing the POJO or reading the body
		}

		return ret;
	}

	/**
	 * Default call for auth failure only logs the failure.
	 * 
	 * @return true if the failure was handled and the indicate failure is not sent to
	 *  the subclass callback
	 */
	protected boolean onAuthFailure(@Nullable ErrorType error, @Nullable Response response,
			int statusCode) {
		// Only logs. Override and return true to stop failure() from dispatching the error any
		// further.
		if (!TextUtils.isEmpty(EncoreSdk.get().getAccessToken())) {
			LoggerSdk.w("Access token is no longer valid? request new sign in");
		} else {
			LoggerSdk.w("Access token not set on SDK instance");
		}
		return false;
	}

	/**
	 * Checks whether the response indicates an authentication failure.
	 * 
	 * @param error the potential error response; can be null
	 * @param statusCode the status code
	 * @return true iff failure was caused by authentication
	 */
	protected abstract boolean isAuthFailure(ErrorType error, int statusCode);
}
