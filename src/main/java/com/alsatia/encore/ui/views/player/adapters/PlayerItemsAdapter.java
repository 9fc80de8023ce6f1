/*
 * Feeds the player pager one fragment per playable item, held in an internal list that each
 * dataset update clears and refills. An update also records one position that should not fade in
 * and whether that item should start hidden. getItem turns these into arguments for each
 * PlayerPagerItemFragment. POSITION_NONE makes the pager rebuild every page after
 * notifyDataSetChanged.
 */
package com.alsatia.encore.ui.views.player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

import java.util.ArrayList;

public class PlayerItemsAdapter extends FragmentStatePagerAdapter
{
  private ArrayList<PlayablePojo> mItems;

  /**
   * -1 means no position is singled out; then no page fades in and none starts hidden.
   */
  private int mIndexToNotAnimate = -1;
  private boolean mNotAnimatedViewInVideoMode = false;

  public PlayerItemsAdapter(FragmentManager fm, ArrayList<PlayablePojo> queue)
  {
    super(fm);
    // Copies the queue, so later changes to the caller's list do not reach the pager.
    mItems = new ArrayList<>(queue);
  }

  @Override
  public Fragment getItem(int i)
  {
    // Example: with index 2 and the hidden flag set, page 0 fades in and shows, while page 2
    // neither fades in nor shows. The settings persist, so pages built later use them too.
    return PlayerPagerItemFragment.newInstance(getPagerItem(i), i, mIndexToNotAnimate != -1 && mIndexToNotAnimate != i, mNotAnimatedViewInVideoMode && i == mIndexToNotAnimate);
  }

  public PlayablePojo getPagerItem(int position)
  {
    return mItems.get(position);
  }

  @Override
  public int getItemPosition(Object object)
  {
    // forces the pager to recreate its items whenever the dataset changes
    return POSITION_NONE;
  }

  @Override
  public int getCount()
  {
    return mItems.size();
  }

  public void updateDataset(ArrayList<PlayablePojo> newDataset)
  {
    updateDatasetAnimated(newDataset, -1);
  }

  public void updateDatasetAnimated(ArrayList<PlayablePojo> newDataset, int indexToNotAnimate)
  {
    updateDatasetHelper(newDataset, indexToNotAnimate, false);
  }

  public void updateDatasetAnimated(ArrayList<PlayablePojo> newDataset, int indexToNotAnimate, boolean isNotAnimatedItemInvisible)
  {
    updateDatasetHelper(newDataset, indexToNotAnimate, isNotAnimatedItemInvisible);
  }

  private void updateDatasetHelper(ArrayList<PlayablePojo> newDataset, int indexToNotAnimate, boolean isNotAnimatedItemInvisible)
  {
    mItems.clear();
    mItems.addAll(newDataset);
    mIndexToNotAnimate = indexToNotAnimate;
    mNotAnimatedViewInVideoMode = isNotAnimatedItemInvisible;
    notifyDataSetChanged();
  }
}
