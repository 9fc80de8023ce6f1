/*
 * Inflates a layout that shows a blurred background, a main context with its picture, name and
 * notification count, two further contexts, and a "view all" label. Every constructor ends in
 * init, which inflates the layout into this FrameLayout and keeps a typed reference to each child.
 * Nothing else in the class reads or changes those children.
 */
package com.alsatia.encore.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.encore.R;

public class UserContextsView extends FrameLayout {

    private EncoreImageView mBackgroundBlur;
    private EncoreImageView mMainCtxPicView;
    private TextView mMainCtxNameView;
    private NotificationCountView mMainNotificationCountView;
    private NotificationCountView mSecondCtxPicView;
    private TextView mSecondCtxNameView;
    private NotificationCountView mThirdCtxPicView;
    private TextView mThirdCtxNameView;
    private TextView mViewAllView;

    public UserContextsView(Context context) {
        this(context, null);
    }

    public UserContextsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserContextsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * This four-argument form passes defStyleRes to the FrameLayout constructor that takes it, so
     * it is marked for Lollipop and later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserContextsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Each cast must match the type of the view with that id in view_user_contexts. If they
     * differ, findViewById's result throws ClassCastException here while the view is being built.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_user_contexts, this);
        mBackgroundBlur = (EncoreImageView) findViewById(R.id.background_blur);
        mMainCtxPicView = (EncoreImageView) findViewById(R.id.main_ctx_pic);
        mMainCtxNameView = (TextView) findViewById(R.id.main_ctx_name);
        mMainNotificationCountView = (NotificationCountView) findViewById(R.id.main_ctx_notification);
        // The second and third context pictures are bound as NotificationCountView, while the main
        // picture is an EncoreImageView.
        mSecondCtxPicView = (NotificationCountView) findViewById(R.id.second_ctx_pic);
        mSecondCtxNameView = (TextView) findViewById(R.id.second_ctx_name);
        mThirdCtxPicView = (NotificationCountView) findViewById(R.id.third_ctx_pic);
        mThirdCtxNameView = (TextView) findViewById(R.id.third_ctx_name);
        mViewAllView = (TextView) findViewById(R.id.view_all);
    }
}
