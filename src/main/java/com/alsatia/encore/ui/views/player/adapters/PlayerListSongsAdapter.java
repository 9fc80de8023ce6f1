/*
 * Shows playable items in the player by reusing SongsAdapter with a dark cover row layout,
 * PlayerListSongViewHolder rows, and header and footer counts forced to zero.
 */
package com.alsatia.encore.ui.views.player.adapters;

import android.view.View;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.SongsAdapter;
import com.alsatia.encore.ui.adapters.viewholders.PlayerListSongViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.base.SongViewHolder;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PlayerListSongsAdapter extends SongsAdapter
{
  public PlayerListSongsAdapter(@NotNull ArrayList<PlayablePojo> songs)
  {
    super(songs, -1, null);
  }

  @Override
  protected int getItemViewResId()
  {
    return R.layout.view_cover_song_item_dark;
  }

  @Override
  protected SongViewHolder generateSongViewHolder(View view)
  {
    return new PlayerListSongViewHolder(view, 0);
  }

  @Override
  public int getHeaderItemCount()
  {
    return 0;
  }

  @Override
  public int getFooterItemCount()
  {
    return 0;
  }
}
