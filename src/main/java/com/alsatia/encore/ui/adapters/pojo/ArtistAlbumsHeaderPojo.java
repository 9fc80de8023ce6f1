/*
 * Holds up to four album cover URIs for an artist header, built from an album array by taking the
 * covers of the first albums that have one; slots with no matching album stay null.
 */
package com.alsatia.encore.ui.adapters.pojo;

import android.net.Uri;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public class ArtistAlbumsHeaderPojo {


    Uri mCover1;
    Uri mCover2;
    Uri mCover3;
    Uri mCover4;

    public ArtistAlbumsHeaderPojo(Uri cover1, Uri cover2, Uri cover3, Uri cover4) {
        mCover1 = cover1;
        mCover2 = cover2;
        mCover3 = cover3;
        mCover4 = cover4;
    }

    public static ArtistAlbumsHeaderPojo generateFromAlbums(AlbumPojo[] albums) {
        //select first 4 covers
        int coverCount = 4;
        Uri[] covers = new Uri[coverCount];
        int count = 0;
        // Null albums and albums without a cover are skipped; the loop stops once count reaches 4,
        // so covers beyond the first four are never looked up.
        for (AlbumPojo album : albums) {
            if (album != null && album.hasCover()) {
                covers[count++] = FansSdkHelper.Album.getCoverPath(album, FansSdkHelper.Album.getSizeForListImg());
                if (count > coverCount - 1) {
                    break;
                }
            }
        }
        return new ArtistAlbumsHeaderPojo(covers[0], covers[1], covers[2], covers[3]);
    }

    public Uri getCover1() {
        return mCover1;
    }

    public Uri getCover2() {
        return mCover2;
    }

    public Uri getCover3() {
        return mCover3;
    }

    public Uri getCover4() {
        return mCover4;
    }
}
