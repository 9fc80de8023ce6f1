/*
 * Shows up to two labels, "premium" and "preview", with a separator between them, inside a
 * horizontal row built from the inflated layout. The constructors all end in init, which binds the
 * three child views once. Each setter stores its flag and then calls syncUiWithStatus, which sets
 * every child's visibility from the two flags.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alsatia.encore.R;

public class SongPremiumView extends LinearLayout {

	View premiumView;
	View separatorView;
	View previewView;

	boolean isPremium;
	boolean isPreview;

	public SongPremiumView(Context context) {
		this(context,null);
	}
	public SongPremiumView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public SongPremiumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	private void init(Context context, AttributeSet attrs){
		inflate(context, R.layout.view_song_premium_preview, this);
		premiumView = findViewById(R.id.label_premium);
		separatorView = findViewById(R.id.separator);
		previewView = findViewById(R.id.label_preview);
	}

	public boolean isPremium() {
		return isPremium;
	}
	public void setPremium(boolean premium) {
		this.isPremium = premium;
		syncUiWithStatus();
	}
	public boolean isPreview() {
		return isPreview;
	}
	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
		syncUiWithStatus();
	}
	public void setPremiumAndPreview(boolean premium, boolean isPreview){
		this.isPremium = premium;
		this.isPreview = isPreview;
		syncUiWithStatus();
	}

	/**
	 * Hidden labels use GONE so they take no space. The separator shows only when both labels
	 * show. For example, premium alone gives one label and no separator, and premium plus preview
	 * gives label, separator, label.
	 */
	private void syncUiWithStatus() {
		premiumView.setVisibility(isPremium?View.VISIBLE:View.GONE);
		previewView.setVisibility(isPreview?View.VISIBLE:View.GONE);
		separatorView.setVisibility((isPreview&&isPremium)?View.VISIBLE:View.GONE);
	}
}
