/*
 * Loads typefaces from the app's "fonts" asset folder and caches each one by file name in a lazily
 * created single instance, so repeated requests for the same file reuse one Typeface.
 */
package com.alsatia.android.encoreui.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    public static final String FONT_UNI_SANS_LIGHT = "Uni-Sans-Light.otf";
    public static final String FONT_UNI_SANS_BOOK = "Uni-Sans-Book.otf";
    public static final String FONT_UNI_SANS_SEMIBOLD = "Uni-Sans-SemiBold.otf";
    public static final String FONT_UNI_SANS_BOLD = "Uni-Sans-Bold.otf";
    public static final String FONT_VERDANA_BOLD = "VerdanaBold.ttf";

    public static final String FONT_SOURCE_SANS_PRO_REGULAR = "SourceSansPro-Regular.otf";
    public static final String FONT_SOURCE_SANS_PRO_SEMIBOLD = "SourceSansPro-Semibold.otf";
    public static final String FONT_SOURCE_SANS_PRO_BOLD = "SourceSansPro-Bold.otf";

    private static final String TAG = FontManager.class.getSimpleName();

    private static FontManager sInstance;

    /**
     * Keyed by the bare file name passed to getTypeface, not by the full asset path.
     */
    private final HashMap<String, Typeface> mLoadedFonts;


    private FontManager() {
        mLoadedFonts = new HashMap<>();
    }

    public static FontManager getInstance() {
        if (sInstance == null) {
            sInstance = new FontManager();
        }
        return sInstance;
    }

    public Typeface getTypeface(Context context, String fontFileName) {
        Typeface tf = mLoadedFonts.get(fontFileName);
        if (tf == null) {
            // For example, FONT_UNI_SANS_BOOK resolves to the asset path fonts/Uni-Sans-Book.otf.
            // The context is used only on a cache miss.
            tf = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + fontFileName);
            // A null result is not stored, so the next call for that file tries the asset again.
            if (tf != null) {
                mLoadedFonts.put(fontFileName, tf);
            }
        }
        return tf;
    }
}
