/*
 * Wraps a PicturePojo array so PicsArrayConverter can store it as one JSON value.
 */
package com.alsatia.encore.storage.dbflow.pojo;

import com.alsatia.android.sdk.rest.pojo.PicturePojo;

public class PicsArrayDb {
    public final PicturePojo[] pics;

    public PicsArrayDb(PicturePojo[] pics) {
        this.pics = pics;
    }
}
