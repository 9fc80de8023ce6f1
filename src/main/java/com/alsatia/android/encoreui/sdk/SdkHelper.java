package com.alsatia.android.encoreui.sdk;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.utils.TextUtils;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.ApiConstants;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.AttachmentsPojo;
import com.alsatia.android.sdk.rest.pojo.AudioStreamPojo;
import com.alsatia.android.sdk.rest.pojo.ColorsPojo;
import com.alsatia.android.sdk.rest.pojo.CoordsPojo;
import com.alsatia.android.sdk.rest.pojo.ExternalVideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.SharedPlayableInfo;
import com.alsatia.android.sdk.rest.pojo.StreamPojo;
import com.alsatia.android.sdk.rest.pojo.StreamsPojo;
import com.alsatia.android.sdk.rest.pojo.VideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.account.AccountInfoPojo;
import com.alsatia.android.sdk.rest.pojo.account.ContextPojo;
import com.alsatia.android.sdk.rest.pojo.account.ContextsPojo;
import com.alsatia.android.sdk.rest.pojo.account.SubjectPojo;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.utils.DateUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

/**
 * Gives helper methods to deal with the Encore Sdk POJO objects and friends.
 */
public class SdkHelper {

  private static final String TAG = SdkHelper.class.getSimpleName();

  public static final class Utils {

    public static Uri buildAuthedUri(Uri baseUri, String accessToken) {
      // A null base gives null rather than an exception. The token is appended as the
      // "access_token" query parameter, after any parameters already on the base.
      return baseUri == null ? null : baseUri.buildUpon()
              .appendQueryParameter("access_token", accessToken)
              .build();
    }

    public static String getSortParam(String sortBy, ApiConstants.SortOrder order) {
      // Joins the field and the order's toString() with ":", in the form "field:order".
      return sortBy + ":" + order;
    }

  }

  public static final class Contexts {

    /**
     * Checks if the contextPojo corresponds to a personal account.
     * @param context context object
     * @return
     *  True  : the context is personal
     *  False : the context is not personal
     */
    public static boolean isUser(ContextPojo context) {
      // Matches the enum name ignoring case, so "user" and "USER" both count. context must be
      // non-null.
      return SdkConstants.UserType.USER.name().equalsIgnoreCase(context.getType());
    }

    /**
     * Checks if the contextPojo corresponds to an artist account.
     * @param context context object
     * @return
     *  True  : the context is an artist account
     *  False : the context is not an artist account
     */
    public static boolean isArtist(ContextPojo context) {
      // Same case-insensitive match against the ARTIST name. context must be non-null.
      return SdkConstants.UserType.ARTIST.name().equalsIgnoreCase(context.getType());
    }

    /**
     * Gets the subject's name within a context object.
     * @param context context object
     * @return
     *  NonNull   : the empty string if the context or its subject is missing
     *  String    : the name of the subject
     */
    @NonNull
    public static String getDisplayName(ContextPojo context) {
      return context != null && context.getSubject() != null ? context.getSubject().getName() : "";
    }

    /**
     * Gets the Uri path to the picture of a Context object
     * @param context           context object
     * @param desiredSizePx    desired side of the picture
     * @return
     *  Uri     : a Uri string to fetch the picture if the context has it
     *  Null    : invalid context or the context has no picture
     */
    @Nullable
    public static Uri getPicturePath(ContextPojo context, int desiredSizePx) {
      return context != null && context.getSubject() != null
              ? ImageHelper.getBestMatch(context.getSubject().getPicture(), desiredSizePx) : null;
    }

    @Nullable
    public static Uri getPicturePath(ContextPojo context, int desiredWidth, int desiredHeight) {
      return context != null && context.getSubject() != null
              ? ImageHelper.getBestMatch(context.getSubject().getPicture(), desiredWidth, desiredHeight) : null;
    }

    /**
     * Gets the default context in the list of context objects.
     * @param contexts context object
     * @return
     *  Null      : if there is no default context
     *  Exists    : the default context
     */
    @Nullable
    public static ContextPojo getDefaultContext(ContextsPojo contexts) {
      // Returns the first context whose id equals the default id. getDefaultId() must be non-null.
      for (ContextPojo contextPojo : contexts.getAll()) {
        if (contexts.getDefaultId().equals(contextPojo.getId())) {
          return contextPojo;
        }
      }
      return null;
    }

    /**
     * Gets the users profile out of a list of contexts
     * @param contexts context object
     * @return
     *  Null    : if user has no profile in the list
     *  Exists  : the users personal profile context if it is in the list
     */
    public static ContextPojo getUserContext(ContextsPojo contexts) {
      // The first context typed as user wins, and later ones are ignored.
      for (ContextPojo contextPojo : contexts.getAll()) {
        if (isUser(contextPojo)) {
          return contextPojo;
        }
      }

      return null;
    }

    /**
     * Get all the Artists that the user is linked to through the list of contexts.
     * @param contexts contexts object
     * @return
     *  Empty       : if user has no artist ctx
     *  Exists      : the users artist contexts
     */
    @NonNull
    public static ArrayList<ContextPojo> getArtistContexts(ContextsPojo contexts) {
      ArrayList<ContextPojo> artistContexts = new ArrayList<>();
      for (ContextPojo contextPojo : contexts.getAll()) {
        if (isArtist(contextPojo)) {
          artistContexts.add(contextPojo);
        }
      }
      return artistContexts;
    }

    /**
     * Gets a list of the users artists subjects
     * @param contexts contexts object
     * @return
     *  Empty       : user doesnt have linked artist accounts
     *  Exists      : the users linked artists
     */
    @NonNull
    public static ArrayList<SubjectPojo> getArtistSubjects(ContextsPojo contexts) {
      ArrayList<SubjectPojo> artistSubjects = new ArrayList<>();
      for (ContextPojo contextPojo : contexts.getAll()) {
        if (isArtist(contextPojo)) {
          // The subject is added as is, so the list can hold null entries.
          artistSubjects.add(contextPojo.getSubject());
        }
      }
      return artistSubjects;
    }

    public static boolean isArtistPro(ContextPojo context) {
      if (context != null) {
        SubjectPojo subjectPojo = context.getSubject();
        return subjectPojo != null && SdkConstants.ArtistSubscription.PRO.name().equalsIgnoreCase(subjectPojo.getSubscription());
      }
      // A null context yields true here. A present context needs a subject whose subscription
      // matches PRO, ignoring case.
      return true;
    }

    public static String getSubjectName(ContextPojo context) {
        // Gives the same result as getDisplayName.
        return context != null && context.getSubject() != null ? context.getSubject().getName() : "";
    }
  }

  /**
   * Helpers for the Encore User
   */
  public static final class User extends AccountInfo {

    /**
     * Gets the users name out of an user object.
     * Fallback to the empty string if its not specified.
     * @param user user object
     * @return
     *  NonNull: the users name if it has one, NO User is NO Subject
     *  String: the name of the user
     */
    @NonNull
    public static String getDisplayName(UserPojo user) {
      // The name comes from the subject of the user's own context, not from the user object
      // itself.
      SubjectPojo userSubject = getUserSubject(user);
      return user != null && userSubject != null ? userSubject.getName() : "";
    }

    /**
     * Gets the subject out of a user object.
     * @param user user object
     * @return
     *  the subject pojo of the user context, or null if there is none
     */
    public static SubjectPojo getUserSubject(UserPojo user) {
      ContextPojo ctx = user != null ? Contexts.getUserContext(user.getContexts()) : null;
      return ctx != null ? ctx.getSubject() : null;
    }

    /**
     * Gets if a user is premium
     * @param user user object
     * @return
     *  True  : the user is premium
     *  False :  not premium
     */
    public static boolean isPremiumUser(UserPojo user) {
      if (user != null) {
        SubjectPojo subject = getUserSubject(user);
        return subject != null && SdkConstants.UserSubscription.PREMIUM.name().equalsIgnoreCase(subject.getSubscription());
      }
      // A null user yields true here. A present user needs a user-context subject whose
      // subscription matches PREMIUM, ignoring case.
      return true;
    }

    /**
     * Gets the UserSubscription or the default value
     *
     * @param user user object
     * @return Enum
     */
    public static SdkConstants.UserSubscription getUserSubscription(UserPojo user, SdkConstants.UserSubscription defaultReturn) {
      if (user != null) {
        SubjectPojo subject = getUserSubject(user);
        if (subject != null ) {
          try{
            // A null subscription makes valueOf throw NullPointerException, and an unknown name
            // throws IllegalArgumentException. Both are caught, and defaultReturn is returned.
            return SdkConstants.UserSubscription.valueOf(TextUtils.machineToUpperCase(subject.getSubscription()));
          } catch (IllegalArgumentException | NullPointerException e) {
             e.printStackTrace();
          }
        }
      }

      return defaultReturn;
    }

    /**
     * Checks if the user includes the given context
     *
     * @param user user object
     * @return boolean
     */
    public static boolean includesContext(UserPojo user, ContextPojo context) {
      if (user != null && context != null) {
        // user.getContexts() must be non-null. Membership depends on ContextPojo.equals.
        ArrayList<ContextPojo> contextPojos = user.getContexts().getAll();
        for (ContextPojo ctx : contextPojos) {
          if (context.equals(ctx)) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Tries to get a given context from an user. If the context is not found
     * fallbacks to user context when requested
     *
     * @param user user object
     * @param contextId The contextId
     * @param fallbackToUserContext  define what to return when the context is not contained.
     *                               if true the contexts user will be returned
     * @return an user ctx
     */
    public static ContextPojo getContext(UserPojo user, String contextId,
                                         boolean fallbackToUserContext) {
      // user must be non-null. A missing contexts object returns null whatever
      // fallbackToUserContext says.
      ContextsPojo contexts = user.getContexts();
      if (contexts == null) {
        return null;
      }
      ContextPojo targetCtx = null;
      ArrayList<ContextPojo> contextPojos = user.getContexts().getAll();
      for (ContextPojo ctx : contextPojos) {
        // An id match returns at once, even if a user context was already seen. Otherwise the
        // fallback is the last context whose type is exactly "user". Unlike Contexts.isUser, this
        // type check is case-sensitive. Every context id must be non-null.
        if (ctx.getId().equals(contextId)) {
          return ctx;
        } else if (ctx.getType().equals("user")) {
          targetCtx = ctx;
        }
      }
      return fallbackToUserContext ? targetCtx : null;
    }
  }

  /**
   * Helpers for the Ticket pojo&subpojo
   */
  public static class Ticket {

    /**
     * Gets a displayable string with artists (from the ticket), separated by ','
     * @param ticket Valid ticket, or not needs to display stuff
     * @return
     *    NonNull: the artist names separated by ','
     *    Empty: if artists of the event do not exist
     */
    @NonNull
    public static String getEventArtistsDisplayString(TicketPojo ticket) {
      // ticket must be non-null. Null entries are skipped and the trailing ", " is cut off, so
      // artists "A" and "B" give "A, B". With no artists at all the result is the empty string.
      ArtistPojo[] eventArtists = ticket.getEventArtists();
      String ret = "";
      if(eventArtists != null && eventArtists.length != 0){
        StringBuilder artists = new StringBuilder();
        for(ArtistPojo a : eventArtists)
          if(a!=null)
            artists.append(a.getName()).append(", ");
        if (artists.length() > 0)
          ret = artists.substring(0, artists.length() - 2);
      }
      return ret;
    }

    /**
     * Gets the best url for the event image given a desired size
     * @param ticket Valid ticket, or not needs to display stuff
     * @return target url
     */
    @Nullable
    public static Uri getEventImage(TicketPojo ticket, int dimen) {
      return ImageHelper.getBestMatch(ticket.getEventImage(), dimen);
    }

    /**
     * Gets the best url for the specified given numeric width and height of the view to be applied on
     * @param ticket Valid ticket, or not needs to display stuff
     * @return target url
     */
    @Nullable
    public static Uri getEventImage(TicketPojo ticket, int width, int height) {
      return ImageHelper.getBestMatch(ticket.getEventImage(), width, height);
    }

    /**
     * Gets the DateTime object of when the ticket was purchased
     * @param ticket Valid ticket, or not needs to display stuff
     * @return DateTime parsed from the iso8601 timestamp
     */
    public static DateTime getPurchasedDateTime(TicketPojo ticket) {
      return DateUtils.getDateFromIso8601(ticket.getPurchasedTimestamp());
    }

    /**
     * Gets the DateTime object of when a ticket corresponding to a given event starts
     * @param ticket Valid ticket, or not needs to display stuff&sub stuff
     * @return DateTime iso format
     */
    public static DateTime getEventStartDateTime(TicketPojo ticket) {
      String eventIsoStartDate = ticket.getEventIsoStartDate();
      // The ISO start date is preferred, and the other start-date field is parsed only when it is
      // empty.
      if (!android.text.TextUtils.isEmpty(eventIsoStartDate)) {
        return DateUtils.getDateFromIso8601(ticket.getEventIsoStartDate());
      }
      else {
        return DateUtils.parseEventDate(ticket.getEventStartDate());
      }
    }


    public static DateTime getProcessedDateTime(TicketPojo ticket) {
      return DateUtils.getDateFromIso8601(ticket.getProcessedTimestamp());
    }

    /**
     * @param ticket Valid ticket, or not needs to display stuff&sub stuff
     * @return String with pdf url if present
     */
    @Nullable
    public static String getPdfUrl(TicketPojo ticket) {
      AttachmentsPojo attachmentsPojo = ticket.getAttachments();
      return attachmentsPojo == null ? null : attachmentsPojo.getPdfUrl();
    }

    /**
     * @param ticket Valid ticket, or not needs to display stuff&sub stuff
     * @return String with qr url if present
     */
    @Nullable
    public static String getQrUrl(TicketPojo ticket) {
      AttachmentsPojo attachmentsPojo = ticket.getAttachments();
      return attachmentsPojo == null ? null : attachmentsPojo.getQrUrl();
    }

    public static boolean hasPdfAndQrUrlsData(TicketPojo ticket) {
      // True only when both URLs are present and non-empty.
      return !android.text.TextUtils.isEmpty(getQrUrl(ticket)) && !android.text.TextUtils.isEmpty(getPdfUrl(ticket));
    }

    @NonNull
    public static String getTicketTypeDescription(TicketPojo ticket) {
      String typeDescription = ticket.getTicketTypeDescription();
      return typeDescription != null ? typeDescription : "";
    }

  }

  /**
   * Helpers for the Streams pojo,sub pojos and streams
   */
  public static class Streams {

    /**
     * Source-only marker for ints limited to the STREAM_TYPE_* values below. It does not exist at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoStreamTypes {}
    /**
     * NONE is negative so it stays distinct from the three real combinations, which are 0 to 2.
     */
    public static final int STREAM_TYPE_NONE = -1;
    public static final int STREAM_TYPE_INTERNAL_ONLY = 0;
    public static final int STREAM_TYPE_EXTERNAL_ONLY = 1;
    public static final int STREAM_TYPE_BOTH = 2;

    private static final String TARGET_QUERY_PARAM = "tags";
    private static final String TARGET_PREVIEW_QUERY_PARAM = "tags_preview";


    public static Uri getStreamUri(StreamPojo streamPojo) {
      String urlString = getUrlString(streamPojo);
      // An empty or missing URL gives null instead of parsing an empty string.
      return !android.text.TextUtils.isEmpty(urlString) ? Uri.parse(urlString) : null;
    }

    public static String getUrlString(StreamPojo streamPojo) {
      // Turns an empty URL into null, so callers only need to check for null. streamPojo must be
      // non-null.
      String url = streamPojo.getUrl();
      return !android.text.TextUtils.isEmpty(url) ? url : null;
    }

    /**
     * Checks if a streams pojo possesses any of the two streams
     * @param streamsPojo streams object, may be null
     * @return
     *  True  : the stream object has streams to get them from
     *  False : doesnt have neither audio or video streams
     */
    public static boolean hasStream(StreamsPojo streamsPojo){
      return  streamsPojo != null  &&  (hasAudioStream(streamsPojo) || hasVideoStream(streamsPojo));
    }

    /**
     * Gets the Video stream type of an Streams object
     * @param streamsPojo Stream Object
     * @return the type of its video stream - using constants
     */
    @VideoStreamTypes
    public static int getVideoStreamTypes(StreamsPojo streamsPojo){
      if (streamsPojo != null) {
        boolean internalStream = hasInternalVideoStream(streamsPojo);
        boolean externalStream = hasExternalVideoStream(streamsPojo);

        // Maps the two flags to the constants: both gives 2, internal only gives 0, external only
        // gives 1, and neither or a null streamsPojo gives -1.
        if (internalStream && externalStream )      return STREAM_TYPE_BOTH;
        if (internalStream || externalStream )      return  internalStream ? STREAM_TYPE_INTERNAL_ONLY : STREAM_TYPE_EXTERNAL_ONLY ;
      }
      return STREAM_TYPE_NONE;
    }

    public static boolean hasAudioStream(StreamsPojo streamsPojo) {

      if (streamsPojo != null) {
        AudioStreamPojo audio = streamsPojo.getAudio();
        return audio != null && audio.hasStream();
      }

      return false;
    }

    /**
     * Checks if the audio stream has preview tags
     * @param streamsPojo
     * @return
     *  True  : The audio stream has preview tags
     *  False : There is no audio stream or it has no preview tags
     */
    public static boolean hasAudioPreview(StreamsPojo streamsPojo) {
      if (streamsPojo != null) {
        AudioStreamPojo audio = streamsPojo.getAudio();
        // Preview tags count even when the audio object has no full stream.
        return  audio != null &&  audio.hasPreviewTags();
      }

      return false;
    }

    public static boolean hasAudioStreamOrPreview(StreamsPojo streamsPojo) {
      if (streamsPojo != null) {
        AudioStreamPojo audio = streamsPojo.getAudio();
        return  audio != null &&  (audio.hasStream() || audio.hasPreviewTags());
      }
      return false;
    }

    public static boolean hasVideoStream(StreamsPojo streamsPojo) {

      if (streamsPojo == null) {
        return false;
      }

      // Internal video is checked first, and external video only when internal is missing or has
      // no stream. The result is true if either one has a stream.
      StreamPojo videoStream = streamsPojo.getVideo();
      if (videoStream == null || !videoStream.hasStream()) {
        videoStream = streamsPojo.getExternalVideo();
        return  videoStream != null && videoStream.hasStream();
      }

      return true;
    }

    /**
     * Checks if there is video to play and no audio stream or preview
     * @param streamsPojo
     * @return
     *  True  : Just the video has anything to play
     *  False : Either has nothing or we have audio or preview of audio to play
     */
    public static boolean hasVideoStreamOnly(StreamsPojo streamsPojo) {
      // Video must be present, and neither an audio stream nor audio preview tags may exist.
      return hasVideoStream(streamsPojo) && !hasAudioStreamOrPreview(streamsPojo);
    }

    public static boolean hasInternalVideoStream(StreamsPojo streamsPojo) {
      if (streamsPojo == null) {
        return false;
      }

      StreamPojo videoStream = streamsPojo.getVideo();
      return videoStream != null && videoStream.hasStream();
    }

    public static boolean hasExternalVideoStream(StreamsPojo streamsPojo) {
      if (streamsPojo == null) {
        return false;
      }

      StreamPojo externalVideo = streamsPojo.getExternalVideo();
      return externalVideo != null && externalVideo.hasStream();
    }

    /**
     * Gets the playing info for an stream object
     * @param streamsPojo stream object
     * @return
     *  Null        : if the stream object doesnt have any audio or video stream
     *  Exists      : the one it has
     */
    @Nullable
    public static StreamPojo getAvailableStream(StreamsPojo streamsPojo, boolean preferAudio, boolean allowFallback) {
      // A null streamsPojo makes both flags false, so the result is null. The video branch always
      // asks for internal-first, so external video is used only when the internal object is
      // missing and allowFallback is true.
      StreamPojo playWhatPojo = null;
      boolean hasAudioStream = hasAudioStream(streamsPojo);
      boolean hasVideoStream = hasVideoStream(streamsPojo);


      if (preferAudio) {
        if (hasAudioStream) {
          playWhatPojo = streamsPojo.getAudio();
        } else if (hasVideoStream) {
          playWhatPojo = getAvailableVideoStream(streamsPojo, true,  allowFallback);
        }
      } else{
        if (hasVideoStream) {
          playWhatPojo = getAvailableVideoStream(streamsPojo, true,  allowFallback);
        } else if  (hasAudioStream)  {
          playWhatPojo = streamsPojo.getAudio();
        }
      }

      return playWhatPojo;
    }

    public static StreamPojo getAvailableVideoStream(StreamsPojo streamsPojo, boolean isPrefferedInternal, boolean allowFallback) {
      StreamPojo targetStream = null;

      StreamPojo internalVideo = streamsPojo.getVideo();
      StreamPojo externalVideo = streamsPojo.getExternalVideo();

      // The choice is based only on whether the stream object is present, not on hasStream(). A
      // present internal object wins even if it has nothing to play. When the preferred stream is
      // missing and allowFallback is false, the result is null. streamsPojo must be non-null.
      if (isPrefferedInternal) {
        targetStream = internalVideo != null ? internalVideo : allowFallback ? externalVideo : null ;
      } else {
        targetStream = externalVideo != null ? externalVideo : allowFallback ? internalVideo : null ;
      }

      return targetStream;
    }

    /**
     * Sets the quality we want for an audio Stream
     *
     * @param streamPojo
     * @return the uri with the corresponding quality tags
     */
    public static Uri getUrlWithQuality(AudioStreamPojo streamPojo,
                                        SdkConstants.AudioQuality quality) {
      String urlString = getUrlString(streamPojo);
      Uri  uri = null;

      // buildUpon keeps the existing path and query, and "tags" is appended to them. A null
      // quality leaves the URL unchanged but reparsed. An empty URL returns null.
      if (!android.text.TextUtils.isEmpty(urlString)) {
        Uri stream = Uri.parse(urlString);
        Uri.Builder uriBuilder = stream.buildUpon();
        if (quality != null) {
          uriBuilder.appendQueryParameter(TARGET_QUERY_PARAM, quality.toString());
        }
        uri = uriBuilder.build();
      }

      return uri;
    }

    public static Uri getUrlWithQuality(AudioStreamPojo streamPojo,
                                        SdkConstants.AudioQuality quality,
                                        @Nullable SdkConstants.AudioQuality preiewQuality) {
      String urlString = getUrlString(streamPojo);
      Uri  uri = null;

      if (!android.text.TextUtils.isEmpty(urlString)) {
        Uri stream = Uri.parse(urlString);
        Uri.Builder uriBuilder = stream.buildUpon();
        if (quality != null) {
          uriBuilder.appendQueryParameter(TARGET_QUERY_PARAM, quality.toString());
        }
        // The preview quality goes into its own "tags_preview" parameter, alongside "tags". Either
        // one is left off when its quality is null.
        if (preiewQuality != null) {
          uriBuilder.appendQueryParameter(TARGET_PREVIEW_QUERY_PARAM, preiewQuality.toString());
        }
        uri = uriBuilder.build();
      }

      return uri;
    }

    /**
     * Sets the quality we want for a video Stream
     *
     * @param streamPojo
     * @return the uri with the corresponding quality tags
     */
    public static Uri getUrlWithQuality(VideoStreamPojo streamPojo,
                                        SdkConstants.VideoQuality quality) {
      String urlString = getUrlString(streamPojo);
      Uri  uri = null;
      // Same rule as for audio: no URL gives null, and a null quality adds no "tags" parameter.
      if (android.text.TextUtils.isEmpty(urlString))  return  uri;
      Uri stream = Uri.parse(urlString);
        Uri.Builder uriBuilder = stream.buildUpon();
        if (quality!= null) {
          uriBuilder.appendQueryParameter(TARGET_QUERY_PARAM, quality.toString());
        }
        uri = uriBuilder.build();

      return uri;
    }

    public static Uri getVideoThumbnailPath(StreamPojo videoStream,int desiredSize){
      if (videoStream == null)  return  null;
      // Only these two stream classes carry a thumbnail. Any other StreamPojo, including audio,
      // gives null.
      if (videoStream instanceof VideoStreamPojo) {
          return ImageHelper.getBestMatch(((VideoStreamPojo) videoStream).thumbnail, desiredSize);
      } else if (videoStream instanceof ExternalVideoStreamPojo)  {
        return ImageHelper.getBestMatch(((ExternalVideoStreamPojo) videoStream).thumbnail, desiredSize);
      }
      return null;
    }

  }

  /**
   * Helpers for the Subject pojo
   */
  public static final class Subject {

    @Nullable
    public static Uri getPicturePath(SubjectPojo account, int desiredSizePx) {
      // account must be non-null. Only the Pair and int variants in other classes guard against
      // null.
      return ImageHelper.getBestMatch(account.getPicture(), desiredSizePx);
    }

    @Nullable
    public static Uri getPicturePath(SubjectPojo account, int desiredWidth, int desiredHeight) {
      return ImageHelper.getBestMatch(account.getPicture(), desiredWidth, desiredHeight);
    }

  }

  /**
   * Helpers for the Playable pojo and sub pojos
   */
  public static class Playable extends SdkHelper.SharedPlayableAlbumInfo {

    /**
     * Gets the duration of a given Playable based on its availability
     * @param playable Playable
     * @return
     *  the duration of the available stream, or 0 if not present
     */
    @Deprecated
    public static long getDuration(PlayablePojo playable) {
      if (playable != null) {
        StreamsPojo streamsPojo = playable.getStream();
        if (streamsPojo != null) {
          // Prefers audio, then internal video, then external video, based on which objects are
          // present. A missing stream gives a duration of 0.
          StreamPojo availableStream = Streams.getAvailableStream(streamsPojo, true, true);
          return availableStream != null ? availableStream.getDuration() : 0;
        }
      }
      return 0;
    }

    /**
     * Gets the duration
     */
    public static long getDuration(PlayablePojo playable, SdkConstants.StreamType streamType) {
      if (playable != null) {
        StreamPojo streamPojo = getStream(playable, streamType);
        // 0 when the playable or the requested stream is absent.
        return streamPojo != null ? streamPojo.duration : 0;
      }
      return 0;
    }


    /**
     * returns a target stream or null if not found
     *
     * @param playable valid playable object
     * @param which  stream type
     * @return the stream of the given type, or null
     */
    public static StreamPojo getStream(PlayablePojo playable, SdkConstants.StreamType which) {
      StreamPojo stream = null;

      if (playable != null) {
        StreamsPojo streamsPojo = playable.getStream();
        if (streamsPojo != null) {
          // Reads the fields directly. A missing stream of the chosen kind, or any other enum
          // constant, leaves the result null.
          switch (which) {
            case AUDIO:
              stream = streamsPojo.audio;
              break;
            case VIDEO:
              stream = streamsPojo.video;
              break;
            case EXTERNAL_VIDEO:
              stream = streamsPojo.externalVideo;
              break;
          }
        }
      }

      return stream;
    }


    @NonNull
    public static String getAlbumTitle(PlayablePojo playable) {
      // playable must be non-null. A missing album gives "".
      AlbumPojo album = playable.getAlbum();
      return album != null ? album.getTitle() : "";
    }

    /**
     * Checks if a Playable refer do a any audioStream
     * @param playable Playable
     * @return
     *  True  : The playable has an audioStream of any kind
     *  False : It doesn have one or we lack information to check
     */
    public static boolean  hasAudioStreamOrPreview(PlayablePojo playable) {
      return playable != null && Streams.hasAudioStreamOrPreview(playable.getStream());
    }

    public static boolean  hasAudioStream(PlayablePojo playable) {
      return playable != null && Streams.hasAudioStream(playable.getStream());
    }

    /**
     * Checks if the audio stream of the playable has preview tags
     * @param playable
     * @return
     *  True  : The audio stream has preview tags
     *  False : None or we lack information to check
     */
    public static boolean  hasAudioPreview(PlayablePojo playable) {
      return playable != null && Streams.hasAudioPreview(playable.getStream());
    }

    /**
     * Checks if the playable refer to a video of any kind
     * @param playable Playable
     * @return
     *  True  : The playable has a VideoStream of any kind
     *  False : It doesn have one or we lack information to check
     */
    public static boolean      hasVideoStream(PlayablePojo playable) {
      return playable != null && Streams.hasVideoStream(playable.getStream());
    }

    public static boolean      hasInternalVideoStream(PlayablePojo playable) {
      return playable != null && Streams.hasInternalVideoStream(playable.getStream());
    }

    public static boolean      hasExternalVideoStream(PlayablePojo playable) {
      return playable != null && Streams.hasExternalVideoStream(playable.getStream());
    }


    /**
     * Gets the url to the best match for the size of the cover
     * of the album that this playable refers to
     * @param item Playable
     * @param desiredSizePx side of the desired cover
     * @return
     *  Null        : The playable or its album is missing
     *  Exists      : the url to get the most suitable cover picture to render
     */
    @Nullable
    public static Uri getCoverPath(PlayablePojo item, int desiredSizePx) {
      // A null playable or missing album gives null.
      AlbumPojo album = item == null ? null : item.getAlbum();
      return album != null ? Album.getCoverPath(album, desiredSizePx) : null;
    }


    @Nullable
    public static Uri getCoverPath(PlayablePojo item, int desiredWidth, int desiredHeight) {
      AlbumPojo album = item == null ? null : item.getAlbum();
      return album != null ? Album.getCoverPath(album, desiredWidth, desiredHeight) : null;
    }

    public static Uri getVideoThumbnailPath(PlayablePojo playable,boolean preferInternalVideo,  int desired){
      Uri result = null;
      if (playable != null && playable.stream != null) {
        // Always allows fallback, so the other video kind is used when the preferred one is
        // absent.
        StreamPojo videoStream = Streams.getAvailableVideoStream(playable.stream, preferInternalVideo, true);
        if (videoStream != null) {
          result = Streams.getVideoThumbnailPath(videoStream, desired);
        }
      }
      return result;
    }

    public static boolean isSameAlbum(PlayablePojo playable, PlayablePojo otherPlayable) {
      if (playable == null || otherPlayable == null) {
        return false;
      }

      AlbumPojo album1 = playable.getAlbum();
      AlbumPojo album2 = otherPlayable.getAlbum();

      // Same reference covers the case where both albums are null, so two playables with no album
      // count as the same album. Otherwise both ids must be present and equal.
      if (album1 == album2) {
        return true;
      } else if (album1 == null || album2 == null) {
        return false;
      } else {
        String album1Id = album1.getId();
        String album2Id = album2.getId();
        return album1Id != null && album2Id != null && album1Id.equals(album2Id);
      }
    }
  }

  /**
   * Helpers for the Location pojo
   */
  public static final class Location {

    /**
     * Builds a geo Uri for the coordinates of the location, if present
     * @param location The location pojo
     */
    public static Uri getMapsUri(LocationPojo location){
      CoordsPojo coords = location.getCoords();
      if(coords==null)
        return null;
      // Builds a geo URI centred on 0,0 that queries "lat,lon(label)". For example, lat 38.7, lon
      // -9.1 and name "Arena" give "geo:0,0?q=38.7,-9.1(Arena)". location must be non-null.
      return Uri.parse("geo:0,0?q=" + coords.getLat() + ","+ coords.getLon() + "(" + getDisplayString(location) + ")");
    }

    /**
     * Gets a string with the name, city and country of a location
     * @param location Location
     * @return
     *  the name if present, otherwise city and country if the city is present,
     *  otherwise the country; null for a null location
     */
    public static String getDisplayString(LocationPojo location) {
      if (location == null)  return null;

      String ret = null;
      String name = location.getName();
      String city = location.getCity();
      String country = location.getCountry();

      // The name wins when present. Otherwise, with no name and city "Porto", country "Portugal",
      // the result is "Porto, Portugal". With neither name nor city, the country alone is
      // returned, which may itself be null.
      if (!android.text.TextUtils.isEmpty(name))
        ret = name;
      else if (!android.text.TextUtils.isEmpty(city))
        ret = city + ", " + country;
      else
        ret = country;
      return ret;
    }
  }

  /**
   * Helpers for the Event pojo
   */
  public static class Event {

    /**
     * Gets the DateTime object that corresponds to the start of the event
     * @param event Valid Event, but beware it can have weird formatting on present data
     * @return DateTime object start of the event
     */
    public static DateTime getEventStartDate(EventPojo event) {
      String isoStartDate = event.getIsoStartDate();
      // The ISO field is preferred, and the other date field is parsed only when it is empty.
      // event must be non-null.
      if (!android.text.TextUtils.isEmpty(isoStartDate)) {
        return DateUtils.getDateFromIso8601(isoStartDate);
      }  else {
        return DateUtils.parseEventDate(event.getStartDate());
      }
    }

    /**
     * Gets the DateTime object that corresponds to the end of the event
     * @param event Valid Event, but beware it can have weird formatting on present data
     * @return DateTime object end of the event
     */
    public static DateTime getEventEndDate(EventPojo event) {
      // Same order as for the start date: ISO first, then the other field.
      String isoEndDate = event.getIsoEndDate();

      if (!android.text.TextUtils.isEmpty(isoEndDate)) {
        return DateUtils.getDateFromIso8601(isoEndDate);
      }  else {
        return DateUtils.parseEventDate(event.getEndDate());
      }
    }

    /**
     * Gets the best match to fill the specified size
     * @param event Valid Event, but beware it can have weird formatting on present data
     * @param desiredSizePx side of the display
     */
    @Nullable
    public static Uri getPicturePath(EventPojo event, int desiredSizePx) {
      return ImageHelper.getBestMatch(event.getImage(), desiredSizePx);
    }

    @Nullable
    public static Uri getPicturePath(EventPojo event, int desiredWidth, int desiredHeight) {
      return ImageHelper.getBestMatch(event.getImage(), desiredWidth, desiredHeight);
    }
  }

  /**
   * Helpers for the Color pojo
   */
  public static final class Colors {

    public static int getVibrantColor(@NonNull ColorsPojo colors, int defaultColor) {
      String colorString = colors.getVibrant();
      if (!android.text.TextUtils.isEmpty(colorString)) {
        try {
          // parseColor takes the hex digits after "#", either 6 digits (alpha becomes 0xFF) or 8
          // digits with alpha. For example "ff8800" gives 0xFFFF8800. Named colors and bad strings
          // throw IllegalArgumentException, which falls back to defaultColor.
          return Color.parseColor("#" + colorString);
        } catch (IllegalArgumentException e) {
          // invalid color, fall back to the default
        }
      }
      return defaultColor;
    }

    public static int getMutedColor(@NonNull ColorsPojo colors, int defaultColor) {
      String colorString = colors.getMuted();
      if (!android.text.TextUtils.isEmpty(colorString)) {
        try {
          return Color.parseColor("#" + colorString);
        } catch (IllegalArgumentException e) {
          // invalid color, fall back to the default
        }
      }
      return defaultColor;
    }

    /**
     * Gets the most relevant color of the color object
     * @param colors the color object
     * @param defaultColor backup color to apply if the data is missing
     * @return
     *  Priority VIBRANT Color
     *  then MUTED (if vibrant is missing or invalid)
     *  defaultColor when vibrant and muted color are not present
     */
    public static int getRelevantColor(ColorsPojo colors, int defaultColor) {

      if (colors == null) return defaultColor;

      // A parsed color that equals defaultColor is treated as missing. With default 0xFF000000, a
      // vibrant value of "000000" parses to the same int, so muted is tried next.
      int vibrantColor = getVibrantColor(colors, defaultColor);
      if (vibrantColor != defaultColor) {
        return vibrantColor;
      }

      int mutedColor = getMutedColor(colors, defaultColor);
      if (mutedColor != defaultColor) {
        return mutedColor;
      }

      return defaultColor;
    }
  }

  /**
   * Helpers for the Artist pojo
   */
  public static class Artist {

    @Nullable
    public static Uri getPicturePath(ArtistPojo artist, int desiredSizePx) {
      return ImageHelper.getBestMatch(artist.getPicture(), desiredSizePx);
    }

    @Nullable
    public static Uri getPicturePath(ArtistPojo artist, Pair<Integer, Integer> desiredSize) {
      // Both Pair elements are unboxed, so neither may be null.
      return ImageHelper.getBestMatch(artist.getPicture(), desiredSize.first, desiredSize.second);
    }

    @Nullable
    public static Uri getPicturePath(ArtistPojo artist, int desiredWidth, int desiredHeight) {
      return ImageHelper.getBestMatch(artist.getPicture(), desiredWidth, desiredHeight);
    }

    @Nullable
    public static Uri getCoverPicPath(ArtistPojo artist, int desiredSizePx) {
      // A missing appearance gives null before any image lookup.
      return artist.appearance == null? null : Appearance.getCoverPicPath(artist.appearance, desiredSizePx);
    }

    @Nullable
    public static Uri getCoverPicPath(ArtistPojo artist, Pair<Integer, Integer> desiredSize) {
      return artist.appearance == null? null : Appearance.getCoverPicPath(artist.appearance, desiredSize);
    }

    @Nullable
    public static Uri getCoverPicPath(ArtistPojo artist, int desiredWidth, int desiredHeight) {
      return artist.appearance == null? null : Appearance.getCoverPicPath(artist.appearance, desiredWidth, desiredHeight);
    }
  }

  public static class Appearance {
    @Nullable
    public static Uri getCoverPicPath(AppearancePojo appearance, int desiredSizePx) {
      return ImageHelper.getBestMatch(appearance.coverPicture, desiredSizePx);
    }

    @Nullable
    public static Uri getCoverPicPath(AppearancePojo appearance, Pair<Integer, Integer> desiredSize) {
      return ImageHelper.getBestMatch(appearance.coverPicture, desiredSize.first, desiredSize.second);
    }

    @Nullable
    public static Uri getCoverPicPath(AppearancePojo appearance, int desiredWidth, int desiredHeight) {
      return ImageHelper.getBestMatch(appearance.coverPicture, desiredWidth, desiredHeight);
    }

    public static boolean isDarkTheme(AppearancePojo appearance) {
      // This is an exact, case-sensitive comparison. A null theme is neither dark nor light.
      return "dark".equals(appearance.theme);
    }

    public static boolean isLightTheme(AppearancePojo appearance) {
      return "light".equals(appearance.theme);
    }

    @ColorInt
    public static int getPrimaryColor(AppearancePojo appearance, @ColorInt int defaultColor) {
      // A null primaryColor becomes "#null". That fails to parse, so the default color is
      // returned. The same holds for the secondary and background colors below.
      try {
        return Color.parseColor("#" + appearance.primaryColor);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      return defaultColor;
    }

    @ColorInt
    public static int getSecondaryColor(AppearancePojo appearance, @ColorInt int defaultColor) {
      try {
        return Color.parseColor("#" + appearance.secondaryColor);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      return defaultColor;
    }

    @ColorInt
    public static int getBackgroundColor(AppearancePojo appearance, @ColorInt int defaultColor) {
      try {
        return Color.parseColor("#" + appearance.backgroundColor);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      return defaultColor;
    }
  }

  /**
   * Helpers for the Album pojo
   */
  public static class Album extends SharedPlayableAlbumInfo {

    /**
     * Gets the cover for the album out of the album object
     * @param item Album pojo
     * @param desiredSizePx side of the desired cover
     * @return
     *  Null        : the item is missing or has no cover
     *  Exists      : the url to download the resource
     */
    @Nullable
    public static Uri getCoverPath(AlbumPojo item, int desiredSizePx) {
      // A null item gives null before any image lookup.
      return item == null ? null : ImageHelper.getBestMatch(item.getCover(), desiredSizePx);
    }

    @Nullable
    public static Uri getCoverPath(AlbumPojo item, int desiredWidth, int desiredHeight) {
      return item == null ? null : ImageHelper.getBestMatch(item.getCover(), desiredWidth, desiredHeight);
    }

    public static int getRelevantColor(AlbumPojo album, int defaultColor) {
      // A null album, or null album colors, gives defaultColor.
      return album != null ? Colors.getRelevantColor(album.getColors(), defaultColor) : defaultColor;
    }
  }

  /**
   * Accounts info pojo helpers
   */
  public static class AccountInfo {

    @Nullable
    public static Uri getPicturePath(AccountInfoPojo account, int desiredSizePx) {
      return account == null ? null : ImageHelper
              .getBestMatch(account.getPicture(), desiredSizePx);
    }

    @Nullable
    public static Uri getPicturePath(AccountInfoPojo account, int desiredWidth, int desiredHeight) {
      return account == null ? null : ImageHelper
              .getBestMatch(account.getPicture(), desiredWidth, desiredHeight);
    }

    public static boolean isPremiumUser(AccountInfoPojo accountInfo) {
      // accountInfo must be non-null. The comparison ignores case, so the lowercasing has no
      // effect on the result.
      return SdkConstants.UserSubscription.PREMIUM.toLowerCase().equalsIgnoreCase(accountInfo.subscription);
    }

    public static boolean isStandardUser(AccountInfoPojo accountInfo) {
      return SdkConstants.UserSubscription.STANDARD.toLowerCase().equalsIgnoreCase(accountInfo.subscription);
    }

    public static boolean isStandardArtist(AccountInfoPojo accountInfo) {
      return SdkConstants.ArtistSubscription.STANDARD.toLowerCase().equalsIgnoreCase(accountInfo.subscription);
    }

    public static boolean isProArtist(AccountInfoPojo accountInfo) {
      return SdkConstants.ArtistSubscription.PRO.toLowerCase().equalsIgnoreCase(accountInfo.subscription);
    }
  }

  /**
   * Combines methods to fetch valid info for POJOs presenting a lot of similar fields
   */
  public static class SharedPlayableAlbumInfo {
    /**
     * Gets the title for an SharedPlayableAlbumInfo
     * @param item Playable Album object
     * @return
     *  NonNull : Device string in case its missing that differentiates between tracks and albums
     *  NonNull : the title of the Playable or album
     */
    @NonNull
    public static String getDisplayTitle(SharedPlayableInfo item) {
      // A null item yields "". An item with an empty title gets a localized placeholder: the album
      // one for AlbumPojo, the song one for anything else. This reads string resources through the
      // SDK's app context, so EncoreSdk must already be set up.
      String ret = "";
      if(item!=null){
        String title = item.getTitle();
        if(android.text.TextUtils.isEmpty(title))
          if(item instanceof AlbumPojo)
            title = EncoreSdk.get().getAppContext().getString(R.string.untitled_album);
          else
            title = EncoreSdk.get().getAppContext().getString(R.string.untitled_song);
        ret = title;
      }
      return ret;
    }

    /**
     * Appends the artist names separated by ','
     * @param item Valid SharedPlayableInfo
     * @return
     *  NonNull :   the display artist, or the artist names separated all by ','
     *  Unknown Artist : if the artist list is null or empty
     */
    @NonNull
    public static String getDisplayArtist(SharedPlayableInfo item){
      // Only a null display artist triggers the join. An empty display artist string is returned
      // unchanged. Artists "A" and "B" give "A, B", and a null or empty array gives the localized
      // unknown-artist string.
      String displayArtist = item.getDisplayArtist();
      if(displayArtist==null){
        ArtistPojo[] artists = item.getArtists();
        if(artists != null && artists.length != 0){
          StringBuilder sb = new StringBuilder();
          for (ArtistPojo a : artists){
            if(a!=null)
              sb.append(a.getName()).append(", ");
          }
          displayArtist = sb.length() > 0 ? (sb.substring(0, sb.length() - 2))
                  : EncoreSdk.get().getAppContext().getString(R.string.unknown_artist);
        }else{
          displayArtist = EncoreSdk.get().getAppContext().getString(R.string.unknown_artist);
        }
      }
      return displayArtist;
    }

    public static ArtistPojo getFirstArtistWithRole(AlbumPojo album, String role) {
      if (album == null || album.artists == null || album.artists.length == 0) return null;

      for (ArtistPojo artist : album.artists) {
        // Returns the first match in array order. Every artist in the array and its role must be
        // non-null, because role is dereferenced directly. The role match ignores case.
        if (artist.role.equalsIgnoreCase(role)) {
          return artist;
        }
      }

      return  null;
    }

  }

}
