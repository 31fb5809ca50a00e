/*
 * Removes a recipe from the current user's favorites on the server. The job is persisted and
 * queued at MID priority until the device is online. onRun POSTs user_id and recipe_id with
 * api_key and auth_token headers. A 200 body with a "success" envelope posts an empty
 * RecipeUnFavoriteEvent. Any other result goes to parseErrorResponse, which posts an ErrorEvent
 * only when the envelope says "failed".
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
import com.talrato.masalarecipes.events.RecipeUnFavoriteEvent;
import com.talrato.masalarecipes.models.User;

public class UnFavoriteRecipeJob extends Job {


    /**
     * Recipe id sent as recipe_id; stored in the persisted job so it survives an app restart.
     */
    private String mId;
    public static  final String TAG =  UnFavoriteRecipeJob.class.getSimpleName();

    public UnFavoriteRecipeJob(final String mId) {
        // Sharing groupBy(TAG) keeps unfavorite requests serial, so two for the same recipe cannot
        // overlap.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(UnFavoriteRecipeJob.TAG));
        this.mId = mId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        final String url = AppConstants.UNFAVORITE_RECIPE_PATH ;


        // Taken at run time; after a logout the user or token may differ from when the job was
        // queued.
        final User user = UserController.getInstance().getUser();

        final HttpRequest request = HttpRequest.post(url);
        final String apiKey = MyApplication.getInstance().getApiKey();
        final String authToken = UserController.getInstance().getUser().getAuthToken();

        request.header("api_key",apiKey);
        request.header("auth_token",authToken);


        request.form("user_id",user.getmId());
        request.form("recipe_id",this.mId);

        // Non-200 statuses go straight to parseErrorResponse; a 200 still passes through the
        // envelope check first.
        if(request.ok()){
            final String response = request.body();
            parseSuccessResponse(user,response);
        }else {
            final String response = request.body();
            parseErrorResponse(response);
        }

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // An exception ends the job with no retry and no event, so the UI gets no failure signal.
        return false;
    }



    //parse success response
    private void parseSuccessResponse(final User user, final String response){

        final MyApplication app = MyApplication.getInstance();
        final JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        if(rootObject.has("response") && rootObject.get("response").getAsString().equalsIgnoreCase("success")){
            final RecipeUnFavoriteEvent recipeUnFavoriteEvent = new RecipeUnFavoriteEvent();
            app.getEventBus().post(recipeUnFavoriteEvent);
        }else{
            parseErrorResponse(response);
        }

    }

    /**
     * Posts an ErrorEvent only for a "failed" envelope, ignoring case; a body with any other
     * "response" value, or none, is dropped without an event.
     */
    private void parseErrorResponse(final String response){
        final MyApplication app = MyApplication.getInstance();
        final JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        if(rootObject.has("response") && rootObject.get("response").getAsString().equalsIgnoreCase("failed")){
            final JsonObject errorObj = rootObject.getAsJsonObject("error");
            final ErrorEvent errorEvent = app.getGson().fromJson(errorObj, ErrorEvent.class);
            app.getEventBus().post(errorEvent);
        }
    }

}
