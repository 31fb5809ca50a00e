/*
 * Replacement for SnappyDB's factory (SnappyDB's storage is Android-native code that cannot load
 * here): opens the store in the app's files folder.
 */
package com.snappydb;

import android.content.Context;

import java.io.File;

public final class DBFactory {
    private static final String DEFAULT_NAME = "snappydb";

    private DBFactory() {
    }

    public static DB open(Context context) throws SnappydbException {
        // Uses one file, snappydb.mv, not SnappyDB's snappydb folder, so data stored by the real
        // library is not found here.
        return new DB(new File(context.getFilesDir(), DEFAULT_NAME + ".mv"));
    }
}
