/*
 * Replays the cached subscribed-chefs body from the local db through
 * FetchSubscribedChefsJob.processSuccessResponse with fromRequest false, so it is posted under the
 * caller's tag but not saved again. High priority and no network requirement let it run while
 * offline.
 */
package com.talrato.masalarecipes.jobs;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.snappydb.SnappydbException;
import com.talrato.masalarecipes.MyApplication;

public class FetchSubscribedChefsFromDbJob extends Job {


    public static final String TAG = FetchSubscribedChefsFromDbJob.class.getSimpleName();


    private final long tag;

    public FetchSubscribedChefsFromDbJob(long tag) {
        super(new Params(Priority.HIGH).groupBy(TAG));

        this.tag = tag;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        MyApplication app = MyApplication.getInstance();
        // The key constant lives in FetchSubscribedChefsJob, which keeps the reader and the writer
        // on one key; if the key is absent, nothing is posted.
        String key = FetchSubscribedChefsJob.SUB_CHEF_KEY_NAME;
        try {
            if (app.getDb().exists(key)) {
                String response = app.getDb().get(key);
                FetchSubscribedChefsJob.processSuccessResponse(response, tag, false);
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
