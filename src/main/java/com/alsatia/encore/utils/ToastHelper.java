/*
 * Shows custom toasts built from an EncoreToastView, using an application context and a UI handler
 * that init must store before any other call. Immediate calls build and show the toast unless the
 * app is in the background. Delayed variants post the same call to the handler, so the background
 * check, and for connectivity errors the network check, happen when the delay ends, not when the
 * call is posted. Connectivity-aware errors show a check-your-connection message when the network
 * is down and the default error otherwise.
 */
package com.alsatia.encore.utils;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.Toast;

import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.encore.R;
import com.alsatia.encore.core.EncoreApp;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;

public class ToastHelper {

    private static final String TAG = ToastHelper.class.getSimpleName();

    /**
     * Set by init; every path that builds a toast or resolves a string needs it.
     */
    private static Context sContext;
    /**
     * Set by init and used only by the delayed variants.
     */
    private static Handler sUiHandler;

    public static void init(@NonNull Context ctx, Handler uiHandler) {
        // prevent leaking activity/fragment controller context
        sContext = ctx.getApplicationContext();
        sUiHandler = uiHandler;
    }

    public static void show(final EncoreToastView.ToastType type, final String title, final String content, final int duration) {
        // When the app is in the background, only the title is logged and nothing is shown.
        if (EncoreApp.isInBackground()) {
            Logger.d(TAG, "Not showing toast with title: " + title + ", because app is currently in the background");
        } else {
            Toast toast = getToast(type, title, content, duration);
            toast.show();
        }
    }

    public static void show(final EncoreToastView.ToastType type, final String title, final String content, final int duration, long delay) {
        sUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(type, title, content, duration);
            }
        }, delay);
    }

    public static void showDefaultError(final int length) {
        show(EncoreToastView.ToastType.ERROR, sContext.getString(R.string.common_common_error_oops),
                sContext.getString(R.string.common_common_error_something_went_wrong), length);
    }

    public static void showDefaultError(final int length, long delay) {
        sUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDefaultError(length);
            }
        }, delay);
    }

    public static void showConnectivityAwareError(final int length) {
        boolean isConnected = ConnectivityWire.getInstance().isNetworkConnected();
        showConnectivityAwareErrorHelper(length, isConnected);
    }

    public static void showConnectivityAwareError(final int length, long delay) {
        sUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showConnectivityAwareError(length);
            }
        }, delay);
    }

    private static void showConnectivityAwareErrorHelper(int length, boolean isConnected) {
        if (isConnected) {
            showDefaultError(length);
        } else {
            show(EncoreToastView.ToastType.ERROR,
                    sContext.getString(R.string.common_common_error_oops),
                    sContext.getString(R.string.common_android_check_connection_try_again),
                    length);
        }
    }

    private static Toast getToast(EncoreToastView.ToastType type, String title, String content, int duration) {
        // Any other value, such as a custom millisecond count, throws, so every show variant must
        // pass one of these two constants.
        if (duration != Toast.LENGTH_SHORT && duration != Toast.LENGTH_LONG) {
            throw new IllegalArgumentException("duration must be either LENGTH_SHORT or LENGTH_LONG");
        }

        Toast toast = new Toast(sContext);
        toast.setDuration(duration);

        EncoreToastView toastView = new EncoreToastView(sContext, type, title, content);
        toast.setView(toastView);

        toast.setMargin(0, 0);
        // Makes the toast span the full width at the bottom edge with no margin or offset.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);

        return toast;
    }
}
