/*
 * Base for detail screens that each show one Parcelable taken from the launching intent. onCreate
 * reads the item, then on first creation adds the fragment the subclass builds from it. It reports
 * a details-screen event to AdsManager on every creation, including recreation. If the extra is
 * missing, onExceptionFinishHelper handles it and setup stops before any fragment or ad event.
 */
package com.alsatia.encore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;

import com.alsatia.encore.R;
import com.alsatia.encore.ads.AdsManager;
import com.alsatia.encore.ui.base_ui.TopLevelUiActivity;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;

/**
 * Activity that can be started with {@link ArtistPojo} or {@link AlbumPojo}
 */
public abstract class AbstractDetailActivity<ContentType extends Parcelable> extends TopLevelUiActivity implements ITopContainerActivity {

    public static final String TAG = AbstractDetailActivity.class.getSimpleName();
    public static final String EXTRA_KEY_CONTENT = TAG + ".content_key";

    private ContentType mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set transparent window bg
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onCreate(savedInstanceState);

        try {
            loadContent(getIntent());
        } catch (IllegalArgumentException e) {
            onExceptionFinishHelper(TAG, e);
            return;
        }

        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // add fragment with transition set as none
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, onCreateContentFragment(mContent))
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .commit();
        }
        // update ads
        AdsManager.getInstance().onAppEvent(AdsManager.AppEvent.ON_ENTER_DETAILS_SCREEN);
    }

    @Override
    protected boolean doesUiShowHamburgerMenu() {
        return false;
    }

    private void loadContent(Intent intent) throws IllegalArgumentException {
        // Only checks that the key is present; the stored value itself is not checked for null.
        if (!intent.hasExtra(EXTRA_KEY_CONTENT)) {
            throw new IllegalArgumentException("Missing content parcelable extra");
        }
        mContent = intent.getParcelableExtra(EXTRA_KEY_CONTENT);
    }

    /**
     * Called only on first creation, with the content read from the intent.
     */
    protected abstract HeaderFragment onCreateContentFragment(ContentType content);

}
