/*
 * Runs a welcome screen that handles sign-in, sign-up, password recovery, password reset and
 * adding an email to finish a social sign-up. onCreate inflates the layout unless the intent asks
 * to skip it. It then sets up a looping background video or a static fallback, wires the fields
 * and listeners, and applies any mode passed in the intent extras. A group of boolean flags
 * decides which fields show and what the main button does; each switchTo... method sets those
 * flags together and reconfigures the views. Text watchers and focus listeners validate input as
 * it changes and enable the buttons. Subclasses send the actual requests through the abstract
 * methods and report back through setRequestInProgress, setForgotPasswordEmailSent and
 * switchSignInUpErrorMode.
 */
package com.alsatia.android.encoreui.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.anims.AttentionSeekers;
import com.alsatia.android.encoreui.progress.EdgeProgressView;
import com.alsatia.android.encoreui.social.SocialListAdapter;
import com.alsatia.android.encoreui.utils.FontManager;
import com.alsatia.android.encoreui.video.TextureVideoView;
import com.alsatia.android.encoreui.views.UnshrinkableImageView;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.sdk.utils.ValidationUtils;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * When EXTRA_KEY_DONT_CREATE_UI is set, every view field and mInputMethodManager stay null, so any
 * method here that touches a view or the keyboard would throw in that case.
 */
public abstract class AbstractWelcomeActivity extends Activity implements View.OnClickListener {

    private final static String TAG = AbstractWelcomeActivity.class.getSimpleName();

    private static final boolean FEATURE_BUTTON_PROGRESS = false;

    /**
     * Keys are prefixed with the simple name of this abstract class, not of the running subclass,
     * so every subclass reads the same extra names.
     */
    protected final static String EXTRA_KEY_DONT_CREATE_UI = TAG + ".dont_create_ui";

    /**
     * Mode values are read from EXTRA_UI_MODE into mUiMode and mapped by switchToMode; a value
     * outside 0 to 4 is stored but matches no case there, so it changes no view.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SIGN_IN = 1;
    public static final int MODE_SIGN_UP = 2;

    public static final int MODE_RESET_PASSWORD = 3;
    public static final int MODE_RECOVER_PASSWORD = 4;

    /**
     * The email and token extras are read only by initExtras and are used only by reset password
     * mode.
     */
    public static final String EXTRA_UI_MODE = TAG + ".ui_mode";
    public static final String EXTRA_RESET_PASSWORD_EMAIL = TAG + ".reset_password_email";
    public static final String EXTRA_RESET_PASSWORD_TOKEN = TAG + ".reset_password_token";

    /**
     * Has source retention only, so it is gone at runtime; it just marks ints that hold a mode or
     * title state.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WelcomeUiMode {}

    /**
     * showNext moves from the first screen to the sign-in/up form and showPrevious moves back, so
     * the calls must alternate.
     */
    ViewSwitcher mViewSwitcher;

    TextureVideoView mVideoView;
    ImageView mFallbackLogoView;

    Button mFirstScreenSignInButton;
    Button mFirstScreenCreateAccountButton;
    EncoreTextView mGetAccountInfoButton;

    BabushkaText mTitle;
    EditText mEmailView;
    EditText mPasswordView;
    EditText mConfirmPasswordView;

    View mClearEmail;
    View mClearPassword;
    View mClearConfirmPassword;

    Button mSignInButton;
    RelativeLayout mSignUpButton;
    ImageView mSignUpGoButton;
    EdgeProgressView mSignInUpProgressButton;

    EncoreTextView mForgotPassword;
    HListView mSocialList;

    /**
     * Holds one of the MODE_ values; the sign, recover and reset switches update it and
     * onBackPressed sets it back to MODE_DEFAULT.
     */
    int mUiMode = MODE_DEFAULT;

    /**
     * Set only when onStop actually paused a playing video, so onResume restarts playback only in
     * that case.
     */
    boolean mVideoPaused = false;

    /**
     * Set true when a first-screen button opens the form and false when back returns to the first
     * screen; it gates focus-loss validation and back handling.
     */
    boolean mSignInUpScreen = false;
    /**
     * Chooses sign-in versus sign-up. It also decides what the forgot-password link does and which
     * error text is shown.
     */
    boolean mIsSignIn = true;

    /**
     * switchToSignMode clears all three mode flags and each other switch method sets exactly one
     * of them, so at most one is true at a time.
     */
    boolean mRecoverPasswordMode = false;
    boolean mResetPasswordMode = false;
    boolean mMissingEmailMode = false;

    /**
     * Set by subclasses through setForgotPasswordEmailSent; while true, the next password edit or
     * back press puts the forgot-password label back.
     */
    boolean mForgotPasswordEmailSentText = false;

    /**
     * Once true, the field is validated on every keystroke. It becomes true when the field loses
     * focus on the form or its value first becomes valid; clear buttons and back turn it off.
     */
    boolean mValidateEmailOnKeyPress = false;
    boolean mValidatePassOnKeyPress = false;

    /**
     * While true, attemptSignInUp ignores submits. Nothing in this class sets it back to false, so
     * a subclass must call setRequestInProgress(false) when its request finishes.
     */
    boolean mRequestInProgress = false;
    /**
     * Lets switchSignInUpErrorMode ignore calls that ask for the state already shown.
     */
    boolean mInErrorState = false;

    /**
     * Set when a first-screen button opens the form. The first focus on the email or confirm field
     * may then redirect to the password field; it is cleared once the password field gets focus or
     * focus is placed directly.
     */
    boolean mFirstFocusHack = false;

    InputMethodManager mInputMethodManager;

    /**
     * -1 matches no state, so the next updateTitle call always redraws; onBackPressed resets it to
     * -1 for the same reason.
     */
    @WelcomeUiMode
    int mCurrentTitleState = -1;

    /**
     * Null when the extra is absent; isResetPasswordInfoValid needs both the email and the token
     * to be non-empty.
     */
    private String mResetPasswordEmail;
    private String mResetPasswordToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initSignInUpView finds the views that initListeners wires, and
        // initExtras runs last because switchToMode needs every view, listener and the input
        // method manager in place.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_KEY_DONT_CREATE_UI, false)) {
            Log.d(TAG, "Skipping welcome ui");
        } else {
            setContentView(R.layout.activity_welcome);
            mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mFallbackLogoView = (ImageView) findViewById(R.id.login_logo);
            initBackground();
            initSignInUpView();
            initListeners();
            initExtras(intent);
        }
    }

    /** Reads the ui mode and the reset password data from the intent */
    protected void initExtras(Intent intent) {
        // MODE_DEFAULT leaves the first screen showing. Any other mode is applied with a static
        // title, since the screen has just been created.
        mUiMode = intent.getIntExtra(EXTRA_UI_MODE, MODE_DEFAULT);
        mResetPasswordEmail = intent.getStringExtra(EXTRA_RESET_PASSWORD_EMAIL);
        mResetPasswordToken = intent.getStringExtra(EXTRA_RESET_PASSWORD_TOKEN);

        if (mUiMode != MODE_DEFAULT) {
            switchToMode(mUiMode, false);
        }
    }

    /**
     * Sets the front video view to play the given video
     */
    private void initBackground() {
        // Without a video URI, the static background and optional logo show at once. With one, the
        // same fallback is used only if the player reports an error.
        mVideoView = (TextureVideoView) findViewById(R.id.video_view);

        Uri videoUri = getVideoDataSource();
        if (videoUri != null) {
            // The listener is set before setDataSource so the prepare and error callbacks are in
            // place before loading starts.
            mVideoView.setListener(new TextureVideoView.MediaPlayerListener() {
                @Override
                public void onVideoPrepared() {
                    // The video fades in over 750 ms, then plays and loops for as long as the
                    // screen stays.
                    AnimHelper.fadeIn(mVideoView, 750);
                    mVideoView.play();
                    mVideoView.setLooping(true);
                }

                @Override
                public void onVideoEnd() {
                    // no-op
                }

                @Override
                public void onVideoError() {
                    // This mirrors the no-video branch below, then lets the subclass react through
                    // its own onVideoError hook.
                    setStaticBackgroundDrawable();

                    mVideoView.setVisibility(View.GONE);
                    if (showFallbackLogoIfNoVideo()) {
                        mFallbackLogoView.setVisibility(View.VISIBLE);
                        AnimHelper.fadeIn(mFallbackLogoView, 500);
                    }
                    AbstractWelcomeActivity.this.onVideoError();
                }
            });
            mVideoView.setDataSource(this, getVideoDataSource());
        } else {
            setStaticBackgroundDrawable();

            mVideoView.setVisibility(View.GONE);
            if (showFallbackLogoIfNoVideo()) {
                mFallbackLogoView.setVisibility(View.VISIBLE);
                // Posting queues the 1000 ms fade on the view's message queue, so it starts after
                // onCreate has returned and the view is set up.
                mFallbackLogoView.post(new Runnable() {
                    @Override
                    public void run() {
                        AnimHelper.fadeIn(mFallbackLogoView, 1000);
                    }
                });
            }
        }
    }

    private void setStaticBackgroundDrawable() {
        // Fades the subclass drawable into the background image over 1500 ms.
        UnshrinkableImageView backgroundImage = (UnshrinkableImageView) findViewById(R.id.background);
        AnimHelper.setImageDrawableFaded(backgroundImage, getBackgroundDrawable(), 1500, false);
    }

    private void initSignInUpView() {
        mFirstScreenSignInButton = (Button) findViewById(R.id.sign_in);
        mFirstScreenCreateAccountButton = (Button) findViewById(R.id.sign_up);
        mGetAccountInfoButton = (EncoreTextView) findViewById(R.id.get_account_info);
        // The pros variant swaps the create-account button for a link to account information.
        if (isProsApp()) {
            mGetAccountInfoButton.setText(Html.fromHtml(getString(R.string.common_common_html_new_account_info)));
            mFirstScreenCreateAccountButton.setVisibility(View.GONE);
            mGetAccountInfoButton.setVisibility(View.VISIBLE);
        } else {
            mFirstScreenCreateAccountButton.setVisibility(View.VISIBLE);
            mGetAccountInfoButton.setVisibility(View.GONE);
        }

        // Sign in/up node
        mTitle = (BabushkaText) findViewById(R.id.title_text);
        mEmailView = (EditText) findViewById(R.id.edit_email);
        mClearEmail = findViewById(R.id.clear_email);
        mPasswordView = (EditText) findViewById(R.id.edit_password);
        mConfirmPasswordView = (EditText) findViewById(R.id.confirm_password);
        mClearPassword = findViewById(R.id.clear_password);
        mClearConfirmPassword = findViewById(R.id.clear_confirm_password);

        mSignInUpProgressButton = (EdgeProgressView) findViewById(R.id.sign_in_up);

        mSocialList = (HListView) findViewById(R.id.hListView);
        // Header/Footer
        Space headerFooterSpace = new Space(this);
        headerFooterSpace.setClickable(false);
        headerFooterSpace.setFocusable(false);
        headerFooterSpace.setLayoutParams(new AbsHListView.LayoutParams(getResources().getDimensionPixelSize(R.dimen.social_list_footer_width), ViewGroup.LayoutParams.WRAP_CONTENT));
        mSocialList.addHeaderView(headerFooterSpace);
        Space footerSpace = new Space(this);
        footerSpace.setClickable(false);
        footerSpace.setFocusable(false);
        footerSpace.setLayoutParams(new AbsHListView.LayoutParams(getResources().getDimensionPixelSize(R.dimen.social_list_footer_width), ViewGroup.LayoutParams.WRAP_CONTENT));
        mSocialList.addFooterView(footerSpace);

        mSocialList.setAdapter(onCreateSocialListAdapter());
        mSocialList.setOnItemClickListener(onCreateSocialItemClickListener());

        // The layout is expected to hold a TextView as child 0 and the go arrow ImageView as child
        // 1. The button starts disabled until mSignInUpEnabler finds all three fields valid.
        mSignUpButton = (RelativeLayout) findViewById(R.id.sign_up_terms_button);
        mSignUpButton.setEnabled(false);
        mSignUpGoButton = (ImageView) mSignUpButton.getChildAt(1);
        ((TextView) mSignUpButton.getChildAt(0)).setText(Html.fromHtml(getString(R.string.common_signinup_html_sign_up_terms)));

        // The main button is the progress view's content view. Its click is routed by mode with
        // this priority: reset, then recover, then missing email, then plain sign-in/up.
        mSignInButton = (Button) mSignInUpProgressButton.getContentView();
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mResetPasswordMode) {
                    if (isResetPasswordInfoValid()) {
                        attemptResetPassword(getResetPasswordEmail(), getCurrentPasswordValue(), getResetPasswordToken());
                    } else {
                        // Marks the password and confirm fields and moves focus to the last
                        // failing one; the email is skipped because it comes from the intent.
                        validateForm(false, true, true /* always confirm password when resetting it */, true);
                    }
                } else if (mRecoverPasswordMode) {
                    if (isEmailFieldValid()) {
                        requestPasswordRecovery(getCurrentEmailValue());
                    } else {
                        // Only the email matters here, so only the email is checked, with focus
                        // and an attention animation on failure.
                        validateForm(true, false, false, true);
                    }
                } else if (mMissingEmailMode) {
                    if (isEmailFieldValid()) {
                        // Passes the trimmed email to the subclass so it can finish the social
                        // sign-up.
                        attemptSocialSignInUp(getCurrentEmailValue());
                    } else {
                        validateForm(true, false, false, true);
                    }
                } else {
                    attemptSignInUp();
                }
            }
        });
        mForgotPassword = (EncoreTextView) findViewById(R.id.forgot_password);

        // Draws the welcome-back title without animation and records state MODE_DEFAULT.
        updateTitle(MODE_DEFAULT, false);

        // This watcher is added before the validation one below. TextView notifies watchers in the
        // order they were added, so a keystroke that first makes the email valid turns on
        // mValidateEmailOnKeyPress and is validated by that same keystroke.
        mEmailView.addTextChangedListener(mSignInUpEnabler);

        // Email validation add-on
        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Live validation also leaves error mode, which brings back the forgot-password
                // label and the normal title.
                if (mValidateEmailOnKeyPress) {
                    validateForm(true, false, false, false);
                    switchSignInUpErrorMode(false, true);
                }

                // Show the password field as the user enter his email
                if (!mRecoverPasswordMode && !mMissingEmailMode) {
                    setPasswordVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });

        mPasswordView.addTextChangedListener(mSignInUpEnabler);

        // Password validation add-on
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same live validation as for the email, limited to the password length rule.
                if (mValidatePassOnKeyPress) {
                    validateForm(false, true, false, false);
                    switchSignInUpErrorMode(false, true);
                }

                // The first password edit after the subclass marked the recovery email as sent
                // puts the plain forgot-password label back.
                if (mForgotPasswordEmailSentText) {
                    mForgotPassword.setText(getString(R.string.common_signinup_forgot_password), true);
                    mForgotPasswordEmailSentText = false;
                }

                // Keeps the confirm field's mark in step when the password changes after the
                // confirm field was filled.
                if (mConfirmPasswordView.length() > 0) {
                    updateValidationState(mConfirmPasswordView, isConfirmedPasswordValid());
                }
            }
        });

        mConfirmPasswordView.addTextChangedListener(mSignInUpEnabler);

        mConfirmPasswordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm field is judged only once it is at least as long as the password, so
                // typing it does not flash red. For example, with password "secret1", confirm
                // "sec" stays neutral, "secret2" turns red and "secret1" turns green.
                if (mConfirmPasswordView.length() >= mPasswordView.length()) {
                    updateValidationState(mConfirmPasswordView, isConfirmedPasswordValid());
                } else {
                    resetValidationState(mConfirmPasswordView);
                }
            }
        });

        mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss, the email is trimmed
                if (!hasFocus) {
                    // Trimming rewrites the text, which fires the email watchers again.
                    mEmailView.setText(mEmailView.getText().toString().trim());
                }

                // On focus loss validate and set at beginning
                if (!hasFocus && mSignInUpScreen) {
                    validateForm(true, false, false, false);
                    mValidateEmailOnKeyPress = true;
                    mEmailView.setSelection(0);
                } else if (hasFocus) {
                    // On entry the cursor goes to the end so the user can keep typing.
                    mEmailView.setSelection(mEmailView.getText().length());

                    // On the first focus after opening the form, an email that is already valid,
                    // such as a prefilled one, sends the user straight to the password.
                    if (mFirstFocusHack) {
                        mFirstFocusHack = false;
                        if (isEmailFieldValid()) {
                            mPasswordView.requestFocus();
                        }
                    }
                }
            }
        });
        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss validate
                if (!hasFocus && mSignInUpScreen) {
                    validateForm(false, true, false, false);
                    mValidatePassOnKeyPress = true;
                } else {
                    if (hasFocus) {
                        mFirstFocusHack = false;
                        // clear errors when user goes back into field
                        if (TextUtils.isEmpty(mPasswordView.getText())) {
                            mValidatePassOnKeyPress = false;
                        }
                    }
                }
            }
        });
        mConfirmPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // If the confirm field is the first to get focus after the form opens, focus goes
                // to the password instead.
                if (hasFocus && mFirstFocusHack) {
                    mPasswordView.requestFocus();
                    mFirstFocusHack = false;
                }
            }
        });

        // Prefill or other operation on email
        onEmailPreFill(mEmailView);
    }

    @SuppressWarnings("ResourceType")
    private void initListeners() {
        // The switcher is found here rather than in initSignInUpView; it must be set before any
        // mode switch calls showNext.
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.content_switcher);

        mFirstScreenSignInButton.setOnClickListener(this);
        mFirstScreenCreateAccountButton.setOnClickListener(this);
        mGetAccountInfoButton.setOnClickListener(this);

        // Only the password and confirm fields submit from the keyboard; the email field gets no
        // editor action listener.
        mPasswordView.setOnEditorActionListener(mImeClickListener);
        mConfirmPasswordView.setOnEditorActionListener(mImeClickListener);

        mClearEmail.setOnClickListener(this);
        mClearPassword.setOnClickListener(this);
        mClearConfirmPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The flag is set after handleSignInUp, so focus changes made inside switchToSignMode
        // still see mSignInUpScreen false and skip focus-loss validation.
        if (id == R.id.sign_in) {
            handleSignInUp(true);
            mSignInUpScreen = true;
        } else if (id == R.id.sign_up) {
            handleSignInUp(false);
            mSignInUpScreen = true;
        } else if (id == R.id.clear_email) {
            // setText("") first runs the watchers, which may mark the field red and hide the
            // password. resetValidationState then returns the email to neutral, and live
            // validation stops until the field becomes valid or loses focus again.
            mEmailView.setText("");
            resetValidationState(mEmailView);
            showKeyboardAndFocus(mEmailView);
            mValidateEmailOnKeyPress = false;
        } else if (id == R.id.clear_password) {
            // The confirm field is cleared too, since it can only match the password it follows.
            mPasswordView.setText("");
            mConfirmPasswordView.setText("");
            resetValidationState(mPasswordView);
            resetValidationState(mConfirmPasswordView);
            showKeyboardAndFocus(mPasswordView);
            mValidatePassOnKeyPress = false;
        } else if (id == R.id.clear_confirm_password) {
            mConfirmPasswordView.setText("");
            // If the password is also empty, the confirm watcher has just marked the two empty
            // fields as a green match, so this puts it back to neutral. If the password is, say,
            // "abc", the watcher already reset it because 0 is less than 3.
            if (mPasswordView.length() == 0) {
                resetValidationState(mConfirmPasswordView);
            }
            showKeyboardAndFocus(mConfirmPasswordView);
        } else if (id == R.id.forgot_password) {
            // The forgot-password view doubles as the error banner. In sign-up its error text is
            // about an email that is already registered, so tapping it switches to sign-in with an
            // animated title and clears the error.
            if (mIsSignIn) {
                switchToRecoverPasswordMode();
            } else {
                switchToSignMode(true, true);
                switchSignInUpErrorMode(false, false);
            }
        } else if (id == R.id.terms) {
            openTermsAndConditions();
        } else if (id == R.id.sign_up_ok_button) {
            attemptSignInUp();
        } else if (id == R.id.get_account_info) {
            openProsGetAccountInfo();
        } else {
            Log.w(TAG, "Ignored click on unhandled view");
        }
    }

    /**
     * The flag is set before the switch so the first focus event on the form can redirect to the
     * password field.
     */
    private void handleSignInUp(boolean isSignIn) {
        mFirstFocusHack = true;

        switchToSignMode(isSignIn, false);
        mViewSwitcher.showNext();
    }

    /**
     * Clears the other modes, shapes the fields, hints, keyboard actions and buttons for the
     * chosen side, then places focus. The title comes from updateTitle, so a repeated call with
     * the same state redraws nothing.
     */
    protected void switchToSignMode(boolean isSignIn, boolean animateTitle) {
        mUiMode = isSignIn ? MODE_SIGN_IN : MODE_SIGN_UP;
        mIsSignIn = isSignIn;

        mRecoverPasswordMode = false;
        mResetPasswordMode = false;
        mMissingEmailMode = false;

        mEmailView.setVisibility(View.VISIBLE);

        if (isSignIn) {
            mSignUpButton.setVisibility(View.GONE);
            mSignInButton.setVisibility(View.VISIBLE);

            mEmailView.setHint(R.string.common_common_email);
            mPasswordView.setHint(R.string.common_common_password);
            mPasswordView.setImeOptions(EditorInfo.IME_ACTION_GO);
            // The custom action id R.id.sign_in_up is what mImeClickListener treats as a submit.
            mPasswordView.setImeActionLabel(getString(R.string.fans_android_ime_sign_in_short), R.id.sign_in_up);

            // Reset repeat field
            mConfirmPasswordView.setText("");
            resetValidationState(mConfirmPasswordView);

            mSignInButton.setText(R.string.common_signinup_sign_in);

            ((TextView) findViewById(R.id.social_text_separator)).setText(R.string.common_signinup_or_sign_in_with);

            // With an email present, the password shows and focus goes to the password if the
            // email is valid. In that case setPasswordVisibility's own updateTitle(MODE_SIGN_IN)
            // call is a no-op because this line already set that state.
            if (!TextUtils.isEmpty(mEmailView.getText())) {
                updateTitle(MODE_SIGN_IN, animateTitle);
                setPasswordVisibility(View.VISIBLE);
                showKeyboardAndFocus(isEmailFieldValid() ? mPasswordView : mEmailView);
                mFirstFocusHack = false;
            } else {
                updateTitle(MODE_DEFAULT, animateTitle);
                resetValidationState(mEmailView);
                showKeyboardAndFocus(mEmailView);
                setPasswordVisibility(View.GONE);
            }
        } else {
            mForgotPassword.setVisibility(View.GONE);

            mEmailView.setHint(R.string.common_signinup_your_email);
            mPasswordView.setHint(R.string.common_signinup_choose_password);
            // Clearing the label lets the password key move to the confirm field, which carries
            // the sign-up action instead.
            mPasswordView.setImeActionLabel(null, -1);
            mPasswordView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mConfirmPasswordView.setImeActionLabel(getString(R.string.fans_android_ime_sign_up_short), R.id.sign_in_up);
            mConfirmPasswordView.setImeOptions(EditorInfo.IME_ACTION_GO);

            mSignInButton.setVisibility(View.GONE);
            mSignUpButton.setVisibility(View.VISIBLE);

            // A filled pair keeps its green or red mark; the mark is reset only when either field
            // is empty.
            if (mConfirmPasswordView.length() == 0 || mPasswordView.length() == 0) {
                // Reset repeat field
                resetValidationState(mConfirmPasswordView);
            }

            ((TextView) findViewById(R.id.title_text)).setText(Html.fromHtml(getString(R.string.common_signinup_html_new_alsatia_account)));

            ((TextView) findViewById(R.id.social_text_separator)).setText(R.string.common_signinup_or_sign_up_with);

            if (TextUtils.isEmpty(mEmailView.getText())) {
                resetValidationState(mEmailView);
                showKeyboardAndFocus(mEmailView);
                setPasswordVisibility(View.GONE);
            } else {
                setPasswordVisibility(View.VISIBLE);
                showKeyboardAndFocus(isEmailFieldValid() ? mPasswordView : mEmailView);
                mFirstFocusHack = false;
            }

            updateTitle(MODE_SIGN_UP, animateTitle);
        }

        // Button state is based on the fields already present, because no watcher fires during a
        // mode switch.
        mSignInButton.setEnabled(isEmailFieldValid() && isPasswordFieldValid());
        mForgotPassword.setClickable(true);
    }

    /**
     * The go arrow fades to transparent instead of hiding, so the layout does not shift. It also
     * stops being clickable while disabled.
     */
    public void setSignUpButtonEnabled(boolean enabled) {
        mSignUpButton.setEnabled(enabled);
        mSignUpGoButton.setClickable(enabled);
        mSignUpGoButton.animate().alpha(enabled ? 1.0f : 0.0f).start();
    }

    /**
     * Does nothing when the state is unchanged. In the animated path the title fades out over 300
     * ms, new text is drawn from mCurrentTitleState as it is when the fade ends, so the latest
     * requested state wins, and then it fades back in over 300 ms.
     */
    private synchronized void updateTitle(@WelcomeUiMode int newState, boolean animated) {
        if (mCurrentTitleState != newState) {
            mCurrentTitleState = newState;
            if (!animated) {
                // Full alpha is restored so a title left part-way through a fade still shows.
                mTitle.clearAnimation();
                mTitle.setAlpha(1.0f);
                updateTitleHelper(mCurrentTitleState);
            } else {
                mTitle.animate().alpha(0.0f).setDuration(300).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // no-op
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        updateTitleHelper(mCurrentTitleState);
                        // The listener is removed so the end of the fade-in does not run this
                        // callback again.
                        mTitle.animate().alpha(1.0f).setDuration(300).setListener(null).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // On cancel the new text still appears, at full alpha and with no fade-in.
                        updateTitleHelper(mCurrentTitleState);
                        mTitle.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // no-op
                    }
                }).start();
            }
        }
    }

    /**
     * States 3 to 6 are title-only states used by the recover, missing-email, error and reset
     * views. Any other value, such as -1, leaves the title empty after reset.
     */
    private void updateTitleHelper(@WelcomeUiMode int newState) {
        mTitle.reset();

        switch (newState) {
        case MODE_DEFAULT:
            updateTitleWithString(getString(R.string.common_signinup_html_welcome_back));
            break;
        case MODE_SIGN_IN:
            updateTitleWithString(getString(R.string.common_signinup_html_alsatia_account));
            break;
        case MODE_SIGN_UP:
            updateTitleWithString(getString(R.string.common_signinup_html_new_alsatia_account));
            break;
        case 3:
            updateTitleWithString(getString(R.string.common_signinup_html_recover_password));
            break;
        case 4:
            updateTitleWithString(getString(R.string.common_signinup_html_almost_there));
            break;
        case 5:
            mTitle.addPiece(getErrorPiece(getString(R.string.common_common_error_oops)));
            break;
        case 6:
            updateTitleWithString(getString(R.string.common_signinup_html_reset_password));
            break;
        }

        mTitle.display();
    }

    /**
     * Splits the string at <b>...</b> into book and bold pieces, and assumes each <b> is closed by
     * a later </b> with no nesting. For example, "Welcome <b>back</b>" adds book "Welcome " (index
     * 0 to 8), then bold substring(11, 15) = "back", and ends with index 19, which is the full
     * length.
     */
    private void updateTitleWithString(String text) {
        int index = 0;

        while (index < text.length()) {
            int startIndex = text.indexOf("<b>", index);
            int endIndex = text.indexOf("</b>", index);

            if (startIndex > index) {
                mTitle.addPiece(getBookPiece(text.substring(index, startIndex)));
                index = startIndex;
            } else if (startIndex == -1) {
                mTitle.addPiece(getBookPiece(text.substring(index)));
                index = text.length();
            } else {
                mTitle.addPiece(getBoldPiece(text.substring(startIndex + 3, endIndex)));
                index = endIndex + 4;
            }
        }
    }

    /**
     * The three piece builders share size, uppercase and style. They differ only in font and
     * color: white bold, white book, or the red resource for errors.
     */
    private BabushkaText.Piece getBoldPiece(String text) {
        return new BabushkaText.Piece.Builder(text).textColor(Color.WHITE).textSize(getResources().getDimensionPixelSize(R.dimen.sign_in_up_title_text_size))
                .font(FontManager.getInstance().getTypeface(this, "Uni-Sans-Bold.otf")).uppercase(true).build();
    }

    private BabushkaText.Piece getBookPiece(String text) {
        return new BabushkaText.Piece.Builder(text).textColor(Color.WHITE).textSize(getResources().getDimensionPixelSize(R.dimen.sign_in_up_title_text_size))
                .font(FontManager.getInstance().getTypeface(this, "Uni-Sans-Book.otf")).uppercase(true).build();
    }

    private BabushkaText.Piece getErrorPiece(String text) {
        return new BabushkaText.Piece.Builder(text).textColor(getResources().getColor(R.color.red)).textSize(getResources().getDimensionPixelSize(R.dimen.sign_in_up_title_text_size))
                .font(FontManager.getInstance().getTypeface(this, "Uni-Sans-Bold.otf")).uppercase(true).build();
    }

    /**
     * The social sign-in block shows exactly when the password field is hidden. Hiding the
     * password also empties it, which fires the password watchers.
     */
    private void setPasswordVisibility(int visibility) {
        findViewById(R.id.social_sign).setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);

        mPasswordView.setVisibility(visibility);
        mClearPassword.setVisibility(visibility);

        if (visibility == View.GONE) {
            mPasswordView.setText("");
            mValidatePassOnKeyPress = false;
        }

        if (TextUtils.isEmpty(mPasswordView.getText())) {
            resetValidationState(mPasswordView);
        }

        // In sign-in, the confirm field is always hidden, the forgot link follows the password,
        // and the title tracks whether a password is being asked for. In sign-up, the confirm
        // field follows the password and is emptied when hidden.
        if (mIsSignIn) {
            mConfirmPasswordView.setVisibility(View.GONE);
            mClearConfirmPassword.setVisibility(View.GONE);
            mForgotPassword.setVisibility(visibility);
            if (!mMissingEmailMode && !mRecoverPasswordMode) {
                updateTitle(visibility == View.VISIBLE ? MODE_SIGN_IN : MODE_DEFAULT, true);
            }
        } else {
            if (visibility == View.GONE) {
                // Reset repeat field
                mConfirmPasswordView.setText("");
                resetValidationState(mConfirmPasswordView);
            }
            mConfirmPasswordView.setVisibility(visibility);
            mClearConfirmPassword.setVisibility(visibility);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mVideoView stays null when the UI was skipped, hence the null checks here and in onStop
        // and onDestroy.
        if (mVideoView != null && mVideoPaused) {
            mVideoPaused = false;
            mVideoView.play();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The catch keeps an IllegalStateException from pausing the player out of onStop; the
        // video is then not marked as paused.
        try {
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.pause();
                mVideoPaused = true;
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "onStop -> pausing player led to: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves recover or missing-email mode, returning to the sign form for the same
        // side. Next it leaves the form for the first screen, and only after that does it close
        // the activity.
        if (mRecoverPasswordMode || mMissingEmailMode) {
            switchToSignMode(mIsSignIn, true);
            mValidatePassOnKeyPress = false;
        } else if (mSignInUpScreen) {
            mSignInUpScreen = false;
            mUiMode = MODE_DEFAULT;
            mValidateEmailOnKeyPress = false;
            mValidatePassOnKeyPress = false;
            mViewSwitcher.showPrevious();
            switchSignInUpErrorMode(false, false);
            if (mForgotPasswordEmailSentText) {
                mForgotPassword.setText(getString(R.string.common_signinup_forgot_password), true);
                mForgotPasswordEmailSentText = false;
            }

            // Forces the next updateTitle to redraw once the form is opened again.
            mCurrentTitleState = -1;
        } else {
            super.onBackPressed();
        }
    }

    private boolean isEmailFieldValid() {
        // Validates the trimmed value, so spaces around an address do not make it invalid.
        return ValidationUtils.isValidEmail(getCurrentEmailValue());
    }

    private boolean isPasswordFieldValid() {
        // Needs at least 6 characters, spaces included: "abcde" fails and "abcdef" passes.
        return mPasswordView.getText().length() >= 6;
    }

    private boolean isConfirmedPasswordValid() {
        // Exact text match; two empty fields count as matching.
        return mPasswordView.getText().toString().equals(mConfirmPasswordView.getText().toString());
    }

    private boolean isResetPasswordInfoValid() {
        // The reset email and token come from the intent; the password rules match those used by
        // sign-up.
        return !TextUtils.isEmpty(mResetPasswordEmail)
                && !TextUtils.isEmpty(mResetPasswordToken)
                && isPasswordFieldValid()
                && isConfirmedPasswordValid();
    }


    private boolean validateForm(boolean requestFocus) {
        // Checks the whole form, and the confirm field only in sign-up.
        return validateForm(true, true, !mIsSignIn, requestFocus);
    }

    /**
     * The checks run in the order confirm, password, email, so the topmost failing field ends up
     * with focus. The return value is true only if every requested check passed. For example, an
     * invalid email plus a 4-character password marks both red, focuses the email and returns
     * false.
     */
    private boolean validateForm(boolean validateEmail, boolean validatePass, boolean validateRepeatPass, boolean requestFocus) {
        EditText focusword = null;
        boolean cancel = true;
        if (validateRepeatPass) {
            if (!isConfirmedPasswordValid()) {
                updateValidationState(mConfirmPasswordView, false);
                focusword = mConfirmPasswordView;
                cancel = false;
            } else {
                updateValidationState(mConfirmPasswordView, true);
            }
        }
        if (validatePass) {
            if (!isPasswordFieldValid()) {
                updateValidationState(mPasswordView, false);
                focusword = mPasswordView;
                cancel = false;
            } else {
                updateValidationState(mPasswordView, true);
            }
        }

        if (validateEmail) {
            if (!isEmailFieldValid()) {
                updateValidationState(mEmailView, false);
                focusword = mEmailView;
                cancel = false;
            } else {
                updateValidationState(mEmailView, true);
            }
        }

        if (requestFocus && focusword != null) {
            focusword.requestFocus();
            // Plays an attention animation on the field that was just focused.
            AttentionSeekers.forgotMe(focusword).start();
        }
        return cancel;
    }

    /**
     * The icon is chosen by the field's id; any other id gets no left icon. The background
     * reflects validity.
     */
    private void updateValidationState(@NonNull EditText editText, boolean valid) {
        int icon = 0;
        int id = editText.getId();

        if (id == R.id.edit_email) {
            icon = valid ? R.drawable.ic_login_mail_green : R.drawable.ic_login_mail_red;
        } else if (id == R.id.edit_password || id == R.id.confirm_password) {
            icon = valid ? R.drawable.ic_login_pass_green : R.drawable.ic_login_pass_red;
        }
        editText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        editText.setBackgroundResource(valid ? R.drawable.edit_valid_bg : R.drawable.edit_invalid_bg);
    }

    /**
     * Puts the field back to the neutral icon and background used before any validation.
     */
    private void resetValidationState(@NonNull EditText editText) {
        int icon = 0;
        int id = editText.getId();

        if (id == R.id.edit_email) {
            icon = R.drawable.ic_login_mail_purple;
        } else if (id == R.id.edit_password || id == R.id.confirm_password) {
            icon = R.drawable.ic_login_pass_purple;
        }
        editText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        editText.setBackgroundResource(R.color.edit_regular_bg);
    }

    /**
     * Attached to all three fields and run after every edit. It turns on live validation once a
     * field first becomes valid and never turns it off. It then enables the reset, sign-in,
     * recover and missing-email button or the sign-up button, depending on the mode.
     */
    private final TextWatcher mSignInUpEnabler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean validPass = true;
            boolean validEmail = isEmailFieldValid();
            boolean validConfirmPass = isConfirmedPasswordValid();

            validPass = isPasswordFieldValid();

            if (!mValidateEmailOnKeyPress && validEmail) {
                mValidateEmailOnKeyPress = true;
            }

            if (!mValidatePassOnKeyPress && validPass) {
                mValidatePassOnKeyPress = true;
            }

            // Enable the recover/reset password button
            if (mResetPasswordMode) {
                mSignInButton.setEnabled(isResetPasswordInfoValid());
            } else if (mIsSignIn || mRecoverPasswordMode || mMissingEmailMode) {
                // In recover or missing-email mode only the email counts. For example, a valid
                // email with an empty password enables the send button.
                mSignInButton.setEnabled(validEmail && (validPass || mRecoverPasswordMode || mMissingEmailMode));
            } else {
                // Enable the signup button
                setSignUpButtonEnabled(validEmail && validPass && validConfirmPass);
            }
        }
    };

    private void attemptSignInUp() {
        // A submit while a request is running, or with any invalid field, is dropped; an invalid
        // form gets marks and focus from validateForm.
        if (mRequestInProgress || !validateForm(true)) {
            return;
        }
        // Set before calling the subclass, which must clear it through setRequestInProgress when
        // done.
        mRequestInProgress = true;
        if (mIsSignIn) {
            attemptSignIn(getCurrentEmailValue(), getCurrentPasswordValue());
        } else {
            attemptSignUp(getCurrentEmailValue(), getCurrentPasswordValue());
        }
    }

    /**
     * Hides and empties the password, swaps the title and turns the main button into a send button
     * that is enabled by email validity alone.
     */
    private void switchToRecoverPasswordMode() {
        mUiMode = MODE_RECOVER_PASSWORD;

        mRecoverPasswordMode = true;
        mResetPasswordMode = false;
        mMissingEmailMode = false;
        updateTitle(3, true);
        mPasswordView.setText("");
        mPasswordView.setVisibility(View.GONE);
        mClearPassword.setVisibility(View.GONE);

        mForgotPassword.setVisibility(View.GONE);

        mSignInButton.setText(getString(R.string.common_common_send));
        mSignInButton.setEnabled(isEmailFieldValid());
    }

    protected void switchToEmailMissingMode() {
        mMissingEmailMode = true;
        mRecoverPasswordMode = false;
        mResetPasswordMode = false;

        // Marking this as sign-up means back from this mode returns to the sign-up form through
        // switchToSignMode(mIsSignIn).
        mIsSignIn = false;

        updateTitle(4, true);

        mEmailView.setVisibility(View.VISIBLE);
        findViewById(R.id.social_sign).setVisibility(View.GONE);

        mPasswordView.setText("");
        mPasswordView.setVisibility(View.GONE);
        mClearPassword.setVisibility(View.GONE);

        mConfirmPasswordView.setText("");
        mConfirmPasswordView.setVisibility(View.GONE);
        mClearConfirmPassword.setVisibility(View.GONE);

        mForgotPassword.setVisibility(View.GONE);

        mSignUpButton.setVisibility(View.GONE);

        mSignInButton.setVisibility(View.VISIBLE);
        mSignInButton.setText(getString(R.string.common_signinup_complete_sign_up));
        mSignInButton.setEnabled(isEmailFieldValid());
    }

    /**
     * Shows only the new-password and confirm fields, with the email taken from the intent and
     * hidden. mResetPasswordMode is set before setText so the watchers fired by it already take
     * the reset branch.
     */
    protected void switchToResetPasswordMode() {
        mUiMode = MODE_RESET_PASSWORD;
        mRecoverPasswordMode = false;
        mMissingEmailMode = false;

        mResetPasswordMode = true;
        // The fields are shown after the email text is set, because the email watcher's
        // setPasswordVisibility call may hide or empty them.
        mEmailView.setVisibility(View.GONE);
        mEmailView.setText(getResetPasswordEmail());
        mClearEmail.setVisibility(View.GONE);

        mPasswordView.setText("");
        mPasswordView.setHint(R.string.common_common_new_password);
        mPasswordView.setVisibility(View.VISIBLE);
        mClearPassword.setVisibility(View.VISIBLE);

        mConfirmPasswordView.setText("");
        mConfirmPasswordView.setVisibility(View.VISIBLE);
        mClearConfirmPassword.setVisibility(View.VISIBLE);

        mForgotPassword.setVisibility(View.GONE);

        mSignInButton.setText(getString(R.string.common_common_send));
        mSignInButton.setEnabled(isResetPasswordInfoValid());

        mPasswordView.setImeActionLabel(null, -1);
        mPasswordView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        mConfirmPasswordView.setImeActionLabel(null, -1);
        mConfirmPasswordView.setImeOptions(EditorInfo.IME_ACTION_GO);

        resetValidationState(mPasswordView);
        resetValidationState(mConfirmPasswordView);

        // The form is shown only when the first screen is still up, so calling this from the form
        // does not skip past it.
        if (!mSignInUpScreen) {
            mViewSwitcher.showNext();
        }
        updateTitle(6, false);
        showKeyboardAndFocus(mPasswordView);
    }

    /**
     * Acts only on a change of state. Error mode turns the forgot-password view into a white
     * banner whose text depends on sign-in versus sign-up. Leaving error mode restores the link
     * and, on the form, the title, using the welcome-back title when sign-in has an empty email.
     */
    protected void switchSignInUpErrorMode(boolean isErrorMode, boolean updateTitle) {
        if (mInErrorState != isErrorMode) {
            mInErrorState = isErrorMode;

            mForgotPassword.setVisibility(View.VISIBLE);
            if (isErrorMode) {
                if (updateTitle) {
                    updateTitle(5, true);
                }
                mForgotPassword.setForceUppercase(false);
                if (mIsSignIn) {
                    mForgotPassword.setText(Html.fromHtml(getString(R.string.common_signinup_html_error_wrong_credentials)));
                } else {
                    mForgotPassword.setText(Html.fromHtml(getString(R.string.common_signinup_html_error_email_already_registered)));
                }
                mForgotPassword.setBackgroundColor(Color.WHITE);
                mForgotPassword.setTextColor(Color.parseColor("#FE034A"));
                mForgotPassword.setClickable(true);
                mInErrorState = true;
            } else {
                if (updateTitle && mSignInUpScreen && !mMissingEmailMode && !mRecoverPasswordMode) {
                    updateTitle(mIsSignIn ? (TextUtils.isEmpty(mEmailView.getText()) ? MODE_DEFAULT : MODE_SIGN_IN) : MODE_SIGN_UP, true);
                }
                mForgotPassword.setForceUppercase(true);
                mForgotPassword.setText(getString(R.string.common_signinup_forgot_password));
                mForgotPassword.setBackgroundResource(R.drawable.selector_clickable_masked);
                mForgotPassword.setTextColor(Color.parseColor("#CCFFFFFF"));
                mForgotPassword.setClickable(true);
                mInErrorState = false;
            }
        }
    }

    /**
     * For MODE_DEFAULT this goes back only when the form is showing. Since onBackPressed is used,
     * recover or missing-email mode returns to the sign form rather than to the first screen.
     */
    private void switchToMode(int uiMode, boolean animateTitle) {
        switch (uiMode) {
        case MODE_SIGN_IN:
            switchToSignMode(true, animateTitle);
            break;
        case MODE_SIGN_UP:
            switchToSignMode(false, animateTitle);
            break;
        case MODE_RESET_PASSWORD:
            switchToResetPasswordMode();
            break;
        case MODE_RECOVER_PASSWORD:
            switchToRecoverPasswordMode();
            break;
        case MODE_DEFAULT:
            if (mSignInUpScreen) {
                onBackPressed();
            }
            break;
        }
    }

    protected void showKeyboardAndFocus(EditText viewToFocus) {
        // Focus is requested first, since the soft keyboard is shown for the focused field.
        viewToFocus.requestFocus();
        mInputMethodManager.showSoftInput(viewToFocus, 0);
    }

    protected void dismissKeyboard() {
        // The email field's window token serves for any field, since all of them sit in the same
        // window.
        mInputMethodManager.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
    }


   //region: Listeners
    private final TextView.OnEditorActionListener mImeClickListener = new TextView.OnEditorActionListener() {

        // In reset mode only the GO action submits, and handled stays false. In other modes the
        // custom R.id.sign_in_up action, or IME_NULL sent for the Enter key, submits and reports
        // the event as handled.
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            boolean handled = false;
            if (mResetPasswordMode) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    if (isResetPasswordInfoValid()) {
                        attemptResetPassword(getResetPasswordEmail(), getCurrentPasswordValue(), getResetPasswordToken());
                    } else {
                        validateForm(false, true, true, true);
                    }
                }
            } else if (id == R.id.sign_in_up || id == EditorInfo.IME_NULL) {
                attemptSignInUp();
                handled = true;
            }
            return handled;
        }
    };

    private void openTermsAndConditions() {
        // The keyboard is hidden first. The page opens in another app with this activity kept out
        // of recents.
        dismissKeyboard();
        startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://service.example/institutional/terms"))
                        .setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        );
    }

    private void openProsGetAccountInfo() {
        // Opens the account information page the same way as the terms, without dismissing the
        // keyboard.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://service.example/about"))
                .setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        );
    }
    //endregion: Listeners


    //region: Overridden methods
    protected abstract void attemptResetPassword(String email, String newPassword, String resetPasswordToken);

    /**
     * Called with the trimmed email once the missing-email form passes validation.
     */
    protected abstract void attemptSocialSignInUp(String email);

    /**
     * Called with the trimmed, validated email from recover mode.
     */
    protected abstract void requestPasswordRecovery(String email);

    /**
     * Used for the static background when there is no video or the video fails.
     */
    protected abstract Drawable getBackgroundDrawable();

    /**
     * Returning null selects the static background at once. It is called twice when a video is
     * present.
     */
    @Nullable
    public abstract Uri getVideoDataSource();

    /**
     * This is a point for subclasses to pre-fill the email with data.
     */
    public abstract void onEmailPreFill(EditText emailView);

    /**
     * Whether the pros app is running; it shows the account info link instead of the create account button.
     */
    protected abstract boolean isProsApp();

    /**
     * Called after the fallback background and optional logo have been put in place.
     */
    public abstract void onVideoError();

    /**
     * Decides whether the fallback logo fades in when the static background is used.
     */
    protected abstract boolean showFallbackLogoIfNoVideo();

    /**
     * Called by attemptSignInUp with mRequestInProgress already set to true.
     */
    protected abstract void attemptSignUp(String email, String password);

    protected abstract void attemptSignIn(String email, String password);

    /**
     * Creates the adapter of the social sign in list
     */
    public abstract SocialListAdapter onCreateSocialListAdapter();

    /**
     * Set on the social list after the adapter, with header and footer spacers in place.
     */
    public abstract AdapterView.OnItemClickListener onCreateSocialItemClickListener();
    //endregion: Overridden methods


    //region: Protected methods
    protected EdgeProgressView getProgressButton() {
        // Returns the view whose content view is the main button.
        return mSignInUpProgressButton;
    }

    protected EncoreTextView getForgotPassword() {
        return mForgotPassword;
    }
    //endregion: Protected methods


    protected void setRequestInProgress(boolean requestInProgress) {
        // Subclasses must clear this after each request, or further submits are ignored.
        mRequestInProgress = requestInProgress;
    }

    protected void setForgotPasswordEmailSent(boolean sent) {
        // When true, the next password edit or back press restores the forgot-password label.
        mForgotPasswordEmailSentText = sent;
    }


    //region: Getters
    /** Get the email field String value */
    public String getCurrentEmailValue() {
        // Trimmed, so validation and requests both get the address without surrounding spaces.
        return mEmailView.getText().toString().trim();
    }

    /** Get the password field String value */
    private String getCurrentPasswordValue() {
        // Not trimmed, because spaces are part of a password.
        return mPasswordView.getText().toString();
    }

    protected boolean isSignIn() {
        return mIsSignIn;
    }

    protected boolean isSignUp() {
        return !mIsSignIn;
    }

    protected String getResetPasswordEmail() {
        // Null when the intent had no reset email extra.
        return mResetPasswordEmail;
    }

    protected String getResetPasswordToken() {
        return mResetPasswordToken;
    }
    //endregion: Getters
}
