/*
 * Artist page screen. It reads from the intent an artist id, an artist object, a starting tab and
 * an optional item to open, and rejects the launch through onExceptionFinishHelper when the id or
 * the artist is missing. On first creation it adds an ArtistPageFragment. When the intent also
 * names a detail id and type, it opens the item details modal over the page. The toolbar share
 * button shares the current artist as a link.
 */
package com.alsatia.encore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.base_ui.TopLevelUiActivity;
import com.alsatia.encore.ui.fragments.artist_page.ArtistPageFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.social.SocialManager;
import com.balysv.materialmenu.MaterialMenuDrawable;

public class ArtistPageActivity extends TopLevelUiActivity implements ITopContainerActivity {

    public static final int LOADER_TYPE_ARTIST_PAGE = 80;

    private static final String TAG = ArtistPageActivity.class.getSimpleName();
    /**
     * Extra keys are prefixed with the class name, so they do not clash with other activities'
     * extras.
     */
    public static final String EXTRA_KEY_ARTIST_ID = TAG + ".artist_id";
    public static final String EXTRA_KEY_ARTIST = TAG + ".artist";
    public static final String EXTRA_KEY_DEFAULT_TAB = TAG + ".default_tab";
    public static final String EXTRA_KEY_OPEN_DETAIL_ID = TAG + ".open_detail_id";
    public static final String EXTRA_KEY_OPEN_DETAIL_TYPE = TAG + ".open_detail_type";

    private FansArtistPojo mArtist;
    private String mArtistId;
    /**
     * Starting tab index; 0 when the extra is absent.
     */
    private int mDefaultTab;

    private String mDefaultDetailId;
    /**
     * -1 means no detail item was requested.
     */
    private int mDefaultDetailType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            loadFromExtras(getIntent());
            // Validation runs right after loading, so a bad intent returns before any fragment is
            // added or modal opened.
            validateInfo();
        } catch (IllegalArgumentException e) {
            onExceptionFinishHelper(TAG, e);
            return;
        }

        if (savedInstanceState == null) {
            // add initial fragment
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ArtistPageFragment.newInstance(mArtistId, mArtist, mDefaultTab))
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .commit();
        }

        // open sub item modal
        if (savedInstanceState == null && requiresOpenDetailUponCreation()) {
            // Only on first creation, since a recreated activity keeps its open modal.
            Navigation.openItemDetailsModal(this, mDefaultDetailId, mDefaultDetailType,
                    new InterActivityInfo(isPlayerBarHidden(), false, false, MaterialMenuDrawable.IconState.X));
        }
    }

    @Override
    protected void onTopLevelViewsReady(Toolbar toolbar, PlayerBar playerBar, ToolbarHelper toolbarHelper) {
        // The listener reads mArtist at click time, not when it is attached.
        toolbar.findViewById(R.id.action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialManager.get().shareAsLink(ArtistPageActivity.this, mArtist);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_artist_page;
    }

    @Override
    protected boolean doesUiShowHamburgerMenu() {
        return false;
    }

    private void loadFromExtras(Intent intent) {
        mArtistId = intent.getStringExtra(EXTRA_KEY_ARTIST_ID);
        mDefaultTab = intent.getIntExtra(EXTRA_KEY_DEFAULT_TAB, 0);

        mDefaultDetailId = intent.getStringExtra(EXTRA_KEY_OPEN_DETAIL_ID);
        // -1 is the default that requiresOpenDetailUponCreation treats as "no detail".
        mDefaultDetailType = intent.getIntExtra(EXTRA_KEY_OPEN_DETAIL_TYPE, -1);

        Parcelable artist = intent.getParcelableExtra(EXTRA_KEY_ARTIST);
        // Anything that is not a FansArtistPojo, null included, goes through throwOrLog. An
        // ArtistPojo is then wrapped; anything else leaves the artist null for validation.
        if (!(artist instanceof FansArtistPojo)) {
            AppUtils.throwOrLog(TAG, "Received item not of Fans variety");
            mArtist = artist instanceof ArtistPojo ? new FansArtistPojo((ArtistPojo) artist) : null;
        } else {
            mArtist = (FansArtistPojo) artist;
        }
    }

    private void validateInfo() throws IllegalArgumentException {
        // TextUtils.isEmpty treats both null and "" as a missing id.
        if (TextUtils.isEmpty(mArtistId)) {
            throw new IllegalArgumentException("missing artist id extra");
        }
        if (mArtist == null) {
            throw new IllegalArgumentException("missing artist item");
        }
    }

    private boolean requiresOpenDetailUponCreation() {
        // Both parts are needed: id "a1" with type -1 gives false, and id "" with type 2 also
        // gives false.
        return !TextUtils.isEmpty(mDefaultDetailId) && mDefaultDetailType != -1;
    }

}
