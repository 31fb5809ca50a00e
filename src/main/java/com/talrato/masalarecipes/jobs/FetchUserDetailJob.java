/*
 * Loads the logged-in user's details, first from the local Snappy store and then from the server.
 * The constructor synchronously replays any cached body with storeToDb false, so the caller's
 * thread gets a FetchedUserDetailEvent at once. onRun then sends a GET with api_key and auth_token
 * headers. processSuccessResponse merges the result into UserController, posts the event and, for
 * network data, caches the raw body. Error envelopes become ErrorEvents through
 * parseErrorResponse.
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
import com.talrato.masalarecipes.events.FetchedUserDetailEvent;
import com.talrato.masalarecipes.models.User;

public class FetchUserDetailJob extends Job {

    /**
     * Assigned but never put into the FetchedUserDetailEvent, which carries only the user.
     */
    private final long tag;
    /**
     * Snappy key for the raw success response; LogoutUserJob's clearDb is what removes it.
     */
    public static final String USER_DETAIL_FILE_NAME = "users>logined>detail";
    public static final String TAG = FetchUserDetailJob.class.getSimpleName();

    public FetchUserDetailJob(final long tag) {
        super(new Params(Priority.LOW).requireNetwork().groupBy(TAG));
        this.tag = tag;
        //step 1. fetch from snappy db and post the event.
        final MyApplication app = MyApplication.getInstance();
        // Checking exists() first keeps a fresh install, with nothing cached, from posting any
        // event from the constructor.
        String loginedUserDetail =FetchUserDetailJob.USER_DETAIL_FILE_NAME;
       try {
           if(app.getDb().exists(loginedUserDetail)){
               final String userDetailStr =  app.getDb().get(loginedUserDetail);
               // storeToDb is false because this body came from the store itself, so writing it
               // back would be redundant.
               processSuccessResponse(userDetailStr, tag, false);
           }
       } catch (SnappydbException e) {
           // A read failure is only logged; the network run still proceeds later.
           Log.d(TAG,e.getMessage());
       }
    }

    @Override
    public void onAdded() {

    }


    //call the api.
    @Override
    public void onRun() throws Throwable {

        // A null user here throws, and shouldReRunOnThrowable's false drops the job without a
        // retry.
        final User user = UserController.getInstance().getUser();
        final String url = AppConstants.USER_DETAIL_PATH + "/" + user.getmId() ;

        final HttpRequest request = HttpRequest.get(url);
        final String apiKey = MyApplication.getInstance().getApiKey();
        final String authToken = UserController.getInstance().getUser().getAuthToken();
        request.header("api_key",apiKey);
        request.header("auth_token",authToken);

        // Only status 200 counts as success; any other status routes the body to
        // parseErrorResponse.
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
        return false;
    }


    /**
     * Maps the "result" object to a User, lets UserController merge it, and posts whatever user
     * that call returns.
     */
    public static void processSuccessResponse(final String response, final long tag, final boolean storeToDb){

        final MyApplication app = MyApplication.getInstance();
        final JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

        if(rootObject.has("response") && rootObject.get("response").getAsString().equalsIgnoreCase("success")){

            final JsonObject resultObj = rootObject.getAsJsonObject("result");
            User user = app.getGson().fromJson(resultObj,User.class);
            // The event carries the controller's returned user, not the freshly parsed one, so
            // listeners see the merged state.
            user = UserController.getInstance().updateUserDetail(user);
            final FetchedUserDetailEvent fetchedUserDetailEvent = new FetchedUserDetailEvent(user);
            app.getEventBus().post(fetchedUserDetailEvent);

            // true only for network responses, so the cache is refreshed from the server and never
            // rewritten from itself.
            if(storeToDb) {
                try {
                    final String key = FetchUserDetailJob.USER_DETAIL_FILE_NAME;
                    app.getDb().put(key, response);
                } catch (SnappydbException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        }else{
            // Reached for any envelope other than "success"; only "failed" ones produce an
            // ErrorEvent.
            parseErrorResponse(response);
        }

    }

    /**
     * Builds an ErrorEvent from the "error" object when "response" equals "failed", ignoring case;
     * other bodies post nothing.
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
