/*
 * Holds the database name, schema version and migration log tag.
 */
package com.alsatia.encore.storage.dbflow;

public class EncoreDb {
    public static final String NAME = "EncoreDB";
    public static final int VERSION = 9;

    public static final String MIGRATIONS_DEBUG_TAG = "Migrations";
}
