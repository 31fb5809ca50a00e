/*
 * Replays a stored page of the chef list from the local key-value store without touching the
 * network. onRun reads the text under "chefs>" plus the page number and hands it to
 * FetchChefsJob.processSuccessResponse with storeToDb false. If nothing is stored under that key,
 * or the store throws, no event is produced.
 */
package com.talrato.masalarecipes.jobs;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.snappydb.SnappydbException;
import com.talrato.masalarecipes.MyApplication;

public class FetchChefsFromDbJob extends Job {

    //<editor-fold desc="Public Static Field: TAG">

    public static final String TAG = FetchChefsFromDbJob.class.getSimpleName();

    //</editor-fold>

    //<editor-fold desc="Private Final Field: page">

    private final int page;

    //</editor-fold>

    //<editor-fold desc="Private Final Field: tag">

    private final long tag;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    public FetchChefsFromDbJob(int page, long tag) {

        // Without requireNetwork the job runs offline. HIGH priority lets it run before the
        // network jobs queued at lower priorities.
        super(new Params(Priority.HIGH).groupBy(TAG));
        this.page = page;
        this.tag = tag;
    }

    //</editor-fold>

    //<editor-fold desc="Override Methods: Job">

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        MyApplication app = MyApplication.getInstance();
        // Page 2 gives the key "chefs>2".
        String key = "chefs>" + page;

        try {
            if(app.getDb().exists(key)) {

                String data = app.getDb().get(key);
                FetchChefsJob.processSuccessResponse(data, page, tag, false);
            }
        }catch (SnappydbException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // False means a failure while parsing the stored page is not retried.
        return false;
    }

    //</editor-fold>
}
