/*
 * Packs a list of IDs with a numeric kind for an import request, keeping both the number and the
 * matching backend string.
 */
package com.alsatia.android.sdk.rest.requests;

import java.util.List;

public class ImportBody {
    public static final transient int TYPE_PLAYABLE = 0;
    public static final transient int TYPE_ALBUM = 1;
    public static final transient int TYPE_POST = 2;

    /**
     * Transient keeps the raw number out of serialization; only getInternalType() exposes it.
     */
    transient int internalType;
    List<String> ids;
    String type;

    public ImportBody(int type, List<String> ids) {
        this.internalType = type;

        // Translate internal type to backend
        switch(type) {
            // Any value outside these three cases leaves type null; for example, 3 maps to
            // nothing.
            case TYPE_PLAYABLE:
                this.type = "playable";
                break;
            case TYPE_ALBUM:
                this.type = "album";
                break;
            case TYPE_POST:
                this.type = "post";
                break;
        }

        this.ids = ids;
    }

    public List<String> getIds() {
        return ids;
    }

    public int getInternalType() {
        return internalType;
    }

    public String getType() {
        return type;
    }
}
