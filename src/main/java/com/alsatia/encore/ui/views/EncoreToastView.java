/*
 * A full-width toast bar that shows an optional icon and one line of styled text built from a
 * title piece and a content piece. The ToastType sets the icon and each piece's font and color, so
 * setType re-renders the stored title and content in the new style. The view starts shifted 72dp
 * down and, once attached, slides up to its resting place.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.utils.FontManager;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.encore.R;

public class EncoreToastView extends FrameLayout {

    private static final boolean ENTER_SLIDE_UP = true;
    private static final int TOASTS_BACKGROUND_COLOR = Color.parseColor("#EE000000");

    /**
     * A defaultIcon of -1 means no icon, and setIcon hides the ImageView for it.
     */
    public enum ToastType {
        GENERIC(
                -1,
                "SourceSansPro-Regular.otf", "SourceSansPro-Regular.otf",
                -1, -1
        ),
        ERROR(
                R.drawable.ic_toast_oops,
                "SourceSansPro-Bold.otf", "SourceSansPro-Regular.otf",
                Color.parseColor("#FF2A5C"), -1
        ),
        OK(
                R.drawable.ic_toast_added,
                "SourceSansPro-Semibold.otf", "Uni-Sans-Bold.otf",
                Color.parseColor("#99FFFFFF"), -1
        )
        ;

        final int defaultIcon;
        final String titleFont;
        final String contentFont;
        final int titleColor;
        final int contentColor;

        ToastType(int defaultIcon, String titleFont, String contentFont, int titleColor, int contentColor) {
            this.defaultIcon = defaultIcon;
            this.titleFont = titleFont;
            this.contentFont = contentFont;
            this.titleColor = titleColor;
            this.contentColor = contentColor;
        }
    };
    /**
     * The one-argument constructor uses this type without calling setType, so the layout's own
     * icon stays until a type is set.
     */
    ToastType mType = ToastType.OK;

    int iconResId;
    String title;
    String content;

    ImageView mIcon;
    BabushkaText mText;

    public EncoreToastView(Context context) {
        super(context);
        init(context);
    }

    /**
     * setType runs first and renders the still-null title and content with no pieces. setText then
     * renders the real pieces in that type's fonts and colors.
     */
    public EncoreToastView(Context context, ToastType type, String title, String content) {
        this(context);
        setType(type);
        setText(title, content);
    }

    private void init(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(TOASTS_BACKGROUND_COLOR);

        View.inflate(context, R.layout.toast_view, this);
        mIcon = (ImageView) findViewById(R.id.toast_icon);
        mText = (BabushkaText) findViewById(R.id.toast_text);

        // Starting offset for the enter animation. onAttachedToWindow animates it back to 0.
        setTranslationY(ConversionUtils.convertDpToPx(72, context));
    }

    public void setType(ToastType type) {
        mType = type;
        updateWithType(type);
    }

    private void updateWithType(ToastType type) {
        setIcon(type.defaultIcon);
        setText(title, content);
    }

    /**
     * Rebuilds the text from scratch: reset clears the old pieces, each non-null argument adds one
     * piece, and display shows the result. With both arguments null, no piece is added.
     */
    public void setText(String title, String content) {
        this.title = title;
        this.content = content;

        mText.reset();
        if (title != null) {
            setTitlePiece(title);
        }
        if (content != null) {
            setContentPiece(content);
        }
        mText.display();
    }

    private void setIcon(int resId) {
        iconResId = resId;
        if (resId != -1) {
            mIcon.setImageResource(resId);
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The trailing space separates the title from the content in the single text view, so "Oops"
     * and "no network" render as "Oops no network".
     */
    private void setTitlePiece(String text) {
        mText.addPiece(new BabushkaText.Piece.Builder(text + " ")
                .font(FontManager.getInstance().getTypeface(getContext(), mType.titleFont))
                .textColor(mType.titleColor)
                .build());
    }

    private void setContentPiece(String text) {
        mText.addPiece(new BabushkaText.Piece.Builder(text)
                .font(FontManager.getInstance().getTypeface(getContext(), mType.contentFont))
                .textColor(mType.contentColor)
                .build());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ENTER_SLIDE_UP) {
            // Posted rather than run at once, so the slide starts on a later pass of the view's
            // message queue after attachment.
            post(new Runnable() {
                @Override
                public void run() {
                    animate().translationY(0);
                }
            });
        }
    }
}
