/*
 * Reads the cached subscribed-shows body from the local db under
 * FetchSubscribedShowsJob.SUB_SHOW_KEY_NAME and hands it, with the caller's tag and false, to
 * FetchSubscribedShowsJob.processSuccessResponse. It runs at mid priority and needs no network
 * connection.
 */
package com.talrato.masalarecipes.jobs;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.snappydb.SnappydbException;
import com.talrato.masalarecipes.MyApplication;

public class FetchSubscribedShowsFromDbJob extends Job {

    public static final String TAG = FetchSubscribedShowsFromDbJob.class.getSimpleName();

    private final long tag;

    public FetchSubscribedShowsFromDbJob(long tag) {
        super(new Params(Priority.MID).groupBy(TAG));
        this.tag = tag;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        MyApplication app = MyApplication.getInstance();
        String key = FetchSubscribedShowsJob.SUB_SHOW_KEY_NAME;
        try {
            // A missing key does nothing; a db error is logged and swallowed, so the job still
            // ends normally.
            if (app.getDb().exists(key)) {
                String response = app.getDb().get(key);
                FetchSubscribedShowsJob.processSuccessResponse(response, tag, false);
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
