package com.alsatia.encore.storage.dbflow.models;

/**
 * Table {@link EventDb}
 */
public final class EventDb$Table {
  /**
   * These names match the camelCase columns of the creation query and the names loadFromCursor
   * looks up. A query built with a different spelling gives a cursor whose columns loadFromCursor
   * skips.
   */
  public static final String TABLE_NAME = "EventDb";

  /**
   * Primary key
   *
   * Type: TEXT
   */
  public static final String EVENTID = "eventId";

  /**
   * Type: TEXT
   */
  public static final String TITLE = "title";

  /**
   * Type: TEXT
   */
  public static final String TYPE = "type";

  /**
   * Type: TEXT
   */
  public static final String SUMMARY = "summary";

  /**
   * Type: TEXT
   */
  public static final String DETAILS = "details";

  /**
   * Type: TEXT
   */
  public static final String STARTDATE = "startDate";

  /**
   * Type: TEXT
   */
  public static final String ENDDATE = "endDate";

  /**
   * Type: TEXT
   */
  public static final String ISOSTARTDATE = "isoStartDate";

  /**
   * Type: TEXT
   */
  public static final String ISOENDDATE = "isoEndDate";

  /**
   * DRAFT
   *
   * Type: INTEGER
   */
  public static final String DRAFT = "draft";

  /**
   * CANCELED
   *
   * Type: INTEGER
   */
  public static final String CANCELED = "canceled";

  /**
   * ARTISTS
   *
   * Type: TEXT
   */
  public static final String ARTISTS = "artists";

  /**
   * LOCATION
   *
   * Type: TEXT
   */
  public static final String LOCATION = "location";

  /**
   * ENTITYID
   *
   * Type: TEXT
   */
  public static final String ENTITYID = "entityId";

  /**
   * ENTITYTYPE
   *
   * Type: TEXT
   */
  public static final String ENTITYTYPE = "entityType";

  /**
   * COVERIMAGE
   *
   * Type: TEXT
   */
  public static final String COVERIMAGE = "coverImage";
}
