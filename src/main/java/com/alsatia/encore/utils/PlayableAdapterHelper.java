package com.alsatia.encore.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.bus.events.DownloadsCanceledEv;
import com.alsatia.encore.core.bus.events.DownloadsStateEv;
import com.alsatia.encore.core.bus.events.MediaFileRemovedEv;
import com.alsatia.encore.core.bus.events.PlayMediaEv;
import com.alsatia.encore.core.bus.events.PlayStateEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.adapters.AbstractListAdapter;
import com.alsatia.encore.ui.adapters.sections.AbstractSectionedListAdapter;
import com.alsatia.encore.ui.adapters.viewholders.base.IListPlayableEvents;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Helper class so Adapters don't have to implement their current playable update logic
 */
public class PlayableAdapterHelper {

	private static final String TAG = PlayableAdapterHelper.class.getSimpleName();

	private static final boolean REGISTER_DATA_OBSERVER_ON_ADAPTER = true;
	private static final boolean ADAPTER_DATA_OBSERVER_DEBUG = false;

	/**
	 *  If this flag is cleared, event bus events like onSongPlay, onDownloadStateChanged
	 *  etc... won't trigger this adapter's logic.
	 */
	private boolean mContainsPlayables = true;

	/** Whether the state has been synced and the helper is registered on the bus
	 */
	private boolean mStarted;

	private AbstractListAdapter mAdapter;
	private RecyclerView mRecycler;
	private volatile PlayablePojo mCurrentPlayable;
	private volatile List<Integer> mSelectedPositions;
	private boolean mNetworkConnected;
	private boolean mPlayingOrPreparingToPlay;
	private ExecutorService mExecutor;
	private RecyclerView.AdapterDataObserver mAdapterDataObserver;

	public PlayableAdapterHelper(RecyclerView recycler, AbstractListAdapter adapter) {
		this(recycler, adapter, false);
	}

	public PlayableAdapterHelper(RecyclerView recycler, AbstractListAdapter adapter, boolean alreadyStarted) {
		mNetworkConnected = ConnectivityWire.getInstance().isNetworkConnected();
		mRecycler = recycler;
		mAdapter = adapter;
		mContainsPlayables = true;

		initExecutorHelper();

		if (REGISTER_DATA_OBSERVER_ON_ADAPTER) {
			mAdapter.registerAdapterDataObserver(getAdapterDataObserver());
		}

		if (alreadyStarted) {
			onUiStart();
		}
	}

	/**
	 *  Called from the activity's/fragment's onStart.
	 */
	public void onUiStart() {
		// Guarded so repeated onStart calls sync and register on the bus only once per start.
		if (!mStarted) {

			// Ensure we've got a non null/terminated executor
			initExecutorHelper();

			// Sync the current player state onStart and subscribe to the bus
			syncState();
			// State is synced before subscribing, so bus events arriving afterwards apply on top
			// of the player's current state.
			EventBus.get().register(this);
			mStarted = true;
		}
	}

	/**
	 *  Called from the activity's/fragment's onStop.
	 */
	public void onUiStop() {
		if (mStarted) {
			EventBus.get().unregister(this);
			mStarted = false;
		}
	}

	/**
	 *  Called from the activity's/fragment's onDestroy.
	 */
	public void onUiDestroy() {
		if (REGISTER_DATA_OBSERVER_ON_ADAPTER) {
			try {
				// RecyclerView throws IllegalStateException when unregistering an observer that
				// isn't registered, so a second onUiDestroy only logs.
				mAdapter.unregisterAdapterDataObserver(getAdapterDataObserver());
			} catch (IllegalStateException ignored) {
				Logger.w(TAG, "adapterDataObserver was already unregistered from adapter");
			}
		}

		// Interrupts any pending lookup. onUiStart recreates the executor if the UI starts again.
		if (mExecutor != null && !mExecutor.isShutdown()) {
			mExecutor.shutdownNow();
		}
	}

	public void setAdapterContainsPlayables(boolean containsPlayables) {
		mContainsPlayables = containsPlayables;
	}

	private void initExecutorHelper() {
		if (mExecutor == null || mExecutor.isShutdown()) {
			// Single thread, so playable lookups run one at a time in submission order. A
			// shut-down executor cannot be reused, so a new one is built after onUiDestroy.
			mExecutor = Executors.newSingleThreadExecutor(ExecutorsHelper.getThreadFactoryHelper(TAG + mRecycler.getId()));
		}
	}

	/**
	 *  Get current state from PlayerManager and update selection and current playable state
	 */
	private void syncState() {
		mPlayingOrPreparingToPlay = PlayerManager.get().isPlayingOrPreparingToPlay();
		syncCurrentPlayerPlayable();
	}

	/**
	 *  Called through the adapter data observer once the adapter's dataset has been updated,
	 *  so the selection is refreshed against the new data.
	 */
	private void onDsChangedInternal() {
		// Old positions may no longer point at the playable after the dataset change. Clearing
		// them makes requiresSelectionUpdate compare against an empty list.
		if (mSelectedPositions != null) {
			mSelectedPositions = new ArrayList<>();
		}
		if (mContainsPlayables) {
			if (mCurrentPlayable != null) {
				// The playable is the same but its positions may have shifted, so the
				// same-playable check is bypassed.
				updateCurrentPlayable(mCurrentPlayable, true);
			} else {
				syncState();
			}
		}
	}

	private void syncCurrentPlayerPlayable() {
		updateCurrentPlayable(PlayerManager.get().getCurrentPlayable(), false);
	}

	private void updateCurrentPlayable(final PlayablePojo playable, boolean alwaysUpdate) {
		// If both the current playable and the requested one match, don't update the selection again
		if (alwaysUpdate || !FansSdkHelper.AlsatiaMedia.areStableIdsEqual(playable, mCurrentPlayable)) {
			updateCurrentPlayableOnAdapter(playable);
		}
	}

	/**
	 *  Silently change current model's selection state in the adapter
	 */
	private void updateCurrentPlayableOnAdapter(final PlayablePojo playable) {
		if (mContainsPlayables && mAdapter.getContentItemCount() != 0) {

			// A null playable with no selection falls through to the lookup. That finds nothing,
			// sets mCurrentPlayable to null and posts an empty selection.
			if (playable == null && mAdapter.getSelectedItemCount() > 0) {
				mAdapter.clearSelections();
				mCurrentPlayable = null;
			} else {
				try {
					// Look up the playable's positions off the UI thread and push the
					// selection update to the UI thread.
					mExecutor.submit(new Runnable() {
						@Override
						public void run() {
							final List<Integer> positions = indexesOf(mAdapter, playable);
							if (requiresSelectionUpdate(positions, playable)) {
								mSelectedPositions = new ArrayList<>(positions);
								// A playable absent from this adapter leaves mCurrentPlayable
								// null, so the next dataset change re-reads the player through
								// syncState.
								mCurrentPlayable = positions.isEmpty() ? null : playable;

								// Adapter selection changes must happen on the UI thread; only the
								// position lookup runs on the executor.
								Encore.get().getUiHandler().post(new Runnable() {
									@Override
									public void run() {
										try {
											mAdapter.setSelected(positions, true, true);
										}
										catch (Exception e) {
											e.printStackTrace();
											AppUtils.throwOrLog(TAG, "updateCurrentPlayableOnAdapter: " + e);
										}
									}
								});
							}
						}
					});
				} catch (RejectedExecutionException e) {
					// Rejection is expected only after onUiDestroy shut the executor down. Any
					// other rejection is reported.
					if (!mExecutor.isShutdown()) {
						AppUtils.throwOrLog(TAG, "Runnable rejected even though executor has not been shutdown: " + e.getMessage());
					}
				}
			}
		}
	}

	private boolean requiresSelectionUpdate(@NonNull List<Integer> positions, @Nullable PlayablePojo playable) {
		// An update is needed when there is no prior selection, the playable changed, or the same
		// playable now sits at different positions.
		return mSelectedPositions == null || mCurrentPlayable == null || !FansSdkHelper.AlsatiaMedia.areStableIdsEqual(playable, mCurrentPlayable)
				|| !mSelectedPositions.equals(positions);
	}

	private void updateCurrentPlayState(Constants.Player.PlayState state) {
		final boolean newPlayingState = state.isPlayingOrPreparingToPlay();
		// Only transitions between playing or preparing and not playing redraw. For example,
		// paused to stopped changes nothing here.
		if (mPlayingOrPreparingToPlay != newPlayingState) {
			mPlayingOrPreparingToPlay = newPlayingState;

			// Get currently selected items and update their player state.
			List<Integer> selectedItems = mAdapter.getSelectedItems();
			for (int pos : selectedItems) {
				// Selected indexes are converted to adapter positions. Holders that are off screen
				// come back null and are skipped.
				RecyclerView.ViewHolder viewHolder = mRecycler.findViewHolderForAdapterPosition(pos + mAdapter.getHeaderItemCount());
				if (viewHolder != null && viewHolder instanceof IListPlayableEvents) {
					IListPlayableEvents playerVh = (IListPlayableEvents) viewHolder;
					playerVh.updatePlayerState(mPlayingOrPreparingToPlay);
				}
			}
		}
	}

	/************************
	 *  	Bus Events!
	 ************************/

	@Subscribe
	public void onConnectivityChanged(ConnectionChangeEv ev) {
		if (ev.isConnected() != mNetworkConnected) {
			// Flipping is equivalent to taking ev.isConnected(), since the two differ here.
			mNetworkConnected = !mNetworkConnected;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onDownloadStateChanged(DownloadsStateEv ev) {
		// Snapshot events are ignored; only real download state changes rebind the list.
		if (mContainsPlayables && !ev.isSnapshot()) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onDownloadsCanceled(DownloadsCanceledEv ev) {
		if (mContainsPlayables) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onMediaFileRemoved(MediaFileRemovedEv ev) {
		if (mContainsPlayables && ev.getNumDeletions() > 0) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onSongPlay(PlayMediaEv ev) {
		if (mContainsPlayables) {
			updateCurrentPlayable(ev.getSong(), false);
		}
	}

	@Subscribe
	public void onPlayStateChanged(PlayStateEv ev) {
		if (mContainsPlayables) {
			updateCurrentPlayState(ev.getState());
		}
	}

	/**
	 *  Subscribes to the adapter's data changes in order to know when we should fully refresh
	 *  the selected items list on the adapter. Range changes and moves are ignored.
	 */
	private RecyclerView.AdapterDataObserver getAdapterDataObserver() {
		if (mAdapterDataObserver == null) {
			mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {

				@Override
				public void onChanged() {
					if (ADAPTER_DATA_OBSERVER_DEBUG) {
						Logger.w(TAG, "onChanged: don't know what happened");
					}
					// A full change, an insert or a remove can shift playable positions, so the
					// selection is recomputed. Range changes and moves leave it as is.
					onDsChangedInternal();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					if (ADAPTER_DATA_OBSERVER_DEBUG) {
						Logger.i(TAG, "onItemRangeChanged: start " + positionStart + " count " + itemCount);
					}
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					if (ADAPTER_DATA_OBSERVER_DEBUG) {
						Logger.i(TAG, "onItemRangeInserted: start " + positionStart + " count " + itemCount);
					}
					onDsChangedInternal();
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					if (ADAPTER_DATA_OBSERVER_DEBUG) {
						Logger.i(TAG, "onItemRangeRemoved: start " + positionStart + " count " + itemCount);
					}
					onDsChangedInternal();
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					if (ADAPTER_DATA_OBSERVER_DEBUG) {
						Logger.i(TAG, "onItemRangeMoved: from " + fromPosition + " to " + toPosition + " count " + itemCount);
					}
				}
			};
		}
		return mAdapterDataObserver;
	}

	/************************
	 *  		Helpers
	 ************************/

	/**
	 *  Get the first checked position for the passed playable, or -1 if not found.
	 */
	public static int indexOf(AbstractListAdapter adapter, PlayablePojo playable) {
		List<Integer> position = indexesOfInternal(adapter, playable, true);
		// The first match, or -1 when the playable is null, the adapter is null or no item
		// matches.
		return position.isEmpty() ? -1 : position.get(0);
	}

	/**
	 *  Get the playable checked positions for the passed playable.
	 */
	@NonNull
	public static List<Integer> indexesOf(AbstractListAdapter adapter, PlayablePojo playable) {
		return indexesOfInternal(adapter, playable, false);
	}

	/**
	 * With subsequentSearch the scan stops at the first match. Sectioned adapters get raw item
	 * indexes mapped to sectioned positions, which include header rows.
	 */
	private static List<Integer> indexesOfInternal(AbstractListAdapter adapter, PlayablePojo playable, boolean subsequentSearch) {
		List<Integer> positions = new ArrayList<>();
		if (adapter != null && playable != null) {
			// Iterates over a copy of the adapter items.
			ArrayList adapterCopy = adapter.getItemsCopy();
			boolean sectioned = adapter instanceof AbstractSectionedListAdapter;
			for (int i = 0, max = adapterCopy.size(); i < max; i++) {
				Object item = adapterCopy.get(i);
				if ((item instanceof PlayablePojo) && FansSdkHelper.AlsatiaMedia.areStableIdsEqual(playable, (AlsatiaMedia) item)) {
					positions.add(sectioned ? ((AbstractSectionedListAdapter) adapter).positionToSectionedPosition(i) : i);
					if (subsequentSearch) {
						break;
					}
				}
			}
		}
		return positions;
	}
}
