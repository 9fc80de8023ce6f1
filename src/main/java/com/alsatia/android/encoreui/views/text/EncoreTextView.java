/*
 * A TextView that applies a typeface from FontManager, can swap to a second typeface and alpha
 * while selected, and can uppercase all text it is given. init reads the attributes into the
 * fields that setSelected later switches between. setChecked stores the checked flag and routes it
 * through setSelected, so the Checkable state drives the selected look. The animated setText
 * overloads fade the view out, swap the text and fade it back in.
 */
package com.alsatia.android.encoreui.views.text;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Checkable;
import android.widget.TextView;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.utils.FontManager;

public class EncoreTextView extends TextView implements Checkable {

    private static final String TAG = EncoreTextView.class.getSimpleName();

    /**
     * Alpha read at construction, restored by setSelected when the view is deselected.
     */
    float mDefaultAlpha;
    /**
     * Defaults to mDefaultAlpha; when the two are equal, setSelected leaves alpha alone.
     */
    float mSelectedAlpha;
    /**
     * The TextView constructor sets the XML text before this initializer runs, so that first text
     * is not uppercased; init re-applies it once the attribute is read.
     */
    boolean mForceUppercase = false;
    /**
     * Unselected typeface, put back by setSelected; null if the last setFont failed to load.
     */
    private Typeface mTypeface;
    private Typeface mTypefaceSelected;

    private boolean mIsChecked = false;

    public EncoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EncoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public EncoreTextView(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {

        String customFont = null;
        String customFontSelected = null;
        // Read before the attributes so alpha_selected falls back to the current alpha.
        mDefaultAlpha = getAlpha();
        mSelectedAlpha = mDefaultAlpha;

        if (attrs != null) {
            final TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.EncoreTextView, 0, 0);
            try {
                customFont = attrsArray.getString(R.styleable.EncoreTextView_font);
                customFontSelected = attrsArray.getString(R.styleable.EncoreTextView_font_selected);
                mSelectedAlpha = attrsArray.getFloat(R.styleable.EncoreTextView_alpha_selected, mDefaultAlpha);
                mForceUppercase = attrsArray.getBoolean(R.styleable.EncoreTextView_force_uppercase, false);
            } finally {
                attrsArray.recycle();
            }
        }

        if (!isInEditMode()) {

            setFont(customFont);

            // Loaded only when font_selected is given; if it stays null, setSelected never swaps
            // typefaces.
            if (customFontSelected != null) {
                mTypefaceSelected = FontManager.getInstance().getTypeface(getContext(), customFontSelected);
                if (mTypefaceSelected == null) {
                    Log.w(TAG, "Failed to load custom font " + customFontSelected + " for selected state. Does this file exist on the assets fonts folder?");
                }
            }
        }

        // Passing the current text back through the overridden setText uppercases text that was
        // set during super construction.
        if (mForceUppercase) {
            setText(getText());
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null or empty text skips conversion. Spanned text goes to spanToUpperCase, because
        // toString would drop its spans. Plain text is uppercased with the default locale.
        if (mForceUppercase && !TextUtils.isEmpty(text)) {
            if (text instanceof Spanned) {
                text = com.alsatia.android.encoreui.utils.TextUtils.spanToUpperCase((Spanned)text);
            } else {
                text = text.toString().toUpperCase();
            }
        }
        super.setText(text, type);
    }

    // *********************************************************************************************
    // Animated Text Methods
    // *********************************************************************************************

    public void setText(int resId, boolean animated) {
        // Resolves the resource string, then uses the CharSequence overload.
        setText(getResources().getString(resId), animated);
    }

    public void setText(CharSequence text, boolean animated) {
        // Default duration is 300 ms per fade phase.
        setText(text, animated, 300L);
    }

    public void setText(int resId, boolean animated, long animDuration) {
        setText(getResources().getString(resId), animated, animDuration);
    }

    public void setText(
            final CharSequence text,
            final boolean animated,
            final long animDuration)
    {

        // The same interpolator serves both phases, so a swap takes twice animDuration, for
        // example 300 ms out plus 300 ms in, 600 ms in total.
        final Interpolator animInterpolator = new DecelerateInterpolator();
        if (animated) {
            animate()
                    .alpha(0)
                    .setDuration(animDuration)
                    .setInterpolator(animInterpolator)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // do nothing
                        }
    
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // TextView.setText(CharSequence) dispatches to the overridden
                            // setText(CharSequence, BufferType), so uppercasing still applies. The
                            // fade-in clears the listener so its end does not run this callback
                            // again.
                            EncoreTextView.super.setText(text);
                            animate()
                                    .alpha(1)
                                    .setDuration(animDuration)
                                    .setInterpolator(animInterpolator)
                                    .setListener(null)
                                    .start();
                        }
    
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // If the fade-out is cancelled, the new text is still applied and the
                            // view is made fully opaque.
                            EncoreTextView.super.setText(text);
                            setAlpha(1);
                        }
    
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // do nothing
                        }
                    })
                    .start();
        } else {
            // Without animation, the text is applied at once at the current alpha.
            clearAnimation();
            super.setText(text);
        }
    }

    // *********************************************************************************************
    // Text Methods
    // *********************************************************************************************

    public void setForceUppercase(boolean forceUppercase) {
        // Takes effect on the next setText call; the current text keeps its case.
        mForceUppercase = forceUppercase;
    }

    // *********************************************************************************************
    // Font Methods
    // *********************************************************************************************

    public void setFont(String font) {
        // Null or empty falls back to the default font file. If loading fails, mTypeface becomes
        // null while the view keeps its previous typeface.
        if (TextUtils.isEmpty(font)) {
            font = "SourceSansPro-Regular.otf";
        }

        mTypeface = FontManager.getInstance().getTypeface(getContext(), font);
        if (mTypeface != null) {
            setTypeface(mTypeface);
        } else {
            Log.w(TAG, "Failed to load custom font " + font + ". Does this file exist on the assets fonts folder?");
        }
    }

    // *********************************************************************************************
    // Selected Methods
    // *********************************************************************************************

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Deselecting reapplies mTypeface, so the unselected font is the one from the last setFont
        // call.
        if (mTypefaceSelected != null) {
            if (selected) {
                setTypeface(mTypefaceSelected);
            } else {
                setTypeface(mTypeface);
            }
        }

        // For example, a default alpha of 1.0 and alpha_selected of 0.5 give 0.5 when selected and
        // 1.0 when deselected. Views without alpha_selected keep any alpha set elsewhere.
        if (mSelectedAlpha != mDefaultAlpha) {
            setAlpha(selected ? mSelectedAlpha : mDefaultAlpha);
        }
    }

    // *********************************************************************************************
    // Checkable Methods
    // *********************************************************************************************

    @Override
    public void setChecked(boolean checked) {
        // mIsChecked is kept apart from the selected state; calling setSelected directly changes
        // the look but not isChecked.
        mIsChecked = checked;
        setSelected(mIsChecked);
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so toggling also updates the selected typeface and alpha.
        setChecked(!mIsChecked);
    }
}
