/*
 * Declares a class with no members and no superclass, so it performs no schema change.
 */
package com.alsatia.encore.storage.dbflow.migrations;

public class Migration3 {
}
