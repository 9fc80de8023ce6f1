/*
 * Holds the StreamDb table name and the names of its 26 columns as constants, for building queries
 * without spelling the names by hand. The values match the column names StreamDb$Adapter creates
 * and reads, so renaming a column means changing both.
 */
package com.alsatia.encore.storage.dbflow.models;

/**
 * This is generated code. Please do not modify
 */
public final class StreamDb$Table {
  public static final String TABLE_NAME = "StreamDb";

  /**
   * Together with TYPE, forms the table's composite primary key.
   */
  public static final String PLAYABLEID = "playableId";

  public static final String TYPE = "type";

  /**
   * Foreign key column holding the id of the linked PlayableDb; the constant's name joins the
   * model field playable with this column name.
   */
  public static final String PLAYABLE_FKPLAYABLEID = "fkPlayableId";

  public static final String URL = "url";

  public static final String DURATION = "duration";

  public static final String VIDEOPROVIDER = "videoProvider";

  public static final String VIDEOID = "videoId";

  public static final String MP3_128 = "mp3_128";

  public static final String MP3_192 = "mp3_192";

  public static final String MP3_320 = "mp3_320";

  public static final String OGG_Q2 = "ogg_q2";

  public static final String OGG_Q5 = "ogg_q5";

  public static final String OGG_Q9 = "ogg_q9";

  public static final String FLAC = "flac";

  public static final String TAGS_PREVIEW = "tags_preview";

  /**
   * Eleven video flag columns follow, one for each VideoQuality that StreamDb records.
   */
  public static final String MP4_H264BP30_AACLC_360P = "mp4_h264bp30_aaclc_360p";

  public static final String MP4_H264MP31_AACLC_360P = "mp4_h264mp31_aaclc_360p";

  public static final String MP4_H264HP42_AACLC_360P = "mp4_h264hp42_aaclc_360p";

  public static final String MP4_H264BP30_AACLC_480P = "mp4_h264bp30_aaclc_480p";

  public static final String MP4_H264MP31_AACLC_480P = "mp4_h264mp31_aaclc_480p";

  public static final String MP4_H264HP42_AACLC_480P = "mp4_h264hp42_aaclc_480p";

  public static final String MP4_H264BP30_AACLC_720P = "mp4_h264bp30_aaclc_720p";

  public static final String MP4_H264MP31_AACLC_720P = "mp4_h264mp31_aaclc_720p";

  public static final String MP4_H264HP42_AACLC_720P = "mp4_h264hp42_aaclc_720p";

  public static final String MP4_H264BP30_AACLC_1080P = "mp4_h264bp30_aaclc_1080p";

  public static final String MP4_H264HP42_AACLC_1080P = "mp4_h264hp42_aaclc_1080p";
}
