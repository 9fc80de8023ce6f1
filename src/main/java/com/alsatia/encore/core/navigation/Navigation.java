/*
 * Builds and launches Intents for the app's screens: add-to, item options, artist page, detail
 * modals, hashtag selection, follow lists and notification targets. Each public open method builds
 * its Intent through a matching get method or private builder and then starts it, so the get
 * methods also let callers create the same Intent without launching it. The concrete class of the
 * item, checked with instanceof, picks the target activity and the mode or modal type, and
 * unsupported types throw RuntimeException. Before add-to and options screens open, the item is
 * pushed into the LibraryDataManager cache when that manager is initialised. Notifications are
 * mapped by their type and subject type to a follow list or a detail modal, and the tray entry is
 * then cancelled.
 */
package com.alsatia.encore.core.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.ui.activity.HashtagSelectionActivity;
import com.alsatia.encore.ui.add_to.AddToActivity;
import com.alsatia.encore.ui.follow_lists.containers.FollowListActivity;
import com.alsatia.encore.ui.follow_lists.logic.FollowListController;
import com.alsatia.encore.ui.loaders.ArtistPageLoaderActivity;
import com.alsatia.encore.ui.loaders.ModalsLoaderActivity;
import com.alsatia.encore.ui.modals.activities.DetailModalActivity;
import com.alsatia.encore.ui.modals.activities.ModalActivityInfo;
import com.alsatia.encore.ui.options.AlbumOptionsActivity;
import com.alsatia.encore.ui.options.BottomOptionsActivity;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.options.PlayableOptionsActivity;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.MenuUtils;
import com.alsatia.encore.utils.pojo.IdTypeName;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.sdk.FansTagPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and one constant, so there is no instance state and no call order to
 * keep between methods.
 */
public class Navigation {
    /**
     * Tag used for every Logger and throwOrLog call in this class.
     */
    private static final String TAG = Navigation.class.getSimpleName();

    /**
     * Passes a null playable list, so the add-to screen gets only the single playable and no
     * KEY_EXTRA_PLAYABLES_ARRAY_LIST extra.
     */
    public static void openAddTo(Context ctx, PlayablePojo playable, boolean showRemoveCollectionHeader) {
        ctx.startActivity(getAddToIntent(ctx, playable, null, showRemoveCollectionHeader));
    }

    public static void openAddTo(Context ctx, AlbumPojo album, List<? extends PlayablePojo> playables, boolean showRemoveCollectionHeader) {
        ctx.startActivity(getAddToIntent(ctx, album, playables, showRemoveCollectionHeader));
    }

    public static void openAddTo(Context ctx, ArtistPojo artist, List<? extends PlayablePojo> playables, boolean showRemoveCollectionHeader) {
        ctx.startActivity(getAddToIntent(ctx, artist, playables, showRemoveCollectionHeader));
    }

    /**
     * Playables are checked before albums and artists, so the first matching instanceof branch
     * sets the mode. Any other media type, including a null item, reaches the else branch and
     * throws instead of returning an Intent.
     */
    private static Intent getAddToIntent(Context ctx, AlsatiaMedia item, @Nullable List<? extends PlayablePojo> playables, boolean showRemoveCollectionHeader) {
        Intent i = new Intent(ctx, AddToActivity.class);

        // mode: 0 = playable, 1 = album, 2 = artist
        if (item instanceof PlayablePojo) {
            i.putExtra(AddToActivity.KEY_EXTRA_MODE, 0);
            // The cache is refreshed only when LibraryDataManager is initialised; otherwise the
            // item is still put in the Intent and the screen opens without the cache update.
            if (LibraryDataManager.isInit()) {
                LibraryDataManager.get().getCacheHelper().updateItem(item);
            }
            i.putExtra(AddToActivity.KEY_EXTRA_PLAYABLE, item);
        } else if (item instanceof AlbumPojo) {
            i.putExtra(AddToActivity.KEY_EXTRA_MODE, 1);
            if (LibraryDataManager.isInit()) {
                LibraryDataManager.get().getCacheHelper().updateItem(item);
            }
            i.putExtra(AddToActivity.KEY_EXTRA_ALBUM, item);
        } else if (item instanceof ArtistPojo) {
            // Unlike the playable and album branches, an artist is not pushed into the cache
            // before it is put in the Intent.
            i.putExtra(AddToActivity.KEY_EXTRA_MODE, 2);
            i.putExtra(AddToActivity.KEY_EXTRA_ARTIST, item);
        } else {
            throw new RuntimeException("unknown media type for AddTo");
        }

        if (playables != null) {
            if (LibraryDataManager.isInit()) {
                // The list is copied into an ArrayList of AlsatiaMedia because updateItems takes
                // media items, while the caller's list is typed as a subtype of PlayablePojo.
                LibraryDataManager.get().getCacheHelper().updateItems(new ArrayList<AlsatiaMedia>(playables));
            }
            // A new ArrayList is built so the extra is always an ArrayList, whatever List
            // implementation the caller passed.
            i.putExtra(AddToActivity.KEY_EXTRA_PLAYABLES_ARRAY_LIST, new ArrayList<>(playables));
        }

        i.putExtra(AddToActivity.KEY_EXTRA_SHOW_REMOVE_COLLECTION_HEADER, showRemoveCollectionHeader);

        return i;
    }

    public static void openItemOptions(Context ctx, AlsatiaMedia item, OptionsActivityInfo info, EncoreMenuItem... additionalItems){
        // Passes a null collection flag and a request code of -1, so the options screen is started
        // with startActivity and returns no result. The Context must be an Activity here, because
        // the Object overload throws for any other type.
        openItemOptions(ctx, item, info, null, -1, additionalItems);
    }

    public static void openItemOptions(Context ctx, AlsatiaMedia item, OptionsActivityInfo info,
                                       Boolean isCollectionItem, EncoreMenuItem... additionalItems){
        openItemOptions(ctx, item, info, isCollectionItem, -1, additionalItems);
    }

    /**
     * Accepts an Activity or a Fragment so the result can go back to whichever one asked for it.
     * Only a request code above zero asks for a result.
     */
    public static void openItemOptions(Object ctx, AlsatiaMedia item, OptionsActivityInfo info, int requestCode, EncoreMenuItem... additionalItems){
        openItemOptions(ctx, item, info, null, requestCode, additionalItems);
    }

    public static void openItemOptions(Object ctx, AlsatiaMedia item, OptionsActivityInfo info,
                                       Boolean isCollectionItem, int requestCode, EncoreMenuItem... additionalItems){
        Context c;
        Fragment f = null;
        // An Activity is used directly; a Fragment supplies its host activity for building the
        // Intent, and it must be attached for that activity to exist.
        if(ctx instanceof Activity){
            c = (Context) ctx;
        }else if(ctx instanceof Fragment){
            f = (Fragment) ctx;
            c = f.getActivity();
        }else{
            throw new RuntimeException("Non supported context type (must be Activity or Fragment)");
        }

        // The cache is updated before the Intent is built, so the options screen sees the latest
        // copy of the item.
        if (LibraryDataManager.isInit()) {
            LibraryDataManager.get().getCacheHelper().updateItem(item);
        }

        Intent i = null;
        // Only playables and albums have options screens. Any other media type throws with its
        // simple class name.
        if(item instanceof PlayablePojo){
            i = new Intent(c, PlayableOptionsActivity.class);
        }else if(item instanceof AlbumPojo){
            i = new Intent(c, AlbumOptionsActivity.class);
        }else{
            throw new RuntimeException("Item type not yet supported: "
                    + item.getClass().getSimpleName());
        }

        // The option list is built here by MenuUtils from the item, the possibly null collection
        // flag and any extra menu items, then passed to the screen in the Intent.
        i.putExtra(BottomOptionsActivity.EXTRA_KEY_OPTION_ITEM, item)
         .putExtra(BottomOptionsActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, info)
         .putExtra(BottomOptionsActivity.EXTRA_KEY_OPTIONS_ARRAY,
                 MenuUtils.getDefaultOptionsFor(item, isCollectionItem, additionalItems));

        // A request code of zero or below, such as the -1 default, means no result is expected, so
        // the activity is started plainly.
        if(requestCode <= 0){
            c.startActivity(i);
        }else{
            // When a Fragment was passed, it starts the activity itself, so the result is
            // delivered to the fragment's onActivityResult rather than only to the host activity.
            if(f != null){
                f.startActivityForResult(i, requestCode);
            }else{
                ((Activity) c).startActivityForResult(i, requestCode);
            }
        }
    }

    /**
     * Opens the artist page for a given artist.
     *
     * @param info if a particular activity is used, provide an InterActivityInfo. Pass null otherwise
     */
    public static void openArtistPage(Context ctx, ArtistPojo item, InterActivityInfo info) {
        openArtistPage(ctx, item, info, false);
    }

    /**
     * Alternative method that allows you to force hydrate on items that may have incomplete info
     */
    public static void openArtistPage(Context ctx, ArtistPojo item, InterActivityInfo info, boolean forceHydrate) {
        ctx.startActivity(getOpenArtistPageIntent(ctx, item, info, forceHydrate));
    }

    /**
     * Alternative method that allows you to create the intent to open an artist page without launching it
     */
    public static Intent getOpenArtistPageIntent(Context ctx,
                                                 ArtistPojo item,
                                                 InterActivityInfo info,
                                                 boolean forceHydrate) {
        // The loader receives both the artist object and its id from FansSdkHelper, along with the
        // force-hydrate flag that tells it whether to reload the artist's data.
        return new Intent(ctx, ArtistPageLoaderActivity.class)
                .putExtra(ArtistPageLoaderActivity.EXTRA_KEY_ITEM_TYPE, 80)
                .putExtra(ArtistPageLoaderActivity.EXTRA_KEY_ITEM, item)
                .putExtra(ArtistPageLoaderActivity.EXTRA_KEY_ITEM_ID, FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(item))
                .putExtra(ArtistPageLoaderActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, info)
                .putExtra(ArtistPageLoaderActivity.EXTRA_KEY_FORCE_HYDRATE, forceHydrate);
    }

    /**
     * Opens the details modal for a given item.
     *
     * @param info if a particular activity is used, provide an InterActivityInfo. Pass null otherwise
     */
    public static void openItemDetailsModal(Context ctx, Parcelable item, InterActivityInfo info) {
        // Does not force a hydrate, so the modal loader may use the item exactly as passed.
        openItemDetailsModal(ctx, item, info, false);
    }

    public static void openItemDetailsModal(Context ctx, Parcelable item, InterActivityInfo info, boolean forceHydrate) {
        ctx.startActivity(getOpenDetailsModalIntent(ctx, item, info, forceHydrate));
    }

    /**
     * Opens the details modal with full hydrate
     *
     * @param type   entity type of the item
     * @param info   if a particular activity is used, provide an InterActivityInfo. Pass null otherwise
     */
    public static void openItemDetailsModal(Context ctx, String itemId, int type, InterActivityInfo info) {
        // No item object is available here, so null is passed and hydrate is forced, which leaves
        // the loader to fetch the entity from the id and type alone.
        ctx.startActivity(getOpenDetailsModalIntent(ctx, null/*item*/, itemId, type, info, true/*forceHydrate*/));
    }

    /**
     * Works out the id and modal type from the item's class and then delegates to the id-based
     * overload. A null item fails every instanceof check and throws, with null in the message.
     */
    public static Intent getOpenDetailsModalIntent(Context ctx, Parcelable item,
                                                   InterActivityInfo info, boolean forceHydrate) {

        int itemType;
        String itemId;

        // Albums, artists and playables take their id from FansSdkHelper, while events and social
        // posts read their own id field.
        if (item instanceof AlbumPojo) {
            itemId = FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper((AlbumPojo) item);
            itemType = DetailModalActivity.MODAL_TYPE_ALBUM;
        } else if (item instanceof ArtistPojo) {
            itemId = FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper((ArtistPojo) item);
            itemType = DetailModalActivity.MODAL_TYPE_ARTIST;
        } else if (item instanceof PlayablePojo) {
            final PlayablePojo playable = (PlayablePojo) item;
            itemId = FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(playable);

            // A playable is sorted by two checks: for example, a video that is also a social video
            // becomes MODAL_TYPE_SOCIAL_VIDEO, any other video becomes MODAL_TYPE_VIDEO_PLAYABLE,
            // and a non-video becomes MODAL_TYPE_PLAYABLE.
            if (FansSdkHelper.Playable.isVideoItem(playable)) {
                if (FansSdkHelper.Playable.isSocialVideo(playable)) {
                    itemType = DetailModalActivity.MODAL_TYPE_SOCIAL_VIDEO;
                } else {
                    itemType = DetailModalActivity.MODAL_TYPE_VIDEO_PLAYABLE;
                }
            } else {
                itemType = DetailModalActivity.MODAL_TYPE_PLAYABLE;
            }

        } else if (item instanceof EventPojo) {
            itemId = ((EventPojo) item).id;
            itemType = DetailModalActivity.MODAL_TYPE_EVENT;
        } else if (item instanceof SocialPostPojo) {
            itemId = ((SocialPostPojo) item).id;
            // A social post's modal type comes from DetailModalActivity's helper, based on the
            // post itself.
            itemType = DetailModalActivity.getSocialTypeHelper((SocialPostPojo) item);

        } else {
            throw new RuntimeException("Unexpected item type for details: " + item);
        }

        return getOpenDetailsModalIntent(ctx, item, itemId, itemType, info, forceHydrate);
    }

    public static Intent getOpenDetailsModalIntent(Context ctx,
                                                   @Nullable Parcelable item,
                                                   String itemId,
                                                   int type,
                                                   InterActivityInfo info,
                                                   boolean forceHydrate) {
        // The item may be null here, so the loader must rely on the id and type extras whenever no
        // item object is passed.
        return new Intent(ctx, ModalsLoaderActivity.class)
                .putExtra(ModalsLoaderActivity.EXTRA_KEY_ITEM_TYPE, type)
                .putExtra(ModalsLoaderActivity.EXTRA_KEY_ITEM, item)
                .putExtra(ModalsLoaderActivity.EXTRA_KEY_ITEM_ID, itemId)
                .putExtra(ModalsLoaderActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, info)
                .putExtra(ModalsLoaderActivity.EXTRA_KEY_FORCE_HYDRATE, forceHydrate);
    }

    /**
     * The tag and the inter-activity info are passed through unchanged to the hashtag selection
     * screen.
     */
    public static void openTagSelection(Context context, FansTagPojo tag, InterActivityInfo info) {
        context.startActivity(new Intent(context, HashtagSelectionActivity.class)
                .putExtra(HashtagSelectionActivity.EXTRA_KEY_CONTENT, tag)
                .putExtra(HashtagSelectionActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, info)
        );
    }

    /**
     * The notification itself must be non-null, but its subject may be null. In that case the
     * target's id and type are both null, so a follow notification falls back to artist follows
     * and any other notification yields no Intent.
     */
    public static void openNotificationDetail(final Context context, String filterForType, final NotificationPojo notification, final InterActivityInfo info) {

        String subjectId = null;
        if (notification.subject != null) {
            subjectId = notification.subject.id;
        }
        String subjectType = null;
        if (notification.subject != null) {
            subjectType = notification.subject.type;
        }
        final String displayName = FansSdkHelper.Social.getDisplayNameHelper(notification.subject);
        // The target is always a non-null IdTypeName here, which the intent builder needs because
        // it reads target.type.
        final IdTypeName target = new IdTypeName(subjectId, subjectType, displayName);

        openNotificationDetail(context, filterForType, notification.id, notification.type, target, info);
    }

    public static void openNotificationDetail(final Context context,
                                              String filterForType,
                                              final String notificationId,
                                              final String notificationType,
                                              final IdTypeName target,
                                              final InterActivityInfo info) {

        // A null Intent means the notification or target type has no screen, so the request is
        // only logged.
        final Intent openNotificationDetailIntent = getOpenNotificationDetailIntent(context, filterForType, notificationType, target, info);
        if (openNotificationDetailIntent != null) {
            context.startActivity(openNotificationDetailIntent);
        } else {
            String targetType = null;
            if (target != null) {
                targetType = target.type;
            }
            Logger.d(TAG, "Ignored open notification detail request: not currently supported notification (" +
                    notificationType + ") or target type (" + targetType + ")");
        }

        // The tray entry is cancelled whether or not a screen was opened. It uses the notification
        // id as the tag with id 0, so it only matches a notification posted with that same tag and
        // id.
        if (!TextUtils.isEmpty(notificationId)) {
            //dismiss current notification from notification tray
            NotificationManagerCompat.from(context).cancel(notificationId, 0);
        }
    }

    @Nullable
    public static Intent getOpenNotificationDetailIntent(Context context,
                                                         String filterForType,
                                                         final String notificationType,
                                                         final IdTypeName target,
                                                         final InterActivityInfo info) {
        // Stays null unless one of the branches below builds an Intent, so the caller must handle
        // a null result.
        Intent attemptToOpenDetailIntent = null;
        if ("social_follow".equals(notificationType)) {
            //use FollowsList for different types of follow events
            final int followType = "user".equals(target.type) ? FollowListController.TYPE_USER_FOLLOWS : FollowListController.TYPE_ARTIST_FOLLOWS;
            // filterForType is passed as the list's context id, with entity type "all" and no
            // filter.
            attemptToOpenDetailIntent = Navigation.getOpenFollowsListIntent(context, filterForType, followType, "all", null, target, info);
        } else if (target.type != null && !"user".equals(target.type)) {
            //use the details modal for different types of targets
            int notificationTargetType = -1;
            // target must be non-null. A null type skips this branch and no Intent is built,
            // because a switch on a null String throws NullPointerException. For the
            // same reason, notificationType must be non-null once a non-user target reaches
            // needsScrollToCommentSection.
            switch (target.type) {
                case "playable":
                    notificationTargetType = DetailModalActivity.MODAL_TYPE_PLAYABLE;
                    break;
                case "artist":
                    notificationTargetType = DetailModalActivity.MODAL_TYPE_ARTIST;
                    break;
                case "album":
                    notificationTargetType = DetailModalActivity.MODAL_TYPE_ALBUM;
                    break;
                case "event":
                    notificationTargetType = DetailModalActivity.MODAL_TYPE_EVENT;
                    break;
                case "text":
                    notificationTargetType = DetailModalActivity.MODAL_TYPE_TEXT;
                    break;
                case "video":
                    notificationTargetType = DetailModalActivity.MODAL_TYPE_SOCIAL_VIDEO;
                    break;
                case "link":
                    notificationTargetType = DetailModalActivity.MODAL_TYPE_LINK;
                    break;
                case "photo":
                    notificationTargetType = DetailModalActivity.MODAL_TYPE_PHOTO;
                    break;
                default:
                    // If throwOrLog returns instead of throwing, notificationTargetType stays -1
                    // and the method returns null.
                    AppUtils.throwOrLog(TAG, "Unexpected notification subject type ignored: " + target.type);
            }

            if (notificationTargetType != -1) {
                // These three types are recognised by the switch but still give no Intent, so
                // text, link and event notifications are only logged.
                if (notificationTargetType == DetailModalActivity.MODAL_TYPE_TEXT ||
                        notificationTargetType == DetailModalActivity.MODAL_TYPE_LINK ||
                        notificationTargetType == DetailModalActivity.MODAL_TYPE_EVENT) {
                    //social text, link or event notification, not yet supported in the modal
                    Logger.w(TAG, "Modal detail not currently supported for this type: " + target.type + "...ignored");
                } else {
                    // The modal info wraps the caller's info and adds the scroll flag. For
                    // example, a "social_comment" notification on a "photo" target opens
                    // MODAL_TYPE_PHOTO with scrollToCommentSection set to true, and hydrate is
                    // forced because only the target id is known.
                    final ModalActivityInfo modalInfo = new ModalActivityInfo(info);
                    modalInfo.scrollToCommentSection = needsScrollToCommentSection(notificationType);
                    attemptToOpenDetailIntent = getOpenDetailsModalIntent(context, null, target.id, notificationTargetType, modalInfo, true);
                }
            }

        }
        return attemptToOpenDetailIntent;
    }


    /**
     * Only mention and comment notifications scroll the modal to its comments; every other type,
     * such as a like, opens it at the top.
     */
    private static boolean needsScrollToCommentSection(String notificationType) {
        switch (notificationType) {
            case "social_mention":
            case "social_comment":
                return true;
            default:
                return false;
        }
    }

    public static void openFollowsList(Context ctx, String ctxId, int followType,
                                       @Nullable String entityType, @Nullable String filter,
                                       IdTypeName targetInfo, InterActivityInfo info) {
        // Builds the Intent through getOpenFollowsListIntent, so a null or empty entity type is
        // also turned into "all" when the list is opened this way.
        ctx.startActivity(getOpenFollowsListIntent(ctx, ctxId, followType, entityType, filter, targetInfo, info));
    }

    public static Intent getOpenFollowsListIntent(Context ctx, String ctxId, int followType,
                                                  @Nullable String entityType, @Nullable String filter,
                                                  IdTypeName targetInfo, InterActivityInfo info) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one becomes "all". The
        // filter is not defaulted and may be passed as null.
        if (TextUtils.isEmpty(entityType)) {
            entityType = "all";
        }

        return new Intent(ctx, FollowListActivity.class)
                .putExtra(FollowListActivity.EXTRA_ENTITY_TYPE, entityType)
                .putExtra(FollowListActivity.EXTRA_CTX_ID, ctxId)
                .putExtra(FollowListActivity.EXTRA_FOLLOW_TYPE, followType)
                .putExtra(FollowListActivity.EXTRA_TARGET_INFO, targetInfo)
                .putExtra(FollowListActivity.EXTRA_FILTER, filter)
                .putExtra(FollowListActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, info);
    }

}
