/*
 * Fetches the current user's subscribed chefs and posts them on the app event bus, caching the raw
 * body on the device. The constructor queues a FetchSubscribedChefsFromDbJob with the same tag, so
 * a stored list can be posted without network. onRun GETs the list for the user's id and passes a
 * status 200 body to processSuccessResponse with fromRequest true, and anything else to
 * parseErrorResponse. processSuccessResponse, also used by the db job, posts a
 * FetchedSubscribedChefsEvent first and then, for server bodies only, saves the body under
 * SUB_CHEF_KEY_NAME.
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
import com.talrato.masalarecipes.events.FetchedSubscribedChefsEvent;
import com.talrato.masalarecipes.models.Chef;
import com.talrato.masalarecipes.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FetchSubscribedChefsJob extends Job {


    public static final String TAG = FetchSubscribedChefsJob.class.getSimpleName();
    /**
     * The db key under which the raw response is cached. FetchSubscribedChefsFromDbJob reads the
     * same key.
     */
    public static final String SUB_CHEF_KEY_NAME = "chefs>subscribed";



    /**
     * The same tag goes on both the cached and the fresh event, so listeners cannot tell them
     * apart by tag.
     */
    private final long tag;
    public FetchSubscribedChefsJob(long tag) {
        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));

        this.tag = tag;

        //Check if subscribed chefs are available in the device and post an event accordingly.
        FetchSubscribedChefsFromDbJob job = new FetchSubscribedChefsFromDbJob(tag);
        // Queued on every construction, even if this job is never added.
        MyApplication.getInstance().getJobManager().addJob(job);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        User me = UserController.getInstance().getUser();
        // Assumes a signed-in user; the user id is the last path segment, and a null user throws
        // out of onRun with no retry.
        String uRoute = AppConstants.SUBSCRIBED_CHEFS_PATH + "/" + me.getmId();

        HttpRequest request =
                HttpRequest.get(uRoute);

        String apiKey = MyApplication.getInstance().getApiKey();
        String authToken = UserController.getInstance().getUser().getAuthToken();

        request.header("api_key", apiKey);
        request.header("auth_token", authToken);


        if (request.ok()) {
            String response = request.body();
            processSuccessResponse(response, tag, true);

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
        return false;
    }


    public static void processSuccessResponse(String response, long tag, boolean fromRequest) {
        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

        if (rootObject.has("response")) {
            if (rootObject.get("response").getAsString().equalsIgnoreCase("success")) {
                JsonObject resultObj =
                        rootObject.getAsJsonObject("result");
                // The chef array sits under result.subscribed_chefs, not under results as in the
                // show and recipe bodies.
                JsonArray subscribedChefs =
                        resultObj.getAsJsonArray("subscribed_chefs");

                Type type = new TypeToken<ArrayList<Chef>>(){}.getType();
                List<Chef> chefArr = app.getGson().fromJson(subscribedChefs, type);

                FetchedSubscribedChefsEvent event = new FetchedSubscribedChefsEvent(chefArr, tag);
                app.getEventBus().post(event);

                // Written after posting, so a db error is only logged; the key holds no user id,
                // so it keeps the last list fetched.
                if (fromRequest) {
                    //save the response to db on successful request
                    try {
                        String key = FetchSubscribedChefsJob.SUB_CHEF_KEY_NAME;
                        app.getDb().put(key, response);

                    } catch (SnappydbException e) {
                        Log.d(TAG, e.getMessage());
                    }
                }




            } else {
                // Any response other than success, ignoring case, goes to parseErrorResponse,
                // which posts only for failed.
                parseErrorResponse(response);
            }
        }
    }


    /**
     * Static, so the cache path reaches it through processSuccessResponse as well.
     */
    public static void parseErrorResponse(String response) {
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
