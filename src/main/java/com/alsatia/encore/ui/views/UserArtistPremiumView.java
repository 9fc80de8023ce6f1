/*
 * Shows a premium badge and an artist badge, each shown or hidden by its own flag. The view
 * inflates its layout and binds both badges in init. Every setter updates a flag and then calls
 * syncUiWithStatus so the badges match the flags.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alsatia.encore.R;

public class UserArtistPremiumView extends LinearLayout {

	View premiumView;
	View artistView;

	boolean isPremium;
	boolean isArtist;

	public UserArtistPremiumView(Context context) {
		this(context,null);
	}
	public UserArtistPremiumView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public UserArtistPremiumView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
		// In the layout editor's preview both badges are switched on. At runtime both flags start
		// false, but the badges keep the layout's own visibility until a setter runs.
		if (isInEditMode()){
			setPremiumAndArtist(true, true);
		}
	}
	private void init(Context context, AttributeSet attrs){
		inflate(context, R.layout.view_user_artist_premium, this);
		premiumView = findViewById(R.id.badge_premium);
		artistView = findViewById(R.id.badge_artist);
	}

	public boolean isPremium() {
		return isPremium;
	}
	public void setPremium(boolean premium) {
		this.isPremium = premium;
		syncUiWithStatus();
	}
	public boolean isArtist() {
		return isArtist;
	}
	public void setArtist(boolean isArtist) {
		this.isArtist = isArtist;
		syncUiWithStatus();
	}
	public void setPremiumAndArtist(boolean premium, boolean isArtist){
		this.isPremium = premium;
		this.isArtist = isArtist;
		syncUiWithStatus();
	}

	/**
	 * A false flag maps to GONE, not INVISIBLE, so a hidden badge leaves no gap in the row.
	 */
	private void syncUiWithStatus() {
		premiumView.setVisibility(isPremium?View.VISIBLE:View.GONE);
		artistView.setVisibility(isArtist?View.VISIBLE:View.GONE);
	}
}
