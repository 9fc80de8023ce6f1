/*
 * Reads the custom b_* extras of a push message into GcmCustomAttrs, then turns its JSON fields
 * into objects and those into navigation targets. The usual path is parse, then parseData or
 * parseImage, then getDeepLinkTargetForData or getDirectOpenIntentForData. One lazily built Gson,
 * which maps snake_case JSON keys to camelCase fields, serves every JSON parse. Both holder
 * classes are Parcelable so parsed values can travel in intents and bundles. A parse failure is
 * logged and gives null, and navigation then falls back to the updates screen or to simply opening
 * the app.
 */
package com.alsatia.encore.core.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.PicturePojo;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.deep_links.DeepLinkNavigator;
import com.alsatia.encore.ui.deep_links.DeepLinkTarget;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.pojo.IdTypeName;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GcmParser {
  // GCM custom attributes

  public static final String ATTR_NOTIFICATION_ID = "b_notification_id";
  public static final String ATTR_TYPE = "b_type";
  public static final String ATTR_DATA = "b_data";
  public static final String ATTR_CONTEXT_ID = "b_context_id";
  public static final String ATTR_IMAGE = "b_image";

  ///////////////////////////////////////////////////////////////////////////////////////////////

  private final static String TAG = GcmParser.class.getSimpleName();

  /**
   * Created on first use by getGson and reused by every later parse.
   */
  private static Gson sGson;

  ///////////////////////////////////////////////////////////////////////////////////////////////

  public static final class GcmCustomAttrs implements Parcelable {
    public String notificationId;
    public String type;
    /**
     * Holds raw JSON text, which is parsed later by parseDataForType; image likewise holds JSON
     * for parseImage.
     */
    public String dataJson;
    public String ctxId;
    public String image;

    public GcmCustomAttrs() { }

    /**
     * Reads the five strings in exactly the order writeToParcel writes them, so changing one order
     * means changing the other.
     */
    protected GcmCustomAttrs(Parcel in) {
      notificationId = in.readString();
      type = in.readString();
      dataJson = in.readString();
      ctxId = in.readString();
      image = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(notificationId);
      dest.writeString(type);
      dest.writeString(dataJson);
      dest.writeString(ctxId);
      dest.writeString(image);
    }

    public static final Creator<GcmCustomAttrs> CREATOR = new Creator<GcmCustomAttrs>() {
      @Override
      public GcmCustomAttrs createFromParcel(Parcel in) {
        return new GcmCustomAttrs(in);
      }

      @Override
      public GcmCustomAttrs[] newArray(int size) {
        return new GcmCustomAttrs[size];
      }
    };

    /**
     * A null or empty type counts as no custom type, and that sends navigation to the plain
     * open-app target.
     */
    public boolean hasCustomType() {
      return !TextUtils.isEmpty(type);
    }

    @Override
    public String toString() {
      return "[GcmCustomAttrs] notification id: " + notificationId + "\ntype: " + type
          + "\ndata: " + dataJson + "\nctxId: " + ctxId + "\nimage: " + image;
    }
  }

  /**
   * Although generic, every instance created by parseDataForType uses IdTypeName for both subject
   * and entity.
   */
  public static class GcmCustomData<SubjectType extends Parcelable, EntityType extends Parcelable>
      implements Parcelable  {
    public SubjectType subject;
    public EntityType entity;
    public int count;
    public String url;

    public GcmCustomData() { }

    protected GcmCustomData(Parcel in) {
      // Parcelables are read back with GcmCustomData's class loader, in the same order as
      // writeToParcel.
      subject = in.readParcelable(GcmCustomData.class.getClassLoader());
      entity = in.readParcelable(GcmCustomData.class.getClassLoader());
      count = in.readInt();
      url = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(subject, flags);
      dest.writeParcelable(entity, flags);
      dest.writeInt(count);
      dest.writeString(url);
    }

    public static final Creator<GcmCustomData> CREATOR = new Creator<GcmCustomData>() {
      @Override
      public GcmCustomData createFromParcel(Parcel in) {
        return new GcmCustomData(in);
      }

      @Override
      public GcmCustomData[] newArray(int size) {
        return new GcmCustomData[size];
      }
    };

    @Override
    public String toString() {
      return "[GcmCustomData]\nsubject: " + subject + ";\nentity: " + entity + ";\ncount: " + count
          + ";\nurl: " + url;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////

  @NonNull
  public static GcmCustomAttrs parse(Intent intent) {
    return parse(intent.getExtras());
  }

  @NonNull
  public static GcmCustomAttrs parse(Bundle bundle) {
    // Never returns null; any key missing from the bundle simply leaves its field null.
    GcmCustomAttrs attrs = new GcmCustomAttrs();

    attrs.notificationId = bundle.getString(ATTR_NOTIFICATION_ID);
    attrs.type = bundle.getString(ATTR_TYPE);
    attrs.dataJson = bundle.getString(ATTR_DATA);
    attrs.ctxId = bundle.getString(ATTR_CONTEXT_ID);
    attrs.image = bundle.getString(ATTR_IMAGE);

    return attrs;
  }

  public static GcmCustomData parseData(GcmCustomAttrs attrsContainer) {
    // A null container gives null without any parsing.
    return attrsContainer == null ? null : parseDataForType(
        attrsContainer.type, attrsContainer.dataJson);
  }

  @Nullable
  public static PicturePojo parseImage(GcmCustomAttrs attrsContainer) {
    PicturePojo picture = null;

    // A null or empty image string skips parsing and returns null.
    if (attrsContainer != null && !TextUtils.isEmpty(attrsContainer.image)) {
      Gson gson = getGson();

      try {
        picture = gson.fromJson(attrsContainer.image, PicturePojo.class);
      } catch (JsonParseException e) {
        Logger.e(TAG, "Failed to parse image field: " + e.getMessage());
      }
    }

    return picture;
  }

  public static GcmCustomData parseDataForType(String type, String json) {
    // Stays null when the JSON is empty or malformed.
    GcmCustomData parsedData = null;

    if (!TextUtils.isEmpty(json)) {
      Gson gson = getGson();

      // The anonymous TypeToken subclass captures the full generic type, so Gson builds subject
      // and entity as IdTypeName. For example, {"count":3,"url":"x"} gives count 3 and url "x",
      // with subject and entity left null.
      Type dataType = new TypeToken<GcmCustomData<IdTypeName, IdTypeName>>(){}.getType();
      try {
        parsedData = gson.fromJson(json, dataType);
      } catch (JsonParseException e) {
        Logger.e(TAG, "Failed to parse data field: " + e.getMessage());
      }
    } else {
      Logger.d(TAG, "Empty data field");
    }

    return parsedData;
  }

  public static DeepLinkTarget getDeepLinkTargetForData(GcmCustomAttrs attrs, GcmCustomData data) {
    DeepLinkTarget deepLinkTarget = null;

    // With a custom type, the target is the updates screen, carrying params only when a usable
    // subject exists. For example, type set but data null gives the updates target with null
    // params. Without a custom type, the app is simply opened.
    if (attrs != null && attrs.hasCustomType()) {
      IdTypeName subject = null;
      if (data != null && data.subject != null) {
        if (data.subject instanceof IdTypeName) {
          subject = (IdTypeName) data.subject;
        } else {
          // A subject of any other class is reported, and subject stays null, so no params are
          // attached.
          AppUtils.throwOrLog(TAG, "Unexpected subject type received: "
              + data.subject.getClass().getSimpleName());
        }
      }

      Bundle params = null;
      if (subject != null) {
        // Capacity 2 matches the two entries: the notification id and type pair, and the subject.
        params = new Bundle(2);
        params.putParcelable("UpdatesFragment.extra_open_detail_notification_info",
            new IdTypePojo(attrs.notificationId, attrs.type));
        params.putParcelable("UpdatesFragment.extra_open_target", subject);
      }

      deepLinkTarget = getUpdatesFragmentTarget(params);
    } else {
      deepLinkTarget = getOpenAppTarget();
    }

    return deepLinkTarget;
  }

  /**
   * Attempts to create an intent that opens the notification's detail directly, based on its
   * type and data. If that does not succeed, falls back on an intent opening the updates screen.
   */
  public static Intent getDirectOpenIntentForData(Context ctx,
                                                  GcmCustomAttrs attrs,
                                                  GcmCustomData data,
                                                  @Nullable InterActivityInfo interActivityInfo) {

    Intent intent = null;

    // A detail intent is attempted only when there is a custom type and an IdTypeName subject.
    if (attrs != null && attrs.hasCustomType()) {
      IdTypeName subject = null;
      if (data != null && data.subject != null) {
        if (data.subject instanceof IdTypeName) {
          subject = (IdTypeName) data.subject;
        } else {
          AppUtils.throwOrLog(TAG, "Unexpected subject type received: "
              + data.subject.getClass().getSimpleName());
        }
      }

      if (subject != null) {
        intent = Navigation.getOpenNotificationDetailIntent(ctx,
            attrs.ctxId, attrs.type, subject, interActivityInfo);
      }
    }

    // Reached when there is no custom type or no usable subject, or when Navigation returned null.
    if (intent == null) {
      // fallback on the updates fragment
      intent = DeepLinkNavigator.getDeepLinkIntent(ctx, getUpdatesFragmentTarget(null), 0);
    }

    return intent;
  }

  /**
   * Targets the "UpdatesFragment" in MainActivity; params may be null, which opens the screen
   * without a specific item.
   */
  protected static DeepLinkTarget getUpdatesFragmentTarget(Bundle params) {
    return new DeepLinkTarget(MainActivity.class, "UpdatesFragment", null,
        params);
  }

  protected static DeepLinkTarget getOpenAppTarget() {
    // Opens MainActivity with no fragment or parameters.
    return new DeepLinkTarget(MainActivity.class);
  }

  /**
   * Not synchronized, so concurrent first calls may each build a Gson before one is kept.
   * LOWER_CASE_WITH_UNDERSCORES maps a field such as notificationId to the JSON key
   * notification_id.
   */
  private static Gson getGson() {
    if (sGson == null) {
      sGson = new GsonBuilder()
          .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
          .create();
    }

    return sGson;
  }
}
