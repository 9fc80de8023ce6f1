/*
 * Shows the play queue in a list, highlights the playing item and offers a jump-back button when
 * the highlighted row scrolls out of view. The host calls initList once, then onQueueUpdate or
 * onPlayableChange. Each of these updates the highlight, may scroll, and tells the host through
 * the bridge. While showing, the controller is registered on the event bus so option and video
 * clicks from rows are forwarded, but only while resumed. Lifecycle calls pass on to the adapter
 * helper once it exists.
 */
package com.alsatia.encore.ui.player;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.views.EncoreRecyclerView;
import com.alsatia.encore.ui.views.player.adapters.PlayerListSongsAdapter;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ExecutorMgr;
import com.alsatia.encore.utils.PlayableAdapterHelper;
import com.alsatia.encore.utils.RecyclerHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class PlayerListController extends AbstractPlayerUiController {
    private static final String TAG = PlayerListController.class.getSimpleName();

    private static final boolean DONT_SCROLL_TO_LAST_SCROLLED_POS = false;
    private static final boolean ANIMATE_JUMP_BACK_TO_CURRENT_PLAYABLE = true;

    private EncoreRecyclerView mQueueList;
    private LinearLayoutManager mListLayoutManager;

    private PlayerListSongsAdapter mListAdapter;
    private PlayableAdapterHelper mAdapterHelper;

    /**
     * The offset from the list top that centres a row. -1 means it has not been measured yet; it
     * is computed from the parent height after layout.
     */
    private int mListTopOffsetToCenter = -1;
    /**
     * -2 marks no highlighted row. runJumpBackToggleCheck treats any negative value as nothing to
     * jump back to.
     */
    private int mListSelectedPosition = -2, mListScrolledPosition = -2;
    private int mCurrentlyPlayingPosition = -1;

    private PlayablePojo mCurrentlyPlaying;

    private ImageView mJumpBackShortcut;

    private boolean mHasStarted;
    private boolean mIsPosOffscreen;
    private boolean mIsUpwards;
    private boolean mIsStarted;
    /**
     * Starts true, so bus events that arrive before the first onResume are ignored.
     */
    private boolean mIsPaused = true;
    private boolean mSlideCtrlInit = false;

    /**
     * Reads the playing position when it runs, not when it is posted, so a change made in between
     * is still honoured.
     */
    private final Runnable centerOnCurrentItemRunnable = new Runnable() {
        @Override public void run() {
            scrollToPosition(mCurrentlyPlayingPosition);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public PlayerListController(PlayerControllersBridge playerActivityBridge, ViewGroup playerRootLayout){
        super(playerActivityBridge);

        final FrameLayout playerMode = ((FrameLayout) playerRootLayout.findViewById(R.id.list_mode));
        mQueueList = (EncoreRecyclerView) playerMode.findViewById(R.id.recycler);
        mQueueList.setItemAnimator(RecyclerHelper.getPlayerListItemAnimator());

        mListLayoutManager = new LinearLayoutManager(mQueueList.getContext());
        mQueueList.setLayoutManager(mListLayoutManager);
        mQueueList.setHasFixedSize(true);

        ((View)mQueueList.getParent()).post(new Runnable() {
            @Override
            public void run() {
            initListTopOffsetToCenter();
            }
        });
        // Every scroll checks again whether the highlighted row has left the visible range.
        mQueueList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                runJumpBackToggleCheck();
            }
        });

        mJumpBackShortcut = (ImageView) playerMode.findViewById(R.id.jump_back);
        mJumpBackShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is one row beyond the selection in the direction it lies, so the
                // short smooth scroll brings the selected row itself into view. Nothing happens
                // without a selection.
                if(mListSelectedPosition >= 0){
                    RecyclerHelper.shortSmoothScrollToPosition(mQueueList,
                            getSmoothScrollTargetPositionHelper(mListSelectedPosition), 80);
                }
            }
        });
    }

    @Override
    public void onStart() {
        if(mAdapterHelper != null){
            mAdapterHelper.onUiStart();
        }

        mHasStarted = true;
        mIsStarted = true;
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    public void onPause(){
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onStop() {
        if(mAdapterHelper != null){
            mAdapterHelper.onUiStop();
        }

        mIsStarted = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(mAdapterHelper != null){
            mAdapterHelper.onUiDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void setShowing(boolean showing) {
        super.setShowing(showing);

        // Centring is posted to the list so it runs after pending layout, and the scroll it causes
        // runs the jump-back check.
        if(showing){
            centerOnPlayingItem(); //handles jump back toggle update

            EventBus.get().register(this);
        }else{
            EventBus.get().unregister(this);
        }

        // Hides the button at once when the list is shown and fades it out when the list is
        // hidden.
        updateShowBackVisibility(false, !showing);
    }

    public void initList(ArrayList<PlayablePojo> queue){
        // A second call only reports through AppUtils and keeps the existing adapter. Later queues
        // go through onQueueUpdate.
        if(mListAdapter != null){
            AppUtils.throwOrLog(TAG, "initList must only be invoked once..invoke onQueueUpdate instead from then on");
        }else{
            mListAdapter = new PlayerListSongsAdapter(queue);

            // The helper is told whether the UI has already started, because onStart may have run
            // before the adapter existed.
            mAdapterHelper = new PlayableAdapterHelper(mQueueList, mListAdapter, mIsStarted);

            mListAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo>() {
                @Override
                public void onItemClick(AbstractRecyclerAdapter adapter, View view, PlayablePojo item, int contentPos) {
                    requestSongLoad(item, contentPos, false);
                }
            });
            mQueueList.setAdapter(mListAdapter);

            // The cover prefetch runs on a pool thread over the list passed in here.
            warmUpCoverPics(queue);
        }
    }

    @Override
    public void onQueueUpdate(ArrayList<PlayablePojo> queue, boolean updateOnly, PlayablePojo newSong, int newPos, int mediaType) {
        // Replacing the queue resets the selection to -2, so the following change selects the row
        // again even at the same index. The true flag makes the list scroll to the new item and
        // skips the jump-back check.
        updateQueueInternal(queue);
        onPlayableChangeInternal(newSong, newPos, mediaType, true);
    }

    @Override
    public PlayablePojo getHighlightedItem() {
        return mCurrentlyPlaying;
    }

    @Override
    public int getHighlightedItemPosition() {
        return mCurrentlyPlayingPosition;
    }

    @Override
    public void onPlayableChange(PlayablePojo newPlayable, int position, int mediaType) {
        // A plain playable change highlights the row without scrolling, then checks the jump-back
        // button again.
        onPlayableChangeInternal(newPlayable, position, mediaType, false);
    }

    @Override
    public void onMediaPositionChange(int position, int duration) {

    }

    @Override
    public void onMediaStarted(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo) {
    }

    @Override
    public void onPlayableLoading(PlayablePojo loadingPlayable, IEncorePlayerManager.MediaInfo mediaInfo) {
    }

    @Override
    public void onPlayableLoaded(PlayablePojo loadedPlayable, IEncorePlayerManager.MediaInfo mediaInfo) {

    }

    @Override
    public void onBufferingChange(boolean isBuffering) {

    }

    @Override
    public void onPlayStateChange(Constants.Player.PlayState newState) {

    }

    @Override
    public void onMediaEnded(PlayablePojo playable, IEncorePlayerManager.MediaInfo mediaInfo) {
    }

    private void centerOnPlayingItem(){
        mQueueList.post(centerOnCurrentItemRunnable);
    }

    private void initListTopOffsetToCenter(){
        // Half the parent height minus half a row; e.g. a 1000-pixel parent with 100-pixel rows
        // gives 450.
        mListTopOffsetToCenter = (((View) mQueueList.getParent()).getHeight() / 2) -
               (mQueueList.getContext().getResources().getDimensionPixelSize(R.dimen.player_songs_list_item_height) / 2);
    }

    private void onPlayableChangeInternal(PlayablePojo newSong, int newPos, int mediaType, boolean isConfigChange) {
        mCurrentlyPlaying = newSong;
        mCurrentlyPlayingPosition = newPos;

        // A null song or a negative position clears all highlights, and the -2 marker hides the
        // jump-back button on the next check.
        if(newSong != null && newPos >= 0){
            syncListView(mCurrentlyPlayingPosition, true, isConfigChange);
        }else{
            mListAdapter.clearSelections();
            mListSelectedPosition = -2;
        }

        if(!isConfigChange) runJumpBackToggleCheck();

        // The host is told of every change, including the cleared case.
        getPlayerBridge().onHighlightedItemChanged(newSong, newPos);
    }

    //region List view
    private void syncListView(int viewToSelectPos, boolean clearOthers, boolean scrollToPosition){
        // The adapter selection changes only when the position differs, and other rows are cleared
        // when clearOthers is set.
        if(mListSelectedPosition != viewToSelectPos){
            mListSelectedPosition = viewToSelectPos;
            mListAdapter.setSelected(mListSelectedPosition, true, clearOthers);
        }

        if(scrollToPosition){
            scrollToPosition(viewToSelectPos);
        }
    }

    private void scrollToPosition(int position){
        // Measures lazily if needed. An offset of 0 or less, as with an unmeasured parent, falls
        // back to a plain scroll, and mListScrolledPosition is only recorded in the centred case.
        if(mListTopOffsetToCenter < 0) initListTopOffsetToCenter();

        if(mListTopOffsetToCenter > 0){
            mListScrolledPosition = position;
            mListLayoutManager.scrollToPositionWithOffset(position, mListTopOffsetToCenter);
        }else{
            mListLayoutManager.scrollToPosition(position);
        }
    }

    private void requestSongLoad(PlayablePojo playable, final int position, boolean isVideo) {
        // The tapped row is highlighted at once, before the host reacts. mListSelectedPosition is
        // left for the following playable change to set.
        mListAdapter.setSelected(position, true, true);

        getPlayerBridge().requestSongLoad(playable, position, isVideo);
    }

    private void updateQueueInternal(ArrayList<PlayablePojo> queue){
        if(mListAdapter == null){
            // Reports through AppUtils, then recovers by building the list from this queue.
            AppUtils.throwOrLog(TAG, "updateQueue invoked prior to initQueue()..invoke initQueue prior to any updateQueue calls");
            initList(queue);
        }else{
            mListAdapter.updateDataset(queue);
        }

        mListSelectedPosition = -2; //reset to null..CurQueueItem update must be called next
    }
    //endregion

    //region Cover pic warmup
    private void warmUpCoverPics(final ArrayList<PlayablePojo> queue){
        ExecutorMgr.getThreadPoolExecutor().submit(new Runnable() {
            @Override public void run() {
                // Reads the size resource on the pool thread, then queues one fetch per item.
                final int coverSize = mQueueList.getResources().getDimensionPixelSize(R.dimen.cover_songs_cover_size);
                for(PlayablePojo item : queue){
                    warmUpCoverPicture(item, coverSize);
                }
            }
        });
    }

    protected void warmUpCoverPicture(final PlayablePojo item, final int coverSize) {
        // Items whose album yields no cover path are skipped. Picasso's fetch fills its cache
        // without binding the image to a view.
        final Uri uri = FansSdkHelper.Album.getCoverPath(item.getAlbum(), coverSize);

        if(uri != null){
            PicassoHelper.centerCrop(EncorePicasso.get().load(uri), coverSize).fetch();
        }
    }
    //endregion

    //region Jump Back stuf
    private void rotateShowBack(boolean isUpwards, boolean animated){
        if(animated){
            // 0 degrees points the icon up for a row above the viewport, and 180 flips it down for
            // a row below.
            mJumpBackShortcut.animate().rotation(isUpwards? 0f : 180f);
        }else{
            mJumpBackShortcut.setRotation(isUpwards? 0f : 180f);
        }
    }

    private void updateShowBackVisibility(boolean show, boolean animated){
        if(animated){
            AnimHelper.fadeToState(mJumpBackShortcut,
                    show? 1f : 0f,
                    250L, show? View.VISIBLE : View.GONE);
        }else{
            mJumpBackShortcut.setVisibility(show? View.VISIBLE : View.GONE);
        }
    }

    private void runJumpBackToggleCheck(){
        // With no selection, the button is hidden and the offscreen flag reset, so the next
        // selection is compared against a fresh state.
        if(mListSelectedPosition < 0){
            updateShowBackVisibility(false, shouldAnimate());
            mIsPosOffscreen = false;
            return;
        }

        int firstVisibleItem = mListLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = mListLayoutManager.findLastVisibleItemPosition();

        // A row above the first visible one counts as upwards, and a row past the last visible one
        // is offscreen downwards.
        mIsUpwards = mListSelectedPosition < firstVisibleItem;
        boolean isPosOffscreen = mIsUpwards || mListSelectedPosition > lastVisibleItem;

        // Only a change in offscreen state touches the button, so continuous scrolling does not
        // restart its animations.
        if(isPosOffscreen != mIsPosOffscreen){
            final boolean shouldAnimate = shouldAnimate();

            if(isPosOffscreen) rotateShowBack(mIsUpwards, shouldAnimate);
            updateShowBackVisibility(isPosOffscreen, shouldAnimate);

            mIsPosOffscreen = isPosOffscreen;
        }
    }

    /**
     * Animations run only between onStart and onStop while the list is showing.
     */
    private boolean shouldAnimate(){
        return mIsStarted && isShowing();
    }

    private int getSmoothScrollTargetPositionHelper(final int listSelectedPosition){
        // The first and last rows are targeted directly, since they have no neighbour beyond them.
        // E.g. with 10 rows and selection 5 below the viewport, the target is 6.
        return listSelectedPosition == 0 ||
                listSelectedPosition == mListAdapter.getContentItemCount() - 1?
                listSelectedPosition : listSelectedPosition + (mIsUpwards? -1 : 1);
    }
    //endregion


    //region EventImpl
    @Subscribe public void onOptionsClick(PlayableOptionClickEv ev){
        // Events are dropped while paused. Whether they arrive at all depends on the registration
        // made in setShowing.
        if(!mIsPaused) getPlayerBridge().requestPlayableOptions(ev.getPlayable());
    }

    @Subscribe public void onVideoClick(final PlayableLoadVideoEv ev){
        if(!mIsPaused) requestSongLoad(ev.getPlayable(), ev.getPosition(), true);
    }
    //endregion
}
