package com.alsatia.android.encoreui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view for people's pictures (artists). It is an {@link EncoreImageView}, so Picasso can
 * load into it either as an ImageView or as a Target.
 */
public class MugshotImageView extends EncoreImageView {

    public MugshotImageView(Context context) {
        super(context);
    }

    public MugshotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MugshotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
