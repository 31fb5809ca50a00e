/*
 * Loads one show's details, posting a cached copy right away and a fresh copy once the server
 * answers. The constructor reads the raw body stored under shows>id> plus the id and, if one is
 * found, runs it through processSuccessResponse with fromRequest false. onRun then GETs the show
 * and passes a status 200 body through the same method with fromRequest true, so only server
 * bodies are written back. Either path marks the Show as subscribed or not, based on the current
 * user, before posting a FetchedShowDetailEvent.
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
import com.talrato.masalarecipes.events.FetchedShowDetailEvent;
import com.talrato.masalarecipes.models.Show;

public class FetchShowDetailJob extends Job {

    public static final String TAG = FetchShowDetailJob.class.getSimpleName();

    private final String mId;
    //tag is the event key for event bus
    private final long tag;

    public FetchShowDetailJob(String id, long tag) {

        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
        this.mId = id;
        this.tag = tag;

        //Fetch show details from db initially if available
        try {
            MyApplication app = MyApplication.getInstance();
            String key = "shows>id>" + id;
            // This runs during construction, before the job is queued, so processSuccessResponse
            // runs on the constructing thread; a db error is only logged.
            if (app.getDb().exists(key)) {
                String response = app.getDb().get(key);
                processSuccessResponse(response, id, tag, false);
            }
        } catch (SnappydbException e) {
            Log.d(TAG, e.getMessage());
        }

    }



    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String url = AppConstants.SHOW_PATH + "/" + mId;
        // The request has no query values; the show id is the last path segment.
        HttpRequest request = HttpRequest.get(url);


        String apiKey = MyApplication.getInstance().getApiKey();
        String authToken = UserController.getInstance().getUser().getAuthToken();

        request.header("api_key", apiKey);
        request.header("auth_token", authToken);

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
        return false;
    }


    public static void processSuccessResponse(String response, String id, long tag, boolean fromRequest) {
        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        if (rootObject.has("response")) {
            if (rootObject.get("response").getAsString().equalsIgnoreCase("success")) {
                JsonObject resultObj = rootObject.getAsJsonObject("result");
                Show show= app.getGson().fromJson(resultObj, Show.class);

                // Subscription is recomputed from the current user every time, so a cached body
                // still reflects subscriptions changed after it was saved.
                if (UserController.getInstance().getUser().isSubscribedShow(show)) {
                    show.setSubscribed(true);
                } else {
                    show.setSubscribed(false);
                }
                FetchedShowDetailEvent event = new FetchedShowDetailEvent(show);
                app.getEventBus().post(event);

                // The event is posted before the write, so a db failure here is only logged and
                // never reaches listeners.
                if (fromRequest) {
                    //Saving to db after posting response
                    try {
                        String key = "shows>id>" + id;
                        // The raw response string is stored, not the parsed Show, so the cached
                        // path parses it exactly like a fresh one.
                        app.getDb().put(key, response);
                    } catch (SnappydbException e) {
                        Log.d(TAG, e.getMessage());
                    }
                }

            } else {
                parseErrorResponse(response);
            }
        }
    }


    /**
     * Static like processSuccessResponse; posts an ErrorEvent only for a response of failed,
     * ignoring case.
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
