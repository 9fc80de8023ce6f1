/*
 * A vertical placeholder that inflates a layout holding two EncoreTextView children, then applies
 * icon, texts and colors from XML attributes. The title child also carries the icon as its top
 * compound drawable, and the subtitle child sits with it. mTitleTextColor and mSubtitleTextColor
 * record each child's color in use, either from XML or read back from the inflated child, and
 * every color setter updates a field and its child together. Title and subtitle setters forward an
 * animate flag to EncoreTextView, using false when none is given.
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

public class EncoreEmptyView extends LinearLayout {
	EncoreTextView mTitleIcon;
	EncoreTextView mSubtitle;

	/**
	 * Remain -1 when the view is built without attributes, until a color setter is called.
	 */
	int mTitleTextColor = -1;
	int mSubtitleTextColor = -1;

	public EncoreEmptyView(Context context) {
		this(context, null);
	}

	public EncoreEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		// Must run before the lookups below, since both children are found by id inside the
		// inflated layout.
		View.inflate(context, R.layout.view_empty_placeholder, this);

		mTitleIcon = (EncoreTextView) findViewById(R.id.empty_title_icon);
		mSubtitle  = (EncoreTextView) findViewById(R.id.empty_subtitle);

		// Stick with defaults if no attribute set
		if (attrs != null) {
			TypedArray atts = null;

			Drawable icon;
			String title;
			String subtitle;
			boolean hasTitleColor;
			boolean hasSubtitleColor;

			// The finally block recycles the TypedArray even if reading an attribute throws.
			try {
				atts = context.obtainStyledAttributes(attrs, R.styleable.EncoreEmptyView, 0, 0);

				// Get defined properties
				icon = atts.getDrawable(R.styleable.EncoreEmptyView_empty_icon);
				title = atts.getString(R.styleable.EncoreEmptyView_empty_title);
				subtitle = atts.getString(R.styleable.EncoreEmptyView_empty_subtitle);
				// Whether a color was given is taken from hasValue, since any int is a valid color.
				hasTitleColor = atts.hasValue(R.styleable.EncoreEmptyView_empty_title_text_color);
				hasSubtitleColor = atts.hasValue(R.styleable.EncoreEmptyView_empty_subtitle_text_color);
				mTitleTextColor = atts.getColor(R.styleable.EncoreEmptyView_empty_title_text_color, -1);
				mSubtitleTextColor = atts.getColor(R.styleable.EncoreEmptyView_empty_subtitle_text_color, -1);

				// The shared color overrides both per-child colors when present: a red title color
				// plus a blue empty_text_color leaves both children blue.
				if (atts.hasValue(R.styleable.EncoreEmptyView_empty_text_color)) {
					final int textColor = atts.getColor(R.styleable.EncoreEmptyView_empty_text_color, -1);
					mTitleTextColor = mSubtitleTextColor = textColor;
					hasTitleColor = hasSubtitleColor = true;
				}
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
				// With no XML color, the field takes the inflated child's default color, so it
				// matches what is shown.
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
		// -1 clears every compound drawable; any other value is loaded as a drawable resource and
		// shown above the title text.
		if (resId == -1) {
			mTitleIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			mTitleIcon.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resId), null, null);
		}
	}

	/**
	 * @return true if a non null icon is associated with this.
	 */
	public boolean hasIcon() {
		// Any of the four compound drawable slots counts, not only the top one used by setIcon.
		Drawable[] drawables = mTitleIcon.getCompoundDrawables();
		if (drawables.length == 0) return false;

		for (Drawable d : drawables) {
			// return true if it finds an icon
			if (d != null) return true;
		}

		return false;
	}

	public void setTitle(int resId) {
		setTitle(resId, false);
	}

	public void setTitle(String text) {
		setTitle(text, false);
	}

	public void setTitle(int resId, boolean animate) {
		mTitleIcon.setText(resId, animate);
	}

	public void setTitle(String text, boolean animate) {
		mTitleIcon.setText(text, animate);
	}

	public void setSubtitle(int resId) {
		setSubtitle(resId, false);
	}

	public void setSubtitle(String text) {
		setSubtitle(text, false);
	}

	public void setSubtitle(int resId, boolean animate) {
		mSubtitle.setText(resId, animate);
	}

	public void setSubtitle(String text, boolean animate) {
		mSubtitle.setText(text, animate);
	}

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
