/*
 * Logs the user out. It tells UserController to log out, clears the app database, and then posts
 * LogoutUserEvent, so listeners run only after the local data is gone. It has no network
 * requirement and uses HIGH priority, which puts it ahead of queued LOW and MID jobs.
 */
package com.talrato.masalarecipes.jobs;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.LogoutUserEvent;

public class LogoutUserJob extends Job {

    public static final String TAG = LogoutUserJob.class.getSimpleName();

    public LogoutUserJob() {
        super(new Params(Priority.HIGH).groupBy(TAG));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The order matters: the event is posted last, so a listener that reads the db or the user
        // sees the cleared state.
        UserController.getInstance().logout();
        MyApplication.getInstance().clearDb();
        MyApplication.getInstance().getEventBus().post(new LogoutUserEvent());
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throw in logout or clearDb skips the event and is not retried.
        return false;
    }
}
