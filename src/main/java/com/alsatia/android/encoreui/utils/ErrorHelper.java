package com.alsatia.android.encoreui.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.alsatia.android.encoreui.R;

/**
 * Note: the init() method must be called at the Application level. For example:
 * File: MyApplication.java
 * Code: sInstance = this; ...
 * File: AndroidManifest.xml
 * Code: android:name="com.my.package.MyApplication"
 */
public class ErrorHelper {

    /**
     * Holds the application context, so this static field does not keep an Activity alive.
     */
    private static Context sContext;

    public static void init(@NonNull Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * sContext stays null until init runs. This method and toastNetworkProblem dereference it and
     * throw if called first.
     */
    public static void toastTryAgainLater() {
        Toast.makeText(sContext, sContext.getString(R.string.common_android_oops_try_again_later), Toast.LENGTH_SHORT).show();
    }

    public static void toastNetworkProblem() {
        // TODO add also "Check Wi-Fi"?
        Toast.makeText(sContext, sContext.getString(R.string.common_android_check_connection_try_again), Toast.LENGTH_SHORT).show();
    }

    public static void toastError(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastErrorLong(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_LONG).show();
    }
}
