// Stands in for SnappyDB's com.snappydb.DBFactory (its served AAR holds only native code no JVM loads):
// opens the key-value store kept in the app's files directory.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    private static final String DEFAULT_DBNAME = "snappydb";

    public static DB open(Context context) throws SnappydbException {
        return new DB(new File(context.getFilesDir(), DEFAULT_DBNAME));
    }
}
