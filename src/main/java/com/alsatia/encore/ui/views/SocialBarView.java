/*
 * Shows a bar of like, comment, add-to, share and options buttons, with like and comment counts.
 * Clicks go to an OnSocialBarClickListener together with the state before the click. The bar does
 * not change its own state, so the caller applies the result through the setters or Helper. Each
 * state setter acts only on a change, then marks its button selected and tints it, animating the
 * tint when the view is attached. XML attributes choose which of the three menu buttons show and
 * whether the options icon uses its light variant.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.utils.TextUtils;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;

import java.util.concurrent.atomic.AtomicInteger;

public class SocialBarView extends RelativeLayout implements View.OnClickListener  {

    public static final boolean UPDATE_DRAWABLES_IN_CODE = false;
    /**
     * Gates tintHelper in every state setter; with ANIMATED_TINT the colour change is animated
     * while attached.
     */
    private static final boolean TINT_IN_CODE = true;
    private static final boolean ANIMATED_TINT = true;
    /**
     * Used for both the tint animation and the add-to fade, in milliseconds.
     */
    private static final long TINT_ANIM_DURATION = 450L;


    /**
     * Each callback receives the state as it was before the click, so the listener decides the new
     * state.
     */
    public interface OnSocialBarClickListener {
        void onClickedLike(boolean liked);
        void onClickedComment(boolean hasCommented);
        void onClickAddTo(boolean isAddedToCollection);
        void onClickShare();
        void onClickOptions();
    }
    OnSocialBarClickListener mOnSocialBarClickListener;

    ImageView mBtnLike;
    ImageView mBtnComment;
    ImageView mAddToView;
    ImageView mShareView;
    ImageView mOptionsMenuView;

    EncoreTextView mLikesLabel;
    EncoreTextView mCommentsLabel;

    /**
     * Counters changed in place by the increment and decrement methods; the label is refreshed
     * after each change.
     */
    AtomicInteger likes = new AtomicInteger(0);
    AtomicInteger comments = new AtomicInteger(0);
    @ColorInt
    int activeItemTintColor;
    @ColorInt
    int defaultItemTintColor;
    boolean hasLiked;
    boolean hasCommented;
    boolean hasShared;
    boolean isAddedToCollection;
    boolean isAddToLoading;
    boolean showAddToMenu;
    boolean showShareMenu;
    boolean showOptionsMenu;
    boolean isLightTheme;


    public SocialBarView(Context context) {this(context, null);}
    public SocialBarView(Context context, AttributeSet attrs) {this(context, attrs, 0);}
    public SocialBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_social_bar, this);

        // Tints for the selected and unselected states, passed to tintHelper.
        activeItemTintColor = getResources().getColor(R.color.green_00bd9b);
        defaultItemTintColor = getResources().getColor(R.color.gray_999999);

        mBtnLike = ((ImageView) findViewById(R.id.btn_like));
        mBtnComment = ((ImageView) findViewById(R.id.btn_comment));

        mLikesLabel = ((EncoreTextView) findViewById(R.id.label_likes));
        mCommentsLabel = ((EncoreTextView) findViewById(R.id.label_comments));

        mAddToView = ((ImageView) findViewById(R.id.social_add_to));
        mShareView = ((ImageView) findViewById(R.id.social_share));
        mOptionsMenuView = ((ImageView) findViewById(R.id.social_options));

        // One listener serves all five buttons; onClick tells them apart by view id.
        mBtnLike.setOnClickListener(this);
        mBtnComment.setOnClickListener(this);
        mAddToView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mOptionsMenuView.setOnClickListener(this);


        if (attrs != null) {
            TypedArray attrsArray =
                    context.obtainStyledAttributes(attrs, R.styleable.SocialBarView, 0, 0);
            try {
                // Attribute indices 0 to 3 of the SocialBarView styleable; each defaults to false.
                showAddToMenu = attrsArray.getBoolean(0, false);
                showShareMenu = attrsArray.getBoolean(1, false);
                showOptionsMenu = attrsArray.getBoolean(2, false);
                isLightTheme = attrsArray.getBoolean(3, false);
            } finally {
                attrsArray.recycle();
            }
            // Runs only when attributes exist, so a bar created in code keeps the visibility set
            // in the inflated layout.
            syncMenuItemsVisibility();
        }

        // Runs without attributes too, so the options button always gets the dark or the light
        // selector.
        syncTheme();
    }

    private void syncMenuItemsVisibility() {
        setShowAddToMenu(showAddToMenu);
        setShowShareMenu(showShareMenu);
        setShowOptionsMenu(showOptionsMenu);
    }

    private void syncTheme() {
        if(isLightTheme) {
            mOptionsMenuView.setImageResource(R.drawable.selector_menu_icon_light);
        }
        else {
            mOptionsMenuView.setImageResource(R.drawable.selector_menu_icon_dark);
        }
    }

    /**
     * Shared by all like-count setters, so the label's text and visibility always follow the
     * counter.
     */
    private void syncLikesString() {
        int likesCount = likes.get();
        mLikesLabel.setVisibility(likesCount == 0 ? View.GONE : View.VISIBLE);
        mLikesLabel.setText(TextUtils.formatSocialCount(likesCount));
    }

    private void syncCommentsString() {
        int commentsCount = comments.get();
        mCommentsLabel.setVisibility(commentsCount == 0 ? View.GONE : View.VISIBLE);
        mCommentsLabel.setText(TextUtils.formatSocialCount(commentsCount));
    }


    public void setLikes(int likes) {
        this.likes.set(likes);
        syncLikesString();
    }

    /**
     * syncLikesString reads the counter again after the change, so the label shows the current
     * value.
     */
    public void incrementLikes() {
        likes.incrementAndGet();
        syncLikesString();
    }

    public void decrementLikes() {
        likes.decrementAndGet();
        syncLikesString();
    }

    public void setComments(int comments) {
        this.comments.set(comments);
        syncCommentsString();
    }

    public void incrementComments() {
        comments.incrementAndGet();
        syncCommentsString();
    }

    public void decrementComments() {
        comments.decrementAndGet();
        syncCommentsString();
    }

    /**
     * Acts only on a real change, so repeating the same value neither re-selects the button nor
     * restarts the tint animation.
     */
    public void setHasLiked(boolean hasLiked) {
        if (this.hasLiked != hasLiked) {
            this.hasLiked = hasLiked;

            mBtnLike.setSelected(hasLiked);

            if(TINT_IN_CODE)
                tintHelper(mBtnLike, hasLiked);
        }
    }

    public void setHasCommented(boolean hasCommented) {
        if (this.hasCommented != hasCommented) {
            this.hasCommented = hasCommented;

            mBtnComment.setSelected(hasCommented);

            if(TINT_IN_CODE)
                tintHelper(mBtnComment, hasCommented);
        }
    }

    public void setHasShared(boolean hasShared) {
        if (this.hasShared != hasShared) {
            this.hasShared = hasShared;

            mShareView.setSelected(hasShared);

            if(TINT_IN_CODE)
                tintHelper(mShareView, hasShared);
        }
    }

    /**
     * true hides the add-to button while an operation runs and false shows it again; both
     * directions fade while attached.
     */
    public void setIsAddToLoading(boolean isAddToLoading) {
        if (this.isAddToLoading != isAddToLoading) {
            this.isAddToLoading = isAddToLoading;
            setIsAddToLoadingInternal(isAddToLoading);
        }
    }

    /**
     * Also ends the add-to loading state.
     */
    public void setIsAddedToCollection(boolean isAddedToCollection) {
        setIsAddedToCollection(isAddedToCollection, true);
    }

    /**
     * The finally block runs even if selection or tinting throws, so with syncLoading set a
     * pending loading state always ends and the add-to button reappears. Example: after
     * setIsAddToLoading(true), calling this with (true, true) selects and tints the button, then
     * shows it again.
     */
    public void setIsAddedToCollection(boolean isAddedToCollection, boolean syncLoading) {
        try {
            if (this.isAddedToCollection != isAddedToCollection) {
                this.isAddedToCollection = isAddedToCollection;

                mAddToView.setSelected(isAddedToCollection);

                if(TINT_IN_CODE)
                    tintHelper(mAddToView, isAddedToCollection);
            }
        } finally {
            if (syncLoading)
                if (isAddToLoading) setIsAddToLoading(false);
        }
    }

    /**
     * Unlike the state setters, the visibility setters apply on every call without a change check.
     */
    public void setShowOptionsMenu(boolean showOptionsMenu) {
        this.showOptionsMenu = showOptionsMenu;
        mOptionsMenuView.setVisibility(showOptionsMenu ? View.VISIBLE : View.GONE);
    }

    public void setShowAddToMenu(boolean showAddToMenu) {
        this.showAddToMenu = showAddToMenu;
        mAddToView.setVisibility(showAddToMenu ? View.VISIBLE : View.GONE);
    }

    public void setShowShareMenu(boolean showShareMenu) {
        this.showShareMenu = showShareMenu;
        mShareView.setVisibility(showShareMenu ? View.VISIBLE : View.GONE);
    }

    public void setIsLightTheme(boolean isLightTheme) {
        if(isLightTheme != this.isLightTheme) {
            this.isLightTheme = isLightTheme;
            syncTheme();
        }
    }

    public void setOnSocialBarClickListener(OnSocialBarClickListener onSocialBarClickListener) {
        mOnSocialBarClickListener = onSocialBarClickListener;
    }

    /**
     * Null is ignored. Flags are applied before counts, and the add-to state is left unchanged.
     */
    public void updateWithSocialInfo(SocialInfo socialInfo) {
        if(socialInfo != null) {
            setHasLiked(socialInfo.hasLiked);
            setHasCommented(socialInfo.hasCommented);
            setHasShared(socialInfo.hasShared);

            setLikes(socialInfo.likesCount);
            setComments(socialInfo.commentsCount);
        }
    }

    /**
     * With no listener set, clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        if (mOnSocialBarClickListener != null) {
            switch (v.getId()) {
                case R.id.btn_like:
                    mOnSocialBarClickListener.onClickedLike(hasLiked);
                    break;
                case R.id.btn_comment:
                    mOnSocialBarClickListener.onClickedComment(hasCommented);
                    break;
                case R.id.social_add_to:
                    mOnSocialBarClickListener.onClickAddTo(isAddedToCollection);
                    break;
                case R.id.social_share:
                    mOnSocialBarClickListener.onClickShare();
                    break;
                case R.id.social_options:
                    mOnSocialBarClickListener.onClickOptions();
                    break;
            }
        }
    }

    public int getLikes() {
        return likes.get();
    }

    public int getComments() {
        return comments.get();
    }

    public boolean isHasLiked() {
        return hasLiked;
    }

    public boolean isHasCommented() {
        return hasCommented;
    }

    public boolean isHasShared() {
        return hasShared;
    }

    public boolean isAddedToCollection() {
        return isAddedToCollection;
    }

    /**
     * While attached, animates from the opposite tint to the target: selecting goes from the
     * default tint to the active tint. A detached view gets the final colour filter at once.
     */
    private void tintHelper(ImageView view, boolean selected) {
        if (ANIMATED_TINT && ViewCompat.isAttachedToWindow(this)) {
            AnimHelper.setTintColorAnimated(view,
                    selected ? defaultItemTintColor : activeItemTintColor,
                    selected ? activeItemTintColor : defaultItemTintColor,
                    TINT_ANIM_DURATION);
        } else {
            view.setColorFilter(
                    selected ? activeItemTintColor : defaultItemTintColor
            );
        }
    }

    /**
     * While attached, fades the add-to button using a target alpha and a final visibility: 0 and
     * GONE while loading, 1 and VISIBLE otherwise. A detached view only has its visibility set.
     */
    private void setIsAddToLoadingInternal(boolean isAddToLoading) {
        if (ViewCompat.isAttachedToWindow(this)) {
            AnimHelper.fadeToState(
                    mAddToView,
                    isAddToLoading ? 0f : 1f,
                    TINT_ANIM_DURATION,
                    isAddToLoading ? View.GONE : View.VISIBLE);
        } else {
            mAddToView.setVisibility(isAddToLoading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Applies a like toggle locally: sets the flag and moves the count by one, up when liked and
     * down otherwise.
     */
    public static class Helper {
        public static void setLikedHelper(SocialBarView socialBar, boolean liked) {
            socialBar.setHasLiked(liked);
            if(liked) socialBar.incrementLikes();
            else socialBar.decrementLikes();
        }
    }
}
