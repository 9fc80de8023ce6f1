/*
 * Turns authentication failures from REST callbacks, as well as explicit requests, into a forced
 * sign-out that restarts the app at StarterActivity. onAuthFailure reacts to HTTP 401 or an
 * INVALID_ACCESS_TOKEN error code while the app is in the foreground, and the public
 * requestNewSignIn overloads ask for sign-out directly. Every path meets in
 * requestNewSignInInternal, which checks that Encore is initialised and a user is signed in,
 * throttles repeated auth-failure requests through one shared timestamp, and posts the sign-out
 * intent on the UI handler.
 */
package com.alsatia.encore.core.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.EncoreApp;
import com.alsatia.encore.ui.StarterActivity;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.user.UserManager;

import java.net.HttpURLConnection;

import retrofit.client.Response;

public class AuthHelper {
    private static final String TAG = AuthHelper.class.getSimpleName();

    // minimum time between sign in requests caused by auth failures
    private static final long FAILURE_THRESHOLD = 60L * 1000 / 2;

    /**
     * Elapsed-realtime of the last posted sign-in request, zero when there has been none, shared
     * by every path. Since explicit requests also set it, an auth failure within the 30-second
     * threshold after one is ignored.
     */
    private static long sLastSignInRequest = 0L;

    public static boolean onAuthFailure(
            @Nullable ErrorPojo error, @Nullable Response response, int statusCode) {

        // Starts true, so in the background every failure is reported as handled and nothing is
        // requested; in the foreground a matched failure stays handled even when throttling drops
        // the request.
        boolean handled = true;

        if (!EncoreApp.isInBackground()) {
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Logger.w(TAG, "Received 401 Unauthorized: requesting new sign in");
                requestNewSignInDueToAuthFailure();
            } else if (error != null && "INVALID_ACCESS_TOKEN".equalsIgnoreCase(error.getCode())) {
                Logger.w(TAG, "Received INVALID_ACCESS_TOKEN: requesting new sign in");
                requestNewSignInDueToAuthFailure();
            } else {
                handled = false;
            }
        }

        return handled;
    }

    public static boolean requestNewSignIn() {
        return requestNewSignIn(false, false);
    }

    public static boolean requestNewSignIn(boolean eraseMediaFiles, boolean resetDb) {
        return requestNewSignInInternal(eraseMediaFiles, resetDb, false);
    }

    private static boolean requestNewSignInDueToAuthFailure() {
        return requestNewSignInInternal(false, false, true);
    }

    /**
     * Returns true only when the sign-out intent was posted. It returns false when Encore is not
     * initialised, no user is signed in, or an auth failure comes within the threshold of the last
     * request. Explicit requests and the first request are never throttled.
     */
    private static boolean requestNewSignInInternal(
            final boolean eraseMediaFiles, final boolean resetDb, final boolean isAuthFailure) {

        FabricHelper.log("[AuthHelper] requesting new sign in...reset db? " + resetDb);

        boolean signInRequested = false;

        if (!Encore.isInit()) {
            FabricHelper.log("[AuthHelper] request new sign in ignored because Encore instance is not init");
            Logger.d(TAG, "requestNewSignIn requires app instance to be available before requesting a new sign in");
        } else if (UserManager.get().isUserSignedIn()) {
            // Example with the 30000 ms threshold: a failure at 100000 ms posts and records the
            // time; another at 120000 ms is only 20000 ms later and is dropped; one at 130000 ms
            // is allowed.
            if (!isAuthFailure || sLastSignInRequest == 0L
                    || SystemClock.elapsedRealtime() - sLastSignInRequest >= FAILURE_THRESHOLD) {
                sLastSignInRequest = SystemClock.elapsedRealtime();

                final Context context = Encore.get().getAppContext();
                final Handler uiHandler = Encore.get().getUiHandler();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // NEW_TASK with CLEAR_TASK replaces the app's current task with a new one
                        // rooted at StarterActivity, and NEW_TASK also lets this work when the
                        // context is not an Activity.
                        Intent signOut = new Intent(context, StarterActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        signOut.putExtra(StarterActivity.EXTRA_PERFORM_SIGN_OUT, true);
                        signOut.putExtra(StarterActivity.EXTRA_RESET_DB_ON_SIGN_OUT, resetDb);
                        signOut.putExtra(StarterActivity.EXTRA_ERASE_MEDIA_FILES_ON_SIGN_OUT, eraseMediaFiles);
                        context.startActivity(signOut);
                        // Only failure-driven sign-outs tell the user the session expired;
                        // explicit ones stay silent.
                        if (isAuthFailure) {
                            Toast.makeText(
                                    context, context.getString(R.string.common_common_error_session_expired), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });

                // True once posted, even though the activity starts later on the UI thread.
                signInRequested = true;
            }
        }

        return signInRequested;
    }
}
