/*
 * Runs a paged recipe search against the server and posts the hits on the app event bus. onRun
 * sends the term, the page and a page size of 12 as query values with the api_key and auth_token
 * headers; a status 200 body goes to processSuccessResponse, any other to parseErrorResponse. A
 * success body yields a recipe list and a PageInfo, posted as a FetchedNewRecipesSearchEvent
 * which, unlike the per-show recipe event, carries no tag.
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
import com.talrato.masalarecipes.events.FetchedNewRecipesSearchEvent;
import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Recipe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchRecipesSearchJob extends Job {

    public static final String TAG = FetchRecipesSearchJob.class.getSimpleName();

    private final String term;
    private final int page;

    public FetchRecipesSearchJob(String term, int page) {
        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
        this.page = page;
        this.term = term;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {


        // There is no newest-job check here, so every queued search sends its request and each
        // posts its own result.
        Map<String, String> params = new HashMap<>();
        params.put("term", term);
        params.put("page", Integer.toString(page));
        params.put("perpage", Integer.toString(12));

        // Passing true has the request URL-encode the query, so a term with spaces or symbols is
        // escaped.
        HttpRequest request =
                HttpRequest.get(AppConstants.RECIPES_SEARCH_PATH, params, true);

        String apiKey = MyApplication.getInstance().getApiKey();
        // Assumes a signed-in user; a throw here leaves onRun, and because shouldReRunOnThrowable
        // returns false the job is not retried.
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
        // Any throwable from onRun, such as an I/O or parse failure, ends the job with no second
        // attempt.
        return false;
    }


    private void processSuccessResponse(String response) {
        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        // Expects a body of the form {response, result: {results: [...], page fields}}; without a
        // response key nothing is posted.
        if (rootObject.has("response")) {
            if (rootObject.get("response").getAsString().equalsIgnoreCase("success")) {
                JsonObject resultObj = rootObject.getAsJsonObject("result");
                JsonArray resultsArr = resultObj.getAsJsonArray("results");

                Type type = new TypeToken<ArrayList<Recipe>>(){}.getType();
                List<Recipe> recipes = app.getGson().fromJson(resultsArr, type);


                // PageInfo is read from the whole result object, so its fields are expected beside
                // the results array.
                PageInfo pageInfo = app.getGson().fromJson(resultObj, PageInfo.class);
                FetchedNewRecipesSearchEvent event = new FetchedNewRecipesSearchEvent(recipes, pageInfo);
                app.getEventBus().post(event);

            } else {
                // Any response other than success, matched ignoring case, is tried as an error
                // body, which posts only for failed.
                parseErrorResponse(response);
            }
        }
    }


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
