/*
 * Base for loader screens that read an item type, id and optional parcelable item from the
 * launching intent, make sure the item holds enough data, then start a screen chosen by the
 * subclass. When the item is present and complete, and hydration isn't forced, it forwards at
 * once; otherwise it shows a progress wheel and, after 250 ms, fetches the item through the SDK's
 * REST client. Before each fetch the original item's social info is kept in mTmpSocial and later
 * set on the fetched item. Success ends in onContentReadyInternal and failure in
 * onFailureInternal; both do nothing once finish has set mCanceled.
 */
package com.alsatia.encore.ui.loaders;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.android.encoreui.views.progress.ProgressWheel;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.PhotoSocialPostPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.VideoSocialPostPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.ui.adapters.pojo.media.VideoPlayablePojo;
import com.alsatia.encore.ui.adapters.pojo.social.FansSocialPostPojo;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.ui.modals.activities.DetailModalActivity;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.ISociable;
import com.alsatia.encore.utils.social.SocialManager;
import com.alsatia.encore.utils.user.UserManager;

import java.util.List;

public abstract class AbsLoaderActivity extends EncoreActivity {
    /**
     * Prefix for every extra key below, so each key carries this class's simple name.
     */
    private static final String TAG = AbsLoaderActivity.class.getSimpleName();

    // helper keys

    public static final String EXTRA_KEY_ITEM_TYPE = TAG + ".item_type";
    /**
     * Required; a missing or empty id makes validateExtras fail and the activity finish.
     */
    public static final String EXTRA_KEY_ITEM_ID = TAG + ".item_id";
    public static final String EXTRA_KEY_ITEM = TAG + ".item";
    public static final String EXTRA_KEY_BUNDLE_EXTRAS = TAG + ".bundle_extras";
    public static final String EXTRA_KEY_INTER_ACTIVITY_INFO = TAG + ".inter_activity_info";
    /**
     * When true, the item is fetched even if needsHydration would accept it as is.
     */
    public static final String EXTRA_KEY_FORCE_HYDRATE = TAG + ".force_hydrate";

    // members

    int mItemType;
    String mItemId;
    /**
     * Starts as the item from the intent and is replaced by the hydrated item in
     * onContentReadyInternal, before goToTargetScreen reads it.
     */
    Parcelable mItem;
    /**
     * Copied onto the target intent as extras when not null.
     */
    Bundle mExtras;
    InterActivityInfo mInfo;
    boolean mForceHydrate;
    // flag used for call back invocations to ignore all callbacks
    // once the activity is finishing
    boolean mCanceled;
    // views
    ProgressWheel mLoadingView;

    // social info of the original item, applied to the hydrated item
    SocialInfo mTmpSocial;

    @Override
    protected boolean requiresViewTreeObserverEvents() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read and validated first; if they are invalid, finish sets mCanceled, so the
        // delayed fetch and the forwarding below do nothing.
        initInfo(getIntent());

        // Forced hydration skips the completeness check, and a null item always counts as needing
        // hydration.
        if (!mForceHydrate && !needsHydration(mItemType, mItemId, mItem)) {
            Logger.d(TAG, "Content is already available, jumping straight to target activity");
            onContentReadyInternal(mItem);
        } else {
            Logger.d(TAG, "Content needs hydration..showing loading view");
            setLoadingView();
            // The fetch runs 250 ms later on the wheel's handler and is skipped if the activity
            // finished during that delay.
            mLoadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mCanceled) {
                        hydrateContent(mItemType, mItemId, mItem);
                    }
                }
            }, 250);
        }
    }

    private void setLoadingView() {
        setContentView(R.layout.layout_content_loading);
        // mLoadingView must be set here because onCreate calls postDelayed on it right after.
        mLoadingView = (ProgressWheel) findViewById(R.id.loading);
    }

    private void initInfo(Intent intent) {
        // -1 marks a missing type, which validateExtras rejects.
        mItemType = intent.getIntExtra(EXTRA_KEY_ITEM_TYPE, -1);
        mItemId = intent.getStringExtra(EXTRA_KEY_ITEM_ID);
        mExtras = intent.getBundleExtra(EXTRA_KEY_BUNDLE_EXTRAS);
        mItem = intent.getParcelableExtra(EXTRA_KEY_ITEM);
        mInfo = intent.getParcelableExtra(EXTRA_KEY_INTER_ACTIVITY_INFO);
        mForceHydrate = intent.getBooleanExtra(EXTRA_KEY_FORCE_HYDRATE, false);

        try {
            validateExtras();
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "Illegal arguments: " + e.getMessage());
            ToastHelper.showDefaultError(0);
            finish();
        }
    }

    private void validateExtras() {
        if (mItemType == -1) {
            throw new IllegalArgumentException("missing item type extra");
        }
        if (TextUtils.isEmpty(mItemId)) {
            throw new IllegalArgumentException("missing item id");
        }
    }

    /**
     * The cast in each case expects the item's class to match its type; an unknown type throws
     * instead of being treated as needing hydration.
     */
    private boolean needsHydration(int type, String id, Parcelable item) {
        boolean needsToHydrate;

        if (item == null) {
            needsToHydrate = true;
        } else {
            switch (type) {
                // logic for catalogue items
                case DetailModalActivity.MODAL_TYPE_ALBUM: {
                    // album
                    needsToHydrate = albumNeedsHydration((AlbumPojo) item);
                }
                break;
                case DetailModalActivity.MODAL_TYPE_ARTIST:
                // 80 is handled the same as the artist modal type, here and in hydrateContent.
                case 80: {
                    // artist
                    needsToHydrate = artistNeedsHydration((ArtistPojo) item);
                }
                break;
                case DetailModalActivity.MODAL_TYPE_PLAYABLE:
                case DetailModalActivity.MODAL_TYPE_VIDEO_PLAYABLE: {
                    // playable
                    needsToHydrate = playableNeedsHydration((PlayablePojo) item);
                }
                break;

                // when dealing with social objects
                // we have all the available info, so no need to hydrate
                case DetailModalActivity.MODAL_TYPE_SOCIAL_VIDEO:
                case DetailModalActivity.MODAL_TYPE_TEXT:
                case DetailModalActivity.MODAL_TYPE_LINK:
                case DetailModalActivity.MODAL_TYPE_PHOTO:
                    needsToHydrate = false;
                    break;

                default:
                    throw new RuntimeException("Unimplemented item type: " + type);
            }
        }
        return needsToHydrate;
    }

    private boolean artistNeedsHydration(ArtistPojo item) {
        // For example, an artist with appearance set that FansSdkHelper reports as a catalogue
        // item is forwarded unchanged; missing either one triggers a fetch.
        return item.appearance == null || !FansSdkHelper.AlsatiaMedia.isCatalogueItem(item);
    }

    private boolean playableNeedsHydration(PlayablePojo item) {
        // A playable needs a stream, its artists and catalogue status to skip the fetch.
        return item.stream == null || item.artists == null || !FansSdkHelper.AlsatiaMedia.isCatalogueItem(item);
    }

    private boolean albumNeedsHydration(AlbumPojo item) {
        // An album needs artists, cover, colors and catalogue status to skip the fetch.
        return item.artists == null || item.cover == null || item.colors == null || !FansSdkHelper.AlsatiaMedia.isCatalogueItem(item);
    }

    /**
     * Starts the type-specific request; each branch reports back through onContentReadyInternal or
     * onFailureInternal.
     */
    private void hydrateContent(int type, String id, Parcelable item) {
        switch (type) {
            // CATALOGUE
            case DetailModalActivity.MODAL_TYPE_ALBUM: {
                hydrateAlbum(id, (AlbumPojo) item);
            }
            break;
            case DetailModalActivity.MODAL_TYPE_ARTIST:
            case 80: {
                hydrateArtist(id, (ArtistPojo) item);
            }
            break;
            case DetailModalActivity.MODAL_TYPE_PLAYABLE:
            case DetailModalActivity.MODAL_TYPE_VIDEO_PLAYABLE: {
                hydratePlayable(id, (PlayablePojo) item);
            }
            break;

            // SOCIAL
            case DetailModalActivity.MODAL_TYPE_SOCIAL_VIDEO: {
                hydrateSocialVideo(id, item);
            }
            break;
            case DetailModalActivity.MODAL_TYPE_PHOTO: {
                hydratePhoto(id, (PhotoSocialPostPojo) item);
            }
            break;

            // TEXT and LINK have no case here, so forced hydration or a null item of those types
            // lands here, goes to AppUtils.throwOrLog and then fails the screen.
            default:
                AppUtils.throwOrLog(TAG, "Unimplemented item type: " + type);
                onFailureInternal();
                break;
        }
    }

    private void hydrateAlbum(String id, AlbumPojo item) {
        // Social info is stored before the request because the callback puts mTmpSocial on the new
        // FansAlbumPojo.
        storeSocial(item);
        EncoreSdk.get().getRestClient().getCatalogue().getAlbums().get(id, new SimpleCallback<AlbumPojo>() {
            @Override
            public void onSuccess(AlbumPojo data) {
                FansAlbumPojo newFansItem = new FansAlbumPojo(data, 0);
                newFansItem.setSocialInfo(mTmpSocial);
                onContentReadyInternal(newFansItem);
            }

            @Override
            public void onFailure() {
                onFailureInternal();
            }
        });
    }

    private void hydratePlayable(String id, PlayablePojo item) {
        storeSocial(item);
        EncoreSdk.get().getRestClient().getCatalogue().getPlayables().get(id, new SimpleCallback<PlayablePojo>() {
            @Override
            public void onSuccess(PlayablePojo data) {
                FansPlayablePojo newFansItem = new FansPlayablePojo(data, 0);
                newFansItem.setSocialInfo(mTmpSocial);
                onContentReadyInternal(newFansItem);
            }

            @Override
            public void onFailure() {
                onFailureInternal();
            }
        });
    }

    private void hydratePhoto(String id, PhotoSocialPostPojo item) {
        storeSocial(item);
        // The lookup uses the active user context id and mItemId; a reply whose details aren't a
        // SocialPostPojo makes onSuccess throw.
        EncoreSdk.get().getRestClient().getActivity().getPhoto(UserManager.get().getActiveCtxId(), mItemId, new SimpleCallback<SocialSubjectPojo>() {
            @Override
            public void onSuccess(SocialSubjectPojo data) {
                if (data.details instanceof SocialPostPojo) {
                    FansSocialPostPojo newFansProfile = new FansSocialPostPojo((SocialPostPojo) data.details);
                    newFansProfile.setSocialInfo(mTmpSocial);
                    onContentReadyInternal(newFansProfile);
                } else {
                    throw new RuntimeException("Unexpected social video item type: " + data.details.getClass().getSimpleName());
                }
            }

            @Override
            public void onFailure() {
                onFailureInternal();
            }
        });
    }

    private void hydrateSocialVideo(String id, Object item) {
        VideoPlayablePojo videoItem;
        // A raw VideoSocialPostPojo is converted from mItem, anything else is cast to
        // VideoPlayablePojo; a null item casts to null, and storeSocial then falls back to a new
        // SocialInfo.
        if (item instanceof VideoSocialPostPojo) {
            videoItem = new VideoPlayablePojo((VideoSocialPostPojo) mItem);
        } else {
            videoItem = (VideoPlayablePojo) item;
        }

        storeSocial(videoItem);
        EncoreSdk.get().getRestClient().getActivity().getSocialVideo(UserManager.get().getActiveCtxId(), id, new SimpleCallback<SocialSubjectPojo>() {
            @Override
            public void onSuccess(SocialSubjectPojo data) {
                if (data.details instanceof VideoSocialPostPojo) {
                    // this converts the post into a playable video item
                    VideoPlayablePojo newFanVideo = new VideoPlayablePojo((VideoSocialPostPojo) data.details);
                    newFanVideo.setSocialInfo(mTmpSocial);
                    onContentReadyInternal(newFanVideo);
                } else {
                    throw new RuntimeException("Unexpected social video item type: " + data.details.getClass().getSimpleName());
                }
            }

            @Override
            public void onFailure() {
                onFailureInternal();
            }
        });
    }

    private void hydrateArtist(final String id, ArtistPojo item) {
        storeSocial(item);
        EncoreSdk.get().getRestClient().getCatalogue().getArtists().get(id, new SimpleCallback<ArtistPojo>() {

            @Override
            public void onSuccess(ArtistPojo data) {
                final FansArtistPojo artist = new FansArtistPojo(data, 0);
                // Already-initialised social info from the original item is reused; otherwise a
                // second request fills it before forwarding.
                boolean isSocialInit = FansSdkHelper.Social.isSocialInfoInit(mTmpSocial);
                if (isSocialInit) {
                    artist.setSocialInfo(mTmpSocial);
                    onContentReadyInternal(artist);
                } else {
                    hydrateArtistSocial(id, artist);
                }
            }

            @Override
            public void onFailure() {
                onFailureInternal();
            }
        });
    }

    private void hydrateArtistSocial(String id, final FansArtistPojo artist) {
        // The field list is computed once so that only those fields are merged from the response
        // into artist.social.
        final String[] hydrateFields = FansSdkHelper.Social.getDefaultHydrateFieldsFor(artist);
        SocialManager.get().hydrate(FansSdkHelper.Social.getIdTypeFor(artist), new SocialManager.SocialHydrateCallback() {
            @Override
            public void onSuccess(List<SocialInfo> response) {
                // Only the first entry of the response is merged into the artist's social info.
                FansSdkHelper.Social.updateSocialInfoFields(artist.social, response.get(0), hydrateFields);
                onContentReadyInternal(artist);
            }

            @Override
            public void onFailure() {
                // proceed without the social info
                onContentReadyInternal(artist);
            }
        });
    }

    /**
     * A null item isn't ISociable either, so it also gets a new SocialInfo, and every later
     * setSocialInfo call in the callbacks gets an object.
     */
    private void storeSocial(Parcelable item) {
        if (item instanceof ISociable) {
            mTmpSocial = ((ISociable) item).getSocialInfo();
        } else {
            // so we always use a social info
            mTmpSocial = new SocialInfo();
        }
    }

    /**
     * finish sets mCanceled, so a failure reported after the screen closed shows no second error.
     */
    private void onFailureInternal() {
        if (!mCanceled) {
            ToastHelper.showConnectivityAwareError(0);
            finish();
        }
    }

    /**
     * The item goes into mItem because goToTargetScreen reads fields, not parameters.
     */
    private void onContentReadyInternal(Parcelable hydratedItem) {
        if (!mCanceled) {
            this.mItem = hydratedItem;
            goToTargetScreen();
        }
    }

    /**
     * mExtras are added after the subclass builds the intent, so a key in mExtras replaces the
     * same key set by getTargetIntent.
     */
    public void goToTargetScreen() {
        Intent intent = getTargetIntent(mItemType, mItemId, mItem, mInfo);
        if (mExtras != null) {
            intent.putExtras(mExtras);
        }
        invokeTargetIntent(intent);
    }

    @Override
    public void finish() {
        // Set before super.finish so the delayed runnable and network callbacks that arrive later
        // see it and return.
        mCanceled = true;
        super.finish();
    }

    // abstracts

    protected abstract Intent getTargetIntent(int type, String id, Parcelable item, InterActivityInfo info);

    // helper methods

    protected void invokeTargetIntent(Intent intent) {
        // This default only starts the target; it does not finish the loader.
        startActivity(intent);
    }
}
