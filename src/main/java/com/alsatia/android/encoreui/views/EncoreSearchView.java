/*
 * LinearLayout composite that inflates a search bar with an icon, an EncoreEditText, a clear
 * button and a progress wheel. Every text edit goes through a TextWatcher to onTextChanged, which
 * fades the clear button in or out and calls the OnQueryTextListener only when the text differs
 * from the last value recorded. The clear button empties the field, which runs that same path,
 * then may show the keyboard. Styled attributes supply icons and tints, and the focus methods are
 * sent on to the edit text.
 */
package com.alsatia.android.encoreui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.views.progress.ProgressWheel;
import com.alsatia.android.encoreui.views.text.EncoreEditText;

public class EncoreSearchView extends LinearLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);
    }

    private ImageView mIcon;
    private ImageView mClearButton;
    private ProgressWheel mLoadingView;
    private EncoreEditText mSearchEdit;
    /**
     * Starts null, so the first non-empty change always reaches the listener.
     */
    private CharSequence mOldQueryText;
    private OnQueryTextListener mOnQueryChangeListener;
    private boolean mRequestKeyboardOnClear = true;
    private boolean mIsLoading;

    /**
     * The other constructors chain here, so init runs once per instance; the third argument goes
     * to super unchanged.
     */
    public EncoreSearchView(Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);
        init(context, attrs);
    }

    public EncoreSearchView(Context context) {
        this(context, null);
    }

    public EncoreSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_search, this);

        mIcon = (ImageView) findViewById(R.id.search_icon);
        mSearchEdit = (EncoreEditText) findViewById(R.id.search_edit_text);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EncoreSearchView.this.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mClearButton = (ImageView) findViewById(R.id.search_clear_btn);
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which fades out the clear button and
                // reports "" to the listener if the query was not already empty.
                mSearchEdit.setText("");
                if (mRequestKeyboardOnClear) {
                    requestKeyboard();
                }
            }
        });
        mLoadingView = (ProgressWheel) findViewById(R.id.loading_view);

        if (attrs != null) {
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.EncoreSearchView, 0, 0);
            try {
                // -1 is returned when the attribute is absent. Only a supplied icon makes mIcon
                // visible; otherwise its visibility comes from the layout.
                int iconResId = attrsArray.getResourceId(R.styleable.EncoreSearchView_search_icon, -1);
                if (iconResId != -1) {
                    mIcon.setImageResource(iconResId);
                    mIcon.setVisibility(View.VISIBLE);
                }

                // Whether a tint was given is taken from hasValue, since any int is a valid color,
                // here and for the clear button.
                int iconTint = attrsArray.getColor(R.styleable.EncoreSearchView_search_icon_tint, -1);
                if (attrsArray.hasValue(R.styleable.EncoreSearchView_search_icon_tint)) {
                    mIcon.setColorFilter(iconTint);
                }

                // Replaces the clear button image only when one is supplied, keeping the layout's
                // image otherwise.
                iconResId = attrsArray.getResourceId(R.styleable.EncoreSearchView_search_clear_icon, -1);
                if (iconResId != -1) {
                    mClearButton.setImageResource(iconResId);
                }

                int clearBtnTint = attrsArray.getColor(R.styleable.EncoreSearchView_search_clear_tint, -1);
                if (attrsArray.hasValue(R.styleable.EncoreSearchView_search_clear_tint)) {
                    mClearButton.setColorFilter(clearBtnTint);
                }
            } finally {
                attrsArray.recycle();
            }
        }

        // At runtime the clear button's alpha follows the text, so in the layout preview it is
        // forced fully opaque to be visible.
        if (isInEditMode()) {
            mClearButton.setVisibility(View.VISIBLE);
            mClearButton.setAlpha(1f);
        }
    }

    public EditText getSearchEditText() {
        return mSearchEdit;
    }

    public String getSearchString() {
        return mSearchEdit.getText().toString();
    }

    public void setQueryHint(int hintResId) {
        mSearchEdit.setHint(hintResId);
    }

    public void setQueryHint(String hint) {
        mSearchEdit.setHint(hint);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    private void onTextChanged(CharSequence newText) {
        // Only alpha is animated, not visibility; e.g. text "a" fades it to 1 and an empty field
        // fades it to 0.
        updateClearButton(!TextUtils.isEmpty(mSearchEdit.getText()));
        // Stops repeat calls when a change leaves the same text, such as replacing "a" with "a".
        // The listener's boolean result is not used.
        if (mOnQueryChangeListener != null && !TextUtils.equals(newText, mOldQueryText)) {
            mOnQueryChangeListener.onQueryTextChange(newText.toString());
        }
        // Stored as a String because the CharSequence passed in may be the live Editable, which
        // would change along with the field.
        mOldQueryText = newText.toString();
    }

    private void updateClearButton(boolean hasText) {
        mClearButton.animate()
                .alpha(hasText ? 1 : 0)
                .start();
    }

    public void requestKeyboard() {
        mSearchEdit.requestFocus();
        // Focus is requested first so the edit text can receive the soft keyboard it asks for.
        InputMethodManager imm = (InputMethodManager) mSearchEdit
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEdit, 0);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // The listener goes on the edit text, so callbacks report focus changes of the text field
        // rather than of this container.
        mSearchEdit.setOnFocusChangeListener(l);
    }

    @Override
    public void clearFocus() {
        // The inner field gives up focus before the container runs its own clearFocus.
        mSearchEdit.clearFocus();
        super.clearFocus();
    }

    @Override
    public boolean hasFocus() {
        // Reports only the edit text's focus, not that of other children.
        return mSearchEdit.hasFocus();
    }

    public boolean isRequestKeyboardOnClear() {
        return mRequestKeyboardOnClear;
    }

    public void setRequestKeyboardOnClear(boolean requestKeyboardOnClear) {
        mRequestKeyboardOnClear = requestKeyboardOnClear;
    }

    public void setIsLoading(boolean isLoading) {
        // Acting only on a real change keeps repeated calls from restarting the 200 ms fade.
        // Loading fades the wheel to alpha 1 and VISIBLE; otherwise to 0 and GONE.
        if (isLoading != mIsLoading) {
            mIsLoading = isLoading;
            AnimHelper.fadeToState(mLoadingView, mIsLoading ? 1f : 0f, 200L, mIsLoading ? View.VISIBLE : View.GONE);
        }
    }
}
