/*
 * Fans analytics calls out to the two backends listed in SERVICES (Fabric, then Mixpanel) through
 * one process-wide instance that init creates and get returns. Each public register method first
 * checks its input, pulls out ids and titles, then loops over SERVICES. For each service it calls
 * the matching IStats method on the backend that getStatsService picks. Backends are built only
 * when recordUsageStats is true at construction, and a null backend is skipped, so calls still do
 * no harm when none exist. init must run before get returns anything but null.
 */
package com.alsatia.encore.utils.stats;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.account.ContextPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialComment;
import com.alsatia.android.sdk.rest.pojo.social.actions.LikePojo;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.sdk.FansTagPojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

@SuppressWarnings("unused")
public class StatsMgr {

  private static final boolean STATS_DEBUG = false;
  private static final String TAG = StatsMgr.class.getSimpleName();

  public static final int FABRIC = 0;
  public static final int MIXPANEL = 1;

  /**
   * Source-only int annotation: values can be checked by lint, but at runtime they are plain ints,
   * so getStatsService still has to handle unknown numbers.
   */
  @IntDef( {FABRIC, MIXPANEL} ) @Retention(RetentionPolicy.SOURCE)
  public @interface StatService {}

  /**
   * Every broadcast method walks this array in order, so each event reaches Fabric before
   * Mixpanel; a new service needs an entry here and a case in getStatsService.
   */
  public static final @StatService int[] SERVICES = new int[] {FABRIC, MIXPANEL};

  public enum ShareTarget {
    OS_LINK,
    ALSATIA
  }

  /**
   * Set once by init and never cleared, so the two backends live for the whole process.
   */
  private static StatsMgr sInstance = null;

  private FabricStats mFabricStats;
  private MixpanelStats mMixpanelStats;

  /**
   * recordUsageStats returns true, so both backends are always built here; if it returned false,
   * both fields would stay null and getStatsService would return null for every service, turning
   * every call into a no-op.
   */
  private StatsMgr(@NonNull Context context) {
    if (recordUsageStats()) {
      mFabricStats = new FabricStats();
      mMixpanelStats = new MixpanelStats(context);
    }
  }

  /**
   * Calling this a second time throws instead of replacing the instance, which keeps the backends
   * already built in place.
   */
  public static void init(@NonNull Context context) {
    if (sInstance == null) {
      sInstance = new StatsMgr(context);
    } else {
      throw new IllegalStateException("An instance is already available, call get() instead");
    }
  }

  /**
   * Returns null until init has run, so a caller that runs before init will get a
   * NullPointerException on its first call.
   */
  public static  StatsMgr get(){
    return sInstance;
  }

  /**
   * Gate checked by every public method except registerVisitFromPushNotification; right now it is
   * a constant true.
   */
  public static boolean recordUsageStats() {
    return true;
  }

  public void registerEvent(String eventName, @Nullable Map<String, String> properties) {
    registerEvent(eventName, properties, SERVICES);
  }

  /**
   * A null or empty services array sends nothing, and a service listed twice gets the event twice,
   * because each entry is sent on its own.
   */
  public void registerEvent(String eventName, @Nullable Map<String, String> properties, @StatService int... services) {
    if (recordUsageStats()) {
      if (services != null && services.length != 0) {
        for (@StatService int service : services) {
          registerEventInternal(service, eventName, properties);
        }
      }
    }
  }

  /**
   * Asks each backend that exists to push out events it has queued; the order follows SERVICES.
   */
  public void flushEvents() {
    if (recordUsageStats()) {
      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.flush();
        }
      }
    }
  }

  public void registerSignIn(String alsatiaId, String email, String name, boolean isSocial, boolean isAfterSignUp) {
    if (recordUsageStats()) {
      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.registerSignIn(alsatiaId, email, name, isSocial, isAfterSignUp);
        }
      }
    }
  }

  public void registerSignOut() {
    if (recordUsageStats()) {
      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.registerSignOut();
        }
      }
    }
  }

  /**
   * Any mediaType other than IEncorePlayerManager.MEDIA_TYPE_AUDIO counts as video, so an unknown
   * type is recorded through registerPlayVideo.
   */
  public void registerPlay(PlayablePojo playablePojo, int mediaType) {
    if (playablePojo != null && recordUsageStats()) {
      boolean isVideo = mediaType != IEncorePlayerManager.MEDIA_TYPE_AUDIO;
      String alsatiaId = FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(playablePojo);
      String title = FansSdkHelper.Playable.getDisplayTitle(playablePojo);

      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          if (isVideo) {
            stats.registerPlayVideo(alsatiaId, title);
          } else {
            stats.registerPlaySong(alsatiaId, title);
          }
        }
      }
    }
  }

  /**
   * Album plays go to registerPlayRelease, with the id and display title taken through
   * FansSdkHelper.
   */
  public void registerPlay(AlbumPojo album) {
    if (album != null && recordUsageStats()) {
      String alsatiaId = FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(album);
      String title = FansSdkHelper.Album.getDisplayTitle(album);

      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.registerPlayRelease(alsatiaId, title);
        }
      }
    }
  }

  /**
   * Only the tag string is forwarded; a null tagPojo drops the call, but a null tag field is
   * passed through as is.
   */
  public void registerPlay(FansTagPojo tagPojo) {
    if (tagPojo != null && recordUsageStats()) {
      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.registerPlayTag(tagPojo.tag);
        }
      }
    }
  }

  /**
   * The user context is split into id and type here, so the backends get plain strings.
   */
  public void registerFollowArtist(ContextPojo userCtx, String artistAlsatiaId) {
    if (userCtx != null && artistAlsatiaId != null && recordUsageStats()) {
      String userCtxId = userCtx.getId();
      String userCtxType = userCtx.getType();

      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.registerFollowArtist(userCtxId, userCtxType, artistAlsatiaId);
        }
      }
    }
  }

  public void registerAddToCollection() {
    if (recordUsageStats()) {
      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.registerAddToCollection();
        }
      }
    }
  }

  /**
   * The like is dropped unless both the LikePojo and its target exist; the target's id and type
   * tell the liked object apart.
   */
  public void registerLike(LikePojo likePojo) {
    if (likePojo != null && likePojo.target != null && recordUsageStats()) {
      String targetId = likePojo.target.id;
      String targetType = likePojo.target.type;

      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.registerLike(targetId, targetType);
        }
      }
    }
  }

  /**
   * Same shape as registerLike, but it uses the comment's subject as the target.
   */
  public void registerComment(SocialComment socialComment) {
    if (socialComment != null && socialComment.subject != null && recordUsageStats()) {
      String targetId = socialComment.subject.id;
      String targetType = socialComment.subject.type;

      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.registerComment(targetId, targetType);
        }
      }
    }
  }

  public void registerShare(@NonNull ShareTarget shareTarget, @NonNull ContextPojo activeContext,
                            @NonNull String alsatiaId, @NonNull String playableType,
                            @Nullable String link) {
    if (shareTarget != null && activeContext != null && alsatiaId != null && playableType != null && recordUsageStats()) {
      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          // ShareTarget does not override toString, so the backends get the constant name, for
          // example "OS_LINK" or "ALSATIA".
          stats.registerShare(shareTarget.toString(), activeContext.getId(), SdkHelper.Contexts.getSubjectName(activeContext),
                              activeContext.getType(), alsatiaId, playableType, link);
        }
      }
    }
  }

  public void registerDeepLinkOpen(@NonNull Uri deepLinkUri) {
    if (deepLinkUri != null && recordUsageStats()) {
      // getQueryParameter returns null for a missing key; for a URI ending "?from=mail&ref=abc"
      // each backend gets three calls: the full URI, "mail" and "abc".
      String from = deepLinkUri.getQueryParameter("from");
      String ref = deepLinkUri.getQueryParameter("ref");

      for (@StatService int service : SERVICES) {
        IStats stats = getStatsService(service);
        if (stats != null) {
          stats.registerVisitFromDeepLink(deepLinkUri.toString());
          // TextUtils.isEmpty is true for both null and "", so a missing or empty parameter skips
          // that call.
          if (!TextUtils.isEmpty(from)) {
            stats.registerVisitFrom(from);
          }
          if (!TextUtils.isEmpty(ref)) {
            stats.registerVisitFromReferral(ref);
          }
        }
      }
    }
  }

  /**
   * Sends ctxId and notificationType to each backend that exists, without checking
   * recordUsageStats first.
   */
  public void registerVisitFromPushNotification(@NonNull String ctxId, @NonNull String notificationType) {
    for (@StatService int service : SERVICES) {
      IStats stats = getStatsService(service);
      if (stats != null) {
        stats.registerVisitFromPushNotification(ctxId, notificationType);
      }
    }
  }

  private void registerEventInternal(@StatService int service, String eventName,
                                     @Nullable Map<String, String> properties) {
    IStats stats = getStatsService(service);
    if (stats != null) {
      stats.registerEvent(eventName, properties);
    }
  }

  /**
   * Maps a service constant to its backend field; the result is null when the field was never set
   * or the number is unknown.
   */
  @Nullable
  private IStats getStatsService(@StatService int service) {
    IStats stats;
    switch (service) {
      case FABRIC:
        stats = mFabricStats;
        break;
      case MIXPANEL:
        stats = mMixpanelStats;
        break;
      default:
        // An unknown number is reported through AppUtils.throwOrLog; if that returns without
        // throwing, null comes back and callers skip the service.
        AppUtils.throwOrLog(TAG, "Unexpected stat service requested: " + service);
        stats = null;
    }
    return stats;
  }
}
