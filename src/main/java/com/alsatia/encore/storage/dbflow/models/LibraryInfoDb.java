/*
 * Model for one row of library sync state: two since strings, a last local sync time, a dbv value
 * and four counts, saved and loaded through LibraryInfoDb$Adapter. Each setter assigns one field
 * and returns this, so calls can be chained before a save.
 */
package com.alsatia.encore.storage.dbflow.models;

import com.alsatia.android.sdk.utils.DateUtils;
import com.raizlabs.android.dbflow.structure.BaseModel;

import org.joda.time.DateTime;

public class LibraryInfoDb extends BaseModel {
    public static final long LIBRARY_INFO_ID = 0;

    /**
     * Defaults to LIBRARY_INFO_ID (0), so unless a caller changes it, every instance that is saved
     * maps to the same primary-key row, which REPLACE overwrites.
     */
    public long id = LIBRARY_INFO_ID;

    public boolean syncedForOffline;

    public String playablesSince;
    public String playlistsSince;
    public long lastSyncLocalTimeUtc;
    public long dbv;

    public int playlistsTotal;
    public int songsTotal;
    public int albumsTotal;
    public int artistsTotal;

    public LibraryInfoDb () {
        // Both since strings start as the string that DateUtils.getStringFromIso8601 produces for
        // a DateTime at 0 milliseconds, so they are non-null on a fresh instance.
        DateTime zeroTime = new DateTime(0L);
        this.playablesSince = DateUtils.getStringFromIso8601(zeroTime);
        this.playlistsSince = DateUtils.getStringFromIso8601(zeroTime);
        this.lastSyncLocalTimeUtc = 0;
        // A new instance gets -1 here, not the column default of 0 in the table definition.
        this.dbv = -1;

        this.playlistsTotal = 0;
        this.songsTotal = 0;
        this.albumsTotal = 0;
        this.artistsTotal = 0;
    }

    public LibraryInfoDb setSyncedForOffline(boolean syncedForOffline) {
        this.syncedForOffline = syncedForOffline;
        return this;
    }

    public LibraryInfoDb setPlayablesSince(String iso8601datetime) {
        this.playablesSince = iso8601datetime;
        return this;
    }

    public LibraryInfoDb setPlaylistsSince(String iso8601datetime) {
        this.playlistsSince = iso8601datetime;
        return this;
    }

    public LibraryInfoDb setLastLocalSyncTime(long utcMillis) {
        this.lastSyncLocalTimeUtc = utcMillis;
        return this;
    }

    public LibraryInfoDb setDbv(long timestamp) {
        this.dbv = timestamp;
        return this;
    }

    public LibraryInfoDb setPlaylistsTotal(int playlistsTotal) {
        this.playlistsTotal = playlistsTotal;
        return this;
    }

    public LibraryInfoDb setSongsTotal(int songsTotal) {
        this.songsTotal = songsTotal;
        return this;
    }

    public LibraryInfoDb setAlbumsTotal(int albumsTotal) {
        this.albumsTotal = albumsTotal;
        return this;
    }

    public LibraryInfoDb setArtistsTotal(int artistsTotal) {
        this.artistsTotal = artistsTotal;
        return this;
    }
}
