/*
 * Holds a stored playable row built from an SDK PlayablePojo. The constructor always records
 * collection media source, then merges with any existing row of the same id so offline state
 * survives, and so do availability strings when the pojo has no availability details. Artists and
 * streams are not table columns: the constructor fills artists, and both are otherwise fetched
 * lazily through DbHelper on first access. Equality and hashing use only id.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.text.TextUtils;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.StreamsPojo;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.factories.StreamsFactory;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class PlayableDb extends BaseModel {

    public String id;
    public String bbid;
    public String postid;
    public String mbid;
    public int mediaSource;
    public String title;
    public String displayId;
    public String displayArtist;
    public int number;
    public String addedAt;
    public AlbumDb album;
    public boolean syncedForOffline;
    public PersistenceManager.OfflineState offlineState;
    public boolean available;
    public String buyAvailability;
    public String previewAvailability;
    public String streamAvailability;
    public long plays;
    public int rating;
    public String origin;

    /**
     * Neither field is bound by the adapter. They come from the pojo or from the lazy getters.
     */
    public List<ArtistDb> artists;
    public StreamsPojo streams;

    // empty constructor for dbFlow
    public PlayableDb() {
        // dbFlow required empty constructor
    }

    // this constructor expects the media src to be the collection (1) or unknown (-1);
    // unknown is treated as collection.
    public PlayableDb(PlayablePojo playable) {
        // Validation runs first, so a non-collection source throws before any field is set.
        validatePlayable(playable);

        // This collection id becomes the primary key used for the stored-row lookup further down.
        this.id = FansSdkHelper.AlsatiaMedia.getCollectionId(playable, true);
        this.bbid = FansSdkHelper.AlsatiaMedia.getCatalogueId(playable);
        this.postid = FansSdkHelper.AlsatiaMedia.getSocialId(playable);
        this.mbid = FansSdkHelper.AlsatiaMedia.getMbId(playable);

        this.mediaSource = 1; // always stored as collection src.

        this.title = playable.getTitle();
        this.displayId = playable.getDisplayId();
        this.displayArtist = SdkHelper.SharedPlayableAlbumInfo.getDisplayArtist(playable);
        this.number = playable.getNumber();
        this.addedAt = playable.addedAt;

        this.streams = playable.stream;
        this.origin = FansSdkHelper.Playable.getOriginType(playable);

        this.available = playable.available;

        if (playable.artists != null) {
            this.artists = new ArrayList<>(playable.artists.length);
            for (ArtistPojo artistPojo : playable.artists) {
                this.artists.add(new ArtistDb(artistPojo));
            }
        }

        AlbumPojo albumPojo = playable.getAlbum();
        if (albumPojo != null) {
            this.album = new AlbumDb(albumPojo);
        }

        // Set when the pojo has no availability details, so a stored row's values are kept instead
        // of being replaced by null. For example, a stored buyAvailability of "a,b" survives a
        // pojo with no details.
        boolean retainAvailabilities = false;
        if (playable.availabilityDetails != null) {
            this.buyAvailability = AppUtils.getCsvStringFromArray(FansSdkHelper.Playable.getBuyAvailability(playable), false);
            this.previewAvailability = AppUtils.getCsvStringFromArray(FansSdkHelper.Playable.getPreviewAvailability(playable), false);
            this.streamAvailability = AppUtils.getCsvStringFromArray(FansSdkHelper.Playable.getStreamAvailability(playable), false);
        }
        else {
            retainAvailabilities = true;
        }

        // keep the offline state of an existing entry.
        // If there is no such item in DB, we create it for the very first time based on PersistenceManager state
        PlayableDb existingInDb = Select.byId(PlayableDb.class, id);
        // The constructor therefore reads the database. With a stored row, syncedForOffline is
        // copied too; a new row leaves it false.
        if (existingInDb != null) {
            this.syncedForOffline = existingInDb.syncedForOffline;
            this.offlineState = existingInDb.offlineState;
            if (retainAvailabilities) {
                this.buyAvailability = existingInDb.buyAvailability;
                this.previewAvailability = existingInDb.previewAvailability;
                this.streamAvailability = existingInDb.streamAvailability;
            }
        }
        else {
            this.offlineState = PersistenceManager.getInstance().getPlayableOfflineState(playable);
        }
    }

    private void validatePlayable(PlayablePojo playablePojo) {
        int mediaSourceHelper = FansSdkHelper.AlsatiaMedia.getMediaSourceHelper(playablePojo);
        // Only 1 (collection) and -1 (unknown) pass. A source of 2, for example, throws
        // RuntimeException.
        if (mediaSourceHelper != 1 && mediaSourceHelper != -1) {
            throw new RuntimeException("Can only store collection playables on the db! unexpected media src: " + mediaSourceHelper);
        } else if (mediaSourceHelper == -1) {
            Logger.v(DbHelper.TAG, "Storing playable of unknown media src to DB (assuming collection). Should have specific type");
        }
    }

    /**
     * Returns this for chaining and does not save.
     */
    public PlayableDb setSyncedForOffline(boolean synced) {
        this.syncedForOffline = synced;
        return this;
    }

    public AlbumDb getAlbum() {
        return album;
    }

    public List<ArtistDb> getArtists() {
        // The DbHelper result is cached, but a null result makes later calls query again.
        if (artists == null) {
            this.artists = DbHelper.getPlayableArtists(this);
        }
        return artists;
    }

    public StreamsPojo getStreams() {
        // The streams lookup is converted to a pojo once and cached, the same way as artists.
        if (streams == null) {
            streams = StreamsFactory.getStreamsPojo(DbHelper.getPlayableStreams(this));
        }
        return streams;
    }

    @Override
    public void save(boolean async) {
        super.save(async);
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal.
        return o != null &&
                o instanceof PlayableDb &&
                TextUtils.equals(((PlayableDb) o).id, this.id);
    }

    @Override
    public int hashCode() {
        // Requires a non-null id. The hash uses only id, matching equals.
        return 17 * 31 + id.hashCode();
    }
}
