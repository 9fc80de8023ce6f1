/*
 * Entry activity that decides where a launch goes and then finishes. Each intent, whether first
 * delivered in onCreate or later through onNewIntent, is sorted into a sign-out request, a push
 * notification, a deep link or a plain launch. Push notifications and deep links are turned into a
 * DeepLinkTarget; deep links are resolved on a background thread while a loading view is shown.
 * Every path except signed-in sign-out ends in onBootWorkFinished, which stores the target as
 * Encore's pending deep link and opens MainActivity, WelcomeActivity or the link itself. A back
 * press sets mCanceled, which stops any later forwarding.
 */
package com.alsatia.encore.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alsatia.android.encoreui.views.progress.ProgressWheel;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.EncoreApp;
import com.alsatia.encore.core.gcm.helpers.GcmIntentProcessor;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.ui.deep_links.DeepLinkNavigator;
import com.alsatia.encore.ui.deep_links.DeepLinkProcessor;
import com.alsatia.encore.ui.deep_links.DeepLinkTarget;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.alsatia.encore.utils.user.UserManager;

public class StarterActivity extends EncoreActivity {

    private static final String TAG = StarterActivity.class.getSimpleName();

    public static final String EXTRA_PERFORM_SIGN_OUT = TAG + ".perform_sign_out";

    public static final String EXTRA_RESET_DB_ON_SIGN_OUT = TAG + ".reset_db_on_sign_out";

    public static final String EXTRA_ERASE_MEDIA_FILES_ON_SIGN_OUT = TAG + ".erase_media_files_on_sign_out";

    /**
     * Set only by onBackPressed; once it is true, a deep link that is still resolving, and any
     * later onBootWorkFinished call, are dropped.
     */
    private boolean mCanceled;

    private ProgressWheel mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // reset the Encore state
        EncoreApp.setUiState(null);

        // Sends the launch intent down the same path as an intent delivered later to a running
        // instance.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // is this a sign out request?
        if (intent.getBooleanExtra(EXTRA_PERFORM_SIGN_OUT, false)) {
            // if Encore isn't initialized, go ahead
            if (!Encore.isInit()) {
                // Without initialization there is nothing to sign out, so it falls through to the
                // normal routing with no deep link.
                onBootWorkFinished(null);

            } else {
                // perform an user initiated sign out
                boolean resetDb = intent.getBooleanExtra(EXTRA_RESET_DB_ON_SIGN_OUT, false);
                boolean eraseMedia = intent.getBooleanExtra(EXTRA_ERASE_MEDIA_FILES_ON_SIGN_OUT, false);
                Encore.get().signOut(eraseMedia, resetDb);

                // CLEAR_TOP together with the ignore-current-user extra makes the welcome screen
                // start fresh after the sign-out instead of reusing any signed-in state.
                Intent welcomeActivity = new Intent(this, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                welcomeActivity.putExtra(WelcomeActivity.EXTRA_KEY_IGNORE_CURRENT_USER, true);
                startActivity(welcomeActivity);
                finish();
            }

        } else {
            // maybe we were launched because of a push notification or a deep link
            String action = intent.getAction();
            Uri uri = intent.getData();

            if (isPushNotification(action)) {
                onNewPushNotification(intent);

            } else if (isDeepLink(action, uri)) {
                onNewDeepLink(uri);

            } else {
                // regular launch
                onBootWorkFinished(null);
            }
        }
    }

    private boolean isPushNotification(String action) {
        // A case-insensitive compare on a constant receiver, so a null action simply returns
        // false.
        return "encore.action.PUSH_NOTIFICATION".equalsIgnoreCase(action);
    }

    private boolean isDeepLink(String action, Uri uri) {
        // Any VIEW intent that carries data counts as a deep link; what the URI actually means is
        // worked out later by DeepLinkProcessor.
        return Intent.ACTION_VIEW.equals(action) && uri != null;
    }

    @Override
    protected boolean requiresViewTreeObserverEvents() {
        return false;
    }

    @Override
    protected boolean setMusicAsVolumeStream() {
        return false;
    }

    private void switchToDeepLinkProcessingContentView() {
        // show a loading view while the deep link is processed
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        // Only the deep-link path sets a content view; the other paths finish without ever showing
        // a layout.
        setContentView(R.layout.layout_content_loading);
        mLoadingView = (ProgressWheel) findViewById(R.id.loading);
    }

    private void onNewDeepLink(final Uri uri) {
        FabricHelper.log("Handling deep link: " + uri);

        switchToDeepLinkProcessingContentView();

        // process the deep link off the UI thread once the loading view is laid out
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeepLinkProcessor processor = new DeepLinkProcessor();
                        Uri outputUri = processor.preProcess(uri);

                        // report the deep-link open
                        if (outputUri != null) {
                            // A null pre-processed URI is not reported, but it is still handed to
                            // process below.
                            StatsMgr.get().registerDeepLinkOpen(outputUri);
                        }

                        final DeepLinkTarget deepLinkTarget = processor.process(outputUri);
                        // Checked after processing finishes, so a back press during a slow
                        // resolution drops the result instead of navigating.
                        if (!mCanceled) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onBootWorkFinished(deepLinkTarget);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    private void onNewPushNotification(Intent intent) {
        GcmIntentProcessor processor = new GcmIntentProcessor();
        // Resolved on the calling thread, unlike deep links, so no loading view is shown.
        DeepLinkTarget deepLinkTarget = processor.process(intent, true);

        onBootWorkFinished(deepLinkTarget);
    }


    private void onBootWorkFinished(@Nullable DeepLinkTarget deepLinkTarget) {
        if (!mCanceled) {

            // The user is read before any sign-out below, so the branches reflect whether someone
            // was signed in when the launch arrived.
            boolean hasSignedInUser = UserManager.get().getUser() != null;
            boolean hasDeepLink = deepLinkTarget != null;

            // first, update any deep link target
            Encore.get().setPendingDeepLink(deepLinkTarget);

            try {

                // go to the landing activity directly or navigate from inside it
                if (hasDeepLink) {

                    // only certain deep links are to be opened without the main gateway
                    if (!deepLinkTarget.isWaitForSignIn() && !hasSignedInUser) {
                        // Example: a link with isWaitForSignIn false and no signed-in user opens
                        // its target directly, skipping both MainActivity and WelcomeActivity.
                        DeepLinkNavigator.navigate(this, deepLinkTarget, false);
                        return;
                    }

                    // check if we should sign-out before initiating a deep link request
                    if (deepLinkTarget.isRequiresSignOut() && hasSignedInUser) {

                        Encore.get().signOut();

                        // navigate to a completely clean state
                        DeepLinkNavigator.navigate(this, deepLinkTarget, true);
                        return;
                    }
                }
                Intent intent;

                // With no deep link, or with one that waits for sign-in, the user decides the
                // gateway; the pending link set above is then acted on from MainActivity.
                Class target = hasSignedInUser ? MainActivity.class : WelcomeActivity.class;
                intent = new Intent(this, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);

            } finally {
                // Finishing in finally removes this activity after every routing outcome, even if
                // starting the next activity throws.
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        mCanceled = true;
        super.onBackPressed();
    }
}
