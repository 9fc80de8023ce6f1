/*
 * Hosts a follow list screen. It reads the list type, context id, target and optional entity type
 * and filter from the launching intent, and rejects the launch when a required extra is absent. It
 * then sets the toolbar title and, on a first creation only, adds a FollowListFragment built from
 * the same values. The title comes from string resources chosen by list type, by filter and by
 * whether the target is the signed-in user, and its double-bracket sections are removed before
 * display.
 */
package com.alsatia.encore.ui.follow_lists.containers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.TopLevelUiActivity;
import com.alsatia.encore.ui.follow_lists.logic.FollowListController;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.pojo.IdTypeName;
import com.alsatia.encore.utils.user.UserManager;

public class FollowListActivity extends TopLevelUiActivity
        implements ITopContainerActivity {

    /**
     * TAG also prefixes every extra key, so each key reads as the simple class name, a dot and a
     * suffix.
     */
    public static final String TAG = FollowListActivity.class.getSimpleName();
    public static final String EXTRA_FOLLOW_TYPE = TAG + ".follow_type";
    public static final String EXTRA_CTX_ID = TAG + ".ctx_id";
    public static final String EXTRA_TARGET_INFO = TAG + ".target_info";
    public static final String EXTRA_ENTITY_TYPE = TAG + ".entity_type";
    public static final String EXTRA_FILTER = TAG + ".filter";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initUi reports a missing or malformed extra with an IllegalArgumentException, which is
        // caught here and passed with its cause to onExceptionFinishHelper.
        try {
            initUi(getIntent(), savedInstanceState);
        } catch (IllegalArgumentException e) {
            onExceptionFinishHelper(TAG, e);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_follow_list;
    }

    @Override
    protected boolean doesUiShowHamburgerMenu() {
        return false;
    }

    private void initUi(Intent intent, Bundle savedInstanceState) throws IllegalArgumentException {
        // -1 is the sentinel for an absent follow type, so -1 cannot be used as a real type.
        int type = intent.getIntExtra(EXTRA_FOLLOW_TYPE, -1);
        String contextId = intent.getStringExtra(EXTRA_CTX_ID);
        Parcelable target = intent.getParcelableExtra(EXTRA_TARGET_INFO);
        String entityType = intent.getStringExtra(EXTRA_ENTITY_TYPE);
        String filter = intent.getStringExtra(EXTRA_FILTER);

        //  Both the type and the context id are required for this activity. Fail early if they don't exist
        if (type == -1 || TextUtils.isEmpty(contextId))
            throw new IllegalArgumentException("missing required extras: type and/or context id");

        // The target must be an IdTypeName because its id goes to the fragment and its displayName
        // to the title.
        if (target == null || !(target instanceof IdTypeName))
            throw new IllegalArgumentException("missing required extra 'target' or not an instance of IdTypeName");

        IdTypeName targetCasted = (IdTypeName) target;

        updateTitleHelper(targetCasted, type, entityType, filter);

        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // one again would stack a second list in the container; the title above is still reset on
        // every creation.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .add(R.id.container, FollowListFragment.newInstance(type, contextId, targetCasted.id, entityType, filter))
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .commit();
        }
    }

    private void updateTitleHelper(IdTypeName target, int type, String entityType, String filter) {
        // The pattern is non-greedy, so 'a[[b]]c[[d]]e' becomes 'ace' instead of losing everything
        // between the first [[ and the last ]].
        String finalString = getFormattedTitleStringFor(target, type, entityType, filter)
                .replaceAll("(\\[{2}(.*?)\\]{2})", "");  // removes the [[...]] sections used in the string-xml

        getToolbarHelper().updateTitle(finalString);
    }

    private String getFormattedTitleStringFor(IdTypeName target, int type, String entityType, String filter) {
        String title;

        switch (type) {
            case FollowListController.TYPE_USER_FOLLOWS:
                title = getFollowStringForUserRequest(target, entityType, filter);
                break;

            case FollowListController.TYPE_ARTIST_FOLLOWS:
                title = getFollowStringForArtistRequest(target, entityType, filter);
                break;

            // An unknown type is reported through throwOrLog and then falls back to the generic
            // following title.
            default:
                AppUtils.throwOrLog(TAG, "unexpected type: " + type);
                title = getString(R.string.common_common_following);
                break;
        }
        return title;
    }

    private String getFollowStringForArtistRequest(IdTypeName target, @Nullable String entityType, String filter) {
        // Artist lists get exactly the same title rules as user lists.
        return getFollowStringForUserRequest(target, entityType, filter);
    }

    private String getFollowStringForUserRequest(IdTypeName target, String entityType, String filter) {
        UserPojo user = UserManager.get().getUser();
        // The list counts as the signed-in user's own only when a user is present and its id
        // equals the target's; with no signed-in user, the wording that names the target is used.
        boolean isUsersList = (user != null && AppUtils.equals(user.id, target.id));
        String targetName = target.displayName;
        String outStr;

        // Any filter other than "following", including null, selects the follower titles; for
        // example, filter "following" with entityType "artist" and a target that is not the
        // signed-in user yields the artists-followed-by-artist string with the target's name.
        if ("following".equals(filter)) {
            outStr = (isUsersList) ? getString(R.string.sociallists_title_list_of_users_that_you_follow) :  //  user's list of the users that you follow
                    (("artist".equals(entityType)) ? getString(R.string.sociallists_title_list_of_artists_followed_by_artist, targetName) : //  entity's list of the artists that it follows
                            getString(R.string.sociallists_title_list_of_users_that_an_entity_follows, targetName));    //  entity's list of the users that it follows
        } else {
            outStr = (isUsersList) ? getString(R.string.sociallists_title_list_of_users_that_follow_you) : //  user's list of the users that follow you
                    getString(R.string.sociallists_title_list_of_users_that_follow_an_entity, targetName);    //  entity's list of the users that follow it
        }
        return outStr;
    }
}
