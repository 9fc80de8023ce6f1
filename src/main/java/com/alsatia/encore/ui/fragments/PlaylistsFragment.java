package com.alsatia.encore.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.ui.PlaylistDetailActivity;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.PlaylistsAdapter;
import com.alsatia.encore.ui.adapters.pojo.FansPlaylistPojo;
import com.alsatia.encore.ui.adapters.viewholders.NewPlaylistViewHolder;
import com.alsatia.encore.ui.add_to.NewPlaylistActivity;
import com.alsatia.encore.ui.fragments.abstracts.LibraryContentFragment;
import com.alsatia.encore.ui.search.PlaylistSearchActivity;
import com.alsatia.encore.ui.views.recycler.LinearSpaceItemDecoration;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FeatureUtils;
import com.alsatia.encore.utils.RecyclerHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The playlists content fragment that will be contained in the collection tab view of the user
 * library.
 */
public class PlaylistsFragment extends LibraryContentFragment<PlaylistPojo, PlaylistsAdapter> {
	private static final String TAG = PlaylistsFragment.class.getSimpleName();
	private static final boolean FEATURE_SCROLL_TO_ADDED_PLAYLIST = true;
	/**
	 * With this true, getAdapterContentItemCount reports at least 1 even when the library has no
	 * playlists.
	 */
	private static final boolean NEW_PLAYLIST_ITEM_ALWAYS_SHOWS = true;
	private static final boolean PLAYLIST_DETAILS_ACTIVITY_TRANSITIONS = false;

	// **********************************************************************************************
	// Fields
	// **********************************************************************************************

	/**
	 * The newly created playlist to scroll to once the dataset is updated.
	 */
	PlaylistPojo mNewPlaylistToScrollTo;

	// **********************************************************************************************
	// Construction
	// **********************************************************************************************

	/**
	 * Creates a new instance of this fragment.
	 */
	public static PlaylistsFragment newInstance() {
		return new PlaylistsFragment();
	}

	// **********************************************************************************************
	// Fragment Overrides
	// **********************************************************************************************

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// *** CREATE VIEW METHODS AND HELPERS ************************************************************

	@Override
	protected PlaylistsAdapter onCreateAdapter(Context context) {
		final PlaylistsAdapter playlistsAdapter = new PlaylistsAdapter();
		playlistsAdapter.setOnItemClickListener(mPlaylistClickListener);
		playlistsAdapter.setOnFooterClickListener(mOnNewPlaylistClickListener);
		return playlistsAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate / find the rest of the views and attach listeners
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// If super inflates nothing, no decoration is added and null is passed on.
		if (view == null) return null;
		// add spacing between the items
		final RecyclerView recycler = getRecyclerView();
		recycler.addItemDecoration(getItemsDecoration());
		return view;
	}

	/**
	 * Creates the item decoration used for adding spaces to list items.
	 */
	protected RecyclerView.ItemDecoration getItemsDecoration() {
		// getDimensionPixelOffset truncates to whole pixels.
		final int horMarginPx = getResources().getDimensionPixelOffset(R.dimen.playlist_item_hor_margin);
		final int vertMarginPx = getResources().getDimensionPixelOffset(R.dimen.playlist_item_vert_margin);
		final LinearSpaceItemDecoration decor = new LinearSpaceItemDecoration(false, false,
				horMarginPx, vertMarginPx);
		// when adding the new playlist view, just add margins to all sides
		final Rect specialMargin = new Rect(horMarginPx, horMarginPx, horMarginPx, vertMarginPx);
		// Rect order is left, top, right, bottom. With hor 16 px and vert 8 px, position 1 gets
		// 16, 16, 16, 8.
		decor.addSpecialPosition(1, specialMargin);
		return decor;
	}

	// **********************************************************************************************
	// Layout methods
	// **********************************************************************************************

	@Override
	protected int getLayoutId() {return R.layout.fragment_collection_playlists;}

	@Override
	protected Class getSearchActivityClass() {
		return PlaylistSearchActivity.class;
	}

	@Override
	protected RecyclerView.LayoutManager getLayoutManager(Context context) {
		return new LinearLayoutManager(context);
	}

	// **********************************************************************************************
	// Abstract Collection methods
	// **********************************************************************************************

	@Override
	protected PersistableDataSource<PlaylistPojo> getDataSource() {
		return Encore.get().getLibraryDataManager().getPlaylistsDS();
	}

	@Override
	protected int getContentType() {return 3;}

	// **********************************************************************************************
	// Overridable adapter methods
	// **********************************************************************************************

	@Override
	protected int getAdapterContentItemCount() {
		// if enabled, there is always at least one item (the new playlist item)
		return NEW_PLAYLIST_ITEM_ALWAYS_SHOWS ? Math.max(1, super.getAdapterContentItemCount()) :
				super.getAdapterContentItemCount();
	}

	// **********************************************************************************************
	// Overridable library abstract methods
	// **********************************************************************************************

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getHeaderTitle() {
		return Encore.get().getAppContext().getString(R.string.common_android_header_playlists);
	}

	@Override
	public Spanned getHeaderSubtitle(int songs, int albums, int artists) {
		// Html.fromHtml is needed because the format string holds markup. The three totals fill it
		// in songs, albums, artists order. getResources() requires the fragment to be attached.
		return Html.fromHtml(Encore.get().getAppContext().getString(R.string.subheader_playlists,
				AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.SONGS, songs),
				AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ALBUMS, albums),
				AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ARTISTS, artists)));
	}

	@Override
	public int[] getHeaderImgResId() {
		// Thirteen header drawables are returned when feature 1 is enabled on the device,
		// otherwise only header0. The array is never empty.
		return FeatureUtils.enableFeatureOnDevice(1)
				? new int[] {
						R.drawable.playlists_header0, R.drawable.playlists_header1,
						R.drawable.playlists_header2, R.drawable.playlists_header3,
						R.drawable.playlists_header4, R.drawable.playlists_header5,
						R.drawable.playlists_header6, R.drawable.playlists_header7,
						R.drawable.playlists_header8, R.drawable.playlists_header9,
						R.drawable.playlists_header10, R.drawable.playlists_header11,
						R.drawable.playlists_header12
				}
				: new int[] {R.drawable.playlists_header0};
	}

	// **********************************************************************************************
	// Unique Playlist methods
	// **********************************************************************************************

	/**
	 * Requests the user inputs the name of the playlist that will be created.
	 */
	private void requestPlaylistName() {
		// show the new playlist activity, the playlist request will be received in onActivityResult()
		final Intent intent = new Intent(getActivity(), NewPlaylistActivity.class)
				.putExtra(NewPlaylistActivity.EXTRA_NOTIFY_DATASET_CHANGES, false);
		// The result goes to the parent fragment's onActivityResult. It reaches this class only if
		// the parent forwards it, which is why request code 52 is checked there.
		getParentFragment().startActivityForResult(intent, 52);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match. data is read without a null check.
		if (resultCode == 10 && requestCode == 52) {
			// To be able to show the new item coming in animation, we post delay it so that the
			// activity resuming and collapsing takes place first, we also don't show the loading since
			// we can instantly create the item from the result intent
			PlaylistPojo newPlaylist = data.getParcelableExtra(NewPlaylistActivity.EXTRA_RESULT_NEW_PLAYLIST);
			//wrap it, so we add the image to it
			FansPlaylistPojo fansPlaylistPojo = new FansPlaylistPojo(newPlaylist, false, R.drawable.ph_playlist);

			// back up playlist, so we can scroll to it when updating the dataset in updateDataset()
			mNewPlaylistToScrollTo = fansPlaylistPojo;
			((PlaylistsAdapter) getAdapter()).add(fansPlaylistPojo);
			// The new item is added and shown before any reload, so no loading UI is needed.
			RecyclerHelper.scrollToBottom(getRecyclerView(), false);
			// post task to the ui thread to refresh the content after the add animation
			getRecyclerView().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Delay is the animator's add duration plus 650 ms. For example, a 120 ms add
					// duration refreshes after 770 ms.
					refreshContent();
				}
			}, getRecyclerView().getItemAnimator().getAddDuration() + 650);
		}
	}

	/**
	 * Tab position of the playlists tab.
	 */
	@Override
	protected int getTabPosition() {
		return 3;
	}

	@Override
	@Subscribe
	public void onSelectedTabClicked(SelectedTabClicked ev) {
		super.onSelectedTabClicked(ev);
	}

	// *** OVERRIDE METHODS ***************************************************************************

	@Override
	protected void updateDataset(ArrayList<PlaylistPojo> dataset) {
		super.updateDataset(dataset);
		// One-shot: clearing it keeps later dataset updates from jumping back to this item.
		if (mNewPlaylistToScrollTo != null) {
			scrollToItem(mNewPlaylistToScrollTo, true);
			mNewPlaylistToScrollTo = null;
		}
	}

	// **********************************************************************************************
	// Inner Classes
	// **********************************************************************************************

	/**
	 * Launches the playlist activity.
	 */
	private final AbstractRecyclerAdapter.OnItemClickListener<PlaylistPojo> mPlaylistClickListener =
			new AbstractRecyclerAdapter.OnItemClickListener<PlaylistPojo>() {
		@Override
		public void onItemClick(AbstractRecyclerAdapter adapter, View view, PlaylistPojo item, int position) {
			final Intent playlistIntent = new Intent(getActivity(), PlaylistDetailActivity.class);
			// The clicked playlist and the transition info both ride on the intent; the player bar
			// state is passed so the detail screen can match it.
			playlistIntent.putExtra(PlaylistDetailActivity.EXTRA_KEY_CONTENT, item);
			// send information about how we want the transition to be done
			playlistIntent.putExtra(PlaylistDetailActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, new InterActivityInfo(
					isPlayerBarHidden(), true, true,
				MaterialMenuDrawable.IconState.X));

			startActivity(playlistIntent);
		}
	};
	/**
	 * Called when a footers item is clicked so we can determine what to do.
	 */
	private final AbstractRecyclerAdapter.OnFooterClickListener mOnNewPlaylistClickListener =
			new AbstractRecyclerAdapter.OnFooterClickListener() {
				@Override
				public void onFooterClick(AbstractRecyclerAdapter adapter, RecyclerViewHolder vh, View footer, int footerPos) {
					// Only the new-playlist footer opens the name prompt; any other footer click
					// is ignored.
					if (vh instanceof NewPlaylistViewHolder) {
						requestPlaylistName();
					}
				}
			};
}
