package com.alsatia.android.encoreui.utils;

import android.text.SpannableString;
import android.text.Spanned;

import java.text.Normalizer;
import java.util.Locale;

/**
 * String helpers for the UI: case changes that ignore the device locale, search normalisation and
 * fuzzy matching, and the short number and code formats shown on screen.
 */
public class TextUtils {

    /** Edits allowed by {@link #isSimilar(String, String)}. */
    private static final int DEFAULT_SIMILARITY_DISTANCE = 1;

    /** Ticket and order codes are shown in groups of this many characters. */
    private static final int CODE_GROUP_SIZE = 4;

    public static boolean isEmpty(CharSequence str) {
        return android.text.TextUtils.isEmpty(str);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return android.text.TextUtils.equals(a, b);
    }

    /**
     * Locale.US keeps case mapping independent of the device locale; a null string passes through
     * as null.
     */
    public static String machineToLowerCase(String str) {
        return (str != null) ? str.toLowerCase(Locale.US) : null;
    }

    public static String machineToUpperCase(String str) {
        return (str != null) ? str.toUpperCase(Locale.US) : null;
    }

    /**
     * Upper-cases the text and keeps its spans. When upper-casing changes the length (as with
     * "ß"), the spans cannot be placed again and plain text is returned.
     */
    public static CharSequence spanToUpperCase(Spanned text) {
        String upper = text.toString().toUpperCase();
        if (upper.length() != text.length()) {
            return upper;
        }
        SpannableString result = new SpannableString(upper);
        android.text.TextUtils.copySpansFrom(text, 0, text.length(), null, result, 0);
        return result;
    }

    /**
     * Joins the texts with single spaces, skipping nulls: {"Abbey", null, "Road"} gives
     * "Abbey Road".
     */
    public static String toString(String[] texts) {
        StringBuilder sb = new StringBuilder();
        if (texts != null) {
            for (String text : texts) {
                if (text == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(text);
            }
        }
        return sb.toString();
    }

    /**
     * Brings text to the form that search compares: accents removed ("Café" becomes "Cafe") and,
     * with lowerCase, lower-cased. A null text gives "".
     */
    public static String normalizeStr(CharSequence str, boolean lowerCase) {
        if (str == null) {
            return "";
        }
        String normalized = Normalizer.normalize(str, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return lowerCase ? normalized.toLowerCase(Locale.US) : normalized;
    }

    /**
     * @return true if one string turns into the other with at most one edit (a character
     * inserted, removed or replaced)
     */
    public static boolean isSimilar(String a, String b) {
        return isSimilar(a, b, DEFAULT_SIMILARITY_DISTANCE);
    }

    /**
     * @return true if the edit (Levenshtein) distance between the strings is at most maxDistance
     */
    public static boolean isSimilar(String a, String b, int maxDistance) {
        if (a == null || b == null) {
            return false;
        }
        if (Math.abs(a.length() - b.length()) > maxDistance) {
            return false;
        }
        return editDistance(a, b) <= maxDistance;
    }

    private static int editDistance(String a, String b) {
        int[] prev = new int[b.length() + 1];
        int[] curr = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            prev[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            curr[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                curr[j] = Math.min(Math.min(curr[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
            }
            int[] tmp = prev;
            prev = curr;
            curr = tmp;
        }
        return prev[b.length()];
    }

    /**
     * Short counts for likes and comments: 999, 1.2K, 15K, 3.4M.
     */
    public static String formatSocialCount(int count) {
        if (Math.abs(count) < 1000) {
            return String.valueOf(count);
        } else if (Math.abs(count) < 1000000) {
            return shortNumber(count / 1000f) + "K";
        } else {
            return shortNumber(count / 1000000f) + "M";
        }
    }

    /** One decimal below 10, none from 10 up; a trailing ".0" is dropped. */
    private static String shortNumber(float value) {
        if (Math.abs(value) >= 10) {
            return String.valueOf((int) value);
        }
        float rounded = ((int) (value * 10)) / 10f;
        return rounded == (int) rounded ? String.valueOf((int) rounded) : String.format(Locale.US, "%.1f", rounded);
    }

    /**
     * Badge text: the count itself up to 99, then "99+".
     */
    public static String formatNotificationCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Splits a code into groups of four characters, so it can be read out: "AB12CD34EF" gives
     * "AB12 CD34 EF". Spaces already in the code are dropped first; null gives null.
     */
    public static String toHumanReadableCode(String code) {
        if (code == null) {
            return null;
        }
        String compact = code.replaceAll("\\s+", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < compact.length(); i++) {
            if (i > 0 && i % CODE_GROUP_SIZE == 0) {
                sb.append(' ');
            }
            sb.append(compact.charAt(i));
        }
        return sb.toString();
    }
}
