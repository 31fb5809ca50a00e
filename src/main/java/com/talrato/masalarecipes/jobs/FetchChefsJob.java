/*
 * Fetches one page of chefs from the server, six per page, and posts them on the app's event bus
 * as a FetchedNewChefsEvent that carries the caller's tag. Building the job also queues a
 * FetchChefsFromDbJob with the same page and tag. On success the raw response body is stored under
 * the key chefs>page, and processSuccessResponse is public and static so a cached body can be
 * parsed the same way with storing turned off. Bodies whose response field is failed become an
 * ErrorEvent instead.
 */
package com.talrato.masalarecipes.jobs;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.snappydb.SnappydbException;
import com.talrato.masalarecipes.AppConstants;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedNewChefsEvent;
import com.talrato.masalarecipes.models.Chef;
import com.talrato.masalarecipes.models.PageInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchChefsJob extends Job {

	public static final String TAG = FetchChefsJob.class.getSimpleName();
	private final int page;
	private final long tag;

	public FetchChefsJob(int page, long tag) {
		// Low priority and held until a network is available. Grouping under TAG makes the job
		// queue run chef fetches one at a time.
		super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
		this.page = page;
		this.tag = tag;
		// The companion job is added from the constructor, so every new FetchChefsJob queues it at
		// build time, before this job is itself added.
		FetchChefsFromDbJob job = new FetchChefsFromDbJob(page, tag);
		MyApplication.getInstance().getJobManager().addJob(job);
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected void onCancel() {

	}

	@Override
	public void onRun() throws Throwable {

		Map<String, String> params = new HashMap<>();
		//to tell the server which page of results we need...
		params.put("page", Integer.toString(page));
		// The page size is fixed at six per request. The page number is sent exactly as the caller
		// passed it.
		params.put("perpage", Integer.toString(6));
		// The true flag asks HttpRequest to URL-encode the query string built from params.
		HttpRequest request = HttpRequest.get(AppConstants.CHEF_PATH, params, true);

		String apiKey = MyApplication.getInstance().getApiKey();
		// A logged-in user is required here, and the token is read again on every run.
		String authToken = UserController.getInstance().getUser().getAuthToken();
		request.header("api_key", apiKey);
		request.header("auth_token", authToken);

		// ok() sends the request and is true only for HTTP 200. Any other status sends the body to
		// the error parser.
		if (request.ok()) {
			String response = request.body();
			processSuccessResponse(response, page, tag, true);
		} else {
			String response = request.body();
			parseErrorResponse(response);
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Returning false means a run that throws is not retried by the job queue.
		return false;
	}

	/**
	 * storeToDb is true only for fresh network bodies, so a replayed cached body is not written
	 * back. Gson fills the Chef list from result.results and PageInfo from the result object
	 * itself.
	 */
	public static void processSuccessResponse(String response, int page, long tag, boolean storeToDb) {
		MyApplication app = MyApplication.getInstance();
		JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
		if (rootObject.has("response") &&
				rootObject.get("response").getAsString().equalsIgnoreCase("success")) {

			JsonObject resultObj = rootObject.getAsJsonObject("result");
			JsonArray resultsArr = resultObj.getAsJsonArray("results");
			Type type = new TypeToken<ArrayList<Chef>>() {
			}.getType();
			List<Chef> chefs = app.getGson().fromJson(resultsArr, type);
			PageInfo pageInfo = app.getGson().fromJson(resultObj, PageInfo.class);

			if (storeToDb) {
				try {
					// Each page has one cache entry; for example, page 3 goes under chefs>3 and
					// overwrites any earlier copy. A storage failure is only logged, and the event
					// is still posted.
					String key = "chefs>" + page;
					app.getDb().put(key, response);
				} catch (SnappydbException e) {
					Log.d(TAG, e.getMessage());
				}
			}

			// The tag passes through unchanged so subscribers can match the event to the request
			// that caused it.
			FetchedNewChefsEvent event = new FetchedNewChefsEvent(chefs, pageInfo, tag);
			app.getEventBus().post(event);

		} else {
			parseErrorResponse(response);
		}
	}

	/**
	 * An ErrorEvent is built by Gson from the error object only when the response field is failed,
	 * in any letter case. Any other body posts nothing.
	 */
	public static void parseErrorResponse(String response) {
		MyApplication app = MyApplication.getInstance();
		JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

		if (rootObject.has("response") &&
				rootObject.get("response").getAsString().equalsIgnoreCase("failed")) {

			JsonObject errorObj = rootObject.getAsJsonObject("error");
			ErrorEvent event = app.getGson().fromJson(errorObj, ErrorEvent.class);
			app.getEventBus().post(event);
		}
	}
}
