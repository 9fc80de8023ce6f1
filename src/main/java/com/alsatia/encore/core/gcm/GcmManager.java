/*
 * Process-wide facade over a single GcmStateController, which holds the push registration state.
 * get() lazily builds the instance from the application context and EncoreSdk.get().
 * destroyInstance() cleans up the controller and clears the singleton, so the next get() builds a
 * fresh one. Sign-in, sign-out, token refresh and the push on/off switch are all forwarded to the
 * controller.
 */
package com.alsatia.encore.core.gcm;

import android.content.Context;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.encore.core.gcm.state.GcmStateController;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;

public class GcmManager {
  private final static String TAG = GcmManager.class.getSimpleName();

  /**
   * Guarded by the synchronized static get and destroyInstance; it is null until the first get and
   * again after destroyInstance.
   */
  private static GcmManager sInstance;

  GcmStateController mGcmStateController;

  private GcmManager(Context ctx) {
    mGcmStateController = new GcmStateController(ctx, EncoreSdk.get());
  }

  public static synchronized GcmManager get(Context ctx) {
    if (sInstance == null) {
      // Only the application context is kept, so the long-lived singleton does not hold on to an
      // Activity.
      sInstance = new GcmManager(ctx.getApplicationContext());

    }
    return sInstance;
  }

  public static synchronized void destroyInstance() {
    if (sInstance != null){
      sInstance.destroy();
      sInstance = null;
    }
  }

  public void pokeSync() {
    mGcmStateController.syncState();
  }

  public boolean isRegistered() {
    return mGcmStateController.isRegistered();
  }

  public boolean arePushNotificationsEnabled() {
    return mGcmStateController.arePushNotificationsEnabled();
  }

  public String getRegistrationToken() {
    return mGcmStateController.getRegistrationToken();
  }

  public void setPushNotificationEnabled(boolean enabled) {
    Logger.d(TAG, "setPushNotificationEnabled: " + enabled);
    mGcmStateController.setPushNotificationEnabled(enabled);
  }

  public void onUserSignIn(String userId, UserPrefsWrapper userPrefs) {
    Logger.d(TAG, "onUserSignIn: " + userId);

    // A mismatch between the stored prefs user and the signing-in user is reported through
    // AppUtils.throwOrLog; if that returns, sign-in still continues.
    if (!AppUtils.equals(userPrefs.getCurrentUserId(), userId)) {
      AppUtils.throwOrLog(TAG, "UserPrefs does not represent the currently signing in user. " +
          "Prefs: " + userPrefs.getCurrentUserId() + "; signing in: " + userId);
    }

    // When the key has never been stored, pushes default to enabled.
    setPushNotificationEnabled(userPrefs.getBoolean(
        "prefs_key_push_notifications_enabled", true));

    // The controller gets the push-enabled flag before the new target user id.
    mGcmStateController.updateTargetUserId(userId);
  }

  public void onUserSignOut() {
    Logger.d(TAG, "onUserSignOut");
    // A null target user id represents the signed-out state.
    mGcmStateController.updateTargetUserId(null);
  }

  public void onTokenRefresh() {
    Logger.d(TAG, "On token refresh request received");
    mGcmStateController.refreshRegistrationToken();
  }

  private void destroy() {
    mGcmStateController.cleanUp();
  }

  /**
   * Static, so the push setting can be read without creating the singleton.
   */
  public static boolean arePushEnabledNoState(Context context) {
    return GcmStateController.arePushEnabledNoState(context);
  }
}
