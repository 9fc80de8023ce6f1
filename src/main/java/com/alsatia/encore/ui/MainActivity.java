/*
 * Hosts the app's top-level screen: a left overlay drawer wraps the content layout, and a
 * NavigationManager swaps the drawer sections in and out as fragments. In onCreate it picks the
 * first fragment from a pending or intent-supplied deep link, or else from saved state or the
 * root. It also starts push registration once Google Play Services is available, with the outcome
 * arriving through onActivityResult. In onPostCreate it may confirm an email or launch the
 * create-account overview. While started, it listens on the event bus for title, navigation,
 * context and unread-count changes, and drives the toolbar and navigation from them.
 */
package com.alsatia.encore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alsatia.android.encoreui.progress.LoadingHelper;
import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.account.ContextPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ContextChangeEv;
import com.alsatia.encore.core.bus.events.FirstSongsTotalUpdateEv;
import com.alsatia.encore.core.bus.events.GlobalUiChangeEv;
import com.alsatia.encore.core.bus.events.TitleUpdateEv;
import com.alsatia.encore.core.bus.events.UnreadNotificationEv;
import com.alsatia.encore.core.bus.events.UserDataChangedEv;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.gcm.GcmManager;
import com.alsatia.encore.core.navigation.NavigationManager;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;
import com.alsatia.encore.ui.base_ui.TopLevelUiActivity;
import com.alsatia.encore.ui.deep_links.DeepLinkNavigator;
import com.alsatia.encore.ui.deep_links.DeepLinkTarget;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.ToolbarMenuHelper;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.alsatia.encore.utils.user.UserManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.otto.Subscribe;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainActivity extends TopLevelUiActivity implements ITopContainerActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String EXTRAS_TAG = MainActivity.class.getCanonicalName();

    /**
     * Boolean intent extra: when true, onPostCreate opens the overview pager on its first page;
     * onFirstSongsTotalUpdate reads the same extra to choose the starting page.
     */
    public static final String EXTRA_KEY_SHOW_CREATE_ACCOUNT_OVERVIEW = EXTRAS_TAG + ".show_create_account_overview";

    /**
     * Boolean intent extra that marks a confirm-email launch; when set, the create-account
     * overview is suppressed both in onPostCreate and in onFirstSongsTotalUpdate.
     */
    public static final String EXTRA_KEY_CONFIRM_EMAIL = EXTRAS_TAG + ".confirm_email";

    public static final String EXTRA_KEY_CONFIRM_EMAIL_TOKEN = EXTRAS_TAG + ".confirm_email_token";

    /**
     * Tag of the fragment used when neither a deep link nor saved state names one; it is also
     * handed to NavigationManager as its root.
     */
    public static final String ROOT_FRAGMENT = "DiscoverFragment";

    /**
     * Request code shared by the Play Services error dialog and the direct call made in
     * initRegistrationProcessWithPlayServices, so both paths end in the same onActivityResult
     * branch.
     */
    private static final int PLAY_SERVICES_REQUEST = 344;

    private static final String STATE_KEY_FRAGMENT_TAG = TAG + ".state_key_fragment_tag";

    private MenuDrawer mMenuDrawer;

    private NavigationManager mNavigationMgr;

    private ToolbarMenuHelper mToolbarMenuHelper;

    /**
     * Flag indicates whether the opened fragment was triggered by a deep-link or not.
     * This is used to disable auto-opening of the "create new account" screen
     */
    private boolean mIsDeepLink;
    /**
     * Ensures the overview pager is started at most once per activity instance, whether
     * onPostCreate or a later songs-total event asks first.
     */
    private boolean mShownOverview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is made transparent here; the visible background comes from the
        // layouts instead.
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        Encore enc = Encore.get();
        enc.bindMusicService();

        // Relies on mNavigationMgr being built already in onTopLevelViewsReady; if it has not run
        // before this line, the switchToFragment call inside throws a NullPointerException.
        initNavigationHelper(savedInstanceState);

        // register the device for push notifications if not registered yet
        GcmManager gcmMgr = GcmManager.get(this);
        // The return value of the registration check is not used; success goes on through
        // onActivityResult instead.
        if (!gcmMgr.isRegistered()) {
            initRegistrationProcessWithPlayServices();
        }
    }


    /**
     * Returns true only when Play Services report SUCCESS. On a resolvable error, the dialog is
     * shown the first time and a system notification is used on every later launch. An
     * unresolvable error is logged as an unsupported device.
     */
    private boolean initRegistrationProcessWithPlayServices() {
        boolean result = true;

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                SnappyDbWrapper snappyDb = Encore.get().getSnappyDb();
                // show the error dialog only once, afterwards fall back to a notification
                if (!snappyDb.hasShownPlayServicesErrorDialog()) {
                    // The flag is stored before the dialog is shown, so even if the dialog is
                    // dismissed or the activity dies, the next launch falls back to the
                    // notification.
                    snappyDb.setHasShownPlayServicesError(true);
                    apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_REQUEST).show();
                } else {
                    apiAvailability.showErrorNotification(this, resultCode);
                }
            } else {
                FabricHelper.logException(new FabricHelper.LogException("GCM: device not supported (no play services)"));
            }
            result = false;
        } else {
            // Reuses the dialog result handler so that registration starts the same way whether
            // services were available at once or after the user fixed them.
            onActivityResult(PLAY_SERVICES_REQUEST, RESULT_OK, null);
        }

        return result;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Confirm-email takes priority over the overview. Because initNavigationHelper may already
        // have merged a deep link's activity extras into this intent during onCreate, a deep link
        // can trigger this path too.
        boolean isConfirmEmail = getIntent().getBooleanExtra(EXTRA_KEY_CONFIRM_EMAIL, false);
        if (isConfirmEmail) {
            String token = getIntent().getStringExtra(EXTRA_KEY_CONFIRM_EMAIL_TOKEN);
            if (!TextUtils.isEmpty(token)) {
                confirmEmailHelper(token);
            } else {
                FabricHelper.log("Received confirm email request without confirm email token");
            }
        } else if (!mShownOverview && !mIsDeepLink) {
            boolean newAccount = getIntent().getBooleanExtra(EXTRA_KEY_SHOW_CREATE_ACCOUNT_OVERVIEW, false);
            if (newAccount) {
                showCreateAccountOverview(false);
            } else {
                LibraryDataManager dataManager = LibraryDataManager.get();
                // Both conditions are needed: before the first sync finishes, a total of zero does
                // not mean an empty library. The later case is handled by onFirstSongsTotalUpdate.
                if (dataManager.hasFirstSessionSyncFinished() && dataManager.getLibraryTotals().getSongs() == 0) {
                    // no songs in the library: present the guide!
                    showCreateAccountOverview(true);
                }
            }
        }
    }

    private void showCreateAccountOverview(boolean startOnLastPage) {
        if (!mShownOverview) {
            mShownOverview = true;
            // Example: onPostCreate passes true for an empty library after sync, so the pager
            // opens on its last page. The explicit create-account extra passes false.
            startActivity(AppUtils.getOverviewPagerIntent(this, 0, startOnLastPage));

        } else {
            Logger.d(EXTRAS_TAG, "Ignored show create overview pager request because we already showed it");
        }
    }


    @Override
    protected void onStart() {
        // registered first: the fragments started by super.onStart post their toolbar title
        EventBus.get().register(this);

        // super.onStart starts the fragments, and they post their toolbar title then; registering
        // first means onTitleUpdate receives those titles instead of missing them.
        super.onStart();

        // now attempt to immediately fetch drawer meta
        UserManager.get().getUpdatesMgr().fetchNotificationMeta();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the register in onStart: no bus events reach this activity while it is
        // stopped.
        EventBus.get().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // ensure nothing lingers...
        StatsMgr.get().flushEvents();
        // Stats are flushed before the base class tears the activity down.
        super.onDestroy();
    }

    public ToolbarMenuHelper getToolbarMenuHelper() {
        return mToolbarMenuHelper;
    }


    /**
     * A single instance is kept so that the same Runnable is posted each time the drawer is closed
     * after a click.
     */
    private final Runnable mCloseMenuRunnable = new Runnable() {
        @Override
        public void run() {
            mMenuDrawer.closeMenu();
        }
    };


    // - UI MANAGEMENT ------------------------------------------------------------------------------------

    @Override
    protected void setContentViewImpl(@LayoutRes int layoutResID) {
        // don't call super: the impl is different
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, 0);
        // The drawer takes over the content layout, so the toolbar and views from getLayoutResId
        // end up inside the drawer's content area.
        mMenuDrawer.setContentView(layoutResID);

        mMenuDrawer.setDropShadowEnabled(false);

        // now add the menu layout as the menu view
        mMenuDrawer.setMenuView(R.layout.drawer_main_no_tickets);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean doesUiShowHamburgerMenu() {
        return true;
    }

    @Override
    protected void onTopLevelViewsReady(Toolbar toolbar, PlayerBar playerBar, ToolbarHelper toolbarHelper) {
        // mMenuDrawer must already be attached by setContentViewImpl, because both helpers keep a
        // reference to it.
        mToolbarMenuHelper = new ToolbarMenuHelper(toolbar, mMenuDrawer);

        // Fragment switches, back handling and the current tag saved in onSaveInstanceState all go
        // through this manager, so it must exist before initNavigationHelper and onBackPressed
        // run.
        mNavigationMgr = new NavigationManager(getSupportFragmentManager(), mMenuDrawer, mToolbarMenuHelper, ROOT_FRAGMENT);
    }

    @Override
    public void onBackPressed() {
        // delegates all responsibility on to the manager
        mNavigationMgr.onBaseActivityBackPressed(this);
    }

    // - UI CLICKS ---------------------------------------------------------------

    @SuppressWarnings("unused") // android:onClick
    public void onDrawerItemClick(View v) {
        // The drawer is closed 50 ms after the switch is requested, through the UI handler. A
        // delay of 0 would close it at once on the current call.
        int delay = 50;

        // Each drawer item maps to one fragment tag. An unknown id is only logged, and the drawer
        // still closes.
        try {
            switch (v.getId()) {
                case R.id.drawer_search:
                    mNavigationMgr.switchToFragment("SearchFragment", false);
                    break;

                case R.id.drawer_discover:
                    mNavigationMgr.switchToFragment("DiscoverFragment", false);
                    break;

                case R.id.drawer_activity:
                    mNavigationMgr.switchToFragment("UserActivityFragment", false);
                    break;

                case R.id.drawer_library:
                    mNavigationMgr.switchToFragment("UserLibraryFragment", false);
                    break;

                case R.id.drawer_tickets:
                    mNavigationMgr.switchToFragment("TicketsFragment", false);
                    break;

                case R.id.drawer_settings:
                    mNavigationMgr.switchToFragment("SettingsFragment", false);
                    break;

                case R.id.drawer_user_info:
                    mNavigationMgr.switchToFragment("UserProfileFragment", false);
                    break;

                case R.id.drawer_updates_button:
                    mNavigationMgr.switchToFragment("UpdatesFragment", false);
                    break;

                default:
                    Logger.w(EXTRAS_TAG, "Unknown drawer item clicked! forgot to update onDrawerItemClick?");
            }
        } catch (IllegalStateException e) {
            // a fragment transaction after the state was saved fails: just ignore it
            Logger.w(EXTRAS_TAG, "Fragment transaction attempted after onSaveInstanceState(): ignored");
        }

        // close the drawer after navigating
        if (delay != 0) {
            // Reached even when the transaction threw, so the drawer never stays open after a
            // click.
            Encore.get().getUiHandler().postDelayed(mCloseMenuRunnable, delay);
        } else {
            mCloseMenuRunnable.run();
        }
    }


    // - NAVIGATION ---------------------------------------------------------------------------------

    private void initNavigationHelper(Bundle savedInstanceState) {
        // ensure we recover starting target, if any was given
        DeepLinkTarget target = getDeepLinkTargetHelper();

        // Any deep link, even one that targets a different activity, sets this flag and so
        // suppresses the create-account overview for this instance.
        mIsDeepLink = target != null;

        // activity might have been recreated, ensure we recover the active fragment's tag
        String fragmentToLoad = getDeepLinkAwareFragmentTagHelper(savedInstanceState, target);

        // navigate to the intended fragment
        mNavigationMgr.switchToFragment(fragmentToLoad, target != null ? target.getFragmentExtras() : null, false);

        // if deep-link then navigate to the fragment
        if (target != null) {

            // if the underlying deep-link fragment is in a different activity, launch it
            if (!target.isTargetActivity(getClass())) {
                // The root fragment was still loaded above, so this activity stays underneath the
                // launched deep-link activity.
                DeepLinkNavigator.navigate(this, target, false);
            } else {
                // otherwise, consider populating our intent
                Bundle activityExtras = target.getActivityExtras();
                if (activityExtras != null) {
                    // Merged before onPostCreate reads the intent, so these extras can steer
                    // confirm-email and overview handling.
                    getIntent().putExtras(activityExtras);
                }
            }
        }
    }

    private DeepLinkTarget getDeepLinkTargetHelper() {
        // pending deep link first, then the one passed in the intent
        DeepLinkTarget target = Encore.get().getPendingDeepLink(true);
        if (target == null) {
            target = getIntent().getParcelableExtra(DeepLinkNavigator.EXTRA_DEEP_LINK_TARGET);
        }

        return target;
    }

    private String getDeepLinkAwareFragmentTagHelper(@Nullable Bundle savedInstanceState, @Nullable DeepLinkTarget target) {
        String fragmentTag;

        // the deep link fragment, if any, takes precedence over the default one
        if (target == null) {
            fragmentTag = getDefaultFragmentTagHelper(savedInstanceState);
        } else {
            // we should enforce the deep-link fragment if it has been given and we are actually on it
            boolean isDeepLinkTargetActivity = target.isTargetActivity(MainActivity.this.getClass());
            // Example: a target for MainActivity with tag "UserLibraryFragment" yields that tag. A
            // target for another activity, or one with a null tag, yields the saved tag or
            // "DiscoverFragment".
            fragmentTag = (isDeepLinkTargetActivity && target.getFragmentTag() != null) ? target.getFragmentTag() : getDefaultFragmentTagHelper(savedInstanceState);
        }

        return fragmentTag;
    }

    private String getDefaultFragmentTagHelper(Bundle savedInstanceState) {
        // Falls back to ROOT_FRAGMENT both when there is no saved state and when the bundle lacks
        // the key saved by onSaveInstanceState.
        return savedInstanceState != null ? savedInstanceState.getString(STATE_KEY_FRAGMENT_TAG, ROOT_FRAGMENT) : ROOT_FRAGMENT;
    }

    private void confirmEmailHelper(String token) {
        // The loading overlay is removed in onPreResultCallback rather than in each outcome
        // handler, so it is cleared in one place whichever handler then runs.
        LoadingHelper.showLoading(this, true);
        EncoreSdk.get().getRestClient().getAccount().confirmEmail(token, new SimpleCallback<Void>() {

            @Override
            public void onPreResultCallback() {
                LoadingHelper.hideLoading();
            }

            @Override
            public void onSuccess(Void data) {
                ToastHelper.show(EncoreToastView.ToastType.OK, null, getString(R.string.common_common_email_validation_confirmed), Toast.LENGTH_LONG);
            }

            @Override
            public void onFailure() {
                ToastHelper.showConnectivityAwareError(0);
            }
        });
    }


    // - EVENTS ------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    @Subscribe
    public void onTitleUpdate(TitleUpdateEv titleUpdate) {
        // No null check here, unlike the other handlers: a title event that arrives before
        // onTopLevelViewsReady would throw.
        mToolbarMenuHelper.updateTitle(titleUpdate.getNewTitle(), titleUpdate.isAnimated());
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGlobalUiChange(GlobalUiChangeEv uiChangeEv) {
        boolean isAnimated = uiChangeEv.isAnimated();

        switch (uiChangeEv.whereTo()) {
            case SEARCH:
                mNavigationMgr.switchToFragment("SearchFragment", isAnimated); break;
            case COLLECTION:
                mNavigationMgr.switchToFragment("UserLibraryFragment", isAnimated); break;
            case TICKETS:
                mNavigationMgr.switchToFragment("TicketsFragment", isAnimated); break;
            case PROFILE:
                mNavigationMgr.switchToFragment("UserProfileFragment", isAnimated); break;
            case DISCOVER:
                mNavigationMgr.switchToFragment("DiscoverFragment", isAnimated); break;
            case ACTIVITY:
                mNavigationMgr.switchToFragment("UserActivityFragment", isAnimated); break;
            case SETTINGS:
                mNavigationMgr.switchToFragment("SettingsFragment", isAnimated); break;
            default:
                // Any destination without a case, such as one added to the enum later, crashes
                // here instead of being ignored.
                throw new RuntimeException("onGlobalUiChange: unexpected UI change request " + uiChangeEv);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUserDataUpdate(UserDataChangedEv userDataChangedEv) {
        // The toolbar helper may not exist yet, so early user-data events are skipped rather than
        // stored for later.
        if (mToolbarMenuHelper != null) {
            mToolbarMenuHelper.updateActiveContext(UserManager.get().getActiveCtx());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onActiveContextChange(ContextChangeEv ev) {
        ContextPojo newContext = ev.getNewContext();
        // A change event with a null context leaves the toolbar's current context as it is.
        if (mToolbarMenuHelper != null && newContext != null) {
            mToolbarMenuHelper.updateActiveContext(newContext);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onNotificationUnreadCountChange(UnreadNotificationEv ev) {
        if (mToolbarMenuHelper != null) {
            mToolbarMenuHelper.updateNotificationCount(ev.getUnread());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFirstSongsTotalUpdate(FirstSongsTotalUpdateEv ev) {
        // Uses the same guards as onPostCreate, and also skips confirm-email launches, so a late
        // zero total can still start the overview once.
        if (!mShownOverview && !mIsDeepLink && !getIntent().getBooleanExtra(EXTRA_KEY_CONFIRM_EMAIL, false)
                && ev.getSongsTotal() == 0) {
            // Inverted on purpose: with the create-account extra present, the pager starts on its
            // first page; without it, on the last page. Example: the extra is absent and the total
            // is 0, so showCreateAccountOverview(true) is called.
            boolean startOnlastPage = !getIntent().getBooleanExtra(EXTRA_KEY_SHOW_CREATE_ACCOUNT_OVERVIEW, false);
            showCreateAccountOverview(startOnlastPage);
        }
    }


    // - SAVE STATE...------------------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save current fragment
        outState.putString(STATE_KEY_FRAGMENT_TAG, mNavigationMgr.getCurrentFragmentTag());
    }


    // - MISC -----------------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both the real result of the Play Services error dialog and the synthetic
        // RESULT_OK call from initRegistrationProcessWithPlayServices. Other request codes go to
        // the base class.
        if (requestCode == PLAY_SERVICES_REQUEST) {
            if (resultCode == RESULT_OK) {
                // run registration process
                GcmManager.get(this).pokeSync();
            } else {
                Logger.w(TAG, "Failed to init GCM because GPlayServices was not made available");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
