package com.alsatia.encore.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.popups.EncorePopupMenu;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.bus.events.SyncProcessingEv;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.core.data_source.user_library.PlaylistSongsDataSource;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.PlaylistSongsAdapter;
import com.alsatia.encore.ui.fragments.abstracts.AbstractDetailFragment;
import com.alsatia.encore.ui.options.EncoreMenuAdapter;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.options.PlayableOptionsActivity;
import com.alsatia.encore.ui.options.SyncMenuItem;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.MenuUtils;
import com.alsatia.encore.utils.SortUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist details ui
 */
public class PlaylistDetailFragment extends AbstractDetailFragment<PlaylistSongsAdapter> {
	/**
	 * Only read by the log call in onOptionClick; it also prefixes EXTRA_KEY_PLAYLIST.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = PlaylistDetailFragment.class.getSimpleName();
	private static final String EXTRA_KEY_PLAYLIST = TAG + ".playlist_key";
	private static final int OPTIONS_REQUEST_CODE = 92;

	// **********************************************************************************************
	// Fields
	// **********************************************************************************************

	/**
	 * The playlist this ui is presenting.
	 */
	private PlaylistPojo mPlaylist;
	/**
	 * Header views.
	 */
	private TextView mNumSongs;
	/**
	 * Header sync state views.
	 */
	private ImageView mSyncedIcon;
	private SyncMenuItem mSyncToggleItem;

	/**
	 * An additional data source only for this ui.
	 */
	PlaylistSongsDataSource mLocalDataSource;
	/**
	 * Cached for convenience.
	 */
	private SyncManager.SyncState mPlaylistSyncState;

	// **********************************************************************************************
	// Construction
	// **********************************************************************************************

	public static PlaylistDetailFragment newInstance(PlaylistPojo playlist) {
		// The playlist travels in the arguments Bundle, so it is available again when the fragment
		// is recreated. A null playlist is accepted here, but onCreate then throws.
		final PlaylistDetailFragment frag = new PlaylistDetailFragment();

		// attach required extras
		final Bundle args = new Bundle();
		args.putParcelable(EXTRA_KEY_PLAYLIST, playlist);
		frag.setArguments(args);

		return frag;
	}

	// **********************************************************************************************
	// Fragment Overrides
	// **********************************************************************************************

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Both fields are set before delegating to super. The header and data source callbacks below
	 * read them without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// fetch required extras
		mPlaylist = getArguments().getParcelable(EXTRA_KEY_PLAYLIST);
		if (mPlaylist == null) throw new IllegalArgumentException(
			"Can't create playlist details screen without a playlist extra being passed");

		// cache the current SyncState for later comparison
		mPlaylistSyncState = SyncManager.getInstance().getPlaylistSyncState(mPlaylist);

		super.onCreate(savedInstanceState);
	}

	// **********************************************************************************************
	// View creation overrides
	// **********************************************************************************************

	@Override
	public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		final View view = super.onCreateHeaderView(inflater, container);

		// background
		mHeaderBgView.setFadeFromCache(false);
		mHeaderBgView.setFadeTime(500);
		mHeaderBgView.setUseCustomTransition(false);
		final int playlistCoverResId = FansSdkHelper.Playlist.getItemCoverResId(mPlaylist);
		// The placeholder and the error image are the same drawable, so the header always shows a
		// cover. mHeaderBgView must implement Picasso's Target, or the cast throws
		// ClassCastException.
		EncorePicasso.get().load(playlistCoverResId)
				.placeholder(R.drawable.ph_playlist)
				.error(R.drawable.ph_playlist)
				.priority(Picasso.Priority.HIGH)
				.into((Target) mHeaderBgView);

		// header info
		final TextView title = (TextView) view.findViewById(R.id.header_title);
		title.setText(getTitleString());
		mNumSongs = (TextView) view.findViewById(R.id.header_subtitle);

		// sync state
		mSyncedIcon = (ImageView) view.findViewById(R.id.synced_icon);
		// Shows the playlist's own totalEntries until the songs load. updateDataset then replaces
		// it with the adapter's count.
		setTextNumSongs(mPlaylist.totalEntries);
		// The first paint uses the state cached in onCreate, with no animation.
		updateUiSyncState(mPlaylistSyncState, false);

		return view;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return super.onCreateContentView(inflater, container);
	}

	// **********************************************************************************************
	// Content creation overrides
	// **********************************************************************************************

	@Override
	protected PersistableDataSource<PlayablePojo> onCreateDataSource() {
		// The data source and the adapter both go through lazyGetLocalDs, so they share one
		// instance.
		return lazyGetLocalDs();
	}

	@Override
	protected PlaylistSongsAdapter onCreateAdapter() {
		final PlaylistSongsAdapter adapter = new PlaylistSongsAdapter(lazyGetLocalDs());
		adapter.setOnItemClickListener(mOnSongClickListener);
		return adapter;
	}

	// **********************************************************************************************
	// Local data source methods
	// **********************************************************************************************

	/**
	 * Lazily creates and returns the playlist songs data source.
	 */
	private PlaylistSongsDataSource lazyGetLocalDs() {
		if (mLocalDataSource == null) mLocalDataSource = createDataSourceHelper();
		return mLocalDataSource;
	}
	/**
	 * Creates a local data source.
	 */
	private PlaylistSongsDataSource createDataSourceHelper() {
		return new PlaylistSongsDataSource(EncoreSdk.get(), mPlaylist,
			SortUtils.getUserSortForList(null, 6));
	}

	// **********************************************************************************************
	// Layout methods
	// **********************************************************************************************

	@Override
	protected int getContentLayoutId() {return R.layout.fragment_playlist_songs;}

	@Override
	protected int getHeaderLayoutId() {return R.layout.view_playlist_header;}

	@Override
	protected String getEmptyTitleString() {return getString(R.string.fans_collection_empty_playlist_songs);}

	@Override
	protected int getHeaderButtonId() {return R.id.header_icon;}

	// **********************************************************************************************
	// Required methods
	// **********************************************************************************************

	@Override
	protected void updateDataset(ArrayList<PlayablePojo> dataset) {
		super.updateDataset(dataset);
		// The count is read from the adapter, so it is updated only after super has applied the
		// new dataset.
		updateHeaderNumSongs();
	}

	@Override
	protected String getTitleString() {return mPlaylist.getTitle();}

	// **********************************************************************************************
	// Unique playlist methods
	// **********************************************************************************************

	@Override
	protected void refreshContent() {
		// must reset the state of the loading option here, so it doesn't look bad
		try {
			// wrap in try-catch due to the async nature of refreshes, the fragment may be being
			// destroyed and an exception will be thrown when we try to get the activity
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getToolbarHelper().setHighlightedOptionVisibility(false, true);
				}
			});
		} catch (Exception ignore) {}

		// The highlighted option is hidden before the reload. updateHeaderNumSongs shows it again
		// only when the adapter has at least one content item.
		super.refreshContent();
	}

	/**
	 * Result codes 10 and 11 are handled the same way. If the result carries the item, only that
	 * item is dropped locally. Otherwise the whole list reloads behind the loading UI.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == OPTIONS_REQUEST_CODE) {
			switch (resultCode) {
				case 10:
				case 11:
					// get the item we removed and remove it from our dataset
					final PlayablePojo removed = data.getParcelableExtra(PlayableOptionsActivity.RESULT_ITEM_KEY);
					if (removed != null) {
						removeFromDataset(removed);
					} else {
						requestLoadingUi();
						refreshContent();
					}
					break;
			}
		}
	}

	// **********************************************************************************************
	// EncoreMenuAdapter method overrides
	// **********************************************************************************************

	@Override
	public List<EncoreMenuItem> getOptionsItems() {
		// this is launched when the button is clicked
		final ArrayList<EncoreMenuItem> globalOptions = new ArrayList<>(2);
		// The sync state is read fresh from SyncManager each time the menu opens, not from the
		// cached field. The item is kept so setSyncToggleEnabledHelper can change it later.
		mSyncToggleItem = MenuUtils.getSyncActionItem(
			SyncManager.getInstance().getPlaylistSyncState(mPlaylist));
		globalOptions.add(mSyncToggleItem);
		globalOptions.add(MenuUtils.getRefreshItem());
		return globalOptions;
	}

	@Override
	protected void onStyleToolbarMenu(EncorePopupMenu menu) {
		menu.setAdapter(new EncoreMenuAdapter(getActivity()));
	}

	@Override
	protected void onOptionClick(View view) {
		switch (view.getId()) {
			// Only ids 8 and 9 act; any other id is logged and ignored.
			case 8: syncForOffline(); break;
			case 9: unsyncFromOffline(); break;
			default:
				Logger.w(TAG, "Unexpected option clicked was ignored: " + view.getId());
		}
	}

	// **********************************************************************************************
	// Misc methods
	// **********************************************************************************************

    private void requestSongLoad(PlayablePojo playable, int contentPos, boolean video) {
        // If the premium check refuses the load, the player is paused instead of being left on its
        // current item.
        final PremiumOverviewResult premiumResult = FansAvailabilityHelper
				.showGoPremiumHelper(getActivity(), playable);
        if (!premiumResult.shouldRequestSongLoad()) {
            PlayerManager.get().pausePlayer();

        } else {
            // update the player
            final PlaylistSongsAdapter adapter = getContentAdapter();
            // The whole adapter list is queued and playback starts at contentPos, so contentPos
            // must index adapter.getItems().
            PlayerManager.get().setPlayablesAndPlayFrom(adapter.getItems(), contentPos,
				FansSdkHelper.Playable.getMediaTypeHelper(playable, video));
        }
    }

	/**
	 * Updates the number of songs label in the header.
	 */
	private void updateHeaderNumSongs() {
		// if we are visible, might choose to animate our changes
		if (isVisible()) {
			// update the text
			setTextNumSongs(getContentItemCount());

			// make it visible if not animating
			if (mNumSongs.getAlpha() != 1.f) {
				// Alpha below 1 means the label is hidden or mid-fade. Posting delays the 500 ms
				// fade-in until the view's queue runs it. The text is only refreshed while
				// visible; the toolbar option below is updated either way.
				mNumSongs.post(new Runnable() {
					@Override
					public void run() {
						AnimHelper.fadeIn(mNumSongs, 500L);
					}
				});
			}
		}

		// update our playlist option
		getToolbarHelper().setHighlightedOptionVisibility(getContentAdapter().getContentItemCount() > 0, true);
	}
	/**
	 * Sets the number of songs in view composed text.
	 */
	private void setTextNumSongs(int songs) {
		// The plural form is chosen by songs, and songs is also formatted into the text. For
		// example, 1 selects the "one" form and 3 the "other" form on English resources.
		mNumSongs.setText(getResources()
				  .getQuantityString(R.plurals.common_android_songs_num, songs, songs));
	}
	/**
	 * Removes an item from our dataset because it was removed from the playlist.
	 */
	private void removeFromDataset(PlayablePojo removed) {
		final PlaylistSongsAdapter adapter = getContentAdapter();
		adapter.remove(removed);
		// The header count is taken after the removal, so it already reflects the smaller list.
		forceContentCheck();
		updateHeaderNumSongs();
	}

	// **********************************************************************************************
	// SYNC Methods
	// **********************************************************************************************

	/**
	 * Updates the header ui to match the given sync state.
	 */
	private void updateUiSyncState(SyncManager.SyncState syncState, boolean animated) {
		// The label shifts right by 26 dp when synced and returns to 0 when unsynced.
		final int translatePx = ConversionUtils.convertDpToPx(26, getActivity());
		// Only UNSYNCED and SYNCED change the header; any other state leaves it as it is. A null
		// state throws NullPointerException from the enum switch.
		switch (syncState) {
			case UNSYNCED:
				if (animated) {
					// hide it with a fade out and right position update of the text label
					AnimHelper.fadeToState(mSyncedIcon, 0.f, 200L, View.GONE);
					// The label slide starts 170 ms into the 200 ms icon fade-out, so the two
					// motions overlap by 30 ms.
					mNumSongs.animate()
						.setStartDelay(170L)
						.setDuration(200L)
						.translationX(0);
				} else {
					mSyncedIcon.setVisibility(View.GONE);
					mNumSongs.setTranslationX(0);
				}
				break;
			case SYNCED:
				if (animated) {
					// shows label very quickly then fade in the check
					mNumSongs.animate().setDuration(200L).translationX(translatePx);
					// Reverse order of the unsync case: the label moves first, and the check fades
					// in 170 ms later.
					mSyncedIcon.postDelayed(new Runnable() {
						@Override public void run() {
							AnimHelper.fadeToState(mSyncedIcon, 1.f, 200L, View.VISIBLE);
						}
					}, 170L);
				} else {
					mSyncedIcon.setVisibility(View.VISIBLE);
					mNumSongs.setTranslationX(translatePx);
				}
				break;
		}
	}

	/**
	 * Syncs the playlist for offline playback.
	 */
	private void syncForOffline() {
		// optimistic ui
		mPlaylistSyncState = SyncManager.SyncState.SYNCED;
		// The UI flips at once, but the real sync is deferred by 750 ms.
		updateUiSyncState(mPlaylistSyncState, true);

		// The runnable re-checks the field, so a sync followed by an unsync within 750 ms leaves
		// only the last request to run. Songs are taken from the adapter at run time, not at the
		// click.
		Encore.get().getUiHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// only execute the SYNC if already SYNCED (non-delayed action could have occurred within)
				if (mPlaylistSyncState == SyncManager.SyncState.SYNCED) {
					// disable the sync option item
					setSyncToggleEnabledHelper(false);

					// Enqueue playlist songs to be synced too
					SyncManager.getInstance().syncPlaylistForOffline(
						mPlaylist, getContentAdapter().getItems());
				}
			}
		}, 750L);
	}

	/**
	 * Removes a playlist from offline playback.
	 */
	private void unsyncFromOffline() {
		// optimistic ui
		mPlaylistSyncState = SyncManager.SyncState.UNSYNCED;
		updateUiSyncState(mPlaylistSyncState, true);

		// Same 750 ms guard as syncForOffline. The unsync runs only if no later sync replaced the
		// state.
		Encore.get().getUiHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// only execute the UNSYNC if already UNSYNCED (non-delayed action could have occurred within)
				if (mPlaylistSyncState == SyncManager.SyncState.UNSYNCED) {
					SyncManager.getInstance().unsyncPlaylistFromOffline(mPlaylist);
				}
			}
		}, 750L);
	}

	/**
	 * Helper method to set the enabled state of the sync toggle item.
	 */
	private void setSyncToggleEnabledHelper(boolean enabled) {
		// mSyncToggleItem stays null until the options menu is built. The menu is only re-notified
		// when setEnabled returns true.
		if (mSyncToggleItem != null && mSyncToggleItem.setEnabled(enabled)) {
			notifyMenuOptionsChanged();
		}
	}

	// **********************************************************************************************
	// Inner Classes
	// **********************************************************************************************

	/**
	 * What to do on a song click.
	 */
	private final AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo> mOnSongClickListener =
		new AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo>() {
			@Override
			public void onItemClick(AbstractRecyclerAdapter adapter, View view,
									PlayablePojo playable, int position) {
				// Row clicks always request audio (video false), passing the adapter position
				// unchanged as the content index.
				requestSongLoad(playable, position, false);
			}
		};

	// **********************************************************************************************
	// Otto events
	// **********************************************************************************************

	@Subscribe
	public void onVideoClick(PlayableLoadVideoEv ev) {
		// The event's position is mapped through getContentPos before it reaches requestSongLoad.
		requestSongLoad(ev.getPlayable(), getContentAdapter().getContentPos(ev.getPosition()), true);
	}

	/**
	 * Events arriving while paused are dropped, not queued. OPTIONS_REQUEST_CODE routes the
	 * removal result back to onActivityResult.
	 */
	@Subscribe
	public void onOptionsClick(PlayableOptionClickEv ev) {
		// wait until we are visible to do anything
		if (isPaused()) return;

		// launch options screen with the playlist adding extra included
		Navigation.openItemOptions(this, ev.getPlayable(),
								   new OptionsActivityInfo.Builder(isPlayerHidden(), false, false)
									   .playlist(mPlaylist).calledFromCollectionCtx(true).build(),
								   true, OPTIONS_REQUEST_CODE,
								   MenuUtils.getRemoveFromItem(mPlaylist.getTitle()));
	}

	@Subscribe
	public void onSyncProcessChange(SyncProcessingEv ev) {
		// Events for other entities or non-playlist syncs are ignored. mPlaylist.id must be
		// non-null.
		if (ev.isPlaylistSync() && mPlaylist.id.equals(ev.getEntityId())) {
			// The toggle stays disabled while a sync is starting and is enabled again on any other
			// processing event.
			setSyncToggleEnabledHelper(!ev.isStarting());
		}
	}
}
