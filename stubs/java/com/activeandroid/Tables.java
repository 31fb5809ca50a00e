/*
 * Part of the ActiveAndroid replacement (ActiveAndroid is not served here): the table name and
 * database of a model class, for the query classes.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public final class Tables {
    private Tables() {
    }

    public static String name(Class<? extends Model> type) {
        return ActiveAndroid.tableName(type);
    }

    public static SQLiteDatabase database(Class<? extends Model> type) {
        return ActiveAndroid.getDatabase(type);
    }
}
