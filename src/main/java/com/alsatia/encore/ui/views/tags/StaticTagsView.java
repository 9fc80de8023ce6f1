/*
 * Renders an array of tag strings as one styled text view. Each tag becomes a padded piece with
 * the same background color, text color and 12sp size, followed by an unstyled single-space piece.
 * Colors and size are read once in the constructor, and every call to setTags builds its pieces
 * from those stored values.
 */
package com.alsatia.encore.ui.views.tags;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.encore.R;

public class StaticTagsView extends BabushkaText {

    int mBackgroundColor;
    int mTextColor;
    int mTextSize;

    String[] mTags;

    public StaticTagsView(Context context) {
        this(context, null);
    }

    public StaticTagsView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StaticTagsView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        mBackgroundColor = context.getResources().getColor(R.color.black_60);
        mTextColor = context.getResources().getColor(R.color.white_60);
        mTextSize = ConversionUtils.convertSpToPx(12, getContext());

        if (isInEditMode()) {
            // In the layout editor a sample tag list is shown, so previews display the tag
            // styling.
            setTags(new String[]{"rock", "indie", "pop", "soul"});
        }
    }

    public void setTags(String[] tags) {
        mTags = tags;
        // reset runs before any piece is added, so each call builds its pieces from the new array
        // alone; a null or empty array still reaches display() with no pieces added.
        reset();
        if (tags != null && tags.length > 0) {
            for (String tag : tags) {
                addPiece(getTagPiece(tag));
                addPiece(new Piece.Builder(" ").build());
            }
        }
        display();
    }

    private Piece getTagPiece(String tag) {
        // The spaces on each side pad the tag inside its background, e.g. "rock" becomes " rock "
        // with the background color behind all six characters.
        return new Piece.Builder(" " + tag + " ")
                .backgroundColor(mBackgroundColor)
                .textSize(mTextSize)
                .textColor(mTextColor)
                .build();
    }
}
