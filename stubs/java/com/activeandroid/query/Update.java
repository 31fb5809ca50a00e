/*
 * Replacement for ActiveAndroid's Update query (ActiveAndroid is not served here):
 * new Update(Type.class).set(clause, args...).where(clause, args...).execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * set and where return this Update, whereas ActiveAndroid's set returns a separate Set query.
 */
public final class Update {
    private final Class<? extends Model> type;
    private String set;
    private String where;
    private final List<Object> args = new ArrayList<Object>();

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Update set(String clause, Object... args) {
        this.set = clause;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public Update where(String clause, Object... args) {
        this.where = clause;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + ActiveAndroid.tableName(type) + " SET " + set + (where != null ? " WHERE " + where : "");
        ActiveAndroid.getDatabase(type).execSQL(sql, args.toArray());
    }
}
