/*
 * Search-list adapter for artists whose rows all share one face-cropping image transformation. The
 * constructor builds that transformation only while the static field is still null, so the first
 * adapter instance creates it and every later instance, and every row holder they make, reuses the
 * same object.
 */
package com.alsatia.encore.ui.search.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alsatia.android.encoreui.picasso.FaceCropTransformation;
import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.encoreui.utils.face_detection.FaceCropper;
import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.view_holders.ArtistListVH;

import java.util.ArrayList;

public class ArtistSearchAdapter extends SearchAdapter<ArtistPojo> {
	/**
	 * Shared across all instances and stays null until the first adapter is constructed.
	 */
	private static FaceCropTransformation sFaceCropper;

	public ArtistSearchAdapter(Context context, @NonNull ArrayList<ArtistPojo> content) {
		super(context, content);

		if (sFaceCropper == null) {
            FaceCropper faceCropper = new FaceCropper();
            // The cropper is set with setMaxFaces(2) before being wrapped in the transformation.
            faceCropper.setMaxFaces(2);
            sFaceCropper = new FaceCropTransformation(faceCropper);
        }
	}

	@Override
    protected int getViewLayoutId(int position) {
        return R.layout.view_artist_search_item;
    }

	@Override
	protected ListViewHolder<ArtistPojo> generateViewHolder(View view) {
		// Every holder receives the same shared transformation rather than a new one.
		return new ArtistListVH(view, sFaceCropper);
	}
}
