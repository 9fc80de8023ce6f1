/*
 * Contract for player screen controllers: player client callbacks plus activity results, queue
 * updates carrying the new current song, and reads of the highlighted item and its position.
 */
package com.alsatia.encore.ui.player;

import android.content.Intent;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.core.music.player.interfaces.IPlayerClient;

import java.util.ArrayList;

public interface PlayerUiController extends IPlayerClient{
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onQueueUpdate(ArrayList<PlayablePojo> queue, boolean isDatasetUpdate, PlayablePojo newSong, int newSongQueuePos, int mediaType);
    PlayablePojo getHighlightedItem();
    int getHighlightedItemPosition();
}
