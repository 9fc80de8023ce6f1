/*
 * Carries the launch parameters of an options screen from one activity to another as a Parcelable.
 * Callers fill a Builder through chained setters and call build(), which copies every builder
 * field into a new instance and passes the player and toolbar values up to InterActivityInfo. The
 * receiving side rebuilds the object through CREATOR, which calls the Parcel constructor.
 * writeToParcel and the Parcel constructor must handle the superclass state first and then the
 * same eight fields in the same order, because a Parcel is read back by position.
 */
package com.alsatia.encore.ui.options;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.ArrayList;

public class OptionsActivityInfo extends InterActivityInfo  {

    /**
     * The platform looks up this static creator by its exact name when unparceling; newArray lets
     * typed arrays of this class be created.
     */
    public static final Parcelable.Creator<OptionsActivityInfo> CREATOR = new Parcelable.Creator<OptionsActivityInfo>() {
		public OptionsActivityInfo createFromParcel(Parcel in) {
			return new OptionsActivityInfo(in);
		}

		public OptionsActivityInfo[] newArray(int size) {
			return new OptionsActivityInfo[size];
		}
	};

    // ------------------------------------ MEMBERS ---------------------------------------------

    public boolean forceFade;
    public boolean calledFromPlayer;
    public boolean calledFromPlayerAsTaskRoot;
    public boolean calledFromAlbum;
    public boolean calledFromCollectionCtx;
    public String calledFromArtistId;
    public PlaylistPojo playlist;
    public ArrayList<FansPlayablePojo> albumPlayables;

    // ------------------------------------ CONSTRUCTOR -----------------------------------------

    protected OptionsActivityInfo(Parcel in) {
        // The superclass reads its own fields first, matching super.writeToParcel in
        // writeToParcel; reading any field below earlier would shift every later value.
        super(in);
        // Each boolean travels as one byte, so any non-zero byte reads as true, mirroring the 1 or
        // 0 written in writeToParcel.
        forceFade = in.readByte() != 0;
        calledFromPlayer = in.readByte() != 0;
        calledFromPlayerAsTaskRoot = in.readByte() != 0;
        calledFromAlbum = in.readByte() != 0;
        calledFromCollectionCtx = in.readByte() != 0;
        calledFromArtistId = in.readString();
        // The PlaylistPojo class loader lets the Parcel instantiate the playlist; a null playlist
        // written by writeParcelable reads back as null.
        playlist = in.readParcelable(PlaylistPojo.class.getClassLoader());
        // If writeTypedList was given a null list, createTypedArrayList returns null, so
        // albumPlayables can be null after a round trip.
        albumPlayables = in.createTypedArrayList(FansPlayablePojo.CREATOR);
    }

    private OptionsActivityInfo(Builder builder) {
        // Only the three-argument Builder constructor sets the toolbar animation flags, and both
        // constructors leave targetToolbarIcon null, so this path always hands the superclass a
        // null icon.
        super(builder.wasPlayerHidden, builder.animateToolbarEnter, builder.animateToolbarExit, builder.targetToolbarIcon);
        forceFade = builder.forceFade;
        calledFromPlayer = builder.calledFromPlayer;
        calledFromPlayerAsTaskRoot = builder.calledFromPlayerAsTaskRoot;
        calledFromAlbum = builder.calledFromAlbum;
        calledFromCollectionCtx = builder.calledFromCollectionCtx;
        calledFromArtistId = builder.calledFromArtistId;
        playlist = builder.playlist;
        // The list reference is shared with the builder, not copied, so changes to the caller's
        // list show here until the object is parcelled.
        albumPlayables = builder.albumPlayables;
    }

    // ------------------------------------ PUBLIC METHODS --------------------------------------

    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (forceFade ? 1 : 0));
        dest.writeByte((byte) (calledFromPlayer ? 1 : 0));
        dest.writeByte((byte) (calledFromPlayerAsTaskRoot ? 1 : 0));
        dest.writeByte((byte) (calledFromAlbum ? 1 : 0));
        dest.writeByte((byte) (calledFromCollectionCtx ? 1 : 0));
        dest.writeString(calledFromArtistId);
        dest.writeParcelable(this.playlist, flags);
        dest.writeTypedList(albumPlayables);
    }

    // ------------------------------------ INNER/ANON CLASSES ----------------------------------

    public static final class Builder {

        private boolean wasPlayerHidden;
        private boolean animateToolbarEnter;
        private boolean animateToolbarExit;
        private MaterialMenuDrawable.IconState targetToolbarIcon;

        public boolean forceFade = false;
        public boolean calledFromPlayer = false;
        public boolean calledFromPlayerAsTaskRoot = false;
        public boolean calledFromAlbum = false;
        private boolean calledFromCollectionCtx = false;
        public String calledFromArtistId;
        public PlaylistPojo playlist;
        public ArrayList<FansPlayablePojo> albumPlayables;

        /**
         * With this constructor the toolbar enter and exit animation flags stay false.
         */
        public Builder(boolean wasPlayerHidden) {
            this.wasPlayerHidden = wasPlayerHidden;
        }

        public Builder(boolean wasPlayerHidden, boolean animateToolbarEnter, boolean animateToolbarExit) {
            this.wasPlayerHidden = wasPlayerHidden;
            this.animateToolbarEnter = animateToolbarEnter;
            this.animateToolbarExit = animateToolbarExit;
            this.targetToolbarIcon = null;
        }

        public Builder forceFade(boolean val) {
            forceFade = val;
            return this;
        }

        public Builder calledFromPlayer(boolean val) {
            calledFromPlayer = val;
            return this;
        }

        public Builder calledFromPlayerAsTaskRoot(boolean val) {
            calledFromPlayerAsTaskRoot = val;
            return this;
        }

        public Builder calledFromAlbum(boolean val) {
            calledFromAlbum = val;
            return this;
        }

        public Builder calledFromCollectionCtx(boolean val) {
            calledFromCollectionCtx = val;
            return this;
        }

        /**
         * The only setter for calledFromArtistId; if it is never called, the field stays null and
         * parcels as a null string.
         */
        public Builder calledFromStableArtistId(String val) {
            calledFromArtistId = val;
            return this;
        }

        public Builder playlist(PlaylistPojo val) {
            playlist = val;
            return this;
        }

        public Builder albumPlayables(ArrayList<FansPlayablePojo> val) {
            albumPlayables = val;
            return this;
        }

        /**
         * Each call makes a new instance from the current builder values, so one builder can
         * produce several infos that share the same playlist and list references.
         */
        public OptionsActivityInfo build() {
            return new OptionsActivityInfo(this);
        }
    }
}
