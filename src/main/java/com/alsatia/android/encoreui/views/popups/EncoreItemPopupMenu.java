/*
 * A popup-menu button variant that replaces the base popup setup with its own. It keeps the fixed
 * default width and adds negative offsets, so the list opens above the anchor by the configured
 * vertical offset and one full popup width to its left.
 */
package com.alsatia.android.encoreui.views.popups;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.alsatia.android.encoreui.R;

public class EncoreItemPopupMenu extends EncorePopupMenu {

    public EncoreItemPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyProperties(EncoreListPopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            popupWindow.setAnimationStyle(R.style.EncorePopupMenuAnimation);
        }

        int popupWidthPx = getResources().getDimensionPixelSize(R.dimen.popup_menu_default_width);

        popupWindow.setWidth(popupWidthPx);
        popupWindow.setVerticalOffset(-getResources().getDimensionPixelSize(R.dimen.popup_menu_vertical_offset));
        // A horizontal offset of minus the width moves the popup's left edge a full popup width to
        // the left of where it would otherwise be placed.
        popupWindow.setHorizontalOffset(-popupWidthPx);
        popupWindow.setModal(true);
    }
}
