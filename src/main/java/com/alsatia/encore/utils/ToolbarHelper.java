/*
 * Wraps an inflated Toolbar layout: the constructor looks up the title text, drawer menu icon,
 * options popup, highlighted option image and premium badge by id once, and the public methods
 * change their text, icon state, visibility and click handling. Several setters check the optional
 * views for null and report a missing one through AppUtils.throwOrLog instead of touching it. The
 * mode switcher and search view are looked up again on each call rather than cached. A static
 * factory builds ToolbarItem instances from an int constant.
 */
package com.alsatia.encore.utils;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.views.EncoreSearchView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.popups.EncorePopupMenu;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ToolbarHelper {

    private static final String TAG = ToolbarHelper.class.getSimpleName();

    public static final int TOOLBAR_ITEM_SEARCH = 0;
    /**
     * Source-retained IntDef lets lint flag any int other than TOOLBAR_ITEM_SEARCH passed to
     * createToolbarItemHelper. Nothing of it exists at runtime.
     */
    @IntDef({TOOLBAR_ITEM_SEARCH})
    @Retention(RetentionPolicy.SOURCE)
    @interface ToolbarItemType {}

    private final Toolbar mToolbar;
    private final EncoreTextView mTitleView;
    private final MaterialMenuView mMaterialMenuView;
    private final EncorePopupMenu mOptionsMenu;
    private final ImageView mHighlightedOptionView;
    private final ImageView mPremiumBadge;

    /**
     * Each lookup runs once, so a view absent from this toolbar's layout leaves its field null for
     * the helper's lifetime. A matching id on a view of another type fails here with
     * ClassCastException.
     */
    public ToolbarHelper(@NonNull Toolbar toolbar) {
        mToolbar = toolbar;
        mTitleView = (EncoreTextView) mToolbar.findViewById(R.id.ab_title_text);
        mMaterialMenuView = (MaterialMenuView) mToolbar.findViewById(R.id.material_menu_view);
        mOptionsMenu = (EncorePopupMenu) mToolbar.findViewById(R.id.action_options);
        mHighlightedOptionView = (ImageView) mToolbar.findViewById(R.id.action_highlight);
        mPremiumBadge = (ImageView) mToolbar.findViewById(R.id.badge_premium);
    }


    public void updateTitleAlpha(float alpha) {
        mTitleView.setAlpha(alpha);
    }

    public void updateTitle(String title) {
        updateTitle(title, false);
    }

    public void updateTitle(String title, boolean animated) {
        mTitleView.setText(title, animated);
    }

    /**
     * The flag picks between animateState, which transitions from the current icon, and setState,
     * which jumps straight to the new one.
     */
    public void updateDrawerIconState(MaterialMenuDrawable.IconState newItem, boolean animate) {
        if (animate) {
            mMaterialMenuView.animateState(newItem);
        } else {
            mMaterialMenuView.setState(newItem);
        }
    }

    public MaterialMenuDrawable.IconState getDrawerIconState() {
        return mMaterialMenuView.getState();
    }

    public void setOnDrawerIconClickListener(View.OnClickListener listener) {
        mMaterialMenuView.setOnClickListener(listener);
    }

    /**
     * One listener serves both the highlighted image and the popup's menu items. A missing view is
     * skipped silently, without the throwOrLog report used by the visibility setters.
     */
    public void setOnToolbarItemClickListener(View.OnClickListener listener) {
        if (mHighlightedOptionView != null) {
            mHighlightedOptionView.setOnClickListener(listener);
        }
        if (mOptionsMenu != null) {
            mOptionsMenu.setOnMenuItemClickListener(listener);
        }
    }

    public EncorePopupMenu getOptionsMenu() {
        return mOptionsMenu;
    }

    /**
     * A null or empty list only hides the options view, so its previous items stay set. A
     * non-empty list replaces the items before the view is shown.
     */
    public void updateMenuOptions(List<EncoreMenuItem> items) {
        if (items == null || items.size() == 0) {
            setOptionsVisibility(false);
        } else {
            mOptionsMenu.setMenuItems(items);
            setOptionsVisibility(true);
        }
    }

    /**
     * The image is set before the view is made visible, and both showing and hiding here are
     * immediate, with no fade. A null item hides the option.
     */
    public void updateHighlightedOption(@Nullable ToolbarItem item) {
        if (mHighlightedOptionView != null) {
            if (item == null) {
                setHighlightedOptionVisibility(false, false);
            } else {
                mHighlightedOptionView.setImageResource(item.getDrawableResId());
                setHighlightedOptionVisibility(true, false);
            }
        } else {
            AppUtils.throwOrLog(TAG, "Requested highlight option on a toolbar without a highlighted option view");
        }
    }


    public void notifyMenuOptionsChanged() {
        mOptionsMenu.notifyDatasetChanged();
    }


    /**
     * Without animation, GONE is used for hiding, so the view also stops taking layout space.
     */
    public void setHighlightedOptionVisibility(boolean visible, boolean animated) {
        if (mHighlightedOptionView != null) {
            if (!animated) {
                mHighlightedOptionView.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                // Alpha is reset to 0 only when the view is not already visible, so a visible view
                // fades from its current alpha instead of flickering to transparent.
                if (visible) {
                    mHighlightedOptionView.setClickable(true);
                    if (mHighlightedOptionView.getVisibility() != View.VISIBLE) {
                        mHighlightedOptionView.setAlpha(0f);
                    }
                    mHighlightedOptionView.setVisibility(View.VISIBLE);
                    AnimHelper.fadeIn(mHighlightedOptionView, 300);
                } else {
                    // Clickability is dropped at once, so taps during the 300 ms fade are ignored.
                    // What visibility the view ends with is left to AnimHelper.fadeOut.
                    mHighlightedOptionView.setClickable(false);
                    AnimHelper.fadeOut(mHighlightedOptionView, 300);
                }
            }
        } else {
            AppUtils.throwOrLog(TAG, "Requested highlight visibility on a toolbar without a highlighted option view");
        }
    }

    public void setPremiumBadgeVisibility(boolean visible) {
        if (mPremiumBadge != null) {
            mPremiumBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            AppUtils.throwOrLog(TAG, "Requested Premium badge visibility on a toolbar without a premium badge view (R.id.badge_premium)");
        }
    }

    public void setOptionsVisibility(boolean visible) {
        if (mOptionsMenu != null) {
            mOptionsMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            AppUtils.throwOrLog(TAG, "Requested options visibility on a toolbar without an EncorePopupMenu");
        }
    }

    public MaterialMenuView getMaterialMenuView() {
        return mMaterialMenuView;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Child 1 of the switcher is taken as the search view and child 0 as the normal toolbar
     * content.
     */
    public void toggleSearchMode(boolean searchMode) {
        ViewSwitcher modeSwitcher = (ViewSwitcher) mToolbar.findViewById(R.id.mode_switcher);
        if (modeSwitcher == null) {
            AppUtils.throwOrLog(TAG, "Current toolbar does not support search mode");
        } else {
            if (searchMode) {
                modeSwitcher.setDisplayedChild(1);
            } else {
                // The query is cleared before switching back, so the next entry into search mode
                // starts empty. This step expects a search_view to exist whenever mode_switcher
                // does.
                getSearchModeView().getSearchEditText().setText("");
                modeSwitcher.setDisplayedChild(0);
            }
        }
    }


    public EncoreSearchView getSearchModeView() {
        return (EncoreSearchView) mToolbar.findViewById(R.id.search_view);
    }



    // ========================================================================
    // Helpers
    // ========================================================================
    public static ToolbarItem createToolbarItemHelper(@ToolbarItemType int item) {
        ToolbarItem toolbarItem;

        switch (item) {
            case TOOLBAR_ITEM_SEARCH: toolbarItem = new ToolbarItem(R.drawable.ic_actionbar_search);
                break;
            // For an unknown constant, null is returned unless throwOrLog throws, so callers may
            // receive null.
            default:
                AppUtils.throwOrLog(TAG, "Unexpected toolbar item: " + item);
                toolbarItem = null;
                break;
        }

        return toolbarItem;
    }
}
