/*
 * Shows one item's cover as a pager page. newInstance stores the item, its position and two
 * display flags in the fragment arguments, and onCreate reads them back. onCreateView inflates the
 * page, can fade it in, and applies its starting visibility. The cover load starts in
 * onViewCreated and is cancelled in onDestroyView. onSaveInstanceState records whether the page
 * was visible, so a recreated view keeps that visibility.
 */
package com.alsatia.encore.ui.views.player.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;

public class PlayerPagerItemFragment extends Fragment
{
  private static final String TAG = PlayerPagerItemFragment.class.getSimpleName();

  private static final String ITEM_KEY = TAG + ".item_key";
  private static final String ITEM_POSITION = TAG + ".item_position";
  private static final String ITEM_ANIMATE_ENTRY = TAG + ".animate_entry";
  private static final String ITEM_CREATE_HIDDEN = TAG + ".create_hidden";

  private static final String STATE_VISIBLE = TAG + ".visible";

  private PlayablePojo mPlayerItem;
  private int mPosition = -1;
  private boolean mAnimateIn;
  private boolean mCreateHidden;

  private SquaredImageView mSongCover;

  private static final boolean GRADUAL_COVER_LOAD = true;

  private static final long ANIMATION_FADE_IN_DURATION = 600;

  static PlayerPagerItemFragment newInstance(PlayablePojo playerItem, int position, boolean fadeInEntry, boolean createHidden)
  {
    PlayerPagerItemFragment f = new PlayerPagerItemFragment();

    // Values go into the arguments bundle, not fields, because the framework restores arguments
    // when it recreates the fragment.
    Bundle args = new Bundle();
    args.putParcelable(ITEM_KEY, playerItem);
    args.putInt(ITEM_POSITION, position);
    args.putBoolean(ITEM_ANIMATE_ENTRY, fadeInEntry);
    args.putBoolean(ITEM_CREATE_HIDDEN, createHidden);
    f.setArguments(args);

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();

    // The item is taken from the arguments only when it is not already set. With no arguments,
    // position and fade flag keep their current values, while the hidden flag falls back to false.
    if (mPlayerItem == null) mPlayerItem = arguments != null ? (PlayablePojo) arguments.getParcelable(ITEM_KEY) : null;
    mPosition = arguments != null ? arguments.getInt(ITEM_POSITION) : mPosition;
    mAnimateIn = arguments != null ? arguments.getBoolean(ITEM_ANIMATE_ENTRY) : mAnimateIn;
    mCreateHidden = arguments != null ? arguments.getBoolean(ITEM_CREATE_HIDDEN, false) : false;

  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
  {
    // Without a container no view is built, so the cover is never loaded.
    if (container == null) return null;

    final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.view_player_song_item, container, false);

    mSongCover = (SquaredImageView) itemView.findViewById(R.id.song_cover);
    mSongCover.setFadeFromCache(!GRADUAL_COVER_LOAD);
    mSongCover.setFadeIfWithoutBackground(false);
    mSongCover.setUseCustomTransition(true);
    // The page view carries its pager position as its tag.
    itemView.setTag(mPosition);

    // A fading page starts fully transparent. The 600 ms fade to opaque is posted, so it runs
    // after the view has been attached.
    if (GRADUAL_COVER_LOAD && shouldAnimateIn())
    {
      itemView.setAlpha(0.0f);
      itemView.post(new Runnable()
      {
        @Override
        public void run()
        {
          itemView.animate().alpha(1.0f).setDuration(ANIMATION_FADE_IN_DURATION);
        }
      });
    }

    // Saved visibility wins over the create-hidden flag; a missing saved value means visible.
    if (savedInstanceState != null) itemView.setVisibility(savedInstanceState.getBoolean(STATE_VISIBLE, true) ? View.VISIBLE : View.GONE);
    else if (mCreateHidden) itemView.setVisibility(View.GONE);
    // The flag is used once: a view rebuilt later in this fragment's life starts visible unless
    // saved state says otherwise.
    mCreateHidden = false;

    return itemView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    loadCover();
  }

  private void loadCover()
  {
    PicassoHelper.loadPlayableCoverHelper(mPlayerItem, mSongCover, R.drawable.ph_album, R.drawable.ph_album, this, true);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    View view = getView();
    // getView is null once the view is gone, and then no visibility is saved.
    if (view != null) outState.putBoolean(STATE_VISIBLE, view.getVisibility() == View.VISIBLE);
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Cancels pending image requests tagged with this fragment and drops the view reference, so
    // nothing targets a destroyed view.
    EncorePicasso.get().cancelTag(this);
    mSongCover = null;
  }

  boolean shouldAnimateIn()
  {
    return mAnimateIn;
  }
}
