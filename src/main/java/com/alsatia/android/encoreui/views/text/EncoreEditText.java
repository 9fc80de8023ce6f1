/*
 * An EditText that applies a typeface from FontManager, chosen by the font attribute or a default
 * file, and can uppercase the text it has at construction. It also lets a registered
 * OnBackInterceptor take the back key release before the input method sees it.
 */
package com.alsatia.android.encoreui.views.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.utils.FontManager;

/**
 * EditText with custom fonts.
 */
public class EncoreEditText extends EditText {

    private static final String TAG = EncoreEditText.class.getSimpleName();

    /**
     * Its return value becomes the result of dispatchKeyEventPreIme, so returning true marks the
     * back release as consumed before the input method gets it.
     */
    public interface OnBackInterceptor {
        boolean onPreImeBack();
    }

    private OnBackInterceptor mOnBackInterceptor;

    public EncoreEditText(Context context) {
        this(context, null);
    }

    public EncoreEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EncoreEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        String customFont = null;
        boolean forceUppercase = false;

        // attrs is null when the view is built from code through the one-argument constructor, so
        // no font is read and uppercasing stays off.
        if (attrs != null) {
            // Custom attributes
            final TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.EncoreTextView, 0, 0);
            try {
                customFont = attrsArray.getString(R.styleable.EncoreTextView_font);
                forceUppercase = attrsArray.getBoolean(R.styleable.EncoreTextView_force_uppercase, false);
            } finally {
                // Recycling in finally returns the TypedArray to the framework even if reading an
                // attribute throws.
                attrsArray.recycle();
            }
        }

        if (!isInEditMode()) {

            // Custom typefaces are not loaded in the layout editor
            if (TextUtils.isEmpty(customFont)) {
                // An empty or absent font attribute falls back to the default file, so a custom
                // typeface is always requested outside the editor.
                customFont = "SourceSansPro-Regular.otf";
            }

            final Typeface typeface = FontManager.getInstance().getTypeface(getContext(), customFont);
            if (typeface != null) {
                setTypeface(typeface);
            } else {
                Log.w(TAG, "Failed to load custom font " + customFont + ". Does this file exist on the assets fonts folder?");
            }
        }

        // Uppercasing runs once, on the text present at construction such as text from XML.
        // setText is not overridden here, so text set later keeps its case.
        if (forceUppercase) {
            setText(com.alsatia.android.encoreui.utils.TextUtils.spanToUpperCase(getText()));
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // lets the interceptor handle the back key release before the IME does
        if (mOnBackInterceptor != null) {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                // Only the release is routed to the interceptor; the back press itself and every
                // other key still go to the superclass.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return mOnBackInterceptor.onPreImeBack();
                }
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    public OnBackInterceptor getOnBackInterceptor() {
        return mOnBackInterceptor;
    }

    public void setOnBackInterceptor(OnBackInterceptor onBackInterceptor) {
        this.mOnBackInterceptor = onBackInterceptor;
    }
}
