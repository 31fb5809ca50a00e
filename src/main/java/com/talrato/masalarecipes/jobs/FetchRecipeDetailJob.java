/*
 * Loads a single recipe by id, marks it as favorite or not from the current user's favorites, and
 * posts it as a FetchedRecipeDetailEvent. The cached copy under recipes>id>mId is read and posted
 * inside the constructor, on whatever thread builds the job, instead of in a separate job. A
 * successful network body then replaces that cache entry, and a failed body becomes an ErrorEvent.
 */
package com.talrato.masalarecipes.jobs;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonObject;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.snappydb.SnappydbException;
import com.talrato.masalarecipes.AppConstants;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedRecipeDetailEvent;
import com.talrato.masalarecipes.models.Recipe;

public class FetchRecipeDetailJob extends Job {

	public static final String TAG = FetchRecipeDetailJob.class.getSimpleName();
	private final String mId;
	private final long tag;

	public FetchRecipeDetailJob(String mId, long tag) {
		super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
		this.mId = mId;
		this.tag = tag;

		try {
			MyApplication app = MyApplication.getInstance();
			String key = "recipes>id>" + mId;
			if (app.getDb().exists(key)) {
				String data = app.getDb().get(key);
				// storeToDb is false, so the cached body is only parsed and posted, not written
				// back.
				processSuccessResponse(data, mId,  tag, false);
			}
		} catch (SnappydbException e) {
			Log.d(TAG, e.getMessage());
		}
	}

	@Override
	public void onAdded() {

	}

	@Override
	protected void onCancel() {

	}

	@Override
	public void onRun() throws Throwable {

		// The id is appended as a path segment; for example, id abc gives the base path followed
		// by /abc.
		String url = AppConstants.RECIPE_PATH + "/" + mId;
		HttpRequest request = HttpRequest.get(url);

		String apiKey = MyApplication.getInstance().getApiKey();
		String authToken = UserController.getInstance().getUser().getAuthToken();
		request.header("api_key", apiKey);
		request.header("auth_token", authToken);

		if (request.ok()) {
			String response = request.body();
			processSuccessResponse(response,mId,  tag, true);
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
	 * recipeId is used only to build the cache key. The tag is accepted, but the event is built
	 * without it.
	 */
	public static void processSuccessResponse(String response, String recipeId, long tag, boolean storeToDb) {
		MyApplication app = MyApplication.getInstance();
		JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
		if (rootObject.has("response") &&
				rootObject.get("response").getAsString().equalsIgnoreCase("success")) {

			JsonObject resultObj = rootObject.getAsJsonObject("result");
			Recipe recipe = app.getGson().fromJson(resultObj, Recipe.class);
			// The favorite flag is worked out from the user's current state on each parse. A
			// cached body therefore reflects favorites that changed after it was stored.
			if (UserController.getInstance().getUser().isFavRecipe(recipe)) {
				recipe.setFavorite(true);
			} else {
				recipe.setFavorite(false);
			}

			FetchedRecipeDetailEvent event = new FetchedRecipeDetailEvent(recipe);
			app.getEventBus().post(event);

			if (storeToDb) {
				try {
					// This uses the same key format as the constructor's read, so the next job for
					// this id finds this body.
					String key = "recipes>id>" + recipeId;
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
	 * Bodies whose response field is not failed produce no event.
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
