package com.alsatia.android.encoreui.views.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * TextView whose text is made of pieces, each with its own colour, size, font, style and
 * background. Pieces are collected with addPiece (or replacePieceAt) and shown together by
 * display(); reset() clears them.
 */
public class BabushkaText extends TextView {

    private final ArrayList<Piece> mPieces = new ArrayList<>();

    public BabushkaText(Context context) {
        super(context);
    }

    public BabushkaText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabushkaText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addPiece(Piece piece) {
        mPieces.add(piece);
    }

    /**
     * Puts the piece in place of the one at the index; display() shows the change.
     */
    public void replacePieceAt(int index, Piece piece) {
        mPieces.set(index, piece);
    }

    /**
     * Drops the pieces; the text shown stays until the next display().
     */
    public void reset() {
        mPieces.clear();
    }

    /**
     * Shows the pieces added so far, in order. Values a piece does not set keep the view's own.
     */
    public void display() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Piece piece : mPieces) {
            String text = piece.uppercase ? piece.text.toUpperCase(Locale.getDefault()) : piece.text;
            int start = builder.length();
            builder.append(text);
            int end = builder.length();

            if (piece.hasTextColor) {
                builder.setSpan(new ForegroundColorSpan(piece.textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (piece.textSize > 0) {
                builder.setSpan(new AbsoluteSizeSpan(piece.textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (piece.hasBackgroundColor) {
                builder.setSpan(new BackgroundColorSpan(piece.backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (piece.font != null) {
                builder.setSpan(new FontSpan(piece.font), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (piece.style != Typeface.NORMAL) {
                builder.setSpan(new StyleSpan(piece.style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
    }

    /**
     * One run of text with its looks, made with {@link Builder}.
     */
    public static class Piece {
        final String text;
        final boolean hasTextColor;
        final int textColor;
        final int textSize;
        final boolean hasBackgroundColor;
        final int backgroundColor;
        final Typeface font;
        final int style;
        final boolean uppercase;

        Piece(Builder builder) {
            text = builder.text;
            hasTextColor = builder.hasTextColor;
            textColor = builder.textColor;
            textSize = builder.textSize;
            hasBackgroundColor = builder.hasBackgroundColor;
            backgroundColor = builder.backgroundColor;
            font = builder.font;
            style = builder.style;
            uppercase = builder.uppercase;
        }

        public static class Builder {
            private final String text;
            private boolean hasTextColor;
            private int textColor;
            private int textSize;
            private boolean hasBackgroundColor;
            private int backgroundColor;
            private Typeface font;
            private int style = Typeface.NORMAL;
            private boolean uppercase;

            /** A null text gives an empty piece. */
            public Builder(String text) {
                this.text = text != null ? text : "";
            }

            public Builder textColor(int color) {
                textColor = color;
                hasTextColor = true;
                return this;
            }

            /** Size in pixels. */
            public Builder textSize(int sizePx) {
                textSize = sizePx;
                return this;
            }

            public Builder backgroundColor(int color) {
                backgroundColor = color;
                hasBackgroundColor = true;
                return this;
            }

            /** A null font keeps the view's typeface. */
            public Builder font(Typeface font) {
                this.font = font;
                return this;
            }

            /** One of the Typeface styles, such as Typeface.BOLD. */
            public Builder style(int style) {
                this.style = style;
                return this;
            }

            public Builder uppercase(boolean uppercase) {
                this.uppercase = uppercase;
                return this;
            }

            public Piece build() {
                return new Piece(this);
            }
        }
    }

    /**
     * Draws its text with the given typeface.
     */
    private static class FontSpan extends MetricAffectingSpan {
        private final Typeface mTypeface;

        FontSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(mTypeface);
        }
    }
}
