/*
 * Keeps user, session and cached app data in a SnappyDB key-value store behind one process-wide
 * instance. initInstance must run before getInstance, which throws until then; destroyInstance
 * closes and deletes the store and clears the instance, so a later initInstance opens a fresh one.
 * Each accessor wraps one or a few db calls, reports any SnappydbException to FabricHelper, prints
 * it, and then returns a fallback (null, false, zero or an empty map) instead of throwing. Keys
 * are fixed literals, except plays keys, which the caller passes, and notification keys, which are
 * built from a user id.
 */
package com.alsatia.encore.storage.prefs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.pojo.notifications.CtxNotificationMeta;
import com.alsatia.android.sdk.rest.pojo.profiling.PlayInfo;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SnappyDbWrapper {

    private static final String TAG = SnappyDbWrapper.class.getSimpleName();

    /**
     * Public and the same object getDb returns, so callers can read or write keys without going
     * through these accessors.
     */
    public DB db;

    /**
     * Opens the store with the application context, so the long-lived instance does not keep a
     * reference to the context that was passed in.
     */
    private SnappyDbWrapper(Context context) throws SnappydbException {
        db = DBFactory.open(context.getApplicationContext());
    }

    private static SnappyDbWrapper sInstance = null;

    /**
     * A second call does not reopen anything: it returns the existing instance, ignores the new
     * context and only logs a warning.
     */
    public static SnappyDbWrapper initInstance(@NonNull Context context) throws SnappydbException {
        if (sInstance == null) {
            sInstance = new SnappyDbWrapper(context);
        } else {
            Logger.w(TAG, "Instance was already init.");
        }
        return sInstance;
    }

    public static SnappyDbWrapper getInstance(){
        if (sInstance == null) {
            throw new IllegalStateException("Instance not yet init");
        }
        return sInstance;
    }

    /**
     * The store is closed before destroy deletes its data. If either call throws, the error is
     * printed, and the instance is still set to null.
     */
    public static void destroyInstance() {
        if (sInstance != null) {
            try {
                sInstance.db.close();
                sInstance.db.destroy();
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
            sInstance = null;
        }
    }

    public DB getDb() {
        return db;
    }

    /**
     * Returns false both when the key is absent and when the lookup throws.
     */
    public boolean hasUser() {
        boolean exists = false;
        try {
            exists = db.exists("prefs_key_user");
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Returns null when the read throws.
     */
    @Nullable
    public UserPojo getLastSignedInUser() {
        UserPojo user = null;
        try {
            user = db.getObject("prefs_key_user", UserPojo.class);
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return user;
    }

    @Nullable
    public String getLastActiveContextId() {
        String ctxId = null;
        try {
            ctxId = db.get("prefs_key_ctx_id");
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return ctxId;
    }

    /**
     * Sets the last signed in user, or clears it when {@code newUser} is null.
     *
     * @param newUser - The user to store
     */
    public void setCurrentUser(@Nullable UserPojo newUser, String ctxId) {
        // A null user deletes the user and the context id but keeps the stored last-sign-in user
        // id. A non-null user also writes its id under the key that getLastSignInUserId reads. A
        // null ctxId then removes any older context id, so it cannot be paired with the new user.
        try {
            if (newUser == null) {
                db.del("prefs_key_user");
                db.del("prefs_key_ctx_id");
            } else {
                db.put("prefs_key_user", newUser);
                db.put("prefs_key_last_sign_user_in_id", newUser.getId());
                if (ctxId != null) {
                    db.put("prefs_key_ctx_id", ctxId);
                } else if (db.exists("prefs_key_ctx_id")) {
                    db.del("prefs_key_ctx_id");
                }
            }
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }

    // stores the last sign in email; null clears it
    public void setLastSignInEmail(@Nullable String email) {
        // The existence check keeps del from running on a key that was never written.
        try {
            if (email == null) {
                if (db.exists("prefs_key_last_sign_in_email")) {
                    db.del("prefs_key_last_sign_in_email");
                }
            } else {
                db.put("prefs_key_last_sign_in_email", email);
            }
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null if no email was ever stored or the read fails.
     */
    public String getLastSignInEmail() {
        String email = null;
        try {
            if (db.exists("prefs_key_last_sign_in_email")) {
                email = db.get("prefs_key_last_sign_in_email");
            }
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return email;
    }

    /**
     * This key is only written by setCurrentUser and is not removed when the user is cleared, so
     * it still holds the previous id after sign-out.
     */
    public String getLastSignInUserId() {
        String userId = null;
        try {
            if (db.exists("prefs_key_last_sign_user_in_id")) {
                userId = db.get("prefs_key_last_sign_user_in_id");
            }
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return userId;
    }

    public String getLastApiEnvironment() {
        String env = null;
        try {
            if (db.exists("prefs_key_last_api_env")) {
                env = db.get("prefs_key_last_api_env");
            }
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return env;
    }

    public void setLastApiEnvironment(@Nullable String envName) {
        try {
            if (envName == null) {
                if (db.exists("prefs_key_last_api_env")) {
                    db.del("prefs_key_last_api_env");
                }
            } else {
                db.put("prefs_key_last_api_env", envName);
            }
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the put finished without throwing.
     */
    public boolean storePlays(String playsKey, ArrayList<PlayInfo> plays) {
        boolean out = false;
        try {
            db.put(playsKey, plays);
            out = true;
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return out;
    }

    @Nullable
    public ArrayList<PlayInfo> getPlays(String playsKey) {
        // Reads the list as a raw ArrayList, so the element type is not checked here. Returns null
        // when the key is missing or the read fails.
        ArrayList<PlayInfo> plays = null;
        try {
            if (db.exists(playsKey))
                plays = db.getObject(playsKey, ArrayList.class);
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return plays;
    }

    public void delPlays(String playsKey) {
        try {
            if (db.exists(playsKey))
                db.del(playsKey);
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new AtomicInteger from the stored value, so increments on it are not
     * saved until setLastPlaylistCoverUsed is called. The value is 0 when nothing is stored or the
     * read fails.
     */
    public AtomicInteger getLastPlaylistCoverUsed() {
        try {
            if (db.exists("prefs_key_last_playlist_cover_num")) {
                return new AtomicInteger(db.getInt("prefs_key_last_playlist_cover_num"));
            } else
                return new AtomicInteger(0);
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return new AtomicInteger(0);
    }

    public void setLastPlaylistCoverUsed(int newCoverNum) {
        try {
            db.putInt("prefs_key_last_playlist_cover_num", newCoverNum);
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }

    @NonNull
    public HashMap<String, CtxNotificationMeta> getCtxNotificationsMeta(String userId) {
        // Each user gets its own key: userId "42" gives "prefs_key_notification_meta_42". A null
        // userId formats as "prefs_key_notification_meta_null".
        String persistKey = String.format("prefs_key_notification_meta_%1$s", userId);
        try {
            if (db.exists(persistKey)) {
                return db.get(persistKey, HashMap.class);
            }
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        // The map is new on every fallback, which keeps the @NonNull contract. Changes to a
        // returned map persist only through storeNotificationMeta.
        return new HashMap<>(0);
    }

    public void storeNotificationMeta(String userId, HashMap<String, CtxNotificationMeta> meta) {
        String persistKey = String.format("prefs_key_notification_meta_%1$s", userId);

        try {
            db.put(persistKey, meta);
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns false until setHasShownPlayServicesError stores a value, and also when the read
     * fails.
     */
    public boolean hasShownPlayServicesErrorDialog() {
        boolean hasShown = false;
        try {
            if (db.exists("prefs_key_play_services_error")) {
                hasShown = db.getBoolean("prefs_key_play_services_error");
            }
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
        return hasShown;
    }

    public void setHasShownPlayServicesError(boolean value) {
        try {
            db.put("prefs_key_play_services_error", value);
        } catch (SnappydbException e) {
            FabricHelper.logException(e);
            e.printStackTrace();
        }
    }


}
