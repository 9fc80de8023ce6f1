/*
 * A no-network placeholder arranged vertically: it inflates its own layout, finds a title child
 * that holds the icon as a top compound drawable and a subtitle child, and copies icon, text and
 * color attributes from XML onto them. The two color fields always hold each child's current color
 * once attributes are read: the XML value if present, otherwise the inflated child's default.
 * Every color setter writes a field and the matching child in one step. Text setters forward
 * straight to setText with no animate flag.
 */
package com.alsatia.android.encoreui.views.placeholder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.views.text.EncoreTextView;

public class EncoreNoNetworkView extends LinearLayout {
	EncoreTextView mTitleIcon;
	EncoreTextView mSubtitle;

	/**
	 * Left at -1 when the view is created without an attribute set, until a color setter assigns
	 * them.
	 */
	int mTitleTextColor = -1;
	int mSubtitleTextColor = -1;

	public EncoreNoNetworkView(Context context) {
		this(context, null);
	}

	public EncoreNoNetworkView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		// Has to precede the findViewById calls, because both children exist only after this
		// layout is inflated into this view.
		View.inflate(context, R.layout.view_no_network, this);

		mTitleIcon = (EncoreTextView) findViewById(R.id.network_title_icon);
		mSubtitle  = (EncoreTextView) findViewById(R.id.network_subtitle);

		// Stick with defaults if no attribute set
		if (attrs != null) {
			TypedArray atts = null;

			Drawable icon;
			String title;
			String subtitle;
			boolean hasTitleColor;
			boolean hasSubtitleColor;

			// Recycled in finally, so the TypedArray is released even if an attribute read throws.
			try {
				atts = context.obtainStyledAttributes(attrs, R.styleable.EncoreNoNetworkView, 0, 0);

				// Get defined properties
				icon = atts.getDrawable(R.styleable.EncoreNoNetworkView_network_icon);
				title = atts.getString(R.styleable.EncoreNoNetworkView_network_title);
				subtitle = atts.getString(R.styleable.EncoreNoNetworkView_network_subtitle);
				// hasValue tells whether a color was given, as -1 is also opaque white; this view has no
				// shared text color attribute.
				hasTitleColor = atts.hasValue(R.styleable.EncoreNoNetworkView_network_title_text_color);
				hasSubtitleColor = atts.hasValue(R.styleable.EncoreNoNetworkView_network_subtitle_text_color);
				mTitleTextColor = atts.getColor(R.styleable.EncoreNoNetworkView_network_title_text_color, -1);
				mSubtitleTextColor = atts.getColor(R.styleable.EncoreNoNetworkView_network_subtitle_text_color, -1);
			} finally {
				if (atts != null) {
					atts.recycle();
				}
			}

			// Set xml defined properties
			if (icon != null) {
				mTitleIcon.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			}

			if (title != null) {
				mTitleIcon.setText(title);
			}

			if (subtitle != null) {
				mSubtitle.setText(subtitle);
			}

			if (hasTitleColor) {
				mTitleIcon.setTextColor(mTitleTextColor);
			} else {
				// The inflated text color is recorded so the field reflects what the title
				// displays without an XML color.
				mTitleTextColor = mTitleIcon.getTextColors().getDefaultColor();
			}

			if (hasSubtitleColor) {
				mSubtitle.setTextColor(mSubtitleTextColor);
			} else {
				mSubtitleTextColor = mSubtitle.getTextColors().getDefaultColor();
			}
		}
	}

	public void setIcon(int resId) {
		// -1 clears all compound drawables; other values are resolved as drawable resources and
		// set above the title.
		if (resId == -1) {
			mTitleIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			mTitleIcon.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resId), null, null);
		}
	}

	public void setTitle(int resId) {
		mTitleIcon.setText(resId);
	}

	public void setTitle(String text) {
		mTitleIcon.setText(text);
	}

	public void setSubtitle(int resId) {
		mSubtitle.setText(resId);
	}

	public void setSubtitle(String text) {
		mSubtitle.setText(text);
	}

	/**
	 * Overrides both children at once, discarding any separate title and subtitle colors given in
	 * XML.
	 */
	public void setTextColor(int color) {
		mSubtitle.setTextColor(mSubtitleTextColor = color);
		mTitleIcon.setTextColor(mTitleTextColor = color);
	}

	public void setTitleTextColor(int color) {
		mTitleIcon.setTextColor(mTitleTextColor = color);
	}

	public void setSubtitleTextColor(int color) {
		mSubtitle.setTextColor(mSubtitleTextColor = color);
	}

	public void setTitleTextSize(int px, float size) {
		mTitleIcon.setTextSize(px, size);
	}

	public void setSubtitleTextSize(int px, float size) {
		mSubtitle.setTextSize(px, size);
	}

	public void setSubtitleFont(String font) {
		mSubtitle.setFont(font);
	}

	public void setTitleFont(String font) {
		mTitleIcon.setFont(font);
	}
}
