/*
 * Holds the cover, title and artist views of one album row, each found once by id in the
 * constructor. bind does nothing, so the adapter fills these public fields itself. Rows report
 * both click and long-click support.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.encore.R;

public class AlbumViewHolder extends RecyclerViewHolder {

	public SquaredImageView albumCover;
	public TextView albumTitle;
	public TextView albumArtist;				

	public boolean isClickable() { return true; }
	@Override
	public boolean isLongClickable() {
		return true;
	}

	public AlbumViewHolder(View albumView) {
		super(albumView, 0);
		albumCover = (SquaredImageView) albumView.findViewById(R.id.album_item_cover);
		albumTitle = (TextView) albumView.findViewById(R.id.album_title);
		albumArtist = (TextView) albumView.findViewById(R.id.album_artist);
	}
	
	@Override
	public void bind(Object item) {}

}
