/*
 * Sends the signed-in user's request to stop following one chef as a queued background job, then
 * reports the result on the app event bus. The constructor stores the chef id and sets the queue
 * rules. The queue later calls onRun, which posts the form and passes the reply body to
 * parseSuccessResponse or parseErrorResponse. A success reply posts ChefUnsubscribedEvent, a
 * failed reply posts ErrorEvent, and any other reply posts nothing.
 */
package com.talrato.masalarecipes.jobs;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonObject;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.talrato.masalarecipes.AppConstants;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.ChefUnsubscribedEvent;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.models.User;

/**
 * Unsubscribe Chef Job from Server
 */
public class UnsubscribeChefJob extends Job {
    public static final String TAG = SubscribeChefJob.class.getSimpleName();

    /**
     * Server id of the chef; it is the only state the job carries from construction into onRun.
     */
    private String mId;

    public UnsubscribeChefJob(String id) {
        // persist() keeps the job across app restarts, and requireNetwork() holds it until a
        // connection exists. Jobs in the TAG group run one at a time.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(TAG));
        mId = id;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        final String url = AppConstants.UNSUBSCRIBE_CHEF_PATH;
        User user = UserController.getInstance().getUser();
        HttpRequest httpRequest = HttpRequest.post(url);
        String apiKey = MyApplication.getInstance().getApiKey();
        String authToken = UserController.getInstance().getUser().getAuthToken();
        // Headers are set before form(), because writing the form body opens the request output,
        // after which no header can be added.
        httpRequest.header("api_key", apiKey);
        httpRequest.header("auth_token", authToken);
        httpRequest.form("user_id", user.getmId());
        httpRequest.form("chef_id", mId);
        if(httpRequest.ok()) {
            String response = httpRequest.body();
            parseSuccessResponse(user, response);
        } else {
            String response = httpRequest.body();
            parseErrorResponse(response);
        }
    }

    @Override
    protected void onCancel() {

    }

    /**
     * Returning false means any exception from the request or the JSON parsing ends the job with
     * no retry and no event.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private void parseSuccessResponse(User user, String response) {
        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        if(rootObject.has("response") && rootObject.get("response").getAsString().equalsIgnoreCase("success")) {
            ChefUnsubscribedEvent event = new ChefUnsubscribedEvent();
            app.getEventBus().post(event);
        } else {
            parseErrorResponse(response);
        }
    }

    private void parseErrorResponse(String response) {
        MyApplication app = MyApplication.getInstance();
        JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);
        if(rootObject.has("response") && rootObject.get("response").getAsString().equalsIgnoreCase("failed")) {
            JsonObject errorObj = rootObject.getAsJsonObject("error");
            ErrorEvent event = app.getGson().fromJson(errorObj, ErrorEvent.class);
            app.getEventBus().post(event);
        }
    }
}
