package com.alsatia.encore.ui.adapters.pojo.media;

/**
 * Pojos that carry the source of data they came from on Fans.
 */
public interface IFansAlsatiaMedia {

    /**
     * The Fans pojos here start at -1 until assigned.
     */
    int getMediaSource();

    void setMediaSource(int mediaSource);
}
