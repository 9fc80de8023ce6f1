/*
 * Describes the player queue: the list of playables with its timestamp, an update-only flag, the
 * loaded playable with its index, and a media type code.
 */
package com.alsatia.encore.core.bus.events;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

import java.util.ArrayList;

public class PlayerQueueUpdateEv {
    /**
     * The list is stored by reference and returned as is, so later changes to it by the sender or
     * a receiver are visible to both.
     */
    private final ArrayList<PlayablePojo> mQueue;
    private final long mQueueTimestamp;
    private final boolean mUpdateOnly;

    private final PlayablePojo mLoaded;
    /**
     * Nothing checks that this index lies within mQueue or that it points at mLoaded.
     */
    private final int mLoadedIndex;

    private final int mMediaType;

    public PlayerQueueUpdateEv(ArrayList<PlayablePojo> queue, long queueTs, boolean updateOnly, PlayablePojo loaded,
            int loadedIndex, int mediaType) {
        mQueue = queue;
        mQueueTimestamp = queueTs;
        mUpdateOnly = updateOnly;
        mLoaded = loaded;
        mLoadedIndex = loadedIndex;
        mMediaType = mediaType;
    }

    public ArrayList<PlayablePojo> getQueue() {
        return mQueue;
    }

    public long getQueueTimestamp() {
        return mQueueTimestamp;
    }

    public boolean isUpdateOnly() {
        return mUpdateOnly;
    }

    public PlayablePojo getLoaded() {
        return mLoaded;
    }

    public int getLoadedIndex() {
        return mLoadedIndex;
    }

    public int getMediaType() {
        return mMediaType;
    }
}
