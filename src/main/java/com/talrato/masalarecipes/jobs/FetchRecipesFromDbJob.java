/*
 * Looks up a cached recipe page under recipes>category>page. If it is present, the page is
 * replayed through FetchRecipesJob.processSuccessResponse with storing off, which posts the same
 * event a network fetch would. A missing key posts nothing.
 */
package com.talrato.masalarecipes.jobs;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.snappydb.SnappydbException;
import com.talrato.masalarecipes.MyApplication;

public class FetchRecipesFromDbJob extends Job {

	public static final String TAG = FetchRecipesFromDbJob.class.getSimpleName();
	private final String category;
	private final int page;
	private final long tag;

	public FetchRecipesFromDbJob(String category, int page, long tag) {
		// High priority with no network requirement and no group, so this cache read can run ahead
		// of the low-priority network job.
		super(new Params(Priority.HIGH));
		this.category = category;
		this.page = page;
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
		// This must match the key FetchRecipesJob writes. A null category becomes the text null,
		// for example recipes>null>1.
		String key = "recipes>" + category + ">" + page;
		try {
			if (app.getDb().exists(key)) {
				String data = app.getDb().get(key);
				FetchRecipesJob.processSuccessResponse(data, category, page, tag, false);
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
