/*
 * Builds and posts a system notification for each received push message. handleNotification merges
 * display values from the nested "notification" bundle with top-level overrides, parses the custom
 * payload through GcmParser, and passes everything to postNotification. postNotification assembles
 * the builder, loads a large icon through Picasso and posts under a tag and an id. A tap opens
 * either a VIEW intent for link-type messages or NotificationLoaderActivity carrying the payload.
 * Two static counters, shared by every instance, number the messages that have no notificationId
 * of their own.
 */
package com.alsatia.encore.core.gcm.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.PicturePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.EncoreApp;
import com.alsatia.encore.core.gcm.GcmParser;
import com.alsatia.encore.ui.notifications.NotificationLoaderActivity;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.pojo.UiState;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper that builds and posts notifications for received GCM messages.
 */
public class GcmNotificationHelper {

    /**
     * These two attrs.type values make a tap open data.url directly with ACTION_VIEW instead of
     * NotificationLoaderActivity.
     */
    public static final String NOTIFICATION_TYPE_DEEP_LINK= "deep_link";

    public static final String NOTIFICATION_TYPE_EXTERNAL_LINK= "external_link";

    public static final int DEFAULT_TAGGED_NOTIFICATION_ID = 0;

    private static final String ACTION_OPEN_DISCOVER = "OPEN_DISCOVER";

    private static final String TAG = GcmNotificationHelper.class.getSimpleName();

    final NotificationManagerCompat mNotificationManager;
    final Context mAppContext;

    /**
     * Lazily created counter that gives untagged notifications the ids 1, 2, 3 and so on, so they
     * don't replace each other; being static, it counts across every helper instance in the
     * process.
     */
    static AtomicInteger sNotificationId;

    /**
     * Separate counter for the unique data URI of fallback intents when the message carries no
     * notificationId.
     */
    static AtomicInteger sNotificationCode;

    public GcmNotificationHelper(Context context) {
        // Only the application context is kept, so the helper holds no reference to the calling
        // component.
        mAppContext = context.getApplicationContext();
        mNotificationManager = NotificationManagerCompat.from(mAppContext);
    }

    public void handleNotification(String from, Bundle data) {
        Logger.d(TAG, "Received GCM Notification (" + from + "): " + data.toString());

        // Outer 'notification' values
        Bundle notification = data.getBundle("notification");
        // A missing nested bundle becomes an empty one, so the defaulted getString calls below
        // still yield their fallbacks.
        if(notification == null) {
            notification = new Bundle(0);
        }

        // Fallbacks apply only when the key is absent or null; body has no fallback and may stay
        // null.
        String title = notification.getString("title", mAppContext.getString(R.string.fans_general_app_name));
        String body = notification.getString("body");
        String color = notification.getString("color", "#01957A");
        String icon = notification.getString("icon", "ic_stat_logo");
        String sound = notification.getString("sound", "default");
        String clickAction = notification.getString("click_action", ACTION_OPEN_DISCOVER); // Ignoring

        // Overrides: notable when click_action is provided but no notification object is present
        title = data.getString("title", title);
        body = data.getString("body", body);
        color = data.getString("color", color);
        icon = data.getString("icon", icon);
        sound = data.getString("sound", sound);
        clickAction = data.getString("click_action", clickAction); // Ignoring

        // Custom Payload
        GcmParser.GcmCustomAttrs attrs = GcmParser.parse(data);
        GcmParser.GcmCustomData customData = GcmParser.parseData(attrs);

        Logger.d(TAG, "[Data payload]\n" + "attrs: " + attrs + "\ndata: " + customData);

        postNotification(title, body, color, icon, sound, clickAction, attrs, customData);
    }

    private void postNotification(String title, String message, String color, String icon, String sound, String clickAction, GcmParser.GcmCustomAttrs attrs, GcmParser.GcmCustomData data) {
        // Intent
        int requestCode = 0;
        // The request code is always 0, so PendingIntents are told apart only by their Intent's
        // action, data and component; the unique data URI set in getIntentForClickAction keeps
        // fallback intents distinct. FLAG_UPDATE_CURRENT refreshes the extras of a matching one,
        // and FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(mAppContext, requestCode, getIntentForClickAction(attrs, data), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Build
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        Resources resources = mAppContext.getResources();
        // getIdentifier returns 0 when no drawable has that name, for example an unknown icon
        // string in the payload, so the bundled logo is used instead.
        int iconId = resources.getIdentifier(icon, "drawable", mAppContext.getPackageName());
        if(iconId == 0) {
            iconId = R.drawable.ic_stat_logo;
        }
        builder.setSmallIcon(iconId);

        // Large icon
        PicturePojo image = GcmParser.parseImage(attrs);
        String subjectType = null;
        // The subject type is only taken from an IdTypePojo subject; otherwise null goes to the
        // placeholder lookup.
        if(data != null && (data.subject != null) && (data.subject instanceof IdTypePojo)) {
            subjectType = ((IdTypePojo)data.subject).type;
        }
        try {
            // Any failure while loading the bitmap is reported, and the notification is still
            // posted without a large icon.
            builder.setLargeIcon(getNotificationBitmapHelper(subjectType, image));
        } catch(Exception e) {
            FabricHelper.logException(e, "GCM Helper: failed to get notification bitmap");
        }

        // Color
        if(!TextUtils.isEmpty(color)) {
            try {
                // Color.parseColor throws IllegalArgumentException for unrecognised strings, and
                // the color is then left unset.
                int colorInt = Color.parseColor(color);
                builder.setColor(colorInt);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Category
        builder.setCategory(NotificationCompat.CATEGORY_SOCIAL);

        // Sound
        if(!TextUtils.isEmpty(sound)) {
            // Any non-empty sound value, "default" included, selects the system default
            // notification sound; the value itself is not looked up.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(defaultSoundUri);
        }

        // attrs.notificationId is the tag. A message carrying an id always uses id 0, so a later
        // message with the same id replaces it. An untagged message gets a fresh counter id each
        // time.
        mNotificationManager.notify(attrs.notificationId, getNotificationIdHelper(attrs.notificationId), builder.build());
    }

    private Bitmap getNotificationBitmapHelper(String subjectType, PicturePojo pic) {
        Bitmap notificationLargeIcon = null;
        // -1 is passed as the default; any negative result is treated as no placeholder.
        int placeholderRes = FansSdkHelper.Social.getNotificationPlaceholderRes(subjectType, -1);

        // Square target size for the large icon, derived from 64 dp.
        int dimen = ConversionUtils.convertDpToPx(64.0F, mAppContext);

        RequestCreator req = null;
        if((pic != null) && (pic.getUri() != null)) {
            req = getPicasso().load(pic.getUri());
            if(placeholderRes >= 0) {
                // The placeholder also serves as the error image if the picture fails to load.
                req.placeholder(placeholderRes).error(placeholderRes);
            }
        } else {
            if(placeholderRes >= 0) {
                // Without a picture, the placeholder resource itself becomes the large icon.
                req = getPicasso().load(placeholderRes);
            } else {
                // No picture nor placeholder: will return null bitmap for large icon
                return notificationLargeIcon;
            }
        }
        try {
            // Picasso's get() loads synchronously and blocks the calling thread; an IOException
            // leaves the icon null.
            notificationLargeIcon = req.resize(dimen, dimen).centerCrop().get();
        } catch (IOException  e) {
            e.printStackTrace();
        }
        return notificationLargeIcon;
    }

    private Intent getIntentForClickAction(GcmParser.GcmCustomAttrs attrs, GcmParser.GcmCustomData data) {
        Intent intent;
        // A link type alone is not enough: with null data or an empty url, the fallback loader
        // intent is used.
        if((NOTIFICATION_TYPE_DEEP_LINK.equals(attrs.type) || NOTIFICATION_TYPE_EXTERNAL_LINK.equals(attrs.type))&&
                (data != null) && !TextUtils.isEmpty(data.url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
        } else {
            // Fallback intent
            InterActivityInfo info;
            UiState lastUiState = EncoreApp.getUiState();
            if(lastUiState == null) {
                // With no recorded UI state, InterActivityInfo is built from its single-flag
                // constructor.
                info = new InterActivityInfo(true);
            } else {
                // The second and third arguments are true unless the last menu icon was in the X
                // state.
                boolean isIconX = (lastUiState.iconState == MaterialMenuDrawable.IconState.X);
                info = new InterActivityInfo(lastUiState.wasPlayerHidden,
                                            !isIconX, !isIconX, MaterialMenuDrawable.IconState.X);
            }
            // Resume action
            intent = new Intent(mAppContext, NotificationLoaderActivity.class);
            intent.putExtra(NotificationLoaderActivity.EXTRA_KEY_GCM_CUSTOM_ATTRS, attrs);
            intent.putExtra(NotificationLoaderActivity.EXTRA_KEY_GCM_CUSTOM_DATA, data);

            intent.putExtra(NotificationLoaderActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, info);

            // Needed because the activity is launched from the application context rather than
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The data URI is unique per message (its notificationId, or a counter value such as
            // "1"), so each notification's PendingIntent stays distinct and keeps its own extras.
            intent.setData(Uri.parse(getNotificationUniqueCodeHelper(attrs.notificationId)));
        }
        return intent;
    }

    private Picasso getPicasso() {
        if(!EncorePicasso.isInit()) {
            // Picasso is initialised on demand, with the low-RAM flag, when nothing has set it up
            // yet.
            EncorePicasso.initPicasso(mAppContext, DeviceInfo.get(mAppContext).isLowRamDevice());
        }
        return EncorePicasso.get();
    }

    private int getNotificationIdHelper(String notificationId) {
        int id = 0; // Default to the same id to avoid cluttering
        // Example: messages without an id get 1, 2 and so on; any message with an id gets 0 and
        // relies on its tag.
        if(TextUtils.isEmpty(notificationId)) {
            if (sNotificationId == null) {
                sNotificationId = new AtomicInteger(0);
            }
            id = sNotificationId.incrementAndGet();
        }
        return id;
    }

    private String getNotificationUniqueCodeHelper(String notificationId) {
        // Returns the notificationId unchanged when present, or else the next counter value as a
        // string.
        if(TextUtils.isEmpty(notificationId)) {
            if (sNotificationCode == null) {
                sNotificationCode = new AtomicInteger(0);
            }
            notificationId = String.valueOf(sNotificationCode.incrementAndGet());
        }
        return notificationId;
    }
}
