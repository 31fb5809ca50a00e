/*
 * Downloads the current user's favorited recipes and posts them as a FetchedFavoritedRecipesEvent
 * tagged with the caller's tag. The constructor also queues FetchFavoritedRecipesFromDbJob with
 * the same tag, which reads the body cached under FAV_RECIPE_KEY_NAME. A successful network body
 * replaces that single entry, and a failed body becomes an ErrorEvent.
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
import com.talrato.masalarecipes.events.FetchedFavoritedRecipesEvent;
import com.talrato.masalarecipes.models.Recipe;
import com.talrato.masalarecipes.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FetchFavoritedRecipesJob extends Job {

	public static final String TAG = FetchFavoritedRecipesJob.class.getSimpleName();
	/**
	 * Shared with FetchFavoritedRecipesFromDbJob, which reads the body this class writes here. The
	 * key has no page or user part, so each store replaces the last.
	 */
	public static final String FAV_RECIPE_KEY_NAME = "recipes>favorite";
	private final long tag;

	public FetchFavoritedRecipesJob(long tag) {
		super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
		this.tag = tag;
		// Added at construction, so the cache read is queued whenever this job is built.
		FetchFavoritedRecipesFromDbJob job = new FetchFavoritedRecipesFromDbJob(tag);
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

		User user = UserController.getInstance().getUser();
		// The user's id is appended as a path segment; for example, an id of 42 gives the base
		// path followed by /42.
		String url = AppConstants.FAVORITED_RECIPES_PATH + "/" + user.getmId();
		HttpRequest request = HttpRequest.get(url);
		String apiKey = MyApplication.getInstance().getApiKey();
		String authToken = UserController.getInstance().getUser().getAuthToken();
		request.header("api_key", apiKey);
		request.header("auth_token", authToken);
		// ok() performs the request and is true only for HTTP 200.
		if (request.ok()) {
			String response = request.body();
			processSuccessResponse(response, tag, true);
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
	 * The list is read from result.fav_recipes, and no page info is parsed. The event is posted
	 * before the body is cached, so subscribers get the recipes even if the write fails.
	 */
	public static void processSuccessResponse(String response, long tag, boolean storeToDb) {

		MyApplication app = MyApplication.getInstance();
		JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
		if (rootObject.has("response") &&
				rootObject.get("response").getAsString().equalsIgnoreCase("success")) {

			JsonObject resultObj = rootObject.getAsJsonObject("result");
			JsonArray subscribedChefs = resultObj.getAsJsonArray("fav_recipes");
			Type type = new TypeToken<ArrayList<Recipe>>() {
			}.getType();
			List<Recipe> recipes = app.getGson().fromJson(subscribedChefs, type);
			FetchedFavoritedRecipesEvent event = new FetchedFavoritedRecipesEvent(recipes, tag);
			app.getEventBus().post(event);

			// The cache job passes false here, which keeps a replayed body from being stored
			// again.
			if (storeToDb) {
				try {
					String key = FetchFavoritedRecipesJob.FAV_RECIPE_KEY_NAME;
					app.getDb().put(key, response);
				} catch (SnappydbException e) {
					Log.d(TAG, e.getMessage());
				}
			}
		} else {
			parseErrorResponse(response);
		}
	}

	/**
	 * An ErrorEvent is posted only when response equals failed, ignoring case. Other bodies are
	 * dropped without any event.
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
