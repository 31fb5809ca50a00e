/*
 * Replays the favorited-recipes body that FetchFavoritedRecipesJob caches under
 * FAV_RECIPE_KEY_NAME. The body goes through that class's processSuccessResponse with storing off,
 * so it is not written again. Nothing is posted when the key is absent.
 */
package com.talrato.masalarecipes.jobs;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.snappydb.SnappydbException;
import com.talrato.masalarecipes.MyApplication;

public class FetchFavoritedRecipesFromDbJob extends Job {

	public static final String TAG = FetchFavoritedRecipesFromDbJob.class.getSimpleName();
	private final long tag;

	public FetchFavoritedRecipesFromDbJob(long tag) {
		// Mid priority and grouped under its own TAG. It has no network requirement, so it can run
		// offline.
		super(new Params(Priority.MID).groupBy(TAG));
		this.tag = tag;
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected void onCancel() {

	}

	@Override
	public void onRun() throws Throwable {

		MyApplication app = MyApplication.getInstance();
		String key = FetchFavoritedRecipesJob.FAV_RECIPE_KEY_NAME;
		try {
			if (app.getDb().exists(key)) {
				String data = app.getDb().get(key);
				FetchFavoritedRecipesJob.processSuccessResponse(data, tag, false);
			}
		} catch (SnappydbException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
