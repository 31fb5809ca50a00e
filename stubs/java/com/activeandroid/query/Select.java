/*
 * Replacement for ActiveAndroid's Select query (ActiveAndroid is not served here):
 * new Select().from(Type.class).where(clause, args...).executeSingle(), the args bound to the
 * clause's '?' marks.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.ActiveAndroid;

public final class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type);
    }

    /**
     * Only where and executeSingle are offered here; the library's From also has execute for a
     * list, orderBy and limit.
     */
    public static final class From<T extends Model> {
        private final Class<T> type;
        private String where;
        private String[] args = new String[0];

        From(Class<T> type) {
            this.type = type;
        }

        public From<T> where(String clause, Object... args) {
            this.where = clause;
            this.args = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                this.args[i] = String.valueOf(args[i]);
            }
            return this;
        }

        public T executeSingle() {
            String sql = "SELECT * FROM " + ActiveAndroid.tableName(type)
                    + (where != null ? " WHERE " + where : "") + " LIMIT 1";
            Cursor cursor = ActiveAndroid.getDatabase(type).rawQuery(sql, args);
            try {
                return cursor.moveToFirst() ? Model.fromCursor(type, cursor) : null;
            } finally {
                cursor.close();
            }
        }
    }
}
