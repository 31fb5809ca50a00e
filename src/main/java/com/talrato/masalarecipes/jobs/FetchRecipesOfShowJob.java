/*
 * Fetches one page of a show's recipes from the server and posts them on the app event bus. onRun
 * sends a GET with page and perpage values plus api_key and auth_token headers, then hands the
 * body to processSuccessResponse on status 200 or to parseErrorResponse otherwise. A body whose
 * response is success becomes a recipe list and a PageInfo, posted as a FetchedNewRecipesEvent
 * tagged EVENT_TAG; any other value goes to parseErrorResponse. A static counter shared by all
 * instances lets only the newest job send its request.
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

public class FetchRecipesOfShowJob extends Job {

    public static final String TAG = FetchRecipesOfShowJob.class.getSimpleName();
    /** The tag of every page this job posts. */
    public static final long EVENT_TAG = 67L;

    private final String showNetworkId;
    private final int page;

    /**
     * Shared by every instance and bumped in each construction, not when a job is queued, so its
     * current value is the id of the newest job built, even one that was never added.
     */
    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    private final int id = jobCounter.incrementAndGet();


    public FetchRecipesOfShowJob(String networkId, int page) {
        // Waits for a network connection; jobs sharing the TAG group run one at a time.
        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
        this.showNetworkId = networkId;
        this.page = page;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // Only the most recently created job of this kind does the request
        if (id == jobCounter.get()) {
            // Example: jobs A and B are built in turn and get ids 1 and 2; when A runs the counter
            // reads 2, so A sends nothing and posts nothing, while B fetches its page.
            Map<String, String> params = new HashMap<>();
            params.put("page", Integer.toString(page));
            params.put("perpage", Integer.toString(6));

            HttpRequest request =
                    HttpRequest.get(AppConstants.RECIPES_BY_SHOW_PATH + "/" + showNetworkId, params, true);

            String apiKey = MyApplication.getInstance().getApiKey();
            String authToken = UserController.getInstance().getUser().getAuthToken();

            // Headers go on before ok(), since ok() is what sends the request and reads its
            // status.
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


    /**
     * Called when a job has been reached its retry limit and fails to complete.  At this point, you
     * should take any necessary steps to revert the job. (like undo changes et al).
     */
    @Override
    protected void onCancel() {

    }

    /**
     * Called when an uncaught exception is thrown while calling run method.
     *
     * @return True if Job should be re-run. False otherwise.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }



    private void processSuccessResponse(String response) {
        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        if (rootObject.has("response")) {
            if (rootObject.get("response").getAsString().equalsIgnoreCase("success")) {
                JsonObject resultObj = rootObject.getAsJsonObject("result");
                JsonArray resultsArr = resultObj.getAsJsonArray("results");

                // The anonymous TypeToken subclass keeps the ArrayList<Recipe> type argument past
                // erasure, so Gson builds Recipe objects.
                Type type = new TypeToken<ArrayList<Recipe>>(){}.getType();
                List<Recipe> recipes = app.getGson().fromJson(resultsArr, type);

                PageInfo pageInfo = app.getGson().fromJson(resultObj, PageInfo.class);
                FetchedNewRecipesEvent event = new FetchedNewRecipesEvent(recipes, pageInfo, EVENT_TAG);
                app.getEventBus().post(event);

            } else {
                parseErrorResponse(response);
            }
        }
    }


    /**
     * Posts an ErrorEvent from the error object only when response is failed, in any letter case;
     * other values or a missing response key post nothing.
     */
    private void parseErrorResponse(String response) {
        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        if (rootObject.has("response")) {
            if (rootObject.get("response").getAsString().equalsIgnoreCase("failed")) {
                JsonObject errorObj = rootObject.getAsJsonObject("error");
                ErrorEvent event = app.getGson().fromJson(errorObj, ErrorEvent.class);
                app.getEventBus().post(event);
            }
        }
    }
}
