/*
 * Loads one chef's details, answering first from the local key-value store and then from the
 * server. The constructor looks up the cached reply under "chefs>id>" plus the chef id and, if it
 * is found, posts it at once. onRun then fetches the chef by GET, posts it again and writes the
 * fresh reply over the cache. Both paths share the public static processSuccessResponse, which
 * sets the subscribed flag from the current user before posting. They also share
 * parseErrorResponse, which turns a "failed" reply into an ErrorEvent.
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
import com.talrato.masalarecipes.events.FetchedChefDetailEvent;
import com.talrato.masalarecipes.models.Chef;

public class FetchChefDetailJob extends Job {

    //<editor-fold desc="Public Static Field: TAG">

    public static final String TAG = FetchChefDetailJob.class.getSimpleName();

    //</editor-fold>

    //<editor-fold desc="Private Final Field: mId">

    private final String mId;

    //</editor-fold>

    //<editor-fold desc="Private Final Field: tag">

    private final long tag;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    public FetchChefDetailJob(String mId, long tag) {

        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
        this.mId = mId;
        this.tag = tag;

        // see if the data is available in the database

        try {
            MyApplication app = MyApplication.getInstance();
            String key = "chefs>id>" + mId;

            // This lookup runs in the constructor, so the cached event is posted on whichever
            // thread creates the job, before the job is queued and without waiting for a network.
            // For chef id 42 the key is "chefs>id>42".
            if (app.getDb().exists(key)) {

                String response = app.getDb().get(key);
                // storeToDb is false because the text came from the store, and writing it back
                // would change nothing.
                processSuccessResponse(response, mId, tag, false);
            }
        } catch (SnappydbException e) {
            // A store error only logs, and the job still fetches from the server.
            Log.d(TAG, e.getMessage());
        }
    }

    //</editor-fold>

    //<editor-fold desc="Override Methods: Job">

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        // set up the url
        String url = AppConstants.CHEF_PATH + "/" + mId;
        // The chef id is appended as a path segment: CHEF_PATH plus "/42" for id 42.
        HttpRequest request = HttpRequest.get(url);

        // set the api_key and auth_token
        String apiKey = MyApplication.getInstance().getApiKey();
        String authToken = UserController.getInstance().getUser().getAuthToken();
        request.header("api_key", apiKey);
        request.header("auth_token", authToken);

        // fetch the response
        if (request.ok()) {
            String response = request.body();
            processSuccessResponse(response, mId, tag, true);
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
        // A thrown exception is not retried, so any cached event the constructor posted stays the
        // last one listeners received.
        return false;
    }

    //</editor-fold>

    //<editor-fold desc="Public Static Methods">

    public static void processSuccessResponse(String response, String chefId, long tag, boolean storeToDb) {

        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

        if (rootObject.has("response") &&
                rootObject.get("response").getAsString().equalsIgnoreCase("success")) {

            JsonObject resultObj = rootObject.getAsJsonObject("result");
            Chef chef = app.getGson().fromJson(resultObj, Chef.class);

            // The subscribed flag comes from the user's current subscriptions, not from the reply,
            // so even a cached reply shows the current subscription state.
            if (UserController.getInstance().getUser().isSubscribedChef(chef)) {
                chef.setSubscribed(true);
            } else {
                chef.setSubscribed(false);
            }

            FetchedChefDetailEvent event = new FetchedChefDetailEvent(chef);
            app.getEventBus().post(event);

            // The event is posted before the store write, so listeners do not wait on disk, and a
            // failed write only logs.
            if (storeToDb) {
                try {
                    String key = "chefs>id>" + chefId;
                    // The raw reply text is stored, not the Chef object, so the cached copy goes
                    // back through this same parser when it is read.
                    app.getDb().put(key, response);
                } catch (SnappydbException e) {
                    Log.d(TAG, e.getMessage());
                }
            }

        } else {
            parseErrorResponse(response);
        }
    }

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

    //</editor-fold>
}
