/*
 * Replacement for SnappyDB's exception (SnappyDB's storage is Android-native code that cannot load
 * here).
 */
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
