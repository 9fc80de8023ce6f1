/*
 * Holds the table and column names of UserTicketDb as constants matching the adapter's CREATE
 * TABLE text. The TICKETTYPE_TICKETTYPEID and EVENT_EVENTID names pair each related field with the
 * key column that stores it, ticketTypeId and eventId.
 */
package com.alsatia.encore.storage.dbflow.models;

  public  final class UserTicketDb$Table {
    public static final String TABLE_NAME = "UserTicketDb";

    public static final String ID = "id";

    public static final String TICKETTYPE_TICKETTYPEID = "ticketTypeId";

    public static final String EVENT_EVENTID = "eventId";

    public static final String CANCELED = "canceled";

    public static final String CONFIRMED = "confirmed";

    public static final String PROCESSED = "processed";

    public static final String PROCESSEDDATETIME = "processedDatetime";

    public static final String PURCHASEDDATETIME = "purchasedDatetime";

    public static final String ORDERID = "orderId";

    public static final String CODE = "code";

    public static final String USERID = "userId";

    public static final String USERNAME = "userName";

    public static final String PDFURL = "pdfUrl";

    public static final String QRCODEURL = "qrCodeUrl";
  }
