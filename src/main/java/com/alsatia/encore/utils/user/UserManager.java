/*
 * Keeps the signed-in user, their active context and a cached premium flag in one instance that is
 * created once, registered on the event bus, and removed again by destroyInstance.
 * updateCurrentUser is the main path for changes. It posts a sign-out event, swaps in the new
 * state and switches per-user preferences. Then it saves the state to SnappyDb, tells UpdatesMgr,
 * and posts sign-in, user-change and context-change events. switchToContext and the throttled
 * account refresh (requestUserInfoUpdate, then updateCurrentUserData) run through the same state.
 * The refresh posts only a data-changed event.
 */
package com.alsatia.encore.utils.user;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.account.ContextPojo;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.responses.account.SignInUpResponse;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ContextChangeEv;
import com.alsatia.encore.core.bus.events.PushReceivedEv;
import com.alsatia.encore.core.bus.events.UserChangeEv;
import com.alsatia.encore.core.bus.events.UserDataChangedEv;
import com.alsatia.encore.core.bus.events.UserSignInEv;
import com.alsatia.encore.core.bus.events.UserSignOutEv;
import com.alsatia.encore.core.sdk.EncoreCallback2;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.update_notifications.UpdatesMgr;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

public class UserManager {

  private static final String TAG = UserManager.class.getSimpleName();

  private static UserManager sInstance;

  /**
   * Stays the same object for the manager's lifetime; switchToUser repoints it when the user
   * changes.
   */
  private final UserPrefsReader mUserPrefsReader;

  private UserPojo mUser;
  private ContextPojo mActiveContext;
  private UpdatesMgr mUpdatesMgr;
  /**
   * Cached from the current user each time updateCurrentUser runs, so isCurrentUserPremium does
   * not look at the user again.
   */
  private boolean mIsCurrentUserPremium;
  private UserPrefsWrapper mUserPrefs;
  private SnappyDbWrapper mSnappyDb;

  /**
   * Zero means no account refresh has been requested yet; otherwise it holds the elapsedRealtime
   * of the last request.
   */
  private long mLastUserInfoUpdateRealtime = 0L;

  /**
   * Returns the existing instance if there is one and ignores the new arguments; only the first
   * call builds the instance and registers it on the bus so onPushNotification gets events.
   */
  public static UserManager newInstance(Handler threadedHandler,
                                        UserPrefsWrapper userPrefsWrapper,
                                        SnappyDbWrapper snappyDbWrapper){
    if(sInstance == null){
      sInstance = new UserManager(threadedHandler, userPrefsWrapper, snappyDbWrapper);
      EventBus.get().register(sInstance);
    }

    return sInstance;
  }

  /**
   * Throws until newInstance has run.
   */
  public static UserManager get(){
    if (sInstance == null) {
      throw new IllegalStateException("not init yet");
    }
    return sInstance;
  }

  /**
   * Unregisters from the bus before dropping the reference; a later newInstance builds a fresh
   * manager.
   */
  public static void destroyInstance(){
    if(sInstance != null){
      EventBus.get().unregister(sInstance);
    }

    sInstance = null;
  }

  private UserManager(Handler threadedHandler,
                      UserPrefsWrapper userPrefsWrapper,
                      SnappyDbWrapper snappyDbWrapper) {
    mSnappyDb = snappyDbWrapper;
    mUserPrefs = userPrefsWrapper;
    mUserPrefsReader = new UserPrefsReader(userPrefsWrapper);
    mUpdatesMgr = new UpdatesMgr(threadedHandler, snappyDbWrapper);
  }

  /* Public getters */

  @Nullable
  public UserPojo getUser() {
    return mUser;
  }

  @Nullable
  public String getUserId() {
    return mUser != null ? mUser.getId() : null;
  }

  @Nullable
  public ContextPojo getActiveCtx() {
    return mActiveContext;
  }

  @Nullable
  public String getActiveCtxId() {
    return mActiveContext != null ? mActiveContext.getId() : null;
  }

  public SdkConstants.UserSubscription getUserSubscription() {
    // Maps the cached premium flag to the SDK enum: true gives PREMIUM, false gives STANDARD.
    return isCurrentUserPremium() ? SdkConstants.UserSubscription.PREMIUM : SdkConstants.UserSubscription.STANDARD;
  }

  public boolean isUserSignedIn() {
    return mUser != null;
  }

  public boolean isCurrentUserPremium () {
    return mIsCurrentUserPremium;
  }

  /* Public setters */

  public void switchToContext(ContextPojo context) {
    // Does nothing for null or for the context that is already active; for example, calling it
    // with the current context's id returns without posting any event.
    if (context != null && !AppUtils.equals(context.getId(), getActiveCtxId())) {
      if (!isValidContext(mUser, context)) {
        // If throwOrLog returns, the switch still goes ahead with that context's id.
        AppUtils.throwOrLog(TAG, "The requested context is not valid for the current user: " + mUser);
      }
      updateCurrentUser(mUser, context.getId());
    }
  }

  public void updateCurrentUser(@Nullable UserPojo user, @Nullable String activeCtxId) {
    // The context counts as changed when the id differs from the active one or is null, so passing
    // null with the same user still picks the default context again.
    boolean userChange = !AppUtils.equals(user, mUser);
    // a null context id means the default context should be (re)selected
    boolean ctxChange = ((activeCtxId == null || !AppUtils.equals(activeCtxId, getActiveCtxId())));

    if (userChange || ctxChange) {
      // The old values are saved before any field changes, so the events posted in the finally
      // block can carry both old and new state.
      ContextPojo oldActiveCtx = getActiveCtx();
      String oldActiveCtxId = getActiveCtxId();
      UserPojo oldUser = mUser;
      boolean ctxChanged = false;

      if (userChange) {
        // UserSignOutEv is posted with the old user, possibly null, while mUser still holds it.
        onPreUserChange(oldUser, user);
      }

      try {
        mUser = user;
        mIsCurrentUserPremium = SdkHelper.User.isPremiumUser(mUser);

        if (userChange) {
          // The preferences are switched before the stream qualities are read below, so those
          // qualities come from the new user's settings.
          mUserPrefsReader.switchToUser(user != null ? user.getId() : null);
        }

        if (user != null && (ctxChange || userChange)) {
          if (user.contexts != null) {
            // A null or empty id selects the user's default context; otherwise the context with
            // that id is looked up on the user.
            if (TextUtils.isEmpty(activeCtxId)) {
              mActiveContext = SdkHelper.Contexts.getUserContext(user.contexts);
            } else {
              mActiveContext = SdkHelper.User.getContext(user, activeCtxId, true);
            }
          } else {
            mActiveContext = null;
          }

          // Compares ids, not objects: re-selecting the same default context leaves ctxChanged
          // false, so no ContextChangeEv is posted.
          ctxChanged = !AppUtils.equals(oldActiveCtxId, getActiveCtxId());

          FansSdkHelper.Streams.updatePreferredAudioStreamQualities(mUserPrefsReader.getAudioStreamQlty(true));
          FansSdkHelper.Streams.updatePreferredAudioSyncQualities(mUserPrefsReader.getAudioSyncQlty(true));
          FansSdkHelper.Streams.updatePreferredVideoStreamQualities(mUserPrefsReader.getVideoStreamQlty(true));
        } else {
          // With no user there is no context, and this is never reported as a context change.
          mActiveContext = null;
          ctxChanged = false;
        }

        if (mUser == null) {
          FabricHelper.log("User signed out");
        } else {
          FabricHelper.log("User updated to: " + mUser + "; context: " +
                           (getActiveCtxId() + "; is premium? " + mIsCurrentUserPremium));
        }
      } finally {
        // Runs even if the code above throws, so SnappyDb and UpdatesMgr always get whatever mUser
        // and context were set before the failure.
        mSnappyDb.setCurrentUser(mUser, getActiveCtxId());
        if (userChange || ctxChanged) {
          mUpdatesMgr.updateUser(getUserId(), getActiveCtxId());
          // The sign-in and user-change events come before the context-change event, so listeners
          // see the new user first.
          if(userChange){
            onPostUserChange(oldUser, mUser);
          }
          if(ctxChanged){
            onActiveCtxChanged(oldActiveCtx, mActiveContext);
          }
        }
      }
    }
  }

  public UserPrefsReader getUserPrefs() {
    return mUserPrefsReader;
  }

  public UpdatesMgr getUpdatesMgr() {
    return mUpdatesMgr;
  }

  public void requestUserInfoUpdate() {
    // Allows at most one request per 5 s of elapsedRealtime, which ignores wall-clock changes. The
    // timestamp is set before the call, so a failed request also blocks retries for 5 s. The first
    // request is never throttled, even within 5 s of boot.
    if (mLastUserInfoUpdateRealtime == 0L
        || (SystemClock.elapsedRealtime() - mLastUserInfoUpdateRealtime) > TimeUnit.SECONDS.toMillis(5)) {
      mLastUserInfoUpdateRealtime = SystemClock.elapsedRealtime();
      Logger.d(TAG, "Requesting user info update..");
      // Only a successful response is handled here; the result goes through updateCurrentUserData,
      // which does nothing if the user has signed out or changed in the meantime.
      EncoreSdk.get()
          .getRestClient()
          .getAccount()
          .getAccountInfo(new EncoreCallback2<SignInUpResponse>() {
            @Override
            public void onOkResponse(SignInUpResponse data) {
              Logger.d(TAG, "Received updated user info..");
              updateCurrentUserData(data.getUser());
            }
          });
    } else {
      Logger.v(TAG, "Not enough time has passed since the last user update request. Ignoring..");
    }
  }

  /**
   * Works only when a user is signed in and the new data has the same id; it posts
   * UserDataChangedEv, not the sign-in or context events.
   */
  public void updateCurrentUserData(UserPojo newUser) {
    if (newUser != null && mUser != null) {
      if (!AppUtils.equals(mUser.getId(), newUser.getId())) {
        Logger.w(TAG, "Can't update current user's data with a different user's data");
      } else {
        // The SDK's current access token is copied onto the fresh UserPojo, so swapping it in
        // keeps the session token.
        newUser.setAccessToken(EncoreSdk.get().getAccessToken());
        UserPojo oldUser = mUser;
        mUser = newUser;
        // The active context is looked up again by its current id inside the new user object, so
        // it reflects the refreshed data.
        mActiveContext = SdkHelper.User.getContext(newUser, getActiveCtxId(), true);
        onUserDataChanged(oldUser, newUser);
      }
    }
  }

  /* Private methods */

  private boolean isValidContext(UserPojo user, ContextPojo ctx) {
    // False when either argument is null; otherwise membership is decided by
    // SdkHelper.User.includesContext.
    boolean validContext = false;
    if (user != null && ctx != null) {
      validContext = SdkHelper.User.includesContext(user, ctx);
    }
    return validContext;
  }

  private void onPreUserChange(UserPojo oldUser, UserPojo newUser) {
    EventBus.get()
          .post(new UserSignOutEv(oldUser));
  }

  private void onPostUserChange(UserPojo oldUser, UserPojo newUser) {
    // toString here already shows the new user and context, because it runs after the fields are
    // updated.
    Logger.i(TAG, this.toString());
    EventBus.get()
            .post(new UserSignInEv(newUser));
    EventBus.get()
            .post(new UserChangeEv(newUser));
  }

  private void onUserDataChanged(UserPojo oldUser, UserPojo newUser) {
    Logger.d(TAG, "Updated current user's data");
    EventBus.get().post(new UserDataChangedEv(oldUser, newUser));
  }

  private void onActiveCtxChanged(ContextPojo oldCtx, ContextPojo newCtx) {
    Logger.i(TAG, "User context changed from " + SdkHelper.Contexts.getSubjectName(oldCtx) +
                  " to " + SdkHelper.Contexts.getSubjectName(newCtx));
    EventBus.get().post(new ContextChangeEv(oldCtx, newCtx));
  }

  @Override
  public String toString() {
    return mUser == null ? "[UserManager] no user signed in" :
           "[UserManager] user: " + mUser.getId() +
           "; active ctx: " + SdkHelper.Contexts.getSubjectName(getActiveCtx()) +
           "; is premium? " + mIsCurrentUserPremium;
  }

  /**
   * Called through the event bus registration made in newInstance; any push received makes
   * UpdatesMgr fetch notification metadata.
   */
  @Subscribe
  public void onPushNotification(PushReceivedEv ev) {
    if (mUpdatesMgr != null) {
      mUpdatesMgr.fetchNotificationMeta();
    }
  }

}
