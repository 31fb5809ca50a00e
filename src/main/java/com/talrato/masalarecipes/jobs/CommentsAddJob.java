/*
 * Posts a new comment on a recipe to the server from a background job queue and turns the JSON
 * reply into an event on the app's event bus. onRun builds an authenticated form POST and sends
 * the body either to processSuccessResponse, which posts the recipe id with its full comment list,
 * or to parseErrorResponse, which posts an ErrorEvent. A 200 reply whose body does not say
 * "success" falls through to the error parser. An error body that does not say "failed" posts
 * nothing, so callers may get no event at all.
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
import com.talrato.masalarecipes.events.FetchedCommentsAddEvent;
import com.talrato.masalarecipes.models.Comment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CommentsAddJob extends Job {

    //<editor-fold desc="Public Static Field: TAG">

    public static final String TAG = CommentsAddJob.class.getSimpleName();

    //</editor-fold>

    //<editor-fold desc="Private Static Final Field: jobCounter">

    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    //</editor-fold>

    //<editor-fold desc="Private Final Field: id">

    private final int id = jobCounter.incrementAndGet();

    //</editor-fold>

    //<editor-fold desc="Private Final Field: mId">

    private final String mId;

    //</editor-fold>

    //<editor-fold desc="Private Final Field: postedBy">

    private final String postedBy;

    //</editor-fold>

    //<editor-fold desc="Private Final Field: text">

    private final String text;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    public CommentsAddJob(String mId, String postedBy, String text) {

        // Low priority, held until the device has a network connection, and grouped by the class
        // tag so the queue runs these add jobs one at a time in the order they were added.
        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
        this.mId = mId;
        this.postedBy = postedBy;
        this.text = text;
    }

    //</editor-fold>

    //<editor-fold desc="Override Methods: Job">

    @Override
    public void onAdded() {
    }

    /**
     * Runs on a queue worker thread. The user from UserController is dereferenced without a check,
     * so a signed-in user must exist when the job runs.
     */
    @Override
    public void onRun() throws Throwable {

        // set up the url
        String url = AppConstants.COMMENTS_ADD_PATH;
        HttpRequest request = HttpRequest.post(url);

        // set the api_key and auth_token
        String apiKey = MyApplication.getInstance().getApiKey();
        String authToken = UserController.getInstance().getUser().getAuthToken();
        // Headers are set before the form fields because writing the first field opens the request
        // body, after which the connection accepts no more headers.
        request.header("api_key", apiKey);
        request.header("auth_token", authToken);

        // set the params, fields
        request.form("recipe_id", mId);
        request.form("posted_by", postedBy);
        request.form("text", text);

        // fetch the response
        if (request.ok()) {
            // ok() sends the request and is true only for status 200. Any other code, including
            // other 2xx codes, goes to the error branch, which still reads the body as JSON.
            String response = request.body();
            processSuccessResponse(response);
        } else {
            String response = request.body();
            parseErrorResponse(response);
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // An exception here, such as a network failure or a body that is not JSON, is not retried:
        // the queue cancels the job and no event is posted.
        return false;
    }

    //</editor-fold>

    //<editor-fold desc="Private Methods">

    private void processSuccessResponse(String response) {

        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

        if (rootObject.has("response") &&
                rootObject.get("response").getAsString().equalsIgnoreCase("success")) {

            JsonObject resultObj = rootObject.getAsJsonObject("result");

            String recipeId = resultObj.get("_id").getAsString();

            JsonArray commentsArray = resultObj.getAsJsonArray("comments");
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Comment>, which
            // erasure would otherwise lose, so Gson builds Comment objects rather than maps.
            Type commentsListType = new TypeToken<ArrayList<Comment>>(){}.getType();
            List<Comment> comments = app.getGson().fromJson(commentsArray, commentsListType);

            // The event carries the recipe id echoed in the reply and the whole comment list the
            // server returned, not only the comment just added.
            FetchedCommentsAddEvent event = new FetchedCommentsAddEvent(recipeId, comments);
            app.getEventBus().post(event);

        } else {
            parseErrorResponse(response);
        }
    }

    private void parseErrorResponse(String response) {

        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

        // Only a body with response "failed" produces an ErrorEvent, built from its error object.
        // Any other body is dropped with no event and no log.
        if (rootObject.has("response") &&
                rootObject.get("response").getAsString().equalsIgnoreCase("failed")) {

            JsonObject errorObj = rootObject.getAsJsonObject("error");
            ErrorEvent event = app.getGson().fromJson(errorObj, ErrorEvent.class);
            app.getEventBus().post(event);
        }
    }

    //</editor-fold>
}
