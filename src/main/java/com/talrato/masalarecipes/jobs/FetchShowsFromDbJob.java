/*
 * Reads a cached page of shows from the local db and replays it through
 * FetchShowsJob.processSuccessResponse with fromRequest false, so the page is posted under the
 * caller's tag without being written back. It runs at high priority and does not wait for a
 * network connection.
 */
package com.talrato.masalarecipes.jobs;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.snappydb.SnappydbException;
import com.talrato.masalarecipes.MyApplication;

public class FetchShowsFromDbJob extends Job {

    public static final String TAG = FetchShowsFromDbJob.class.getSimpleName();

    private final int page;
    //tag is the event key for event bus
    private final long tag;


    public FetchShowsFromDbJob(int page, long tag) {
        super(new Params(Priority.HIGH).groupBy(TAG));
        this.page = page;
        this.tag = tag;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        MyApplication app = MyApplication.getInstance();
        // This is the same key FetchShowsJob writes; for example, page 2 gives shows>2. A missing
        // key posts nothing.
        String key = "shows>" + page;

        try {
            if (app.getDb().exists(key)) {
                String response = app.getDb().get(key);
                FetchShowsJob.processSuccessResponse(response, page, tag, false);
            }
        } catch (SnappydbException e) {
            Log.d(TAG, e.getMessage());
        }


    }



    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
