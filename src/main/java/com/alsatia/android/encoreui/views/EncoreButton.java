/*
 * Button that applies one fixed look when built: a semibold face from FontManager at runtime, or
 * the platform bold face in the layout editor, 16sp text, the selector_colored_btn_text color list
 * and centered gravity. Every constructor reaches init after super, and setText turns any incoming
 * text into a plain String.
 */
package com.alsatia.android.encoreui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.utils.FontManager;

/**
 * Button with a preset font, text size, text color and gravity.
 *
 */
public class EncoreButton extends Button {

    @SuppressWarnings("UnusedDeclaration")
    public EncoreButton(Context context) {
        this(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public EncoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public EncoreButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout editor preview skips FontManager and falls back to the built-in bold style.
        if (!isInEditMode()) {
            setTypeface(FontManager.getInstance().getTypeface(getContext(), "SourceSansPro-Semibold.otf"));
        } else {
            setTypeface(null, Typeface.BOLD);
        }
        // SP units make the 16 scale with the user's system font size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextColor(getResources().getColorStateList(R.color.selector_colored_btn_text));
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // toString() drops any spans, so styled text shows as plain text; a null is passed on as
        // null rather than failing on toString().
        super.setText(text != null ? text.toString() : null, type);
    }
}
