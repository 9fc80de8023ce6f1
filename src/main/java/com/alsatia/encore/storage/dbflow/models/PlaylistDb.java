/*
 * Playlist record persisted through DBFlow and built from REST playlist objects. Every constructor
 * except the no-argument one first reads any stored row with the same id, so offline-sync state
 * and cover number survive a refresh from the server. The playables list is not a table column. It
 * is filled by a constructor or setPlayables, or lazily from DbHelper on the first getPlayables
 * call.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPosPojo;
import com.alsatia.android.sdk.utils.DateUtils;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class PlaylistDb extends BaseModel {
    public String id;

    public int totalEntries;

    public String title;

    public boolean syncedForOffline;

    public String createdAt;

    public String updatedAt;

    public int coverNumber;

    /**
     * Cached playables. Null means not yet loaded, and getPlayables then queries the database.
     */
    List<PlayableDb> playables;

    public PlaylistDb() {} // For deserialization only

    /**
     * Touches the database and may advance the shared cover counter for every object built from
     * server data. For example, a stored cover of 3 is kept, while a stored 0 or a missing row
     * gets the next number.
     */
    private PlaylistDb(String playlistId) {
        id = playlistId;

        // keep local state of an already stored playlist, otherwise assign a new cover
        PlaylistDb playlistDb = Select.byId(PlaylistDb.class, id);
        if (playlistDb != null) {
            syncedForOffline = playlistDb.syncedForOffline;
            coverNumber = playlistDb.coverNumber > 0
                            ? playlistDb.coverNumber
                            : FansSdkHelper.Playlist.getNextPlaylistCoverNumber();

        } else {
            coverNumber = FansSdkHelper.Playlist.getNextPlaylistCoverNumber();
        }
    }

    public PlaylistDb(PlaylistPosPojo playlistStub) {
        this(playlistStub.id);
    }

    public PlaylistDb(PlaylistPojo playlist) {
        this(playlist.id);

        title  = playlist.title;
        totalEntries = playlist.totalEntries;

        // A missing server timestamp falls back to the current time as ISO 8601. A missing
        // updatedAt copies createdAt, so both are equal for a new playlist.
        createdAt  = playlist.createdAt != null ? playlist.createdAt : DateUtils.getStringFromIso8601(new DateTime(System.currentTimeMillis()));
        updatedAt  = playlist.updatedAt != null ? playlist.updatedAt : createdAt;
    }

    public PlaylistDb(PlaylistPojo playlist, List<PlayablePojo> playables) {
        this(playlist);

        // A null list leaves playables null, so getPlayables loads them from the database later.
        // totalEntries keeps the server's count here.
        if (playables != null) {
            this.playables = new ArrayList<>(playables.size());
            for (PlayablePojo playable : playables) {
                this.playables.add(new PlayableDb(playable));
            }
        }
    }

    public List<PlayableDb> getPlayables() {
        // Loaded once and cached. Later database changes are not seen until setPlayables replaces
        // or clears the list.
        if (playables == null) {
            playables = DbHelper.getPlaylistPlayables(DbHelper.getDbIdHelper(this));
        }

        return playables;
    }

    @Override
    public void save(boolean async) {
        super.save(async);
    }

    public void setPlayables(List<PlayableDb> playlistDataset) {
        this.playables = playlistDataset;
        // Passing null clears the cache so the next getPlayables reloads, and it leaves
        // totalEntries unchanged.
        if (playables != null) {
            totalEntries = playables.size();
        }
    }

    /**
     * Only sets the field and returns this for chaining. The change reaches the table on save.
     */
    public PlaylistDb setSyncedForOffline(boolean synced) {
        syncedForOffline = synced;

        return this;
    }

    @Override
    public void delete(boolean async) {
        super.delete(async);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof PlaylistDb) {
            PlaylistDb other = (PlaylistDb) o;
            // Equality is by id only, and TextUtils.equals treats two null ids as equal.
            result = TextUtils.equals(other.id, this.id);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Derived from id alone, matching equals. A null id throws NullPointerException here.
        return id.hashCode() + 17*31;
    }
}
