/*
 * Holds the table name and column names of TicketTypeDb as constants, spelled exactly as in the
 * adapter's CREATE TABLE text, so queries can name columns without raw strings.
 */
package com.alsatia.encore.storage.dbflow.models;

  public  final class TicketTypeDb$Table {
    public static final String TABLE_NAME = "TicketTypeDb";

    public static final String ID = "id";

    public static final String EVENTID = "eventId";

    public static final String NAME = "name";

    public static final String DESCRIPTION = "description";

    public static final String PRICE = "price";

    public static final String QUANTITY = "quantity";

    public static final String MINPERPERSON = "minPerPerson";

    public static final String MAXPERPERSON = "maxPerPerson";

    public static final String PURCHASED = "purchased";

    public static final String PROCESSED = "processed";

    public static final String CANCELED = "canceled";
  }
