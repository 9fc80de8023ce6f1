// Stands in for SnappyDB's com.snappydb.SnappydbException (its served AAR holds only native code no JVM loads):
// a failed key-value store operation.
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
