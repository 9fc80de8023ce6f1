/*
 * Hosts a HashtagSelectionFragment for a tag that is passed as a Parcelable intent extra. onCreate
 * reads the extra on every creation, so mTag is set after a recreation too, but it adds the
 * fragment only on a fresh start. A missing extra is passed to onExceptionFinishHelper, and in
 * that case no fragment is added.
 */
package com.alsatia.encore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.TopLevelUiActivity;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.utils.sdk.FansTagPojo;

public class HashtagSelectionActivity extends TopLevelUiActivity
        implements ITopContainerActivity {

    //======================================================================================
    // STATIC
    //======================================================================================

    private static final String TAG = HashtagSelectionActivity.class.getSimpleName();

    /**
     * Public so callers can put the tag Parcelable under this key when building the launch intent.
     */
    public static final String EXTRA_KEY_CONTENT = TAG + ".content_key";

    //======================================================================================
    // FIELDS
    //======================================================================================

    private FansTagPojo mTag;

    //======================================================================================
    // OVERRIDDEN METHODS
    //======================================================================================

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs before the savedInstanceState check so mTag is filled in on recreation as well;
            // when restoring, the fragment manager brings back the existing fragment, so none is
            // added.
            loadContent(getIntent());
            if(savedInstanceState != null){
                return;
            }
        }catch(IllegalArgumentException e){
            // Returns right away, so no fragment is added when the extra is missing.
            onExceptionFinishHelper(TAG, e);
            return;
        }
        // HashtagSelectionFragment.newInstance throws IllegalArgumentException for a null tag, and
        // this call sits outside the try block.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, HashtagSelectionFragment.newInstance(mTag))
                .setTransition(FragmentTransaction.TRANSIT_NONE).commit();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_hashtag_selection;
    }

    @Override
    protected boolean doesUiShowHamburgerMenu() {
        // This screen does not show the hamburger menu.
        return false;
    }

    //======================================================================================
    // METHODS
    //======================================================================================

    private void loadContent(Intent appliedIntent) throws IllegalArgumentException {
        // Only checks that the key is present, not that its value is non-null.
        if(!appliedIntent.hasExtra(EXTRA_KEY_CONTENT)){
            throw new IllegalArgumentException("Missing content parcelable extra");
        }
        mTag = appliedIntent.getParcelableExtra(EXTRA_KEY_CONTENT);
    }
}
