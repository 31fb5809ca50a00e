/*
 * Replacement for SnappyDB's key-value store (SnappyDB's storage is Android-native code that
 * cannot load here): String values kept in an H2 MVStore file, committed on every write so that
 * they survive a re-open.
 */
package com.snappydb;

import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;

import java.io.File;

public class DB {
    private final File file;
    private MVStore store;
    private MVMap<String, String> map;

    DB(File file) throws SnappydbException {
        this.file = file;
        try {
            store = MVStore.open(file.getAbsolutePath());
            map = store.openMap("data");
        } catch (RuntimeException e) {
            throw new SnappydbException("Unable to open " + file, e);
        }
    }

    public synchronized void put(String key, String value) throws SnappydbException {
        checkOpen();
        map.put(key, value);
        store.commit();
    }

    public synchronized String get(String key) throws SnappydbException {
        checkOpen();
        String value = map.get(key);
        if (value == null) {
            throw new SnappydbException("Key not found: " + key);
        }
        return value;
    }

    public synchronized boolean exists(String key) throws SnappydbException {
        checkOpen();
        return map.containsKey(key);
    }

    /** Closes the store and deletes its file, with every key in it. */
    public synchronized void destroy() throws SnappydbException {
        checkOpen();
        store.close();
        store = null;
        if (file.exists() && !file.delete()) {
            throw new SnappydbException("Unable to delete " + file);
        }
    }

    private void checkOpen() throws SnappydbException {
        if (store == null) {
            throw new SnappydbException("Database is closed");
        }
    }
}
