/*
 * Builds a horizontal follow toggle from an inflated layout holding an icon and a label, coloured
 * from XML attributes or resource defaults. The following flag drives the selected state, the
 * label text and, through the setSelected override, the icon tint, so setIsFollowing keeps all
 * three in step. Clicks go through the view itself to an OnFollowBtnClickListener, which receives
 * the current flag. The inherited setOnClickListener is blocked so this routing can't be replaced.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.encore.R;

public class FollowBtnView extends LinearLayout implements View.OnClickListener {

    /**
     * Points at this view itself once init runs, so backgrounds set through it land on the button.
     */
    ViewGroup mContainer;
    ImageView mIcon;
    TextView mLabel;

    Drawable bgDrawable;
    ColorStateList iconColor;
    ColorStateList textColor;
    /**
     * Changes only through setIsFollowing; a direct setSelected call changes the selection and
     * tint but leaves this flag and the label as they were.
     */
    boolean isFollowing;

    OnFollowBtnClickListener mOnFollowBtnClickListener;

    public FollowBtnView(Context context) {
        this(context, null);
    }

    public FollowBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Must run before the findViewById lookups below, because it adds the layout's icon and
        // label as children of this LinearLayout.
        inflate(context, R.layout.view_follow_button, this);

        // view configuration
        initViewConfig();

        // view initialization
        mContainer = this;
        mIcon = (ImageView) mContainer.findViewById(R.id.btn_follow_icon);
        mLabel = (TextView) mContainer.findViewById(R.id.btn_follow_label);

        // Without attrs, initColors and setIsFollowing never run. The icon stays uncolored
        // until setIconColor is called.
        if (attrs != null) {
            // attributes parsing
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FollowBtnView, 0, 0);
            try {
                // Each of these is null when the attribute is absent, and initColors then replaces
                // the null with a resource default.
                bgDrawable = a.getDrawable(3);
                iconColor = a.getColorStateList(1);
                textColor = a.getColorStateList(2);
                // The field's current value, false at this point, is the default when the
                // attribute is missing.
                isFollowing = a.getBoolean(0, isFollowing);
            } finally {
                a.recycle();
            }

            // applying colors
            initColors();
            // Runs after initColors, so the syncIconColor reached through setSelected finds a
            // non-null iconColor and tints the icon.
            setIsFollowing(isFollowing);
        }

        // Goes to super because this class's own setOnClickListener always throws.
        super.setOnClickListener(this);
    }

    private void initViewConfig() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Despite its name, hPadding is applied to top and bottom, giving 1dp vertically, 8dp on
        // the left and 12dp on the right.
        int hPadding = ConversionUtils.convertDpToPx(1, getContext());
        int leftPadding = ConversionUtils.convertDpToPx(8, getContext());
        int rightPadding = ConversionUtils.convertDpToPx(12, getContext());
        setPadding(leftPadding, hPadding, rightPadding, hPadding);

        // With attributes, initColors later replaces this with bgDrawable. Without them the button
        // stays black.
        setBackgroundColor(Color.BLACK);

        setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.follow_btn_view_min_width));
    }

    private void initColors() {
        Resources res = getResources();

        if (bgDrawable == null) {
            bgDrawable = res.getDrawable(R.drawable.selector_follow_btn_bg);
        }

        if (iconColor == null) {
            iconColor = res.getColorStateList(R.color.selector_follow_icon);
        }

        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.WHITE);
        }

        setBgColor(bgDrawable);
        setIconColor(iconColor);
        setTextColor(textColor);
    }

    public Drawable getBgColor() {
        return bgDrawable;
    }

    public void setBgColor(@ColorInt int bgColor) {
        setBgColor(new ColorDrawable(bgColor));
    }

    public void setBgColor(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;

        // setBackground exists only from API 16, so older platforms use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mContainer.setBackground(bgDrawable);
        } else {
            mContainer.setBackgroundDrawable(bgDrawable);
        }
    }

    public ColorStateList getIconColor() {
        return iconColor;
    }

    public void setIconColor(@ColorInt int iconColor) {
        setIconColor(ColorStateList.valueOf(iconColor));
    }

    public void setIconColor(ColorStateList iconColor) {
        this.iconColor = iconColor;
        syncIconColor();
    }

    private void syncIconColor() {
        // The field is still null when no attributes were given and no colour has been set, so
        // tinting is skipped.
        if (iconColor == null) {
            return;
        }
        // A colour filter holds one colour, so the state is resolved here. When selected, the
        // selected-state colour is used, falling back to the green resource if the list has no
        // match; otherwise the default colour. A single-colour list such as valueOf(WHITE) gives
        // white in both cases.
        if (isSelected()) {
            int selectedColor = getResources().getColor(R.color.green_00bd9b);
            mIcon.setColorFilter(iconColor.getColorForState(new int[]{android.R.attr.state_selected}, selectedColor));
        } else {
            mIcon.setColorFilter(iconColor.getDefaultColor());
        }
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public void setTextColor(@ColorInt int textColor) {
        setTextColor(ColorStateList.valueOf(textColor));
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        // The label takes the whole state list and follows the selected state on its own, unlike
        // the icon.
        mLabel.setTextColor(textColor);
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
        // Goes through the override below, which also re-tints the icon.
        setSelected(isFollowing);

        mLabel.setText(getResources().getString(isFollowing ? R.string.common_common_following : R.string.common_common_follow));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Keeps the icon tint in step with each selection change, including ones made from outside
        // this class.
        syncIconColor();
    }

    public void setOnFollowBtnClickListener(OnFollowBtnClickListener listener) {
        mOnFollowBtnClickListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        throw new UnsupportedOperationException("use setOnFollowBtnClickListener instead");
    }

    @Override
    public void onClick(View v) {
        if (mOnFollowBtnClickListener != null) {
            // Reports the state at click time without toggling it; the listener must call
            // setIsFollowing for the button to change.
            mOnFollowBtnClickListener.onClicked(isFollowing);
        }
    }

    public interface OnFollowBtnClickListener {
        void onClicked(boolean isFollowing);
    }
}
