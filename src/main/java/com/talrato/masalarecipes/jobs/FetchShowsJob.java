/*
 * Fetches one page of shows, six per page, and posts it on the app event bus, with a device cache
 * in front of the server. The constructor queues a FetchShowsFromDbJob for the same page and tag,
 * so a stored copy can be posted without network. onRun then GETs the page and hands a status 200
 * body to processSuccessResponse with fromRequest true, and any other body to parseErrorResponse.
 * processSuccessResponse is shared with the db job: it parses the shows and a PageInfo, saves
 * server bodies under shows> plus the page, and posts a FetchedNewShowsEvent.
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
import com.talrato.masalarecipes.events.FetchedNewShowsEvent;
import com.talrato.masalarecipes.models.PageInfo;
import com.talrato.masalarecipes.models.Show;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job for fetching list of shows from the server
 */
public class FetchShowsJob extends Job {

    public static final String TAG = FetchShowsJob.class.getSimpleName();

    private final int page;
    //tag is the event key for event bus
    private final long tag;

    public FetchShowsJob(int page, long tag) {
        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
        this.page = page;
        this.tag = tag;

        //Check if shows are available in the device and post an event accordingly.
        FetchShowsFromDbJob job = new FetchShowsFromDbJob(page, tag);
        // Queued in every construction, whether or not this job is itself added; the db job needs
        // no network and has high priority.
        MyApplication.getInstance().getJobManager().addJob(job);

    }



    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Map<String, String> params = new HashMap<>();
        params.put("page", Integer.toString(page));
        params.put("perpage", Integer.toString(6));

        // Passing true URL-encodes the page and perpage query values.
        HttpRequest request = HttpRequest.get(AppConstants.SHOW_PATH, params, true);


        String apiKey = MyApplication.getInstance().getApiKey();
        String authToken = UserController.getInstance().getUser().getAuthToken();

        request.header("api_key", apiKey);
        request.header("auth_token", authToken);

        if (request.ok()) {
            String response = request.body();
            processSuccessResponse(response, page, tag, true);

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


    public static void processSuccessResponse(String response, final int page, long tag, boolean fromRequest) {
        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        if (rootObject.has("response")) {
            if (rootObject.get("response").getAsString().equalsIgnoreCase("success")) {
                JsonObject resultObj = rootObject.getAsJsonObject("result");
                JsonArray shows = resultObj.getAsJsonArray("results");

                Type type = new TypeToken<ArrayList<Show>>(){}.getType();
                List<Show> showArr = app.getGson().fromJson(shows, type);


                PageInfo pageInfo = app.getGson().fromJson(resultObj, PageInfo.class);

                //save the response to db on successful request
                if (fromRequest) {
                    try {
                        // For example, page 3 is stored as shows>3, which cannot collide with
                        // detail keys of the form shows>id>...
                        String key = "shows>" + page;
                        app.getDb().put(key, response);

                    } catch (SnappydbException e) {
                        Log.d(TAG, e.getMessage());
                    }
                }


                // When a cached copy exists, listeners with this tag can get the same page twice,
                // once from the db job and once from the server.
                FetchedNewShowsEvent event = new FetchedNewShowsEvent(showArr, pageInfo, tag);
                app.getEventBus().post(event);

            } else {
                parseErrorResponse(response);
            }
        }
    }

    /**
     * Posts an ErrorEvent only for a response of failed, ignoring case; other bodies post nothing.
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
