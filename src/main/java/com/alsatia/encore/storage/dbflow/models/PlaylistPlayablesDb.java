/*
 * Link row between one playlist and one playable, with a sort position. The adapter persists the
 * ids as the composite key and the object references as foreign keys.
 */
package com.alsatia.encore.storage.dbflow.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class PlaylistPlayablesDb extends BaseModel {
    public String playlistId;

    public String playableId;

    double position;

    public PlaylistPlayablesDb() {} // for de-serial

    public PlaylistPlayablesDb(PlaylistDb playlist, PlayableDb playable) { this(playlist, playable, -1.0d); }

    /**
     * Both arguments must be non-null, and their ids are copied into the key fields.
     */
    public PlaylistPlayablesDb(PlaylistDb playlist, PlayableDb playable, double position) {
        this.playlistId = playlist.id;
        this.playableId = playable.id;

        this.playable = playable;
        this.playlist = playlist;
        this.position = position;
    }

    PlaylistDb playlist;

    PlayableDb playable;
}
