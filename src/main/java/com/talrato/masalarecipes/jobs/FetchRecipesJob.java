/*
 * Requests one page of recipes, optionally filtered by category, and posts them as a
 * FetchedNewRecipesEvent with page info and the caller's tag. Construction queues
 * FetchRecipesFromDbJob for the same category, page and tag, so a stored page can be posted from
 * the cache. A successful network body is cached per category and page, and a failed body becomes
 * an ErrorEvent.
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
import com.talrato.masalarecipes.events.FetchedNewRecipesEvent;
import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Recipe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchRecipesJob extends Job {

	public static final String TAG = FetchRecipesJob.class.getSimpleName();
	private final String category;
	private final int page;
	private final long tag;

	public FetchRecipesJob(String category, int page, long tag) {
		// There is no group here, so unlike the other network jobs in this package, several recipe
		// fetches may run at the same time.
		super(new Params(Priority.LOW).requireNetwork());
		this.category = category;
		this.page = page;
		this.tag = tag;
		// The cache job is queued at construction time, before this job itself is added.
		FetchRecipesFromDbJob job = new FetchRecipesFromDbJob(category, page, tag);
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
		params.put("page", Integer.toString(page));
		params.put("perpage", Integer.toString(6));
		// criteria is a JSON filter. A null category or All sends an empty object, and any other
		// value, for example Soups, sends {"category":"Soups"}.
		if (category != null) {
			if (category.equals("All")) {
				params.put("criteria", "{}");
			} else {
				JsonObject categoryObj = new JsonObject();
				categoryObj.addProperty("category", category);
				params.put("criteria", categoryObj.toString());
			}
		} else {
			params.put("criteria", "{}");
		}

		// true asks HttpRequest to URL-encode the params, including the braces and quotes inside
		// criteria.
		HttpRequest request = HttpRequest.get(AppConstants.RECIPE_PATH, params, true);
		String apiKey = MyApplication.getInstance().getApiKey();
		String authToken = UserController.getInstance().getUser().getAuthToken();
		request.header("api_key", apiKey);
		request.header("auth_token", authToken);

		if (request.ok()) {
			String response = request.body();
			processSuccessResponse(response, category, page, tag, true);
		} else {
			String response = request.body();
			parseErrorResponse(response);
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

	/**
	 * The body is stored before the result is parsed, under the same key FetchRecipesFromDbJob
	 * reads, for example recipes>All>2. A storage failure is only logged.
	 */
	public static void processSuccessResponse(String response, String category, int page, long tag, boolean storeToDb) {
		MyApplication app = MyApplication.getInstance();
		JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
		if (rootObject.has("response") &&
				rootObject.get("response").getAsString().equalsIgnoreCase("success")) {

			if (storeToDb) {
				try {
					String key = "recipes>" + category + ">" + page;
					app.getDb().put(key, response);
				} catch (SnappydbException e) {
					Log.d(TAG, e.getMessage());
				}
			}

			JsonObject resultObj = rootObject.getAsJsonObject("result");
			JsonArray resultsArr = resultObj.getAsJsonArray("results");
			Type type = new TypeToken<ArrayList<Recipe>>() {
			}.getType();
			List<Recipe> recipes = app.getGson().fromJson(resultsArr, type);
			// PageInfo is read from the same result object that holds the results array.
			PageInfo pageInfo = app.getGson().fromJson(resultObj, PageInfo.class);
			FetchedNewRecipesEvent event = new FetchedNewRecipesEvent(recipes, pageInfo, tag);
			app.getEventBus().post(event);
		} else {
			parseErrorResponse(response);
		}
	}

	/**
	 * An ErrorEvent is posted only when the response field is failed, ignoring case. Other bodies
	 * post nothing.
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
