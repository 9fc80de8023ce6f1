package com.alsatia.encore.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alsatia.android.encoreui.activities.AbstractWelcomeActivity;
import com.alsatia.android.encoreui.social.SocialListAdapter;
import com.alsatia.android.encoreui.social.SocialNetwork;
import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.modules.account.AccountApi;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.requests.LoginBody;
import com.alsatia.android.sdk.rest.requests.RegisterBody;
import com.alsatia.android.sdk.rest.requests.ResetPasswordBody;
import com.alsatia.android.sdk.rest.requests.SocialSignInUpBody;
import com.alsatia.android.sdk.rest.responses.account.SignInUpResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.user.UserManager;

import it.sephiroth.android.library.widget.AdapterView;

import org.jetbrains.annotations.NotNull;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign in, sign up, social sign in, password recovery and password reset, on the screens of
 * AbstractWelcomeActivity. A successful sign in or sign up hands the user to Encore.signIn and
 * opens MainActivity (after a sign up, with the create account overview). With a user already
 * signed in the screen goes straight to MainActivity, unless EXTRA_KEY_IGNORE_CURRENT_USER is set.
 */
public class WelcomeActivity extends AbstractWelcomeActivity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * Set after a sign out: the screen shows even if a user is still found.
     */
    public static final String EXTRA_KEY_IGNORE_CURRENT_USER = TAG + ".ignore_current_user";

    /**
     * The identity token of the last social sign in that needs an email to complete the sign up.
     */
    private String mPendingIdentityToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity is not an EncoreActivity, so Encore is set up here, before anything
        // reads it.
        EncoreActivity.onInstanceInitHelper(this);
        FabricHelper.log("opening screen: " + TAG);

        final boolean goToMain = !getIntent().getBooleanExtra(EXTRA_KEY_IGNORE_CURRENT_USER, false)
                && UserManager.get().isUserSignedIn();
        if (goToMain) {
            // No welcome UI is built when we leave at once.
            getIntent().putExtra(EXTRA_KEY_DONT_CREATE_UI, true);
        }

        super.onCreate(savedInstanceState);

        if (goToMain) {
            openMainActivity(false);
        } else if (getIntent().getIntExtra(EXTRA_UI_MODE, MODE_DEFAULT) != MODE_RESET_PASSWORD) {
            onEmailPreFill((EditText) findViewById(R.id.edit_email));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EncoreActivity.onStartHelper(this, true);
    }

    private AccountApi getAccountApi() {
        return EncoreSdk.get().getRestClient().getAccount();
    }

    // =============================================================================================
    // Sign in / sign up
    // =============================================================================================

    @Override
    protected void attemptSignIn(final String email, String password) {
        onRequestStarted();
        getAccountApi().login(new LoginBody(email, password, true), new SignInUpCallback() {
            @Override
            public void onOkResponse(SignInUpResponse data) {
                onSignedIn(data.getUser(), email, false, false);
            }

            @Override
            public void onNotOkResponse(ErrorPojo error) {
                // Wrong email or password.
                Logger.w(TAG, "sign in refused: " + error);
                switchSignInUpErrorMode(true, true);
            }
        });
    }

    @Override
    protected void attemptSignUp(final String email, String password) {
        final RegisterBody body;
        try {
            body = new RegisterBody(email, password);
        } catch (IllegalArgumentException e) {
            // The form validates the email first, so this is not expected.
            setRequestInProgress(false);
            ToastHelper.showDefaultError(0);
            return;
        }

        onRequestStarted();
        getAccountApi().register(body, new SignInUpCallback() {
            @Override
            public void onOkResponse(SignInUpResponse data) {
                onSignedIn(data.getUser(), email, false, true);
            }

            @Override
            public void onNotOkResponse(ErrorPojo error) {
                // The email is already registered.
                Logger.w(TAG, "sign up refused: " + error);
                switchSignInUpErrorMode(true, true);
            }
        });
    }

    // =============================================================================================
    // Social sign in
    // =============================================================================================

    @Override
    public SocialListAdapter onCreateSocialListAdapter() {
        return new SocialListAdapter(this, new SocialNetwork[]{
                new SocialNetwork(R.drawable.ic_social_network, getString(R.string.common_signinup_social_network), "social")
        });
    }

    @Override
    public AdapterView.OnItemClickListener onCreateSocialItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Object item = parent.getItemAtPosition(position);
                // The list has a header and a footer spacer, which are not networks.
                if (item instanceof SocialNetwork) {
                    onSocialNetworkClicked((SocialNetwork) item);
                }
            }
        };
    }

    private void onSocialNetworkClicked(SocialNetwork network) {
        if (isRequestInProgressHelper()) {
            return;
        }
        mPendingIdentityToken = getIdentityToken(network.getProvider());
        socialSignInUpHelper(null);
    }

    /**
     * Stand-in for the social provider's own sign in, which the project does not include: the
     * identity token names this device's account at the provider, so the same device always signs
     * in to the same user.
     */
    private String getIdentityToken(String provider) {
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return provider + ":" + (deviceId != null ? deviceId : "device");
    }

    /**
     * Called when the user gives the email that a social sign up was missing.
     */
    @Override
    protected void attemptSocialSignInUp(String email) {
        if (mPendingIdentityToken == null) {
            Logger.w(TAG, "no social sign in to complete");
            switchToSignMode(isSignIn(), true);
            return;
        }
        if (isRequestInProgressHelper()) {
            return;
        }
        socialSignInUpHelper(email);
    }

    private void socialSignInUpHelper(@Nullable final String email) {
        final SocialSignInUpBody body;
        try {
            body = new SocialSignInUpBody(email, mPendingIdentityToken);
        } catch (IllegalArgumentException e) {
            ToastHelper.showDefaultError(0);
            return;
        }

        setRequestInProgress(true);
        onRequestStarted();
        getAccountApi().register(body, new SignInUpCallback() {
            @Override
            public void onOkResponse(SignInUpResponse data) {
                final UserPojo user = data.getUser();
                final String signInEmail = (user != null && !TextUtils.isEmpty(user.email)) ? user.email : email;
                mPendingIdentityToken = null;
                onSignedIn(user, signInEmail != null ? signInEmail : "", true, false);
            }

            @Override
            public void onNotOkResponse(ErrorPojo error) {
                Logger.w(TAG, "social sign in refused: " + error);
                if (email == null) {
                    // A new account needs an email: ask for it, then complete the sign up.
                    switchToEmailMissingMode();
                } else {
                    ToastHelper.showDefaultError(0);
                }
            }
        });
    }

    // =============================================================================================
    // Password recovery and reset
    // =============================================================================================

    @Override
    protected void requestPasswordRecovery(final String email) {
        if (isRequestInProgressHelper()) {
            return;
        }
        setRequestInProgress(true);
        onRequestStarted();
        getAccountApi().recoverPassword(email, new RequestCallback<Void>() {
            @Override
            public void onOkResponse(Void data) {
                // Back to the sign in form, which tells that the email was sent.
                onBackPressed();
                getForgotPassword().setText(getString(R.string.common_signinup_recover_email_sent), true);
                setForgotPasswordEmailSent(true);
                ToastHelper.show(EncoreToastView.ToastType.OK, getString(R.string.common_signinup_recover_email_sent), email, 0);
            }

            @Override
            public void onNotOkResponse(ErrorPojo error) {
                // No account for this email.
                Logger.w(TAG, "password recovery refused: " + error);
                ToastHelper.show(EncoreToastView.ToastType.ERROR, getString(R.string.common_common_error_oops),
                        getString(R.string.common_signinup_recover_unknown_email), 0);
            }
        });
    }

    /**
     * After the reset the user is signed in with the new password.
     */
    @Override
    protected void attemptResetPassword(final String email, final String newPassword, String resetPasswordToken) {
        if (isRequestInProgressHelper()) {
            return;
        }
        setRequestInProgress(true);
        onRequestStarted();
        getAccountApi().resetPassword(new ResetPasswordBody(email, newPassword, resetPasswordToken), new RequestCallback<Void>() {
            @Override
            public void onOkResponse(Void data) {
                setRequestInProgress(true);
                attemptSignIn(email, newPassword);
            }

            @Override
            public void onNotOkResponse(ErrorPojo error) {
                // The reset link is no longer valid.
                Logger.w(TAG, "password reset refused: " + error);
                ToastHelper.show(EncoreToastView.ToastType.ERROR, getString(R.string.common_common_error_oops),
                        getString(R.string.common_signinup_reset_link_expired), 0);
            }
        });
    }

    // =============================================================================================
    // Signed in
    // =============================================================================================

    private void onSignedIn(@Nullable UserPojo user, @NonNull String email, boolean socialSignIn, boolean isAfterSignUp) {
        if (user == null) {
            Logger.w(TAG, "signed in without a user");
            ToastHelper.showDefaultError(0);
            return;
        }
        dismissKeyboard();
        Encore.get().signIn(user, email, socialSignIn, isAfterSignUp);
        openMainActivity(isAfterSignUp);
    }

    private void openMainActivity(boolean showCreateAccountOverview) {
        final Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (showCreateAccountOverview) {
            intent.putExtra(MainActivity.EXTRA_KEY_SHOW_CREATE_ACCOUNT_OVERVIEW, true);
        }
        startActivity(intent);
        finish();
    }

    // =============================================================================================
    // Requests
    // =============================================================================================

    private boolean mRequestRunning;

    private boolean isRequestInProgressHelper() {
        return mRequestRunning;
    }

    private void onRequestStarted() {
        mRequestRunning = true;
        getProgressButton().startIndeterminateProgress();
    }

    private void onRequestFinished() {
        mRequestRunning = false;
        setRequestInProgress(false);
        getProgressButton().stopIndeterminateProgress();
    }

    /**
     * Ends the request state however it ends; failures without an answer from the server show the
     * connectivity aware error.
     */
    private abstract class RequestCallback<T> extends EncoreCallback<T> {

        @Override
        public void onPreResultCallback() {
            onRequestFinished();
        }

        @Override
        public void onResponseFailure(int statusCode, @NotNull Response response) {
            Logger.w(TAG, "request failed with status " + statusCode);
            ToastHelper.showConnectivityAwareError(0);
        }

        @Override
        public void onRequestFailure(@NotNull RetrofitError error) {
            Logger.w(TAG, "request failed: " + error);
            ToastHelper.showConnectivityAwareError(0);
        }
    }

    private abstract class SignInUpCallback extends RequestCallback<SignInUpResponse> {
    }

    // =============================================================================================
    // Look
    // =============================================================================================

    @Override
    protected Drawable getBackgroundDrawable() {
        return getResources().getDrawable(R.drawable.bg_welcome);
    }

    /**
     * No video is bundled: the static background and the logo show instead.
     */
    @Nullable
    @Override
    public Uri getVideoDataSource() {
        return null;
    }

    @Override
    public void onVideoError() {
        Logger.w(TAG, "welcome video failed, showing the static background");
    }

    @Override
    protected boolean showFallbackLogoIfNoVideo() {
        return true;
    }

    @Override
    protected boolean isProsApp() {
        return false;
    }

    /**
     * Fills in the email of the last sign in with email and password.
     */
    @Override
    public void onEmailPreFill(EditText emailView) {
        if (emailView != null && TextUtils.isEmpty(emailView.getText())) {
            final String lastEmail = Encore.get().getSnappyDb().getLastSignInEmail();
            if (!TextUtils.isEmpty(lastEmail)) {
                emailView.setText(lastEmail);
            }
        }
    }
}
