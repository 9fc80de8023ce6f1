package com.alsatia.encore.utils;

import android.annotation.SuppressLint;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.picasso.StackBlurTransformation;
import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.rest.pojo.account.ContextPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.DrawerStateChanged;
import com.alsatia.encore.ui.views.NotificationCountView;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.user.UserManager;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.squareup.picasso.Target;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Extends the toolbar helper with a side drawer. The drawer icon toggles the drawer and morphs
 * with the slide, and the header shows the active context and unread updates.
 */
public class ToolbarMenuHelper extends ToolbarHelper {

    private static final String TAG = ToolbarMenuHelper.class.getSimpleName();

    private final MenuDrawer mMenuDrawer;
    private TextView mUserNameView;
    private EncoreImageView mUserPicView;
    private EncoreImageView mContextsBackground;
    private NotificationCountView mNotificationCountView;
    private View mNotificationDotView;
    private View mCurrentSelectedItem;

    @SuppressLint("SetTextI18n")
    public ToolbarMenuHelper(@NonNull Toolbar toolbar, @NonNull MenuDrawer menuDrawer) {
        super(toolbar);

        // Setup Menu Drawer
        mMenuDrawer = menuDrawer;

        // Set max drawer width to screen width minus the leftover space
        final int menuWidth = DeviceInfo.get().getScreenWidth() - Encore.get().getAppContext().getResources().getDimensionPixelSize(R.dimen.drawer_leftover_space);
        mMenuDrawer.setMenuSize(menuWidth);

        // Add listener for animated toolbar nav icon transitions
        mMenuDrawer.setOnDrawerStateChangeListener(
                new MenuDrawer.OnDrawerStateChangeListener() {
                    // This is true when the last state change left the drawer anywhere but closed.
                    boolean isDrawerOpened = false; // State initially closed
                    final MaterialMenuView materialMenu = getMaterialMenuView();

                    @Override
                    public void onDrawerStateChange(int oldState, int newState) {
                        isDrawerOpened = newState != MenuDrawer.STATE_CLOSED;
                        // Every state change is broadcast, including intermediate ones such as
                        // dragging.
                        EventBus.get().postOnMainThread(new DrawerStateChanged(newState));
                    }

                    @Override
                    public void onDrawerSlide(float openRatio, int offsetPixels) {
                        // Opening from closed maps the ratio straight onto the icon's 0..1
                        // burger-to-arrow range. Once opened, closing uses 2 - ratio, so the icon
                        // moves on from 1 towards 2 instead of reversing. For example, a ratio of
                        // 0.25 while closing gives 1.75.
                        materialMenu.setTransformationOffset(
                                MaterialMenuDrawable.AnimationState.BURGER_ARROW,
                                isDrawerOpened ? 2 - openRatio : openRatio
                        );
                    }
                }
        );

        // Setup drawer icon onClick listener
        setOnDrawerIconClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMenuDrawer.toggleMenu();
                    }
                }
        );

        // Cache some views for easier manipulation
        mContextsBackground = (EncoreImageView) mMenuDrawer.findViewById(R.id.drawer_context_blur);
        mContextsBackground.setFadeEnabled(true);
        mContextsBackground.setFadeFromCache(true);
        // The blurred header background fades in over 1000 ms, even when the image comes from the
        // cache.
        mContextsBackground.setFadeTime(1000);

        mUserPicView = (EncoreImageView) mMenuDrawer.findViewById(R.id.drawer_user_pic);
        mUserPicView.setFadeEnabled(true);
        mUserPicView.setFadeFromCache(true);

        mUserNameView = (TextView) mMenuDrawer.findViewById(R.id.drawer_user_name);

        // Init menu data
        initDrawerInfo();
    }

    /**
     * This must run after the drawer views are cached, because it writes into them.
     */
    private void initDrawerInfo() {
        UserManager userManager = UserManager.get();
        updateActiveContext(userManager.getActiveCtx());
        updateNotificationCount(userManager.getUpdatesMgr().getUnreadCount());
    }

    public void updateActiveContext(ContextPojo activeCtx) {
        final int phResId = getDrawerCtxPlaceholder(activeCtx);
        // With no context, only the picture is reset. The blurred background and the name keep
        // their previous values.
        if (activeCtx == null) {
            mUserPicView.setImageResource(phResId);
        } else {
            final int userPicSize = mUserPicView.getResources().getDimensionPixelSize(R.dimen.drawer_user_pic_size);

            // Fetch context picture
            PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(),SdkHelper.Contexts.getPicturePath(activeCtx, userPicSize), phResId, userPicSize)
                    .noPlaceholder()
                    .error(phResId)
                    .into((Target) mUserPicView);

            // Fetch context picture to blur it
            PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(),SdkHelper.Contexts.getPicturePath(activeCtx, userPicSize), phResId, userPicSize)
                    .noPlaceholder()
                    .error(R.color.green_01957a)
                    .transform(new StackBlurTransformation(mContextsBackground.getContext(), 8))
                    .into((Target) mContextsBackground);

            mUserNameView.setText(SdkHelper.Contexts.getDisplayName(activeCtx));
        }
    }

    /**
     * The views are looked up lazily on first use.
     */
    public void updateNotificationCount(int unread) {
        if (mNotificationCountView == null) {
            mNotificationCountView = (NotificationCountView) mMenuDrawer.findViewById(R.id.drawer_updates_button);
        }
        mNotificationCountView.setCount(unread);

        if (mNotificationDotView == null) {
            mNotificationDotView = mMenuDrawer.findViewById(R.id.notification_dot);
        }
        boolean visibleDot = unread > 0;
        // The dot fades only when it is attached to a window. Otherwise its visibility is set
        // directly.
        if (ViewCompat.isAttachedToWindow(mNotificationDotView)) {
            AnimHelper.fadeToState(mNotificationDotView, visibleDot ? 1 : 0, 250, visibleDot ? View.VISIBLE : View.GONE);
        } else {
            mNotificationDotView.setVisibility(visibleDot ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * An itemId of -1 clears the selection, and passing the current id does nothing. An id not
     * found in the drawer deselects the previous item and leaves nothing selected.
     */
    public void updateSelectedItem(int itemId) {

        if (mCurrentSelectedItem != null) {
            if (mCurrentSelectedItem.getId() == itemId) {
                return;
            }
            mCurrentSelectedItem.setSelected(false);
        }

        if (itemId != -1) {
            mCurrentSelectedItem = mMenuDrawer.findViewById(itemId);
            if (mCurrentSelectedItem != null) {
                mCurrentSelectedItem.setSelected(true);
            }
        } else {
            mCurrentSelectedItem = null;
        }
    }

    @DrawableRes
    private int getDrawerCtxPlaceholder(ContextPojo activeCtx) {
        return SdkHelper.Contexts.isArtist(activeCtx)
                ? R.drawable.ph_artist_small_dark
                : R.drawable.ph_user_small;
    }
}
