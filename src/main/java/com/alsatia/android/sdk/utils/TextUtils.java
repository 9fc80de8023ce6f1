/*
 * Changes letter case under the US locale so results don't shift with the device locale, such as
 * Turkish dotted i; null passes through.
 */
package com.alsatia.android.sdk.utils;

import java.util.Locale;

public class TextUtils {

    public static String machineToLowerCase(String str) {
        return (str != null) ? str.toLowerCase(Locale.US) : null;
    }

    public static String machineToUpperCase(String str) {
        return (str != null) ? str.toUpperCase(Locale.US) : null;
    }
}
