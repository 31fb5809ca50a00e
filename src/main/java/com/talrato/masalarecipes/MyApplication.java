/*
 * Builds the app-wide services once, in onCreate, and hands them out through the static instance:
 * the ORM, a configured image loader, an event bus, a Gson that reads dates as numbers, a job
 * queue and a key-value store. getInstance returns null until onCreate has run, so nothing may
 * call it earlier. clearDb deletes the store and opens a new, empty one in the same field.
 */
package com.talrato.masalarecipes;

import android.app.Application;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.path.android.jobqueue.JobManager;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.lang.reflect.Type;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * Application class: sets up the ORM, the image loader, the job queue, the event bus, Gson and
 * the key-value store of cached responses, one of each for the whole app.
 */
public class MyApplication extends Application {

    public static final String TAG = "MyApplication";
    private static final String API_KEY = "masalarecipes-android";

    private static MyApplication instance;

    private JobManager jobManager;
    private EventBus eventBus;
    private Gson gson;
    private DB db;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the setup below can already use getInstance.
        instance = this;

        ActiveAndroid.initialize(this);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        // A new Application, as a test host makes one, gets a loader on its own cache.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);

        eventBus = new EventBus();
        // The backend sends dates as epoch numbers.
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                // new Date takes milliseconds, so a JSON number such as 1500 becomes one and a
                // half seconds past the epoch.
                return new Date(json.getAsLong());
            }
        }).create();
        jobManager = new JobManager(this);
        openDb();
    }

    /**
     * If opening fails the error is only logged and db keeps its earlier value, which on the first
     * call from onCreate is null.
     */
    private void openDb() {
        try {
            db = DBFactory.open(this);
        } catch (SnappydbException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public Gson getGson() {
        return gson;
    }

    public DB getDb() {
        return db;
    }

    public String getApiKey() {
        return API_KEY;
    }

    /**
     * Empties the cached responses.
     */
    public void clearDb() {
        try {
            db.destroy();
        } catch (SnappydbException e) {
            Log.d(TAG, e.getMessage());
        }
        // destroy deletes the whole store, so reopening afterwards leaves getDb returning an empty
        // store rather than a destroyed one.
        openDb();
    }
}
