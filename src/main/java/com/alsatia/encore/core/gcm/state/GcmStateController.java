/*
 * Drives the app server toward a desired GCM token and user id. mTarget holds the wanted values,
 * mCurrent holds what the server last reported back, and both are persisted in private
 * SharedPreferences. Every change calls syncState, which, only when online, queues on the worker
 * either a RefreshTokenRunnable when neither state has a token or a SyncStateRunnable when they
 * differ. Each successful server step updates mCurrent and calls syncState again, so the chain
 * runs until the states match or a step fails. A stored sender id lets the constructor discard
 * state from another GCM environment.
 */
package com.alsatia.encore.core.gcm.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.notifications.gcm.GcmApi;
import com.alsatia.android.sdk.rest.pojo.notifications.gcm.GcmInstanceInfo;
import com.alsatia.android.sdk.rest.requests.UserIdBody;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectivityRecoveredEv;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

/**
 * Holds the current and target GCM token state and syncs them with the app server.
 */
public class GcmStateController {

    private static final String TAG = GcmStateController.class.getSimpleName();

    /**
     * The same preferences file is read by the static arePushEnabledNoState without a controller
     * instance.
     */
    private static final String PREFS_GCM = "prefs_gcm";

    private static final String KEY_GCM_CURRENT_REG_TOKEN = "gcm_current_registration_token";
    private static final String KEY_GCM_CURRENT_USER_ID = "gcm_current_user_id";
    private static final String KEY_GCM_TARGET_REG_TOKEN = "gcm_target_registration_token";
    private static final String KEY_GCM_TARGET_USER_ID = "gcm_target_user_id";

    private static final String KEY_GCM_SENDER_ID = "gcm_sender_id";

    private static final String KEY_GCM_PUSH_ENABLED_USER_SETTING = "gcm_push_enabled_user_setting";

    Context mAppContext;

    SharedPreferences mGcmPrefs;

    String mAppSenderId;

    /**
     * Updated only from server replies through updateState, and persisted together with the sender
     * id.
     */
    @NonNull
    GcmState mCurrent;

    /**
     * The token and user id the app wants registered; changed through updateTargetState and
     * persisted before each sync.
     */
    @NonNull
    GcmState mTarget;

    /**
     * Runs the token fetches and the server calls queued by syncState and
     * refreshRegistrationToken.
     */
    ThreadPoolExecutor mWorkerThread;

    GcmApi mGcmApi;

    public GcmStateController(Context context, EncoreSdk encoreSdk) {
        mAppContext = context.getApplicationContext();
        mGcmPrefs= context.getSharedPreferences(PREFS_GCM, Context.MODE_PRIVATE);

        mCurrent = new GcmState();
        mTarget = new GcmState();

        mWorkerThread = ExecutorsHelper.newIdleableThreadExecutor(1, 60L, TimeUnit.SECONDS,
                                ExecutorsHelper.getThreadFactoryHelper("GcmStateController-WorkerThread"));

        mGcmApi = encoreSdk.getRestClient().getGcm();
        mAppSenderId = context.getString(R.string.gcm_defaultSenderId);

        // Detect a change of GCM environment (different sender id)
        if(checkForGcmEnvironmentChange(mAppSenderId)) {
            // Since the registered token is from a different push environment - remove it entirely
            Logger.i(TAG, "clearing persisted state due to detected GCM environment change");
            clearPersistedState();
        } else {
            // Restore states from prefs
            initStateFromPrefs(mGcmPrefs);
        }

        // Try sync in case the restored state is not in sync yet
        syncState();

        // Reconnect subscribe
        EventBus.get().register(this);
    }

    public void cleanUp() {
        try {
            // Otto throws IllegalArgumentException when the object is not registered, for example
            // on a second cleanUp call.
            EventBus.get().unregister(this);
        } catch(IllegalArgumentException e) {
            // Swallow
        }
    }

    @Nullable
    private String getRegisteredSenderId() {
        return mGcmPrefs.getString(KEY_GCM_SENDER_ID, null);
    }

    /* Queries */

    @Nullable
    public String getRegistrationToken() {
        // These queries report the target, so they show a newly set token or user before the
        // server has confirmed it.
        return mTarget.registrationToken;
    }

    @Nullable
    public String getUserId() {
        return mTarget.userId;
    }

    public synchronized boolean isInSync() {
        // Synchronized like the mutators, so the comparison never sees a half-applied update.
        return mCurrent.equals(mTarget);
    }

    public boolean isRegistered() {
        return !TextUtils.isEmpty(mTarget.registrationToken);
    }

    /**
     * @return if push notifications are enabled.
     */
    public boolean arePushNotificationsEnabled() {
        // Only this method and the static check read this setting; syncState does not consult it.
        return mGcmPrefs.getBoolean(KEY_GCM_PUSH_ENABLED_USER_SETTING, true); // (Default=enabled)
    }

    /**
     * @param enabled if push notifications should be enabled
     */
    public void setPushNotificationEnabled(boolean enabled) {
        mGcmPrefs.edit()
                .putBoolean(KEY_GCM_PUSH_ENABLED_USER_SETTING, enabled)
                .apply();
    }

    /* High level ops */

    public synchronized void syncState() {
        // When offline, nothing is queued; the retry comes from a connectivity event or the next
        // state update.
        if(AppUtils.isOnline(mAppContext)) { // Careful not to do anything when offline
            // A fetched token goes through updateTargetRegistrationToken, whose syncState call
            // then queues the register step.
            if (this.requiresRegistrationTokenFetch()) {
                // Need to fetch a token
                mWorkerThread.submit(new RefreshTokenRunnable(mAppSenderId));
            } else if (!this.isInSync()) {
                // Passes the live state objects; the runnable copies them only when it runs, so
                // edits made while it waits are included.
                mWorkerThread.submit(new SyncStateRunnable(mCurrent, mTarget));
            }
        }
    }

    public void refreshRegistrationToken() {
        // With a current token present, clearing the target makes syncState queue an unregister
        // ahead of the fetch below.
        updateTargetRegistrationToken(null); // Clear target before refreshing
        mWorkerThread.submit(new RefreshTokenRunnable(mAppSenderId));
    }

    /* Basic ops */

    public synchronized void updateTargetRegistrationToken(String token) {
        updateTargetState(token, mTarget.userId);
    }

    public synchronized void updateTargetUserId(String userId) {
        updateTargetState(mTarget.registrationToken, userId);
    }

    public synchronized void updateTargetState(String token, String userId) {
        Logger.d(TAG, "Updating target state to:\ntoken: " + token + "\nuserId: " + userId);
        mTarget.registrationToken = token;
        mTarget.userId = userId;
        // Persisted before syncing, so a restart resumes toward the same target even if the sync
        // never runs.
        persistTargetState();
        syncState();
    }

    /* Helpers */

    private boolean checkForGcmEnvironmentChange(String appSenderId) {
        String registeredSenderId = getRegisteredSenderId();
        // Example: stored "A" with the app's sender id "B" counts as a change; no stored sender id
        // never does.
        return !TextUtils.isEmpty(registeredSenderId) && !registeredSenderId.equals(appSenderId);
    }

    private boolean requiresRegistrationTokenFetch() {
        // Both must be empty: a current token with an empty target is a pending unregister, not a
        // fetch.
        return TextUtils.isEmpty(mCurrent.registrationToken) && TextUtils.isEmpty(mTarget.registrationToken);
    }

    private void updateState(GcmInstanceInfo instanceInfo) {
        // A null reply body leaves mCurrent unchanged.
        if(instanceInfo != null) {
            updateState(instanceInfo.instanceId, instanceInfo.userId);
        }
    }

    private synchronized void updateState(String token, String userId) {
        mCurrent.registrationToken = token;
        mCurrent.userId = userId;
        // Persisting here also stores the sender id; the syncState call then continues to the next
        // pending step.
        persistCurrentState();
        syncState();
    }

    private void clearPersistedState() {
        // The push-enabled user setting is deliberately left untouched, so it survives an
        // environment change.
        mGcmPrefs.edit()
                .remove(KEY_GCM_CURRENT_REG_TOKEN)
                .remove(KEY_GCM_CURRENT_USER_ID)
                .remove(KEY_GCM_TARGET_REG_TOKEN)
                .remove(KEY_GCM_TARGET_USER_ID)
                .remove(KEY_GCM_SENDER_ID)
                .apply();

    }

    private void initStateFromPrefs(SharedPreferences prefs) {
        mCurrent.registrationToken = prefs.getString(KEY_GCM_CURRENT_REG_TOKEN, null);
        mCurrent.userId = prefs.getString(KEY_GCM_CURRENT_USER_ID, null);
        mTarget.registrationToken = prefs.getString(KEY_GCM_TARGET_REG_TOKEN, null);
        mTarget.userId = prefs.getString(KEY_GCM_TARGET_USER_ID, null);
    }

    private void persistCurrentState() {
        mGcmPrefs.edit()
                .putString(KEY_GCM_CURRENT_REG_TOKEN, mCurrent.registrationToken)
                .putString(KEY_GCM_CURRENT_USER_ID, mCurrent.userId)

                // Store sender id so a later GCM environment change can be detected
                .putString(KEY_GCM_SENDER_ID, mAppSenderId)

                .apply();
    }

    private void persistTargetState() {
        mGcmPrefs.edit()
                .putString(KEY_GCM_TARGET_REG_TOKEN, mTarget.registrationToken)
                .putString(KEY_GCM_TARGET_USER_ID, mTarget.userId)
                .apply();
    }

    /**
     * Synchronized on the controller, so the copy cannot interleave with updateTargetState or
     * updateState.
     */
    private synchronized void copyState(GcmState fromCurrent, GcmState fromTarget, GcmState toCurrent, GcmState toTarget) {
        toCurrent.registrationToken = fromCurrent.registrationToken;
        toCurrent.userId = fromCurrent.userId;
        toTarget.registrationToken = fromTarget.registrationToken;
        toTarget.userId = fromTarget.userId;
    }

    /**
     * Holds references to the controller's live states, not copies; each run re-evaluates what is
     * pending.
     */
    private class SyncStateRunnable implements Runnable {
        private final GcmState mCurrent;
        private final GcmState mTarget;

        public SyncStateRunnable(GcmState current, GcmState target) {
            this.mCurrent = current;
            this.mTarget = target;
        }

        @Override
        public void run() {
            // Work on a consistent copy of the shared state, taken when the task runs.
            GcmState mCurrent = new GcmState();
            GcmState mTarget = new GcmState();
            // From here on, this.mCurrent and this.mTarget are the live objects, and the
            // unqualified names are the local copies.
            copyState(this.mCurrent, this.mTarget, mCurrent, mTarget);
            // The token change is handled first; only a register falls through to the user sync in
            // the same run.
            if (isPendingRegister(mCurrent, mTarget)) {
                // Register pending token
                try {
                    // Blocking server call on the worker thread.
                    SimpleEncoreResponse<GcmInstanceInfo> result = mGcmApi.register(mTarget.registrationToken);

                    if (result.wasOk()) {
                        Logger.i(TAG, "Token registered to app server successfully: " + mTarget.registrationToken);
                        updateState(result.getData());
                        // Re-copied so the user comparison below uses the server-confirmed values.
                        copyState(this.mCurrent, this.mTarget, mCurrent, mTarget);
                    } else {
                        Logger.w(TAG, "failed to register token: " + result.getResponseString());
                        // On failure nothing is retried here; the next syncState trigger re-queues
                        // the work.
                        return;
                    }
                } catch (RetrofitError e) {
                    e.printStackTrace();
                    return;
                }
            } else if (isPendingUnregister(mCurrent, mTarget)) {
                // Unregister current token
                try {
                    SimpleEncoreResponse<Void> result = mGcmApi.unregister(mCurrent.registrationToken);

                    if (result.wasOk()) {
                        Logger.i(TAG, "Token unregistered from app server successfully");
                        // Clearing mCurrent leaves both tokens empty whenever the target token is
                        // empty, so the syncState call inside requests a new token.
                        updateState(null, null);
                    } else {
                        Logger.w(TAG, "failed to unregister token: " + result.getResponseString());
                    }
                } catch (RetrofitError e) {
                    e.printStackTrace();
                }

                return; // Early return: will re-sync state when done.
            }

            // Sync user change
            if (isPendingAssociation(mCurrent, mTarget)) {
                try {
                    // Example: current user null and target user "u1", with the token already
                    // registered, associates "u1" with the target token.
                    SimpleEncoreResponse<GcmInstanceInfo> result = mGcmApi.associateUser(mTarget.registrationToken, new UserIdBody(mTarget.userId));

                    if (result.wasOk()) {
                        Logger.i(TAG, "Associated user successfully: " + mTarget.userId);
                        updateState(result.getData());
                    } else {
                        Logger.w(TAG, "failed to associate user token: " + result.getResponseString());
                    }
                } catch (RetrofitError e) {
                    e.printStackTrace();
                }
            } else if (isPendingDisassociation(mCurrent, mTarget)) {
                try {
                    // Sends the current user id, which is the one to remove, since the target user
                    // is empty.
                    SimpleEncoreResponse<GcmInstanceInfo> result = mGcmApi.disassociateUser(mTarget.registrationToken, new UserIdBody(mCurrent.userId));

                    if (result.wasOk()) {
                        Logger.i(TAG, "Disassociated user successfully");
                        updateState(result.getData());
                    } else {
                        Logger.w(TAG, "failed to associate user token: " + result.getResponseString());
                    }
                } catch (RetrofitError e) {
                    e.printStackTrace();
                }
            }
        }

        private boolean isPendingRegister(GcmState current, GcmState target) {
            // Each predicate relies on AppUtils.equals to report a difference; the emptiness of
            // the target field then picks between add and remove.
            return !AppUtils.equals(target.registrationToken, current.registrationToken) && !TextUtils.isEmpty(target.registrationToken);
        }

        private boolean isPendingUnregister(GcmState current, GcmState target) {
            return !AppUtils.equals(target.registrationToken, current.registrationToken) && TextUtils.isEmpty(target.registrationToken);
        }

        private boolean isPendingAssociation(GcmState current, GcmState target) {
            return !AppUtils.equals(target.userId, current.userId) && !TextUtils.isEmpty(target.userId);
        }

        private boolean isPendingDisassociation(GcmState current, GcmState target) {
            return !AppUtils.equals(target.userId, current.userId) && TextUtils.isEmpty(target.userId);
        }
    }

    /**
     * Fetches a token for the given sender id and stores it as the target, which persists it and
     * re-syncs.
     */
    private class RefreshTokenRunnable implements Runnable {
        String mSenderId;

        public RefreshTokenRunnable(String senderId) {
            mSenderId = senderId;
        }

        @Override
        public void run() {
            if(mAppContext != null) {
                Logger.d(TAG, "Refreshing GCM registration token w/sender id: " + mSenderId);

                int googlePlayServiceAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mAppContext);
                // Without Play Services, the fetch is skipped and the target keeps no token until
                // a later trigger.
                if(googlePlayServiceAvailability != ConnectionResult.SUCCESS) {
                    Logger.e(TAG, "Play Services not available: " + googlePlayServiceAvailability);
                } else {
                    InstanceID instanceID = InstanceID.getInstance(mAppContext);
                    try {
                        // getToken blocks on network I/O, which is why this runs on the worker; an
                        // IOException leaves the target unchanged.
                        String token = instanceID.getToken(mSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                        Logger.i(TAG, "GCM Registration token obtained: " + token);
                        updateTargetRegistrationToken(token);
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /* Static helpers */

    /**
     * Helper to quickly guess if push is enabled and valid.
     * @return true if push enabled, or if state is unknown
     */
    public static boolean arePushEnabledNoState(Context context) {
        boolean result = false;
        SharedPreferences gcmPrefs = context.getSharedPreferences(GcmStateController.PREFS_GCM, Context.MODE_PRIVATE);
        if(gcmPrefs != null) {
            // No user id: treat as enabled
            String primaryUserId = gcmPrefs.getString(KEY_GCM_TARGET_USER_ID, null);
            // Example: a stored user "u1" with the setting false gives false; no stored user gives
            // true whatever the setting.
            if(TextUtils.isEmpty(primaryUserId) || gcmPrefs.getBoolean(GcmStateController.KEY_GCM_PUSH_ENABLED_USER_SETTING, true)) {
                result = true;
            }
        } else {
            result = true; // Can't tell
        }
        return result;
    }

    /* EventBus consumer */

    @Subscribe
    public void onConnectivityRecovered(ConnectivityRecoveredEv ev) {
        // Retries any sync that was skipped while offline.
        syncState();
    }
}
