/*
 * Event carrying one songs total, stored and returned unchanged.
 */
package com.alsatia.encore.core.bus.events;

public class FirstSongsTotalUpdateEv {
    int mTotal;

    public FirstSongsTotalUpdateEv(int songsTotal) {
        this.mTotal = songsTotal;
    }

    public int getSongsTotal() {
        return mTotal;
    }
}
