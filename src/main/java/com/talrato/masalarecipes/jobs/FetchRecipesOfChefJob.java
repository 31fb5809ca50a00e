/*
 * Fetches one page of a chef's recipes, six per page, and posts them as a FetchedNewRecipesEvent
 * tagged EVENT_TAG. A static counter numbers each job as it is built. A job that runs after a
 * newer one has been created skips its request, so stale page requests are dropped. Responses are
 * not cached, and no companion cache job is queued. A failed body becomes an ErrorEvent.
 */
package com.talrato.masalarecipes.jobs;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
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
import java.util.concurrent.atomic.AtomicInteger;

public class FetchRecipesOfChefJob extends Job {

	public static final String TAG = FetchRecipesOfChefJob.class.getSimpleName();
	/** The tag of every page this job posts. */
	public static final long EVENT_TAG = 23L;

	/**
	 * Shared by all instances and never reset. Each constructor call increments it once, so ids
	 * start at 1 and rise in creation order.
	 */
	private static final AtomicInteger jobCounter = new AtomicInteger(0);
	private final int id;
	private final String chefNetworkId;
	private final int page;

	public FetchRecipesOfChefJob(final String chefNetworkId, final int page) {
		// Grouping under TAG makes these jobs run one at a time in queue order, so the id check
		// compares against the newest job built so far.
		super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
		// For example, the third job built gets id 3. If a fourth is built before the third runs,
		// 3 no longer equals the counter, and the third job does nothing.
		this.id = jobCounter.incrementAndGet();
		this.chefNetworkId = chefNetworkId;
		this.page = page;
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected void onCancel() {

	}

	@Override
	public void onRun() throws Throwable {
		// only the most recently created job performs the request
		if (id == jobCounter.get()) {
			Map<String, String> params = new HashMap<>();
			//to tell the server which page of results we need...
			params.put("page", Integer.toString(page));
			params.put("perpage", Integer.toString(6));
			// The chef's network id is a path segment, while page and perpage go in the
			// URL-encoded query string.
			HttpRequest request = HttpRequest.get(AppConstants.RECIPES_BY_CHEF_PATH + "/" + chefNetworkId,
					params, true);

			String apiKey = MyApplication.getInstance().getApiKey();
			String authToken = UserController.getInstance().getUser().getAuthToken();
			request.header("api_key", apiKey);
			request.header("auth_token", authToken);

			if (request.ok()) {
				String response = request.body();
				processSuccessResponse(response);
			} else {
				String response = request.body();
				parseErrorResponse(response);
			}
		}
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// A run that throws is not retried.
		return false;
	}

	/**
	 * Recipes come from result.results and PageInfo from the result object itself. No storage step
	 * is involved.
	 */
	private void processSuccessResponse(String response) {
		MyApplication app = MyApplication.getInstance();
		JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
		if (rootObject.has("response") &&
				rootObject.get("response").getAsString().equalsIgnoreCase("success")) {

			JsonObject resultObj = rootObject.getAsJsonObject("result");
			JsonArray resultsArr = resultObj.getAsJsonArray("results");
			Type type = new TypeToken<ArrayList<Recipe>>() {
			}.getType();
			List<Recipe> recipes = app.getGson().fromJson(resultsArr, type);
			PageInfo pageInfo = app.getGson().fromJson(resultObj, PageInfo.class);
			// The tag is always EVENT_TAG, whatever the caller intended.
			FetchedNewRecipesEvent event = new FetchedNewRecipesEvent(recipes, pageInfo, EVENT_TAG);
			app.getEventBus().post(event);
		} else {
			parseErrorResponse(response);
		}
	}

	/**
	 * An ErrorEvent is built from the error object only when response is failed, ignoring case.
	 * Other bodies post nothing.
	 */
	private void parseErrorResponse(String response) {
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
