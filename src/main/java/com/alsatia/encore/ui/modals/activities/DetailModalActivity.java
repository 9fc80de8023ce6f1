/*
 * Reads an item id, modal type and parcelable content from the launching intent. Artist items are
 * sent on to the artist page and the activity finishes. Any other type is checked and gets one
 * detail fragment, chosen by type, added into R.id.container. processInterActivityInfo can set a
 * flag that makes the album, playable and social fragments open at their comments; the flag is
 * read only while the fragment is built, so a value set afterwards does not reach the created
 * fragment. getSocialTypeHelper maps a social post's type string to a modal type constant, which
 * callers can put in EXTRA_KEY_ITEM_TYPE.
 */
package com.alsatia.encore.ui.modals.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.base_ui.TopLevelUiActivity;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.modals.fragments.AlbumDetailModalFragment;
import com.alsatia.encore.ui.modals.fragments.DetailModalsContentFragment;
import com.alsatia.encore.ui.modals.fragments.PlayableDetailModalFragment;
import com.alsatia.encore.ui.modals.fragments.SocialDetailModalFragment;
import com.alsatia.encore.utils.pojo.InterActivityInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DetailModalActivity extends TopLevelUiActivity implements ITopContainerActivity {

    private static final String TAG = DetailModalActivity.class.getSimpleName();

    /**
     * Keys are prefixed with the class's simple name, giving for example
     * "DetailModalActivity.item_id", so they cannot collide with unrelated extras in the same
     * intent.
     */
    public static final String EXTRA_KEY_ITEM_ID = TAG + ".item_id";
    public static final String EXTRA_KEY_ITEM_TYPE = TAG + ".item_type";
    public static final String EXTRA_KEY_ITEM = TAG + ".item";

    /**
     * These ints travel in EXTRA_KEY_ITEM_TYPE; loadFromExtras uses -1 to mean the extra is
     * absent, so no modal type may take that value.
     */
    public static final int MODAL_TYPE_ALBUM = 0;
    public static final int MODAL_TYPE_ARTIST = 1;
    public static final int MODAL_TYPE_EVENT = 2;
    public static final int MODAL_TYPE_PLAYABLE = 3;
    public static final int MODAL_TYPE_VIDEO_PLAYABLE = 4;
    public static final int MODAL_TYPE_SOCIAL_VIDEO = 5;
    public static final int MODAL_TYPE_TEXT = 6;
    public static final int MODAL_TYPE_LINK = 7;
    public static final int MODAL_TYPE_PHOTO = 8;

    /**
     * The IntDef has source retention and only lets lint check call sites; at runtime any int can
     * arrive through the intent, which is why onCreateDetailModalFragment has a throwing default
     * branch.
     */
    @IntDef({MODAL_TYPE_ALBUM, MODAL_TYPE_ARTIST, MODAL_TYPE_EVENT, MODAL_TYPE_PLAYABLE,
            MODAL_TYPE_VIDEO_PLAYABLE, MODAL_TYPE_SOCIAL_VIDEO, MODAL_TYPE_TEXT, MODAL_TYPE_LINK,
            MODAL_TYPE_PHOTO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModalType {
    }


    private int mModalType;
    private String mItemId;
    private Parcelable mContent;
    /**
     * Starts false and is changed only by processInterActivityInfo when it receives a
     * ModalActivityInfo.
     */
    private boolean mScrollToCommentsOnCreation = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields must be filled first, because both the redirect check and validation read
        // them.
        loadFromExtras(getIntent());

        // The redirect runs before validation, so an artist intent is forwarded even when its id
        // or content extra is missing.
        if (redirectIfRequired(getIntent(), mModalType, mItemId, mContent)) {
            finish(false);
        } else {
            try {
                validateInfo();
                // On recreation the fragment manager restores the earlier fragment, so adding
                // another here would stack a duplicate; validation still runs first so bad extras
                // end the activity in both cases.
                if (savedInstanceState != null) {
                    return;
                }
            } catch (IllegalArgumentException e) {
                // Invalid extras stop here and no fragment is added.
                onExceptionFinishHelper(TAG, e);
                return;
            }

            getSupportFragmentManager()
                    .beginTransaction().add(R.id.container, onCreateDetailModalFragment(mModalType,
                    mItemId, mContent)).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_details_modal_default;
    }

    @Override
    protected boolean doesUiShowHamburgerMenu() {
        return false;
    }

    @Override
    protected void processInterActivityInfo(InterActivityInfo infoBundle) {
        super.processInterActivityInfo(infoBundle);
        // Other InterActivityInfo types leave the flag as it was.
        if(infoBundle instanceof ModalActivityInfo) {
            this.mScrollToCommentsOnCreation = ((ModalActivityInfo) infoBundle).scrollToCommentSection;
        }
    }

    /**
     * Returns if the activity was redirected to another screen and therefore should finish.
     */
    private boolean redirectIfRequired(@NonNull Intent intent, final @ModalType int itemType, String itemId,
                                       Parcelable item) {
        // Only MODAL_TYPE_ARTIST redirects; every other type returns false. The content is cast to
        // ArtistPojo, so artist content of another class throws ClassCastException, while null
        // passes through. The inter-activity info extra of this intent is handed on as it is.
        boolean redirect = false;
        if (itemType == MODAL_TYPE_ARTIST) {
            Navigation.openArtistPage(this, (ArtistPojo) item,
                    (InterActivityInfo) intent.getParcelableExtra(EXTRA_KEY_INTER_ACTIVITY_INFO));
            redirect = true;
        }
        return redirect;
    }

    private void loadFromExtras(Intent intent) {
        mItemId = intent.getStringExtra(EXTRA_KEY_ITEM_ID);
        // -1 marks a missing type and is what validateInfo checks for.
        mModalType = intent.getIntExtra(EXTRA_KEY_ITEM_TYPE, -1);
        mContent = intent.getParcelableExtra(EXTRA_KEY_ITEM);
    }

    /**
     * Checks id, then type, then content, and throws for the first one missing. TextUtils.isEmpty
     * treats null and "" alike, so an empty id counts as missing.
     */
    private void validateInfo() throws IllegalArgumentException {
        if (TextUtils.isEmpty(mItemId)) {
            throw new IllegalArgumentException("missing item id extra");
        } else if (mModalType == -1) {
            throw new IllegalArgumentException("missing modal/item type extra");
        } else if (mContent == null) {
            throw new IllegalArgumentException("missing content item");
        }
    }

    /**
     * Artist and event get the generic content fragment with null content, so only id and type
     * matter for them. Every other type casts the content to the pojo its fragment expects, and
     * content of the wrong class fails with ClassCastException. The three playable types share one
     * fragment class and differ only by mode constant.
     */
    protected Fragment onCreateDetailModalFragment(int contentItemType, String contentItemId,
                                                   Parcelable contentItem) {
        Fragment fragment;
        switch (contentItemType) {
            case MODAL_TYPE_ARTIST:
            case MODAL_TYPE_EVENT:
                fragment = DetailModalsContentFragment.newInstance(contentItemId, contentItemType,
                        null);
                break;
            case MODAL_TYPE_ALBUM:
                fragment = AlbumDetailModalFragment.newInstance(contentItemId,
                        (AlbumPojo) contentItem, mScrollToCommentsOnCreation);
                break;
            case MODAL_TYPE_PLAYABLE:
                fragment = PlayableDetailModalFragment.newInstance(contentItemId,
                        (PlayablePojo) contentItem, mScrollToCommentsOnCreation,
                        PlayableDetailModalFragment.MODE_AUDIO, MODAL_TYPE_PLAYABLE);
                break;
            case MODAL_TYPE_VIDEO_PLAYABLE:
                fragment = PlayableDetailModalFragment.newInstance(contentItemId,
                        (PlayablePojo) contentItem, mScrollToCommentsOnCreation,
                        PlayableDetailModalFragment.MODE_INTERNAL_VIDEO, MODAL_TYPE_VIDEO_PLAYABLE);
                break;
            case MODAL_TYPE_SOCIAL_VIDEO:
                fragment = PlayableDetailModalFragment.newInstance(contentItemId,
                        (PlayablePojo) contentItem, mScrollToCommentsOnCreation,
                        PlayableDetailModalFragment.MODE_SOCIAL_VIDEO, MODAL_TYPE_SOCIAL_VIDEO);
                break;
            case MODAL_TYPE_TEXT:
            case MODAL_TYPE_PHOTO:
            case MODAL_TYPE_LINK:
                fragment = SocialDetailModalFragment.newInstance(contentItemId,
                        (SocialPostPojo) contentItem, mScrollToCommentsOnCreation,
                        contentItemType);
                break;
            default:
                // -1 never reaches this branch because validateInfo rejects it first; any other
                // unlisted int ends up here.
                throw new RuntimeException("Unexpected modal item type: " + contentItemType);
        }
        return fragment;
    }

    // ---------------
    // HELPERS
    // ---------------

    public static int getSocialTypeHelper(SocialPostPojo socialItem) {
        String type = socialItem.type;
        int typeConst;
        // A switch on a null string throws NullPointerException before any case is tried. Matching
        // is case-sensitive: "photo" gives MODAL_TYPE_PHOTO (8), but "Photo" reaches the default
        // and throws.
        switch (type) {
            case "video":
                typeConst = MODAL_TYPE_SOCIAL_VIDEO;
                break;
            case "text":
                typeConst = MODAL_TYPE_TEXT;
                break;
            case "photo":
                typeConst = MODAL_TYPE_PHOTO;
                break;
            case "link":
                typeConst = MODAL_TYPE_LINK;
                break;
            default:
                throw new RuntimeException("Unknown social type: " + type);
        }
        return typeConst;
    }

}
