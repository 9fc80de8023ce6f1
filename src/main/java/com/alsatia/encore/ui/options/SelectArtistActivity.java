/*
 * Shows a list of artists over a cover background and returns the one the user taps. onCreate sets
 * a cancelled result first, reads the artist array and BackgroundInfo from the intent, then builds
 * the UI. A tap on an enabled row replaces the result with RESULT_OK and the chosen ArtistPojo
 * under RESULT_SELECTED_ARTIST, then finishes. Background requests are tagged with TAG so
 * onDestroy can cancel them.
 */
package com.alsatia.encore.ui.options;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.GradualPicRequest;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.pojo.BackgroundInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SelectArtistActivity extends EncoreActivity {

    // ------------------------------------ MEMBERS ---------------------------------------------
    private static final String TAG = SelectArtistActivity.class.getSimpleName();

    /**
     * The class-name prefix keeps these keys distinct from extras used by other activities.
     */
    public static final String EXTRA_KEY_BACKGROUND_INFO = TAG + ".extra_key_background_info";
    public static final String EXTRA_KEY_ARTISTS_ARRAY = TAG + ".extra_key_artists_array";
    public static final String RESULT_SELECTED_ARTIST = TAG + ".result_selected_artist";

    private ArtistPojo[] mArtistsArray;
    private EncoreImageView mBackground;

    // Background info
    private Uri mLowQualBgUri;
    private int mLowQualSize;

    private Uri mHighQualBgUri;
    private int mHighQualSize;

    private int mPhResId;
    private int mErrorResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so leaving without a selection, including the early finish in
        // initInfo, reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        initInfo(getIntent());
        setContentView(R.layout.activity_select_artist);
        initUi();
    }

    @Override
    protected void onDestroy() {
        // Cancels the background loads still pending for this screen; the untagged artist
        // prefetches are not affected.
        EncorePicasso.get().cancelTag(TAG);
        super.onDestroy();
    }

    private void initInfo(Intent intent) {
        if (intent.hasExtra(EXTRA_KEY_ARTISTS_ARRAY)) {
            // The array arrives as Parcelable[]. System.arraycopy checks each element and throws
            // ArrayStoreException if one is not an ArtistPojo.
            Parcelable[] artists = intent.getParcelableArrayExtra(EXTRA_KEY_ARTISTS_ARRAY);

            mArtistsArray = new ArtistPojo[artists.length];
            System.arraycopy(artists, 0, mArtistsArray, 0, artists.length);
        }
        else {
            Logger.e(TAG, "No artists array extra bundled with calling intent. Finishing immediately");
            // finish() only schedules the close, so execution continues and the background info
            // below is still read.
            finish();
        }

        BackgroundInfo info = intent.getParcelableExtra(EXTRA_KEY_BACKGROUND_INFO);
        if (info != null) {
            mLowQualBgUri = info.getLowQualBg();
            mLowQualSize = info.getLowQualSize();
            mHighQualBgUri = info.getHighQualBg();
            mHighQualSize = info.getHighQualSize();
            mPhResId = info.getPhResId();
            mErrorResId = info.getErrorResId();
        }
        else {
            // Unlike a missing artists array, missing background info stops the activity with an
            // exception.
            throw new RuntimeException("Missing required background info");
        }
    }

    private void initUi() {
        mBackground = (EncoreImageView) findViewById(R.id.background_cover);
        mBackground.setFadeFromCache(false);
        mBackground.setFadeIfWithoutBackground(false);
        mBackground.setUseCustomTransition(true);
        mBackground.setFadeTime(500);

        // Load the background Uri
        mBackground.post(new Runnable() {
            @Override public void run() {
                // With both URIs, both requests go to gradualLoad. Otherwise the low-quality URI
                // is used if present, else the high-quality one, with mPhResId as the placeholder.
                // The load runs from a runnable posted to the view rather than directly in initUi.
                if (mLowQualBgUri != null && mHighQualBgUri != null) {
                    PicassoHelper.gradualLoad(EncorePicasso.get(),
                                              new GradualPicRequest(mLowQualBgUri, mLowQualSize),
                                              new GradualPicRequest(mHighQualBgUri, mHighQualSize),
                                              -1, mErrorResId, (Object) TAG, (Target) mBackground);
                }
                else {
                    PicassoHelper
                        .loadUriOrPlaceholder(EncorePicasso.get(),
                                              (mLowQualBgUri != null) ? mLowQualBgUri : mHighQualBgUri, mPhResId)
                        .noPlaceholder()
                        .error(mErrorResId)
                        .tag(TAG)
                        .into((Target) mBackground);
                }
            }
        });

        final ListView artistsList = (ListView) findViewById(R.id.artists_list);
        artistsList.setAdapter(new ArtistSelectionAdapter(this, mArtistsArray));
        artistsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on disabled rows are ignored and leave the cancelled result in place.
                if (view.isEnabled()) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_SELECTED_ARTIST, (ArtistPojo) parent.getItemAtPosition(position)));
                    finish();
                }
            }
        });

        // Animate the artists list reveal
        artistsList.post(new Runnable() {
            @Override public void run() {
                // Fades the list to full opacity over 400 ms once the posted runnable runs on the
                // UI thread.
                artistsList.animate().alpha(1).setDuration(400).start();
            }
        });

        // Prefetch the artist pictures
        if (mArtistsArray != null) {
            // The null check covers the case where the artists extra was missing.
            for (ArtistPojo artist : mArtistsArray) {
                prefetchArtistPic(artist);
            }
        }
    }

    public void onClick(View v) {
        // Any view wired to this handler closes the screen with RESULT_CANCELED.
        finish();
    }

    private void prefetchArtistPic(ArtistPojo artist) {
        if (artist != null) {
            // Loads each non-null artist's list-size, center-cropped picture into Picasso's cache
            // at low priority, with no target.
            int targetSize = FansSdkHelper.Artist.getSizeForListImg();
            PicassoHelper
                .centerCrop(EncorePicasso.get().load(FansSdkHelper.Artist.getPicturePath(artist, targetSize)), targetSize)
                .priority(Picasso.Priority.LOW).fetch();
        }
    }
}
