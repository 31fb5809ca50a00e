/*
 * Marks a recipe as a favorite of the signed-in user on the server and signals the outcome through
 * the event bus. onRun posts the user id and recipe id with the auth headers. A reply with
 * response "success" posts an empty RecipeFavoriteEvent that carries no data, and a "failed" reply
 * posts the server's error as an ErrorEvent.
 */
package com.talrato.masalarecipes.jobs;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonObject;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.talrato.masalarecipes.AppConstants;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.RecipeFavoriteEvent;
import com.talrato.masalarecipes.models.User;

public class FavoriteRecipeJob extends Job {

    //<editor-fold desc="Public Static Field: TAG">

    public static final String TAG = FavoriteRecipeJob.class.getSimpleName();

    //</editor-fold>

    //<editor-fold desc="Private Field: mId">

    private String mId;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    public FavoriteRecipeJob(String mId) {

        // Unlike the comment jobs, persist() stores the job so it survives an app restart. MID
        // priority runs it ahead of queued LOW jobs once a network is available.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(TAG));
        this.mId = mId;
    }

    //</editor-fold>

    //<editor-fold desc="Override Methods: Job">

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        // set up the url
        String url = AppConstants.FAVORITE_RECIPE_PATH;
        // The user is read when the job runs, not when it is queued, so a persisted job sends
        // whichever user is signed in at that time.
        User user = UserController.getInstance().getUser();
        HttpRequest request = HttpRequest.post(url);

        // set the api_key and auth_token
        String apiKey = MyApplication.getInstance().getApiKey();
        String authToken = UserController.getInstance().getUser().getAuthToken();
        request.header("api_key", apiKey);
        request.header("auth_token", authToken);

        // set the params, fields
        request.form("user_id", user.getmId());
        request.form("recipe_id", mId);

        // fetch the response
        if (request.ok()) {
            // Status 200 alone is not enough: the body must also say "success", otherwise it is
            // handed to the error parser.
            String response = request.body();
            parseSuccessResponse(user, response);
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
        // Persisting does not bring retries: a thrown exception, including a failed connection,
        // ends the job without an event.
        return false;
    }

    //</editor-fold>

    //<editor-fold desc="Private Methods">

    private void parseSuccessResponse(User user, String response) {

        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

        if (rootObject.has("response") &&
                rootObject.get("response").getAsString().equalsIgnoreCase("success")) {

            RecipeFavoriteEvent event = new RecipeFavoriteEvent();
            app.getEventBus().post(event);
        } else {
            parseErrorResponse(response);
        }
    }

    private void parseErrorResponse(String response) {

        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

        // Only response "failed" yields an ErrorEvent; every other reply is ignored.
        if (rootObject.has("response") &&
                rootObject.get("response").getAsString().equalsIgnoreCase("failed")) {

            JsonObject errorObj = rootObject.getAsJsonObject("error");
            ErrorEvent event = app.getGson().fromJson(errorObj, ErrorEvent.class);
            app.getEventBus().post(event);
        }
    }

    //</editor-fold>
}
