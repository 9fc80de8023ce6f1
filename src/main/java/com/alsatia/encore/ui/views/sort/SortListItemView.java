/*
 * One fixed-height, clickable row of a SortSelectView, holding a label inflated from a layout. Its
 * id and text come from constructor arguments. When built from XML, the text can be replaced by
 * the styleable's first attribute. Clicks go to a single listener shared by all instances, which
 * hands the row to the SortSelectView that owns its container.
 */
package com.alsatia.encore.ui.views.sort;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsatia.encore.R;

public class SortListItemView extends FrameLayout {

    /**
     * Static, so all rows share one listener. It walks two parents up because rows sit inside the
     * select view's inner LinearLayout, and a row whose grandparent is anything else ignores the
     * click.
     */
    private static final OnClickListener sOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewParent parent = v.getParent();
            final ViewParent grandparent = parent.getParent();
            if (grandparent instanceof SortSelectView) {
                ((SortSelectView)grandparent).onChildClick((SortListItemView)v);
            }
        }
    };

    public SortListItemView(Context context, AttributeSet attrs, int defStyle, int id, String text) {
        super(context, attrs, defStyle);
        this.mId = id;
        this.mText = text;
        init(context, attrs);
    }

    public SortListItemView(Context context, AttributeSet attrs, int id, String text) {
        this(context, attrs, 0, id, text);
    }

    public SortListItemView(Context context, int id, String text) {
        this(context, null, id, text);
    }

    /**
     * Constructor used from XML and the layout editor: id -1 and placeholder text, which the text
     * attribute overrides when it is set.
     */
    public SortListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, -1, "Editor preview");
    }

    private void init(Context context, AttributeSet attrs) {
        // mId and mText are assigned by the constructor before init runs, even though they are
        // declared at the end of the class.
        setId(mId);
        setClickable(true);
        setOnClickListener(sOnClickListener);

        inflate(context, R.layout.view_sort_list_item, this);
        // Width fills the parent, and height is one sort header item, the same unit SortSelectView
        // multiplies by the row count.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.sort_header_item_height)));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SortListItemView, 0, 0);
            try {
                //first attribute of the styleable holds the item text
                String text = a.getString(0);
                if (text != null) {
                    mText = text;
                }
            } finally {
                a.recycle();
            }
        }
        TextView label = (TextView)findViewById(R.id.sort_label);
        label.setText(mText);
    }

    int mId;
    String mText;

}
