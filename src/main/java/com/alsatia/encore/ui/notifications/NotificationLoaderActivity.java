package com.alsatia.encore.ui.notifications;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.callbacks.DebugCallback;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.EncoreApp;
import com.alsatia.encore.core.gcm.GcmParser;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.ui.deep_links.DeepLinkNavigator;
import com.alsatia.encore.ui.deep_links.DeepLinkTarget;
import com.alsatia.encore.ui.update_notifications.controllers.NotificationsController;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.alsatia.encore.utils.user.UserManager;

/**
 * This activity loads values and restarts te activity that has the necessary data
 */
public class NotificationLoaderActivity extends EncoreActivity {
    private static final String TAG = NotificationLoaderActivity.class.getSimpleName();
    public static final String EXTRA_KEY_GCM_CUSTOM_ATTRS = TAG + ".custom_attrs";
    public static final String EXTRA_KEY_GCM_CUSTOM_DATA = TAG + ".custom_data";
    public static final String EXTRA_KEY_INTER_ACTIVITY_INFO = TAG + ".inter_activity_info";

    @Override
    protected boolean requiresViewTreeObserverEvents() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These two values are read before super.onCreate, so they describe the app as it was when
        // the notification was tapped rather than after this activity's own setup.
        final boolean wasAppInit = Encore.isInit();
        final boolean wasInForeground = EncoreApp.isInForeground();

        super.onCreate(savedInstanceState);

        // The finally block finishes this activity on every path: early returns, a missing payload
        // and exceptions alike.
        try {
            // Let's start relevant activity
            Intent intent = getIntent();
            GcmParser.GcmCustomAttrs attrs = intent.getParcelableExtra(EXTRA_KEY_GCM_CUSTOM_ATTRS);
            GcmParser.GcmCustomData data = intent.getParcelableExtra(EXTRA_KEY_GCM_CUSTOM_DATA);
            InterActivityInfo info = intent.getParcelableExtra(EXTRA_KEY_INTER_ACTIVITY_INFO);
            Logger.i(TAG, String.format("[Data payload]\nattrs:\n%s\ndata:\n%s", attrs, data));

            // Without custom attrs there is nothing to route to, so no activity is started.
            if (attrs == null) {
                AppUtils.throwOrLog(TAG, "Received notification without custom attrs info");
                return;
            }

            // Remove this notification from the status bar
            cleanUpLingeringNotifications(attrs.notificationId);

            // A notification meant for a specific user is ignored when no user is signed in
            final boolean isUserSignedIn = UserManager.get().isUserSignedIn();
            if (!TextUtils.isEmpty(attrs.ctxId) && !isUserSignedIn) {
                Logger.w(TAG, "Ignored notification because user has logged out and notification was intended for a specific user");
                return;
            }

            // Only count the visit when the app wasn't already in the foreground
            if (!wasInForeground) {
                StatsMgr.get().registerVisitFromPushNotification(attrs.ctxId, attrs.type);
            }

            // When this activity is the task root, no app screen lies beneath it, so the target
            // has to be opened with a back stack of its own.
            boolean createBackStack = isTaskRoot();
            markAsRead(attrs.notificationId);

            // "deep_link" and "external_link" notifications with a URL are opened with an ACTION_VIEW intent
            Intent intentToLaunch;
            // Only these two types with a non-empty URL go to ACTION_VIEW; any other case falls
            // through to the deep link target.
            boolean isDeepLink = "deep_link".equals(attrs.type) || "external_link".equals(attrs.type);
            if (isDeepLink && data != null && !TextUtils.isEmpty(data.url)) {
                Uri uri = Uri.parse(data.url);
                intentToLaunch = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                // Launch the target in a new task when this activity is the task root, the app wasn't inited
                // or no user is signed in
                if (createBackStack || !wasAppInit || !isUserSignedIn) {
                    DeepLinkTarget target = GcmParser.getDeepLinkTargetForData(attrs, data);
                    intentToLaunch = DeepLinkNavigator.getDeepLinkIntent(this, target, Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // Otherwise open the target directly on top of the existing stack
                    intentToLaunch = GcmParser.getDirectOpenIntentForData(this, attrs, data, info);
                }
            }

            startActivity(intentToLaunch);
        } finally {
            finish(); // we don't allow anything to hang here
        }
    }

    /**
     * An empty id is skipped; otherwise the request's result is only logged.
     */
    private void markAsRead(String notificationId) {
        if (!TextUtils.isEmpty(notificationId)) {
            NotificationsController controller = new NotificationsController(UserManager.get().getActiveCtxId(),
                    UserManager.get().getUpdatesMgr(), null, false);
            controller.markAsRead(new IdsListPojo(notificationId), new DebugCallback<>(TAG));
        }
    }

    /**
     * Cancels by tag with id 0, so it only removes a notification that was posted with this id as
     * its tag and 0 as its id.
     */
    private void cleanUpLingeringNotifications(String notificationId) {
        if (!TextUtils.isEmpty(notificationId)) {
            NotificationManagerCompat.from(this).cancel(notificationId, 0);
        }
    }
}
