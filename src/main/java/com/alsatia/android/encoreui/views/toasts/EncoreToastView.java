package com.alsatia.android.encoreui.views.toasts;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.utils.FontManager;
import com.alsatia.android.encoreui.views.text.BabushkaText;

/**
 * Implementation of the Encore "toast" view.
 */
@SuppressWarnings("unused")
public class EncoreToastView extends FrameLayout {

    /**
     * Background color.
     */
    private static final int TOASTS_BACKGROUND_COLOR = Color.parseColor("#EE000000");

    /**
     * Not read anywhere in this class; the enter animation always slides up.
     */
    private static final boolean ENTER_SLIDE_UP = true;
    /**
     * Describes the delay to be used before running the enter slide animation on API levels above 22.
     */
    private static final long MARSHMALLOW_ANIM_DELAY = 450L;
    /**
     * Set on the first visible window change and never cleared, so the enter animation runs at
     * most once per instance.
     */
    private boolean mAnimRun;

    /**
     * A pre-defined set of rules to display toast messages as desired
     */
    public enum ToastType {
        /**
         * An icon of -1 makes setIcon hide the icon view, so GENERIC toasts show text only.
         */
        GENERIC(//
                -1, //
                "SourceSansPro-Regular.otf", //
                "SourceSansPro-Regular.otf", //
                -1, //
                -1),
        ERROR(//
                R.drawable.ic_toast_oops, //
                "SourceSansPro-Bold.otf", //
                "SourceSansPro-Regular.otf", //
                Color.parseColor("#FF2A5C"), //
                -1),
        OK(//
                R.drawable.ic_toast_added, //
                "SourceSansPro-Semibold.otf", //
                "Uni-Sans-Bold.otf", //
                Color.parseColor("#99FFFFFF"), //
                -1);
        /**
         * Constructor arguments map to these fields in declaration order: icon, title font,
         * content font, title color, content color.
         */
        final int defaultIcon; // Default icon for this toast type
        final String titleFont; // Message title font file name
        final String contentFont; // Content font file name
        final int titleColor; // Title text color. For default color, use -1
        final int contentColor; // Content text color. For default color, use -1

        ToastType(final int defaultIcon, //
                  final String titleFont, //
                  final String contentFont, //
                  final int titleColor, //
                  final int contentColor) {
            this.defaultIcon = defaultIcon;
            this.titleFont = titleFont;
            this.contentFont = contentFont;
            this.titleColor = titleColor;
            this.contentColor = contentColor;
        }
    }

    /**
     * Type of this toast view
     */
    ToastType mType = ToastType.OK;
    /**
     * The last values passed in are kept so that a later setType can rebuild the text with the new
     * type's fonts and colors.
     */
    int iconResId;
    String title;
    String content;


    /*
     * COMPONENTS
     */
    ImageView mIcon;
    BabushkaText mText;

    public EncoreToastView(final Context context) {
        super(context);

        init(context);
    }

    /**
     * setType runs first while title and content are still null, so its redraw shows no text;
     * setText then builds the real pieces.
     */
    public EncoreToastView(final Context context, final ToastType type, final String title, final String messageText) {
        this(context);

        setType(type);
        setText(title, messageText);
    }

    /**
     * Private initialisation and inflating of the compound view components.
     */
    private void init(final Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(TOASTS_BACKGROUND_COLOR);

        // Inflate our view
        inflate(context, R.layout.toast_view, this);

        // Assign local references to important components
        mIcon = (ImageView) findViewById(R.id.toast_icon);
        mText = (BabushkaText) findViewById(R.id.toast_text);

        // Starts shifted down by one toast height; the enter animation moves it back to 0.
        setTranslationY(getResources().getDimensionPixelSize(R.dimen.toast_height));
    }

    // ------------------------------------------
    // Actions
    // ------------------------------------------

    public void setType(final ToastType type) {
        // Must be assigned before updateWithType, because the piece builders read fonts and colors
        // from mType.
        mType = type;
        updateWithType(type);
    }

    /**
     * Styles this view according to a predefined {@link ToastType}.
     */

    private void updateWithType(final ToastType type) {
        // Icon
        setIcon(type.defaultIcon);
        // Text
        setText(title, content);
    }

    /**
     * Updates toast text.
     *
     * @param title Title text. Set it to {@code null} will hide this piece of text; only content will be shown.
     * @param message Message body text. Set it to {@code null} will hide this piece of text; only title will be shown.
     */
    public void setText(final String title, final String message) {
        this.title = title;
        this.content = message;
        // The text is rebuilt on every call. If both arguments are null, no piece is added before
        // display().
        mText.reset();
        if (title != null) {
            setTitlePiece(title);
        }
        if (message != null) {
            setContentPiece(message);
        }
        // Called after all pieces are added.
        mText.display();
    }

    /**
     * Updates iconView to display.
     *
     * @param resId Drawable resource id. Use {@code -1} to hide iconView.
     */
    private void setIcon(final int resId) {
        this.iconResId = resId;
        // -1 is the "no icon" value. GONE, not INVISIBLE, so the hidden icon takes no layout
        // space.
        if (resId != -1) {
            mIcon.setImageResource(resId);
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the title text piece.
     */
    private void setTitlePiece(final String title) {
        // The trailing space separates title from content in the same text view. It is added even
        // when there is no content.
        mText.addPiece(new BabushkaText.Piece.Builder(title + " ")
                .font(FontManager.getInstance().getTypeface(getContext(), mType.titleFont))
                .textColor(mType.titleColor).build());
    }

    private void setContentPiece(final String message) {
        mText.addPiece(new BabushkaText.Piece.Builder(message)
                .font(FontManager.getInstance().getTypeface(getContext(), mType.contentFont))
                .textColor(mType.contentColor).build());
    }


    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // This callback can fire many times, for example when the window is hidden and shown
        // again. The flag keeps the slide from replaying.
        if (visibility == VISIBLE && !mAnimRun) {
            // Run the enter animation only the first time this toast becomes visible
            mAnimRun = true;

            Runnable slideUpAnim = new Runnable() {
                @Override
                public void run() {
                    // Animates from the initial toast-height offset up to the resting position.
                    animate().translationY(0);
                }
            };
            // Above API 22 the slide waits 450 ms. Otherwise it is only posted, so it runs after
            // the current message finishes.
            if (Build.VERSION.SDK_INT > 22) {
                postDelayed(slideUpAnim, MARSHMALLOW_ANIM_DELAY);
            } else {
                post(slideUpAnim);
            }
        }
    }
}
