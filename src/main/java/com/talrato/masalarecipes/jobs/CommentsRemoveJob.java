/*
 * Asks the server to delete one comment from a recipe in a background job and reports the result
 * on the event bus. onRun sends the recipe and comment ids as an authenticated form POST. A 200
 * reply with response "success" is parsed into the recipe id and the comments left on the server,
 * and posted as a FetchedCommentsAddEvent, the same event type the add job posts. A reply with
 * response "failed" becomes an ErrorEvent. Replies matching neither status post nothing.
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

public class CommentsRemoveJob extends Job {

    //<editor-fold desc="Public Static Field: TAG">

    public static final String TAG = CommentsRemoveJob.class.getSimpleName();

    //</editor-fold>

    //<editor-fold desc="Private Static Final Field: jobCounter">

    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    //</editor-fold>

    //<editor-fold desc="Private Final Field: id">

    private final int id = jobCounter.incrementAndGet();

    //</editor-fold>

    //<editor-fold desc="Private Final Field: recipeId">

    private final String recipeId;

    //</editor-fold>

    //<editor-fold desc="Private Final Field: commentId">

    private final String commentId;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    public CommentsRemoveJob(String recipeId, String commentId) {

        // Uses the same low priority and network requirement as the add job, but its own group
        // tag, so removals run one after another and are not serialized with adds.
        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
        this.recipeId = recipeId;
        this.commentId = commentId;
    }

    //</editor-fold>

    //<editor-fold desc="Override Methods: Job">

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        // set up the url
        String url = AppConstants.COMMENTS_REMOVE_PATH;
        HttpRequest request = HttpRequest.post(url);

        // set the api_key and auth_token
        String apiKey = MyApplication.getInstance().getApiKey();
        // Needs a signed-in user: the user from UserController is used without a null check.
        String authToken = UserController.getInstance().getUser().getAuthToken();
        request.header("api_key", apiKey);
        request.header("auth_token", authToken);

        // set the params, fields
        request.form("recipe_id", recipeId);
        request.form("comment_id", commentId);

        // fetch the response
        if (request.ok()) {
            // Both branches read the body, so a non-200 reply is still expected to be JSON with
            // response "failed".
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
        // Returning false means any thrown exception ends the job for good, so the removal is not
        // retried after a network error.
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

            // This local recipeId shadows the field. The event therefore uses the id echoed in the
            // reply, not the one the job sent.
            String recipeId = resultObj.get("_id").getAsString();

            JsonArray commentsArray = resultObj.getAsJsonArray("comments");
            Type commentsListType = new TypeToken<ArrayList<Comment>>(){}.getType();
            List<Comment> comments = app.getGson().fromJson(commentsArray, commentsListType);

            // Because the add event type is posted here, listeners for added comments also receive
            // the remaining list after a removal.
            FetchedCommentsAddEvent event = new FetchedCommentsAddEvent(recipeId, comments);
            app.getEventBus().post(event);

        } else {
            parseErrorResponse(response);
        }
    }

    private void parseErrorResponse(String response) {

        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

        // A missing response key, or any value other than "failed", leaves the reply unreported.
        if (rootObject.has("response") &&
                rootObject.get("response").getAsString().equalsIgnoreCase("failed")) {

            JsonObject errorObj = rootObject.getAsJsonObject("error");
            ErrorEvent event = app.getGson().fromJson(errorObj, ErrorEvent.class);
            app.getEventBus().post(event);
        }
    }

    //</editor-fold>
}
