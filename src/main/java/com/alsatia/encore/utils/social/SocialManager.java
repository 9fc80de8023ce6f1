/*
 * Keeps an in-memory, per-id cache of social state (liked, following, counts) and drives the
 * social REST calls and share links that read and change it. Like, unlike, follow and unfollow
 * first change the cached entry optimistically, then call the SDK, and their callbacks restore the
 * previous flag on failure before reporting the entry back. Hydration fetches fresh state from the
 * server, merges it into the cache on a single background thread, and posts the result to the main
 * thread through a handler. Multi-step cache updates lock on the LruCache object itself.
 * initInstance must run before get, and destroy clears the instance so it can be created again.
 */
package com.alsatia.encore.utils.social;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;

import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.pojo.social.actions.LikePojo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.android.sdk.rest.responses.social.FollowResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.FlavorConfig;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.alsatia.encore.utils.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * blocky and inneficient singleton....
 */
public class SocialManager {

   /**
    * Log tag, also used to name the executor's worker thread.
    */
   private static final String TAG = SocialManager.class.getSimpleName();

   private static final boolean UPDATE_HYDRATE_CACHE_ASYNC = true;

   /**
    * The single live instance: set by initInstance, cleared by destroy, and read by
    * SocialUiHandler to drop results that arrive after destroy.
    */
   private static SocialManager sInstance;

   /**
    * Message code for hydrate results sent to mUiHandler; SocialUiHandler does not check it and
    * treats every message's obj as an UpdateInfoRunnable.
    */
   private static final int UPDATE_INFO_MSG = 1;

   /**
    * Single-thread executor that applies hydrate results to the cache, so merges run one after
    * another in submission order; reset swaps in a new one.
    */
   ExecutorService mExecutor;

   long mCacheReqs = 0;
   /**
    * Cache of social state keyed by sociable id, holding up to 500 entries with the least recently
    * used dropped first. create makes a get on a missing id store and return a new default
    * SocialInfo, so lookups by a non-null id never return null. Code that reads and then writes an
    * entry locks on this object.
    */
   final LruCache<String, SocialInfo> mSocialInfos = new LruCache<String, SocialInfo>(500){
      @Override
      protected SocialInfo create(String key) {
         return new SocialInfo();
      }
   };

   /**
    * Main-thread handler that delivers hydrate results to callers.
    */
   final Handler mUiHandler;

   //---------------------------------------------------
   // Ctors
   //---------------------------------------------------

   private SocialManager(){
      // The executor must exist before any hydrate result arrives, since the hydrate success path
      // submits to it.
      createNewExecutor();
      // Bound to the main looper, so hydrate callbacks run on the UI thread whichever thread sends
      // the message.
      mUiHandler = new SocialUiHandler(Looper.getMainLooper());
   }

   //---------------------------------------------------
   // Singleton controls
   //---------------------------------------------------

   public static SocialManager initInstance(){
      // Only one instance may exist at a time; destroy must be called before another can be
      // created.
      if(sInstance != null) throw new IllegalStateException("An instance is already init");
      sInstance = new SocialManager();
      return sInstance;
   }

   public static SocialManager get(){
      // get throws rather than creating lazily, so initInstance must run first.
      if(sInstance == null) throw new IllegalStateException("No instance is init yet");
      return sInstance;
   }

   public static boolean isInit(){
      return sInstance != null;
   }

   public void reset(){
      // shutdownNow drops merges still waiting in the queue; a hydrate whose network response
      // arrives after this submits to the new executor and is still applied.
      mExecutor.shutdownNow();
      createNewExecutor();
      // Every entry is removed, so the next lookup of any id yields a fresh default SocialInfo.
      mSocialInfos.evictAll();
      mCacheReqs = 0;
   }

   public void destroy(){
      // After this, get throws and SocialUiHandler discards any result still queued on the main
      // thread; initInstance can then build a new instance.
      mExecutor.shutdownNow();
      sInstance = null;
   }

   private void createNewExecutor(){
      // One worker thread. When a task is rejected, DiscardOldestPolicy drops the oldest queued
      // task and retries the new one, so under load older hydrate merges are lost rather than
      // newer ones.
      mExecutor = ExecutorsHelper.newSingleThreadExecutor(
            false, new ThreadPoolExecutor.DiscardOldestPolicy(), ExecutorsHelper.getThreadFactoryHelper(TAG));
   }

   public void logCacheInfo(){
      // LruCache's toString reports capacity, hits, misses and hit rate, not the entries
      // themselves.
      Logger.i(TAG, "Social cache: " + mSocialInfos);
   }

   @NonNull
   public SocialInfo getSocialInfo(String itemId){
      SocialInfo info;

      // A null id gets a fresh SocialInfo that is not stored in the cache, so changes made to it
      // are not seen by later calls.
      if(itemId == null){
         Logger.w(TAG, "getSocialInfo: null itemId");
         info = new SocialInfo();
      } else {
         // On a miss LruCache calls create and stores the new default entry, so the same instance
         // comes back on later calls until it is evicted or replaced.
         info = mSocialInfos.get(itemId);
      }

      return info;
   }

   public ISociable injectSocialInfo(ISociable item){
      // Returns the same item with its social info set to the cached entry for its sociable id; a
      // null item gives null.
      if(item == null) return null;
      item.setSocialInfo(getSocialInfo(item.getSociableId()));
      return item;
   }

   @NonNull
   public List<SocialInfo> getSocialInfos(List<String> ids){
      // ids must not be null. The result has one entry per id, in the same order; a repeated id
      // gives the same cached instance twice, and each null id gets its own uncached default.
      List<SocialInfo> infos = new ArrayList<SocialInfo>(ids.size());
      for (String id : ids){
         infos.add(getSocialInfo(id));
      }
      return infos;
   }

   public void updateSocialInfo(String itemId, SocialInfo socialInfo){
      // Replaces the whole cached entry with the given object and takes no lock beyond LruCache's
      // own; anything still holding the previous instance no longer sees later cache changes.
      mSocialInfos.put(itemId, socialInfo);
   }

   public void updateSocialInfo(String itemId, SocialInfo socialInfo, String... fields){

      // With no field names the whole entry is replaced. Otherwise the cached entry, created if
      // missing, is handed with the new info and the names to the SDK field helper, so the entry
      // keeps its identity.
      if(fields == null || fields.length == 0){
         updateSocialInfo(itemId, socialInfo);
         return;
      }

      // The lock keeps this merge from interleaving with the optimistic read-modify-write helpers,
      // which lock the same object.
      synchronized (mSocialInfos){
         FansSdkHelper.Social.updateSocialInfoFields(getSocialInfo(itemId), socialInfo, fields);
      }
   }

   //---------------------------------------------------
   // Social actions
   //---------------------------------------------------

   public void like (final PlayablePojo playable, final SocialActionCallback callback){

      // The local change happens before the request, so the UI can show the like at once; wasLiked
      // is what the failure path restores.
      final String id = FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(playable);
      final boolean wasLiked = setLocalLikedHelper(id, true);

      SimpleCallback<LikePojo> apiCallback = getInternalLikeCallback(wasLiked, id, callback);

      // Playables flagged as social items are liked through the videos endpoint and the rest
      // through the playables endpoint; both use the same callback.
      if (FansSdkHelper.AlsatiaMedia.isSocialItem(playable)){
         EncoreSdk.get().getRestClient().getSocial().getVideos().like(UserManager.get().getActiveCtxId(), id, apiCallback);
      } else {
         EncoreSdk.get().getRestClient().getSocial().getPlayables().like(UserManager.get().getActiveCtxId(), id, apiCallback);
      }

   }

   public void like (final SocialPostPojo item, final SocialActionCallback callback){

      final String id = item.id;
      final boolean wasLiked = setLocalLikedHelper(id, true);

      SimpleCallback<LikePojo> apiCallback = getInternalLikeCallback(wasLiked, id, callback);

      // item.type must not be null, because a Java switch on a null String throws
      // NullPointerException.
      switch (item.type){
      case "text":
      case "link":
         // Types with no like endpoint undo the optimistic change before throwing, so the cache is
         // left as it was.
         setLocalLikedHelper(id, wasLiked);
         throw new RuntimeException("Not yet implemented for type: " + item.type);

      case "photo":
         EncoreSdk.get().getRestClient().getSocial().getPhotos().like(UserManager.get().getActiveCtxId(), id, apiCallback);
         break;

      case "video":
         EncoreSdk.get().getRestClient().getSocial().getVideos().like(UserManager.get().getActiveCtxId(), id, apiCallback);
         break;

      default:
         setLocalLikedHelper(id, wasLiked);
         throw new RuntimeException("Unknown social type: " + item.type);
      }
   }

   public void like (AlbumPojo album, final SocialActionCallback callback){
      // Resolves the album's id and goes through the same optimistic path as likeAlbum.
      likeAlbum(FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(album), callback);
   }

   public void likeAlbum (final String id, final SocialActionCallback callback){
      final boolean wasLiked = setLocalLikedHelper(id, true);

      SimpleCallback<LikePojo> apiCallback = getInternalLikeCallback(wasLiked, id, callback);

      EncoreSdk.get().getRestClient().getSocial().getAlbums().like(UserManager.get().getActiveCtxId(), id, apiCallback);
   }

   public void hydrate(IdTypePojo item, @Nullable final SocialHydrateCallback callback, @Nullable final String... fields){
      // A single item is sent as a one-element list through the batch overload.
      List<IdTypePojo> ids = new ArrayList<IdTypePojo>(1);
      ids.add(item);
      hydrate(ids, callback, fields);
   }

   public void hydrate(List<IdTypePojo> items, @Nullable final SocialHydrateCallback callback, @Nullable final String... fields){

      // The field names become the request's query string and are also passed on to the merge, so
      // only those fields are overwritten in the cache; with no fields, each returned entry
      // replaces the cached one.
      EncoreSdk.get()
            .getRestClient()
            .getActivity()
            .hydrate(UserManager.get().getActiveCtxId(), FansSdkHelper.Social.getFieldQueryString(fields), items, new SimpleCallback<List<SocialInfo>>() {

               @Override
               public void onPreResultCallback() {
                  if(callback != null){
                     callback.onPreResultCallback();
                  }
               }

               @Override
               public void onPostResultCallback() {
                  if(callback != null){
                     callback.onPostResultCallback();
                  }
               }

               // The caller's onSuccess does not run inside this method. It comes later from
               // SocialUiHandler, so it can run after onPostResultCallback has been forwarded.
               @Override
               public void onSuccess(List<SocialInfo> data) {
                  // cache is updated off the ui thread, result is posted back through mUiHandler
                  mExecutor.submit(new UpdateInfoRunnable(callback, data, fields));
               }

               @Override
               public void onFailure() {
                  // A failure leaves the cache untouched, since hydrate changes nothing
                  // optimistically beforehand.
                  if(callback != null){
                     callback.onFailure();
                  }
               }
            });
   }

   public void unlike (final PlayablePojo playable, final SocialActionCallback callback){

      final String id = FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(playable);
      // Same optimistic pattern as like, with the flag cleared. For example, likesCount 5 with
      // hasLiked true becomes 4 at once and goes back to 5 if the call fails.
      final boolean wasLiked = setLocalLikedHelper(id, false);

      SimpleCallback<Boolean> apiCallback = getInternalUnlikeCallback(wasLiked, id, callback);

      if (FansSdkHelper.AlsatiaMedia.isSocialItem(playable)){
         EncoreSdk.get().getRestClient().getSocial().getVideos().unlike(UserManager.get().getActiveCtxId(), id, apiCallback);
      } else {
         EncoreSdk.get().getRestClient().getSocial().getPlayables().unlike(UserManager.get().getActiveCtxId(), id, apiCallback);
      }

   }

   public void unlike (final SocialPostPojo item, final SocialActionCallback callback){

      final String id = item.id;
      final boolean wasLiked = setLocalLikedHelper(id, false);

      SimpleCallback<Boolean> apiCallback = getInternalUnlikeCallback(wasLiked, id, callback);

      switch (item.type){
      case "text":
      case "link":
         setLocalLikedHelper(id, wasLiked);
         throw new RuntimeException("Not yet implemented for type: " + item.type);

      case "photo":
         EncoreSdk.get().getRestClient().getSocial().getPhotos().unlike(UserManager.get().getActiveCtxId(), id, apiCallback);
         break;

      case "video":
         EncoreSdk.get().getRestClient().getSocial().getVideos().unlike(UserManager.get().getActiveCtxId(), id, apiCallback);
         break;

      default:
         setLocalLikedHelper(id, wasLiked);
         throw new RuntimeException("Unknown social type: " + item.type);
      }
   }

   public void unlike (AlbumPojo album, SocialActionCallback callback){
      unlikeAlbum(FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(album), callback);
   }

   public void unlikeAlbum (final String id, final SocialActionCallback callback){
      final boolean wasLiked = setLocalLikedHelper(id, false);

      // The callback is built inline here; like the other unlike paths, it restores wasLiked on
      // failure.
      EncoreSdk.get().getRestClient().getSocial().getAlbums().unlike(UserManager.get().getActiveCtxId(), id, getInternalUnlikeCallback(wasLiked, id, callback));
   }

   public void follow (final UserPojo user, final SocialActionCallback callback){
      // Delegates with the user's id; user must not be null.
      followUser(user.id, callback);
   }

   public void followUser (final String userId, final SocialActionCallback callback){

      // Sets isFollowing and moves followersCount by one only if the flag changed, e.g. 10
      // followers while not followed becomes 11. wasFollowing is kept for the failure path.
      final boolean wasFollowing = setLocalFollowingHelper(userId, true);

      EncoreSdk.get().getRestClient().getSocial().getUsers().followUser(UserManager.get().getActiveCtxId(), userId, new SimpleCallback<FollowResponse>() {
         @Override
         public void onSuccess(FollowResponse data) {
            if(callback != null){
               // Success reports the cached entry as it now stands, which already holds the
               // optimistic change.
               callback.onResult(true, getSocialInfo(userId));
            }
         }

         @Override
         public void onFailure() {
            // Restoring wasFollowing also undoes the count: 11 while following goes back to 10
            // while not following.
            setLocalFollowingHelper(userId, wasFollowing);
            if(callback != null){
               callback.onResult(false, getSocialInfo(userId));
            }
         }

         @Override
         public void onPreResultCallback() {
            if(callback != null){
               callback.onPreResultCallback();
            }
         }

         @Override
         public void onPostResultCallback() {
            if(callback != null){
               callback.onPostResultCallback();
            }
         }
      });
   }

   public void follow (ArtistPojo artist, final SocialActionCallback callback){
      followArtist(FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(artist), callback);
   }

   public void followArtist (final String artistId, final SocialActionCallback callback){

      final boolean wasFollowing = setLocalFollowingHelper(artistId, true);

      EncoreSdk.get().getRestClient().getSocial().getArtists().followArtist(UserManager.get().getActiveCtxId(), artistId, new SimpleCallback<FollowResponse>() {

         @Override
         public void onSuccess(FollowResponse data) {
            // Artist follows are recorded in stats only after the server accepts them; user
            // follows are not recorded here.
            StatsMgr.get().registerFollowArtist(UserManager.get().getActiveCtx(), artistId);
            if(callback != null){
               callback.onResult(true, getSocialInfo(artistId));
            }
         }

         @Override
         public void onFailure() {
            setLocalFollowingHelper(artistId, wasFollowing);
            if(callback != null){
               callback.onResult(false, getSocialInfo(artistId));
            }
         }

         @Override
         public void onPreResultCallback() {
            if(callback != null){
               callback.onPreResultCallback();
            }
         }

         @Override
         public void onPostResultCallback() {
            if(callback != null){
               callback.onPostResultCallback();
            }
         }
      });
   }

   public void unfollow (final UserPojo user, final SocialActionCallback callback){
      unfollowUser(user.id, callback);
   }

   public void unfollowUser (final String userId, final SocialActionCallback callback){

      // Clears the flag optimistically; an entry that was already not followed keeps its count,
      // and a count at 0 stays at 0.
      final boolean wasFollowing = setLocalFollowingHelper(userId, false);

      EncoreSdk.get().getRestClient().getSocial().getUsers().unfollowUser(UserManager.get().getActiveCtxId(), userId, new SimpleCallback<Boolean>() {
         @Override
         public void onSuccess(Boolean data) {
            if(callback != null){
               callback.onResult(true, getSocialInfo(userId));
            }
         }

         @Override
         public void onFailure() {
            setLocalFollowingHelper(userId, wasFollowing);
            if(callback != null){
               callback.onResult(false, getSocialInfo(userId));
            }
         }

         @Override
         public void onPreResultCallback() {
            if(callback != null){
               callback.onPreResultCallback();
            }
         }

         @Override
         public void onPostResultCallback() {
            if(callback != null){
               callback.onPostResultCallback();
            }
         }
      });
   }

   public void unfollow (ArtistPojo artist, final SocialActionCallback callback){
      unfollowArtist(FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(artist), callback);
   }

   public void unfollowArtist (final String artistId, final SocialActionCallback callback){

      // Same flow as unfollowUser against the artists endpoint; unlike followArtist, it records no
      // stats.
      final boolean wasFollowing = setLocalFollowingHelper(artistId, false);

      EncoreSdk.get().getRestClient().getSocial().getArtists().unfollowArtist(UserManager.get().getActiveCtxId(), artistId, new SimpleCallback<Boolean>() {

         @Override
         public void onSuccess(Boolean data) {
            if(callback != null){
               callback.onResult(true, getSocialInfo(artistId));
            }
         }

         @Override
         public void onFailure() {
            setLocalFollowingHelper(artistId, wasFollowing);
            if(callback != null){
               callback.onResult(false, getSocialInfo(artistId));
            }
         }

         @Override
         public void onPreResultCallback() {
            if(callback != null){
               callback.onPreResultCallback();
            }
         }

         @Override
         public void onPostResultCallback() {
            if(callback != null){
               callback.onPostResultCallback();
            }
         }
      });
   }

   //---------------------------------------------------
   // Sharing
   //---------------------------------------------------
   
   public void shareAsLink(Context ctx, PlayablePojo item, boolean video){
      // A null context or item does nothing. Otherwise the link is built, the chooser is started,
      // and the share is recorded with that same link.
      if (ctx == null || item == null) return;
      // video matters only for non-social playables, where it picks the /video or /audio suffix.
      String link = buildShareLinkHelper(item, video);
      shareAsLink(ctx, link);
      registerShareStatsHelper(StatsMgr.ShareTarget.OS_LINK, item, link);
   }
   
   public void shareAsLink(Context ctx, AlsatiaMedia item){
      if (ctx == null || item == null) return;
      // This overload builds with video false, so media links get the /audio suffix where a suffix
      // applies.
      String link = buildShareLinkHelper(item);
      shareAsLink(ctx, link);
      registerShareStatsHelper(StatsMgr.ShareTarget.OS_LINK, item, link);
   }

   public void shareAsLink(Context ctx, SocialPostPojo item){
      if (ctx == null || item == null) return;
      String link = buildShareLinkHelper(item);
      shareAsLink(ctx, link);
      // Post shares are recorded by the post's own id and type rather than through the media
      // helpers.
      registerShareStatsHelper(StatsMgr.ShareTarget.OS_LINK, item, link);
   }

   /**
    * ctx and link are not checked here. ACTION_SEND with text/plain and EXTRA_TEXT offers the link
    * to any app that accepts shared text, and the chooser always shows a picker titled with the
    * share string.
    */
   public void shareAsLink(Context ctx, String link){
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_TEXT, link);
      sendIntent.setType("text/plain");
      ctx.startActivity(Intent.createChooser(sendIntent, ctx.getString(R.string.common_common_share)));
   }

   //---------------------------------------------------
   // Internals
   //---------------------------------------------------

   //returns the old val
   private boolean setLocalLikedHelper(String id, boolean liked){
      // Holds the cache lock so this read-modify-write cannot interleave with the in-place field
      // merge done on the executor thread. The count moves by one only when the flag changes,
      // and never goes below 0. For example, likesCount 0 going from liked to unliked
      // gives -1, which is clamped to 0.
      synchronized (mSocialInfos) {
         SocialInfo info = getSocialInfo(id);
         boolean wasLiked = info.hasLiked;
         info.hasLiked = liked;
         info.likesCount = info.likesCount + (liked == wasLiked ? 0 : (liked ? 1 : -1));
         info.likesCount = Math.max(0, info.likesCount);
         return wasLiked;
      }
   }

   //returns the old val
   private boolean setLocalCommentedHelper(String id, boolean commented){
      synchronized (mSocialInfos) {
         SocialInfo info = getSocialInfo(id);
         boolean wasCommented = info.hasCommented;
         info.hasCommented = commented;
         // The count moves by one on each call whatever the old flag was, e.g. true twice from 3
         // gives 5; false from 0 is clamped to 0.
         info.commentsCount = info.commentsCount + (commented ? 1 : -1);
         info.commentsCount = Math.max(0, info.commentsCount);
         return wasCommented;
      }
   }

   //returns the old val
   private boolean setLocalSharedHelper(String id, boolean shared){
      synchronized (mSocialInfos) {
         SocialInfo info = getSocialInfo(id);
         boolean wasShared = info.hasShared;
         info.hasShared = shared;
         // As with comments, the count changes on every call regardless of the previous flag, and
         // it is clamped at 0.
         info.sharesCount = info.sharesCount + (shared ? 1 : -1);
         info.sharesCount = Math.max(0, info.sharesCount);
         return wasShared;
      }
   }
   
   //returns the old val
   private boolean setLocalFollowingHelper(String id, boolean isFollowing){
      synchronized (mSocialInfos) {
         SocialInfo info = getSocialInfo(id);
         boolean wasFollowing = info.isFollowing;
         info.isFollowing = isFollowing;
         info.followersCount = info.followersCount + (isFollowing == wasFollowing ? 0 : (isFollowing ? 1 : -1));
         info.followersCount = Math.max(0, info.followersCount);
         return wasFollowing;
      }
   }

   private String buildShareLinkHelper(@NonNull Object item){
      // Overload for everything except playables; it passes video as false.
      return buildShareLinkHelper(item, false);
   }

   /**
    * Builds the public link. Media with a displayId (or a username, for artists) gets a short
    * path; media without one falls back to a details path. For example, album displayId "abc"
    * gives endpoint + "/albums/abc". A non-social playable "xyz" with video=true gives endpoint +
    * "/playables/xyz/video". A playable with no displayId gives endpoint +
    * "/details/playable/<alsatia id>/audio".
    */
   private String buildShareLinkHelper(@NonNull Object item, boolean video){
      String shareUrl;
      if(item instanceof AlsatiaMedia){
         AlsatiaMedia media = (AlsatiaMedia) item;

         String type;
         String prettyId;
         String postfix = "";

         // Each media kind picks the type word used in the path and the readable id; artists use
         // their username as that id.
         if(media instanceof AlbumPojo){
            type = "album";
            prettyId = ((AlbumPojo) media).displayId;
         } else if(media instanceof PlayablePojo){
            // Social playables are shared as videos with no suffix; other playables get /video or
            // /audio from the video flag.
            if (FansSdkHelper.AlsatiaMedia.isSocialItem(media)){
               type = "video";
            } else {
               type = "playable";
               postfix = video ? "/video" : "/audio";
            }
            prettyId = ((PlayablePojo) media).displayId;

         } else if(media instanceof ArtistPojo){
            type = "artist";
            prettyId = ((ArtistPojo) media).getUsername();
         } else {

            // If throwOrLog returns instead of throwing, the link is just the endpoint.
            AppUtils.throwOrLog(TAG, "Unexpected alsatia media type for share link: " + media);
            return FlavorConfig.API_ENV.getEndpoint();
         }

         //build url
         if(!TextUtils.isEmpty(prettyId)){

            String typePath;


            // The path comes from the type word set above, and artists sit at the root: username
            // "xyz" gives endpoint + "/xyz".
            switch (type){
            case "artist":
               typePath = "/";
               break;

            case "playable":
               typePath = "/playables/";
               break;

            case "video":
               typePath = "/videos/";
               break;

            case "album":
               typePath = "/albums/";
               break;

            default:
               AppUtils.throwOrLog(TAG, "Unexpected type with pretty id: " + type);
               typePath = "/";
               break;
            }

            shareUrl = FlavorConfig.API_ENV.getEndpoint() + typePath + prettyId + postfix;

         } else {
            //default to detail page
            shareUrl = FlavorConfig.API_ENV.getEndpoint() + "/details/" + type + "/" + FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(media) + postfix;
         }

      } else if(item instanceof SocialPostPojo){
         SocialPostPojo socialItem = ((SocialPostPojo) item);

         // Photo and video posts go to the details page, and text and link posts go to
         // /posts/<id>. Any other type also falls back to details, e.g. a "photo" post "p1" gives
         // endpoint + "/details/photo/p1".
         switch (socialItem.type){

         case "photo":
         case "video":
            shareUrl = FlavorConfig.API_ENV.getEndpoint() + "/details/" + socialItem.type + "/" + socialItem.id;
            break;

         case "text":
         case "link":
            shareUrl = FlavorConfig.API_ENV.getEndpoint() + "/posts/" + socialItem.id;
            break;

         default:
            shareUrl = FlavorConfig.API_ENV.getEndpoint() + "/details/" + socialItem.type + "/" + socialItem.id;
            break;
         }

      } else if(item instanceof EventPojo){
         //default to detail page
         shareUrl = FlavorConfig.API_ENV.getEndpoint() + "/details/" + "events" + "/" + ((EventPojo) item).id;

      } else {
         // Any other object, when throwOrLog does not throw, yields the bare endpoint.
         AppUtils.throwOrLog(TAG, "Unexpected object type for share link: " + item);
         shareUrl = FlavorConfig.API_ENV.getEndpoint();
      }

      return shareUrl;
   }

   /**
    * @param item - SocialPostPojo, AlsatiaMedia
    */
   private void registerShareStatsHelper(StatsMgr.ShareTarget target, Object item, String link){

      // Posts are recorded by their own id and type, and media by the id and type the SDK helper
      // derives; anything else goes to throwOrLog and is not recorded.
      if(item instanceof SocialPostPojo){
         SocialPostPojo tmp = (SocialPostPojo) item;

         StatsMgr.get().registerShare(
               target,
               UserManager.get().getActiveCtx(),
               tmp.id,
               tmp.type,
               link
         );

      } else if(item instanceof AlsatiaMedia){
         AlsatiaMedia tmp = (AlsatiaMedia) item;

         StatsMgr.get().registerShare(
               target,
               UserManager.get().getActiveCtx(),
               FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(tmp),
               FansSdkHelper.AlsatiaMedia.getTypeHelper(tmp),
               link);

      } else {
         AppUtils.throwOrLog(TAG, "unexpected item shared: " + item);
      }
   }

   /**
    * Shared by every like path. Success records the like in stats from the server's LikePojo and
    * reports the current cached entry; failure restores wasLiked, which also reverses the count,
    * then reports. Example: hasLiked false with likesCount 4 becomes true and 5 on like, then
    * false and 4 again on failure.
    */
   private SimpleCallback<LikePojo> getInternalLikeCallback(final boolean wasLiked, final String id, final SocialActionCallback callback){

      return new SimpleCallback<LikePojo>() {
         @Override
         public void onSuccess(LikePojo data) {

            StatsMgr.get().registerLike(data);

            if(callback != null){
               callback.onResult(true, getSocialInfo(id));
            }
         }

         @Override
         public void onFailure() {
            setLocalLikedHelper(id, wasLiked);
            if(callback != null){
               callback.onResult(false, getSocialInfo(id));
            }
         }

         @Override
         public void onPreResultCallback() {
            if(callback != null){
               callback.onPreResultCallback();
            }
         }

         @Override
         public void onPostResultCallback() {
            if(callback != null){
               callback.onPostResultCallback();
            }
         }
      };
   }

   /**
    * Counterpart for unlike. Success records nothing in stats; failure restores wasLiked, e.g.
    * likesCount 4 after an unlike from 5 returns to 5 with hasLiked true.
    */
   private SimpleCallback<Boolean> getInternalUnlikeCallback(final boolean wasLiked, final String id, final SocialActionCallback callback){

      return new SimpleCallback<Boolean>() {
         @Override
         public void onSuccess(Boolean data) {
            if(callback != null){
               callback.onResult(true, getSocialInfo(id));
            }
         }

         @Override
         public void onFailure() {
            setLocalLikedHelper(id, wasLiked);
            if(callback != null){
               callback.onResult(false, getSocialInfo(id));
            }
         }

         @Override
         public void onPreResultCallback() {
            if(callback != null){
               callback.onPreResultCallback();
            }
         }

         @Override
         public void onPostResultCallback() {
            if(callback != null){
               callback.onPostResultCallback();
            }
         }
      };
   }

   //---------------------------------------------------
   // Helper classes
   //---------------------------------------------------

   private static class SocialUiHandler extends Handler{

      public SocialUiHandler(Looper looper) {
         super(looper);
      }

      @Override
      public void handleMessage(Message msg) {

         // Results that arrive after destroy are dropped, since the manager that produced them is
         // gone.
         if(sInstance == null) return;

         // The callback receives the list as returned by the server, which may be different
         // objects from the cached entries when only some fields were merged.
         UpdateInfoRunnable runnable = ((UpdateInfoRunnable) msg.obj);
         if(runnable.callback != null){
            runnable.callback.onSuccess(runnable.data);
         }
      }

   }

   /**
    * An inner class, so it can reach the cache and mUiHandler of the instance that submitted it.
    * It runs on the executor and, once every entry is merged, sends itself to the UI handler,
    * which then calls onSuccess.
    */
   private class UpdateInfoRunnable implements Runnable{

      public SocialHydrateCallback callback;
      public List<SocialInfo> data;
      String[] fields;

      public UpdateInfoRunnable(SocialHydrateCallback callback, List<SocialInfo> data, String[] fields) {
         this.callback = callback;
         this.data = data;
         this.fields = fields;
      }

      @Override
      public void run() {
         for (SocialInfo info : data) {
            // Each entry is keyed by its own id and merged using the same fields the request asked
            // for.
            updateSocialInfo(info.id, info, fields);
         }
         if(callback != null){
            // The message is sent only after the whole list is merged, so the callback sees a
            // cache that already holds this result.
            mUiHandler.sendMessage(Message.obtain(mUiHandler, UPDATE_INFO_MSG, this));
         }
      }
   }

   /**
    * onResult gets whether the server call succeeded, plus the cached entry after the optimistic
    * change or its undo; the pre and post hooks do nothing by default.
    */
   public static abstract class SocialActionCallback {
      public void onPreResultCallback(){};
      public abstract void onResult(boolean success, SocialInfo newInfo);
      public void onPostResultCallback(){};
   }

   /**
    * onSuccess runs on the main thread after the cache is updated; onFailure and the pre and post
    * hooks are forwarded straight from the SDK callback.
    */
   public static abstract class SocialHydrateCallback {
      public void onPreResultCallback(){};
      public abstract void onSuccess(List<SocialInfo> data);
      public abstract void onFailure();
      public void onPostResultCallback(){};
   }

}
