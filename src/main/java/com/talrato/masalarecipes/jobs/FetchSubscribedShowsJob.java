/*
 * Keeps the user's subscribed shows list current: building the job queues a
 * FetchSubscribedShowsFromDbJob with the same tag, and running it fetches the list from the
 * server. onRun sends a GET for the current user with api_key and auth_token headers. A 200 body
 * goes to processSuccessResponse, which posts a FetchedSubscribedShowsEvent and stores the raw
 * body under SUB_SHOW_KEY_NAME. Any other body goes to parseErrorResponse, which posts an
 * ErrorEvent. Both helpers are static, so a cached body can be replayed with storeToDb false
 * without writing it back.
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
import com.talrato.masalarecipes.events.FetchedSubscribedShowsEvent;
import com.talrato.masalarecipes.models.Show;
import com.talrato.masalarecipes.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FetchSubscribedShowsJob extends Job {

    /**
     * Copied into every FetchedSubscribedShowsEvent this job posts, letting listeners tell results
     * of different requests apart.
     */
    private final long tag;
    /**
     * Snappy key holding the whole raw success response, not the parsed list, so a reader must run
     * it through processSuccessResponse again.
     */
    public static final String SUB_SHOW_KEY_NAME =  "shows>subscribed";
    public static final String TAG = FetchSubscribedShowsJob.class.getSimpleName();

    public FetchSubscribedShowsJob(final long tag){
        // requireNetwork keeps the job waiting until the device is online. groupBy(TAG) makes jobs
        // of this class run one at a time in queue order.
        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
        this.tag = tag;
        // Queued from the constructor, so every new instance also adds a database job, even if the
        // network job itself is never added.
        final FetchSubscribedShowsFromDbJob  fetchAppConfigFromDbJob = new FetchSubscribedShowsFromDbJob(tag);
        MyApplication.getInstance().getJobManager().addJob(fetchAppConfigFromDbJob);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        final User user = UserController.getInstance().getUser();
        // If getUser() returns null, the exception ends this run, and shouldReRunOnThrowable
        // returning false means the job is then dropped.
        final String url = AppConstants.SUBSCRIBED_SHOW_PATH + "/" + user.getmId() ;

        final HttpRequest request = HttpRequest.get(url);
        final String apiKey = MyApplication.getInstance().getApiKey();
        final String authToken = UserController.getInstance().getUser().getAuthToken();
        request.header("api_key",apiKey);
        request.header("auth_token",authToken);

        // ok() is true only for status 200; any other status sends the body to parseErrorResponse
        // instead.
        if(request.ok()){
            final String response = request.body();
            processSuccessResponse(response, tag, true);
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
        // Network or JSON exceptions drop the job with no retry, so no event is posted for that
        // failure.
        return false;
    }


    /**
     * Parses a response envelope and, when "response" equals "success", maps
     * result.subscribed_shows to a Show list posted with the given tag.
     */
    public static void processSuccessResponse(final String response, final long tag, final boolean storeToDb){

        final MyApplication app = MyApplication.getInstance();

        final JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        // The match ignores case. A missing key or any other value falls through to
        // parseErrorResponse, which posts only for "failed", so for example "pending" posts
        // nothing at all.
        if(rootObject.has("response") && rootObject.get("response").getAsString().equalsIgnoreCase("success")){

            final JsonObject resultObj = rootObject.getAsJsonObject("result");
            final JsonArray showsObj =  resultObj.getAsJsonArray("subscribed_shows");
            // A TypeToken is needed because ArrayList<Show>.class cannot carry the element type
            // past erasure.
            final Type listType = new TypeToken<ArrayList<Show>>() {}.getType();
            final List<Show> shows = app.getGson().fromJson(showsObj, listType);
            final FetchedSubscribedShowsEvent fetchedSubscribedShowsEvent = new FetchedSubscribedShowsEvent(shows, tag);
            // The event is posted before the write, so listeners get the shows even when the put
            // below fails.
            app.getEventBus().post(fetchedSubscribedShowsEvent);

            if(storeToDb){
                try {
                    final String key = FetchSubscribedShowsJob.SUB_SHOW_KEY_NAME;
                    app.getDb().put(key,response);
                } catch (SnappydbException e) {
                    // A storage failure is only logged; the cached copy then stays at its older
                    // value.
                    Log.d(TAG, e.getMessage());
                }
            }

        }else{
           parseErrorResponse(response);
        }

    }

    /**
     * Posts an ErrorEvent built from the "error" object only when "response" equals "failed",
     * ignoring case; any other envelope is ignored silently.
     */
    public static void parseErrorResponse(final String response){
        final MyApplication app = MyApplication.getInstance();
        final JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        if(rootObject.has("response") && rootObject.get("response").getAsString().equalsIgnoreCase("failed")){
            final JsonObject errorObj = rootObject.getAsJsonObject("error");
            final ErrorEvent errorEvent = app.getGson().fromJson(errorObj,ErrorEvent.class);
            app.getEventBus().post(errorEvent);
        }
    }

}
