/*
 * Shows the signed-in user's profile: a square picture header over a scrolling list of labelled
 * account fields, with controls to replace the picture or sign out. The user cached in UserManager
 * is read in onCreate and drawn as soon as the view exists. One second later, a background request
 * to the account REST endpoint fetches fresh data, which loadAccountInfo draws and writes back to
 * UserManager. A ContentSwitcher moves between the content, a loading state and an error
 * placeholder whose taps start a foreground refresh. Picture selection and sign-out confirmation
 * leave through startActivityForResult and return through onActivityResult, told apart by request
 * code.
 */
package com.alsatia.encore.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.utils.FontManager;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.responses.account.SignInUpResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.core.sdk.EncoreCallback2;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.fragments.abstracts.GlobalUiHeaderFragment;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.ui.views.EncoreDialogActivity;
import com.alsatia.encore.ui.views.EncoreScrollView;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.MenuUtils;
import com.alsatia.encore.utils.ToolbarMenuHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.user.UserManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Must be hosted by MainActivity, because onActivityCreated and getToolbarHelper cast the host
 * activity to it to reach the player bar and the toolbar helper.
 */
public class UserProfileFragment extends GlobalUiHeaderFragment implements View.OnClickListener {
    private static final boolean HEADER_PARALLAX = false;
    private static final boolean FEATURE_SCROLL_PLAYER = false;

    @SuppressWarnings("unused")
    public static final String TAG = "UserProfileFragment";

    /**
     * Request code for the picture chooser. onActivityResult compares results against it and
     * CONFIRM_SIGN_OUT_CODE to route each one, so the two values must stay distinct.
     */
    private static final int SELECT_PICTURE = 152;
    private static final int CONFIRM_SIGN_OUT_CODE = 160;

    @Override
    public int getDrawerLabelId() {
        return -1;
    }

    /**
     * User being shown. It is read from UserManager in onCreate and replaced by every
     * loadAccountInfo call; when it is null, the content item count reported to ContentSwitcher is
     * zero.
     */
    private UserPojo mCurrentUserInfo;
    private PlayerBar mPlayerBar;
    private EncoreImageView mUserPic;
    private ToolbarMenuHelper mToolbarMenuHelper;
    /**
     * Set once a picture picked in onActivityResult has been handed to the image loader.
     */
    private boolean mUserPicChanged = false;
    /**
     * Uri of the last server picture requested. loadAccountInfo compares against it to avoid
     * reloading the same image; a picture picked by the user does not update it, so a later
     * refresh replaces that pick only when the server Uri differs from this one.
     */
    Uri mCurrentLoadedPic;

    EncoreTextView mHeaderUserName;
    EncorePlaceholderView mPlaceholderView;
    EncoreScrollView mScrollView;
    ContentSwitcher mContentSwitcher;

    BabushkaText mSubscriptionSpan;
    BabushkaText mCountrySpan;
    BabushkaText mCitySpan;
    BabushkaText mLanguageSpan;
    BabushkaText mEmailSpan;
    BabushkaText mBirthdateSpan;

    CheckBox mMaleCb;
    CheckBox mFemaleCb;

    /**
     * Where the camera is told to write its photo. It is kept in a field because a camera result
     * can come back without data, and onActivityResult then falls back to this Uri.
     */
    private Uri mCameraOutputUri;

    /**
     * Screen width in pixels, set in onCreateHeaderView. It is used for both sides of the square
     * header and as the target size of every picture load, and it is 0 until the header is built.
     */
    private int mHeaderSizePx = 0;

    /**
     * Fades the header and cross-fades the toolbar title as the header scrolls. With coefficient
     * 1.3, progress 0.5 gives header alpha 1 - 0.65 = 0.35 and title alpha 0.65. The header
     * reaches zero at progress 1/1.3, about 0.77, and the title alpha is always 1 minus the header
     * alpha.
     */
    private final HeaderFragment.OnHeaderScrollChangedListener mOnHeaderScrollListener =
            new HeaderFragment.OnHeaderScrollChangedListener() {
                @Override
                public void onHeaderScrollChanged(float progress, int height, int scroll, int scrollDelta) {
                    //Fade the header out faster than it scrolls and fade the toolbar title in accordingly
                    final float coefficient = 1.3f;
                    float alpha = 1 - progress * coefficient;
                    getHeaderHeaderView().setAlpha(alpha);
                    // The toolbar helper is cached only once getToolbarHelper has run, so scroll
                    // events before that change the header alone.
                    if (mToolbarMenuHelper != null) {
                        mToolbarMenuHelper.updateTitleAlpha(1-alpha);
                    }
                }
            };

    public static UserProfileFragment newInstance() {
        return new UserProfileFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Header scroll modes, parallax factor, top margin and the scroll listener are all set in
        // onAttach, which runs before the header and content views are created.
        setHeaderBackgroundScrollMode(1);
        setHeaderTitleScrollMode(1);
        setHeaderTitleParallaxFactor(8.0f);
        setTopScrollMargin(context.getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        registerHeaderScrollListener(mOnHeaderScrollListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cached user is read before any view is built because onCreateHeaderView uses it for
        // the first picture and name. A null user only logs a warning; the fragment still builds
        // its views.
        mCurrentUserInfo = UserManager.get().getUser();
        if (mCurrentUserInfo == null) {
            Logger.w(TAG, "Current user was null!");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load current user info
        SignInUpResponse currentUser = new SignInUpResponse();
        currentUser.user = mCurrentUserInfo;
        loadAccountInfo(currentUser);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first network refresh runs one second later in background mode. Neither the loading
        // nor the error placeholder then replaces the cached data already on screen.
        Encore.get().getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshContent(true);
            }
        }, 1000);
        // When the host provides a player bar, the scroll view is given control of it.
        mPlayerBar = ((MainActivity) getActivity()).getPlayerBar();
        if (mPlayerBar != null) {
            mScrollView.enablePlayerBarControl(mPlayerBar);
        }
    }

    /**
     * Fetches account info and redraws on success. With loadInBackground true, no loading UI is
     * requested and every failure is only logged, so the current screen stays as it is. With
     * false, the loading UI is shown first, and a failure or a response without a user switches to
     * the error UI.
     */
    private void refreshContent(final boolean loadInBackground) {
        if(!loadInBackground) {
            mContentSwitcher.requestLoadingUi();
        }
        EncoreSdk.get().getRestClient().getAccount().getAccountInfo(
                new String[]{},
                new EncoreCallback2<SignInUpResponse>() {
                    @Override
                    public void onPostResultCallback() {
                        // Dismisses the loading UI in both modes, including background mode, which
                        // never requested it.
                        mContentSwitcher.dismissLoadingUi();
                    }

                    @Override
                    public void onOkResponse(SignInUpResponse data) {
                        // A successful response without a user counts as an error only in
                        // foreground mode; in background mode it is ignored.
                        if(data.getUser() != null) {
                            loadAccountInfo(data);
                        } else if(!loadInBackground) {
                            mContentSwitcher.requestErrorUi();
                        }
                    }

                    @Override
                    public void onNotOkResponse(ErrorPojo error) {
                        Logger.w(TAG, "on not ok response: " + error.getMessage());
                        if (!loadInBackground) {
                            mContentSwitcher.requestErrorUi();
                        }
                    }

                    @Override
                    public void onResponseFailure(int httpStatusCode, @NotNull Response response) {
                        Logger.w(TAG, "on response failure: code " + httpStatusCode);
                        if (!loadInBackground) {
                            mContentSwitcher.requestErrorUi();
                        }
                    }

                    @Override
                    public void onRequestFailure(@NotNull RetrofitError error) {
                        Logger.w(TAG, "on request failure: " + error);
                        if (!loadInBackground) {
                            mContentSwitcher.requestErrorUi();
                        }
                    }
                });
    }

    /**
     * Stores the user from info, pushes it to UserManager, then redraws the header picture and
     * name, the toolbar title and each detail row. The field and UserManager are updated even when
     * the view no longer exists; only the drawing is skipped then. It is called with the cached
     * user from onViewCreated and with each successful refresh.
     */
    private void loadAccountInfo(SignInUpResponse info) {
        if(info != null) {
            mCurrentUserInfo = info.getUser();
            Logger.d(TAG, "Account info: " + mCurrentUserInfo);
            UserManager.get().updateCurrentUserData(mCurrentUserInfo);

            View v = getView();
            if (v != null && mCurrentUserInfo != null) {
                final Uri bestPicAvailable = SdkHelper.AccountInfo.getPicturePath(mCurrentUserInfo, mHeaderSizePx);
                // The image is reloaded only when the best URI differs from the one already shown,
                // so repeated refreshes don't restart the load. The current drawable, if any, is
                // used as the error image, so a failed load keeps the existing picture; when no
                // picture is shown yet, the cover placeholder is used instead.
                if (bestPicAvailable != null && !bestPicAvailable.equals(mCurrentLoadedPic)) {
                    mCurrentLoadedPic = bestPicAvailable;
                    EncorePicasso.get() //
                            .load(bestPicAvailable)
                            .noPlaceholder()
                            .resize(mHeaderSizePx, mHeaderSizePx)
                            .onlyScaleDown()
                            .centerCrop()
                            .error(mUserPic.getDrawable() != null ? mUserPic.getDrawable()
                                    : getResources().getDrawable(R.drawable.ph_user_cover))
                            .into((Target) mUserPic);
                }

                //Update subscriptions and colors
                SdkConstants.UserSubscription subscription = SdkHelper.User.getUserSubscription(mCurrentUserInfo, SdkConstants.UserSubscription.STANDARD);
                // The subscription defaults to STANDARD when the user has none, and its colour
                // comes from AppUtils per subscription. Each span is reset before pieces are
                // added, so repeated refreshes replace the text instead of appending to it.
                mSubscriptionSpan.reset();
                mSubscriptionSpan.addPiece(getLabelPiece(getString(R.string.common_common_subscription)));
                mSubscriptionSpan.addPiece(getSubscriptionPiece(subscription.name(), AppUtils.getColorForSubscription(getActivity(), subscription)));
                mSubscriptionSpan.display();

                // The same display name feeds the toolbar title, which fades in as the header
                // fades out, and the header name.
                final String userDisplayName = SdkHelper.User.getDisplayName(mCurrentUserInfo);
                if (mToolbarMenuHelper != null) {
                    mToolbarMenuHelper.updateTitle(userDisplayName, false);
                }

                mHeaderUserName.setText(userDisplayName);

                // Country
                if (TextUtils.isEmpty(mCurrentUserInfo.getCountry())) {
                    // Every row follows one pattern. An empty or null value hides both the row and
                    // its separator, and a value makes both visible again, because an earlier
                    // refresh may have hidden them.
                    v.findViewById(R.id.country_separator).setVisibility(View.GONE);
                    mCountrySpan.setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.country_separator).setVisibility(View.VISIBLE);
                    mCountrySpan.setVisibility(View.VISIBLE);

                    mCountrySpan.reset();
                    final String country = mCurrentUserInfo.getCountry();
                    String valueCountry = "";
                    if (country != null && !country.isEmpty()) {
                        // The country is treated as a region code and shown by name in the default
                        // locale; for example, new Locale("", "FR").getDisplayCountry() gives
                        // France when that locale is English.
                        valueCountry = (new Locale("", country)).getDisplayCountry();
                    }
                    mCountrySpan.addPiece(getLabelPiece(getString(R.string.common_common_country)));
                    mCountrySpan.addPiece(getContentPiece(valueCountry));
                    mCountrySpan.display();
                }

                // City
                if (TextUtils.isEmpty(mCurrentUserInfo.getLocation())) {
                    v.findViewById(R.id.city_separator).setVisibility(View.GONE);
                    mCitySpan.setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.city_separator).setVisibility(View.VISIBLE);
                    mCitySpan.setVisibility(View.VISIBLE);

                    mCitySpan.reset();
                    mCitySpan.addPiece(getLabelPiece(getString(R.string.common_common_city)));
                    mCitySpan.addPiece(getContentPiece(mCurrentUserInfo.getLocation()));
                    mCitySpan.display();
                }

                // Language
                if (TextUtils.isEmpty(mCurrentUserInfo.getLanguage())) {
                    v.findViewById(R.id.language_separator).setVisibility(View.GONE);
                    mLanguageSpan.setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.language_separator).setVisibility(View.VISIBLE);
                    mLanguageSpan.setVisibility(View.VISIBLE);

                    mLanguageSpan.reset();
                    final String language = mCurrentUserInfo.getLanguage();
                    String valueLanguage = "";
                    if (language != null && !language.isEmpty()) {
                        // The language is treated as a language code, so new Locale("es",
                        // "").getDisplayLanguage() gives Spanish in an English default locale.
                        valueLanguage = (new Locale(language, "")).getDisplayLanguage();
                    }
                    mLanguageSpan.addPiece(getLabelPiece(getString(R.string.common_common_language)));
                    mLanguageSpan.addPiece(getContentPiece(valueLanguage));
                    mLanguageSpan.display();
                }

                // Email
                if (TextUtils.isEmpty(mCurrentUserInfo.getEmail())) {
                    v.findViewById(R.id.email_separator).setVisibility(View.GONE);
                    mEmailSpan.setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.email_separator).setVisibility(View.VISIBLE);
                    mEmailSpan.setVisibility(View.VISIBLE);

                    mEmailSpan.reset();
                    mEmailSpan.addPiece(getLabelPiece(getString(R.string.common_common_email)));
                    mEmailSpan.addPiece(getContentPiece(mCurrentUserInfo.getEmail()));
                    mEmailSpan.display();
                }

                // Birthdate
                if (TextUtils.isEmpty(mCurrentUserInfo.getBirthdate())) {
                    v.findViewById(R.id.birthdate_separator).setVisibility(View.GONE);
                    mBirthdateSpan.setVisibility(View.GONE);
                } else {
                    v.findViewById(R.id.birthdate_separator).setVisibility(View.VISIBLE);
                    mBirthdateSpan.setVisibility(View.VISIBLE);

                    mBirthdateSpan.reset();
                    mBirthdateSpan.addPiece(getLabelPiece(getString(R.string.common_common_birthdate)));
                    mBirthdateSpan.addPiece(getContentPiece(mCurrentUserInfo.getBirthdate()));
                    mBirthdateSpan.display();
                }
            }
        }
    }

    /**
     * Builds the faint label line of a row. The appended newline puts the value piece added after
     * it on the line below. The colour string is ARGB: black at alpha 0x44.
     */
    private BabushkaText.Piece getLabelPiece(String label) {
        return new BabushkaText.Piece.Builder(label + "\n")
                .textColor(Color.parseColor("#44000000"))
                .textSize(getResources().getDimensionPixelSize(R.dimen.user_profile_label_text_size))
                .build();
    }

    /**
     * Value piece, drawn in bold black at alpha 0xCC, darker than the label, at the content text
     * size.
     */
    private BabushkaText.Piece getContentPiece(String content) {
        return new BabushkaText.Piece.Builder(content)
                .textColor(Color.parseColor("#CC000000"))
                .style(Typeface.BOLD)
                .textSize(getResources().getDimensionPixelSize(R.dimen.user_profile_content_text_size))
                .build();
    }

    /**
     * Subscription value piece, drawn uppercase in the given colour with the Uni-Sans-Bold font
     * obtained through FontManager.
     */
    private BabushkaText.Piece getSubscriptionPiece(String content, int color) {
        return new BabushkaText.Piece.Builder(content)
                .textColor(color)
                .uppercase(true)
                .font(FontManager.getInstance().getTypeface(getActivity(), "Uni-Sans-Bold.otf"))
                .textSize(getResources().getDimensionPixelSize(R.dimen.user_profile_content_text_size))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // With no container, super is skipped and null is returned, so no view is inflated.
        if (container == null) {
            Logger.d(TAG, "onCreateView returned null because container is null");
            view = null;
        }
        else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout root;
        root = (FrameLayout) inflater.inflate(R.layout.view_user_profile_header, container, false);

        // The header is square: its height is set to the screen width, which is also kept in
        // mHeaderSizePx for later picture loads.
        mHeaderSizePx = DeviceInfo.get().getScreenWidth();
        root.getLayoutParams().height = mHeaderSizePx;

        // Pic
        mUserPic = (EncoreImageView) root.findViewById(android.R.id.background);
        mUserPic.setUseCustomTransition(true);
        // This first load asks for the 250 px picture path, while loadAccountInfo asks with the
        // header width. The later call may therefore produce a different Uri and load a second
        // image over this one.
        mCurrentLoadedPic = SdkHelper.AccountInfo.getPicturePath(mCurrentUserInfo, SdkConstants.PictureSize.SIZE_250.getSizePx());
        EncorePicasso.get() //
                .load(mCurrentLoadedPic)
                .noPlaceholder()
                .resize(mHeaderSizePx, mHeaderSizePx)
                .onlyScaleDown()
                .centerCrop()
                .error(R.drawable.ph_user_cover)
                .priority(Picasso.Priority.HIGH)
                .into((Target) mUserPic);
        mHeaderUserName = (EncoreTextView) root.findViewById(R.id.header_user_name);
        mHeaderUserName.setText(SdkHelper.User.getDisplayName(mCurrentUserInfo));

        // Taps on the change-picture control reach onClick, which opens the picture chooser.
        root.findViewById(R.id.change_picture).setOnClickListener(this);

        return root;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.layout_user_profile_content, container, false);
        // Content height is the screen height minus the top margin, so the content area fills the
        // space below it.
        root.getLayoutParams().height = DeviceInfo.get().getScreenHeight(true) - getTopMargin();
        // Both init calls must run before the ContentSwitcher is built, since it is given the
        // placeholder and scroll views that they look up.
        initContentView(root);
        initPlaceholderView(root);

        // Init content switcher
        mContentSwitcher = new ContentSwitcher(TAG, this, mPlaceholderView, mScrollView, new ContentSwitcher.ContentInfoProvider() {
            @Override
            public int getContentItemCount() {
                // Reports one item when a user is known and zero otherwise.
                return mCurrentUserInfo != null ? 1 : 0;
            }
        }, null);
        mContentSwitcher.bindPhWithHeader(getHeaderHeight());
        mContentSwitcher.setEnterViewAnimDuration(300);

        return root;
    }

    private void initContentView(ViewGroup root) {
        root.findViewById(R.id.logout).setOnClickListener(this);

        mSubscriptionSpan = (BabushkaText) root.findViewById(R.id.subscription_span);
        mCountrySpan = (BabushkaText) root.findViewById(R.id.country_span);
        mCitySpan = (BabushkaText) root.findViewById(R.id.city_span);
        mLanguageSpan = (BabushkaText) root.findViewById(R.id.language_span);
        mEmailSpan = (BabushkaText) root.findViewById(R.id.email_span);
        mBirthdateSpan = (BabushkaText) root.findViewById(R.id.birthdate_span);

        mMaleCb = (CheckBox) root.findViewById(R.id.cb_male);
        mFemaleCb = (CheckBox) root.findViewById(R.id.cb_female);

        mScrollView = (EncoreScrollView) root.findViewById(R.id.scroll_view);
        // The scroll view drives the header, with parallax turned off through HEADER_PARALLAX.
        mScrollView.enableHeaderControl(this, HEADER_PARALLAX);
    }

    private void initPlaceholderView(ViewGroup root) {
        mPlaceholderView = (EncorePlaceholderView) root.findViewById(R.id.placeholder_view);
        mPlaceholderView.errorView.setIcon(R.drawable.ic_ph_tryagain);
        mPlaceholderView.errorView.setTitle(R.string.common_common_error_oops);
        mPlaceholderView.errorView.setSubtitle(R.string.common_common_error_generic_content_subtitle);
        // The error and no-network placeholders both retry through the same foreground refresh
        // listener.
        mPlaceholderView.errorView.setOnClickListener(mRefreshContentListener);
        mPlaceholderView.noNetworkView.setOnClickListener(mRefreshContentListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister call in onStop, so the fragment is on the bus
        // only while it is started. mContentSwitcher must already exist here, since it is created
        // with the content view.
        EventBus.get().register(this);
        mContentSwitcher.dismissLoadingUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.get().unregister(this);
    }

    /*
     TOOLBAR
     */

    @Override
    public List<EncoreMenuItem> getOptionsItems() {
        ArrayList<EncoreMenuItem> globalOptions = new ArrayList<>(1);
        globalOptions.add(MenuUtils.getRefreshItem());
        // The logout item uses id 2, which the toolbar click listener maps to the sign-out
        // confirmation.
        globalOptions.add(new EncoreMenuItem(2, Encore.get().getAppContext().getString(R.string.common_common_logout), R.drawable.ic_profile_logout));
        return globalOptions;
    }

    @Override
    @Nullable
    public ToolbarItem getHighlightedToolbarItem() {
        return null;
    }

    @Override
    @Nullable
    public View.OnClickListener getToolbarItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the clicked item's id. Id 1 runs the same refresh as the error
                // placeholder, passing no view because that listener ignores it. Id 2 asks to
                // confirm sign-out, and other ids do nothing.
                switch (v.getId()) {
                    case 1:
                        mRefreshContentListener.onClick(null);
                        break;
                    case 2:
                        requestConfirmSignOut();
                        break;
                }
            }
        };
    }

    @Override
    public String getToolbarTitle(Context ctx) {
        return SdkHelper.User.getDisplayName(mCurrentUserInfo);
    }

    /*
     OTHERS
     */

    @Override
    public String getTagText() {
        return TAG;
    }

    /**
     * Opens a confirm/cancel dialog activity. Sign-out happens only if that activity returns
     * RESULT_OK for CONFIRM_SIGN_OUT_CODE.
     */
    private void requestConfirmSignOut() {
        startActivityForResult(
                new Intent(getActivity(), EncoreDialogActivity.class)
                        .putExtra(EncoreDialogActivity.EXTRA_KEY_DIALOG_TYPE, EncoreDialogActivity.DialogType.CONFIRM_CANCEL.name())
                        .putExtra(EncoreDialogActivity.EXTRA_KEY_MESSAGE, getString(R.string.common_common_confirm_logout_title))
                , CONFIRM_SIGN_OUT_CODE);
    }

    @SuppressWarnings("ConstantConditions")
    private void signOutAndFinish() {
        // Starts a new sign-in through AuthHelper, then finishes the host activity.
        AuthHelper.requestNewSignIn();
        getActivity().finish();
    }

    /**
     * LISTENERS
     */

    @Override
    public void onClick(View v) {
        // Handles the header's change-picture control and the content's logout control, both of
        // which register this fragment as their listener. Any other view only logs a warning.
        switch (v.getId()) {
            case R.id.change_picture:
                changePicture();
                break;
            case R.id.logout:
                requestConfirmSignOut();
                break;
            default:
                Logger.w(TAG, "onClick not implemented for this view yet");
                break;
        }
    }

    /**
     * Offers one chooser that lists gallery apps for any image type plus a camera capture. The
     * camera writes to a file named avatar in an app-named folder inside the app's external
     * pictures directory, which is created if missing. Every call reuses that file name, so a new
     * photo overwrites the previous one. Both sources return under SELECT_PICTURE.
     */
    private void changePicture() {
        //Create gallery intent
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        //Create camera intent
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //And file to save camera pic into
        File avatarCacheDir =
                new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + getString(R.string.fans_general_app_name) + File.separator);
        avatarCacheDir.mkdirs();
        mCameraOutputUri = Uri.fromFile(new File(avatarCacheDir, "avatar"));
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraOutputUri);
        //And let's combine 'em
        String pickTitle = getString(R.string.fans_profile_picture_source);
        // The gallery intent is the chooser's target, and the camera intent is added through
        // EXTRA_INITIAL_INTENTS, so both kinds of app appear in one list.
        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        startActivityForResult(chooserIntent, SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled chooser or dialog leaves everything
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                //Find out the source of the data, camera or gallery?
                boolean isCamera;
                // A null intent is taken as a camera result, since the camera writes to
                // mCameraOutputUri. An intent with no action is a gallery pick, and one whose
                // action equals the capture action is a camera result.
                if (data == null) {
                    isCamera = true;
                }
                else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    }
                    else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
                //Take the data source
                final Uri selectedUri = isCamera ? mCameraOutputUri : data.getData();
                if (selectedUri != null) {
                    // The picked image is shown directly in the header, at the same square size as
                    // server pictures; if it fails to load, the cover placeholder is shown
                    // instead.
                    EncorePicasso.get() //
                            .load(selectedUri)
                            .noPlaceholder()
                            .error(R.drawable.ph_user_cover)
                            .resize(mHeaderSizePx, mHeaderSizePx)
                            .onlyScaleDown()
                            .centerCrop()
                            .into((Target) mUserPic);
                    mUserPicChanged = true;
                }
            }
            else if (requestCode == CONFIRM_SIGN_OUT_CODE) {
                signOutAndFinish();
            }
        }
    }

    private void saveChanges() {
        if (mUserPicChanged) {

        }

        EncoreSdk.get().getRestClient().getAccount().updateAccountInfo(mCurrentUserInfo,
                new EncoreCallback2<>());
    }

    /**
     * Obtain {@link android.app.Activity}'s {@link com.alsatia.encore.utils.ToolbarMenuHelper}.
     *
     * @return a ToolbarMenuHelper to deal with the menu and toolbar.
     */
    @Override
    @NonNull
    public ToolbarMenuHelper getToolbarHelper() {
        // Fetched lazily from MainActivity and cached, so the first call must happen while the
        // fragment is attached.
        if (mToolbarMenuHelper == null) {
            mToolbarMenuHelper = ((MainActivity) getActivity()).getToolbarMenuHelper();
        }
        return mToolbarMenuHelper;
    }

    @Override
    public boolean requiresSearchMode() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // REFRESH
    ///////////////////////////////////////////////////////////////////////////////

    private final View.OnClickListener mRefreshContentListener = new View.OnClickListener() {
        // Shows the loading UI at once, then refreshes in foreground mode half a second later, so
        // a failure brings up the error placeholder. It serves the error view, the no-network view
        // and toolbar item 1.
        @Override
        public void onClick(View v) {
            mContentSwitcher.requestLoadingUi();
            Encore.get().getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshContent(false);
                }
            }, 500);
        }
    };

    @SuppressWarnings("unused")
    private void switchToMode(final int mode) {
        if(mode == -1) {
            setContentScrolls(TAG, true);
            mPlaceholderView.post(new Runnable() {
                @Override
                public void run() {
                    mPlaceholderView.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            setContentScrolls(TAG, false);
            mPlaceholderView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.setVisibility(View.GONE);
                    mPlaceholderView.switchToMode(mode, true);
                }
            });
        }
    }

    @Override
    protected void onHeaderOpened() {
        super.onHeaderOpened();
    }
}
