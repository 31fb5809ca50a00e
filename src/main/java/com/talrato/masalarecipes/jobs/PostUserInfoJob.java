/*
 * Registers a user with the sign-in endpoint. The constructor stores the user locally with
 * ActiveAndroid, or reuses the row that has the same email, and keeps only its row id. That lets
 * the persisted job reload the user after a restart. onAdded posts PostingUserEvent, and onRun
 * posts the user's fields as a form. On a "success" envelope it saves the returned _id and
 * auth_token onto the row and posts PostedUserEvent. Failed runs are retried, and if the job is
 * cancelled, onCancel deletes the row and posts DeletedUserEvent.
 */
package com.talrato.masalarecipes.jobs;

import com.activeandroid.query.Select;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonObject;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.talrato.masalarecipes.AppConstants;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.events.DeletedUserEvent;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.PostedUserEvent;
import com.talrato.masalarecipes.events.PostingUserEvent;
import com.talrato.masalarecipes.models.User;

public class PostUserInfoJob extends Job {

    public static final String TAG = "PostUserInfoJob";
    /**
     * ActiveAndroid row id; onAdded, onRun and onCancel all reload the user through it, so the row
     * must outlive the job.
     */
    private final long localId;


    public PostUserInfoJob(User user) {
        // persist() keeps the job across restarts, which is why only a long id is held instead of
        // the User object.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(PostUserInfoJob.TAG));
        // Looking up by email keeps repeated sign-ins from adding duplicate rows. An existing row
        // is reused as stored, so the passed user's new field values are not saved here.
        final User storedUser = new Select().from(User.class).where("email = ?",user.getEmail()).executeSingle();
        if(storedUser != null){
            localId = storedUser.getId();
        }else{
            // save() assigns the row id, so it must come before getId().
            user.save();
            localId = user.getId();
        }
    }

    @Override
    public void onAdded() {
        final User user = User.load(User.class, this.localId);
        final PostingUserEvent postingUserEvent = new PostingUserEvent(user);
        MyApplication.getInstance().getEventBus().post(postingUserEvent);
    }

    @Override
    public void onRun() throws Throwable {

        //call remote api
        final String url = AppConstants.SIGNIN_PATH;
        final User user = User.load(User.class, this.localId);
        final HttpRequest request = HttpRequest.post(url);

        // These form fields come from the stored row. No api_key or auth_token header is sent,
        // unlike the other jobs here.
        request.form("name",user.getName());
        request.form("gender",user.getGender());
        request.form("reg_id",user.getRegId());
        request.form("session_id",user.getSessionId());
        request.form("fb_userid",user.getFbUserId());
        request.form("email",user.getEmail());
        request.form("image",user.getImage());
        request.form("synced",user.getSynced());

        // Only HTTP 200 reaches parseSuccessResponse; any other status body goes to
        // parseErrorResponse.
        if(request.ok()){
            String response = request.body();
            parseSuccessResponse(user,response);
        }else {
            final String response = request.body();
            parseErrorResponse(response);
        }
    }

    @Override
    protected void onCancel() {
        // Runs when the queue gives up on the job. The event is posted before delete(), so
        // listeners still get the loaded user object. The row is deleted even when the constructor
        // reused an existing one.
        final User user = User.load(User.class,this.localId);
        final DeletedUserEvent deletedUserEvent = new DeletedUserEvent(user);
        MyApplication.getInstance().getEventBus().post(deletedUserEvent);
        user.delete();
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Every throwable is retried; the job reaches onCancel only when the queue stops retrying
        // it.
        return true;
    }

    private void parseSuccessResponse(final User user, final String response){

        final MyApplication app = MyApplication.getInstance();
        final JsonObject rootObject = app.getGson().fromJson(response, JsonObject.class);

        if(rootObject.has("response") && rootObject.get("response").getAsString().equalsIgnoreCase("success")){
            //get user info
            final JsonObject userObj = rootObject.getAsJsonObject("result");
            // Throws if "_id" or "auth_token" is missing, which triggers the retry above.
            String mId = userObj.get("_id").getAsString();
            String authToken = userObj.get("auth_token").getAsString();
            user.setmId(mId);
            user.setAuthToken(authToken);
            //update the user.
            user.save();
            //fire success event
            final PostedUserEvent postedUserEvent =  new PostedUserEvent(user);
            app.getEventBus().post(postedUserEvent);

        }else{
            parseErrorResponse(response);
        }

    }

    /**
     * Posts an ErrorEvent from the "error" object only when "response" equals "failed", ignoring
     * case.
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
