/*
 * Runs the sign-in screen: an intro pager with a page indicator, and a login button that starts a
 * Facebook login through SimpleFacebook. A successful login fetches the profile, builds a User
 * from the profile fields, the session access token and the GCM registration id, and queues a
 * PostUserInfoJob on the application job manager. The server outcome comes back on the event bus
 * either as a PostedUserEvent, which stores the user and opens MainActivity, or as an ErrorEvent,
 * which re-enables the button. A user already remembered by UserController skips straight to
 * MainActivity.
 */
package com.talrato.masalarecipes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.adaptors.IntroPagerAdaptor;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.PostedUserEvent;
import com.talrato.masalarecipes.events.PostingUserEvent;
import com.talrato.masalarecipes.gcm.GCMManager;
import com.talrato.masalarecipes.jobs.PostUserInfoJob;
import com.talrato.masalarecipes.models.User;
import com.viewpagerindicator.PageIndicator;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener,
        GCMManager.OnRegistrationListener {
    public static final String TAG = "LoginActivity";

    PageIndicator indicator;
    ViewPager pager;
    Button btnLogin;

    private IntroPagerAdaptor adaptor;
    private SimpleFacebook simpleFacebook;
    private Profile currentProfile;
    /**
     * Holds the id delivered by GCMManager. It stays empty until onRegister runs, so a login that
     * completes before then sends the empty value.
     */
    private String regId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        simpleFacebook = SimpleFacebook.getInstance(this);

        pager = (ViewPager)findViewById(R.id.pager);
        indicator = (PageIndicator)findViewById(R.id.indicator);
        btnLogin = (Button)findViewById(R.id.btn_login);

        adaptor = new IntroPagerAdaptor(getSupportFragmentManager());

        pager.setAdapter(adaptor);
        indicator.setViewPager(pager);

        btnLogin.setOnClickListener(this);

        // Set before registering so that requestLoginUser never reads null, even when registration
        // fails or has not answered yet.
        regId = "";
        GCMManager.register(getApplicationContext(), this);

        // A remembered user skips the intro. The pager and GCM registration above have already
        // been set up by the time startMainActivity finishes this activity.
        if(UserController.getInstance().hasLastLoginedUser()) {
            startMainActivity();
        }
    }

    @Override
    protected void onResume() {
        // The activity is subscribed only between onResume and onPause, so the onEventMainThread
        // handlers run only while it is in the foreground.
        MyApplication.getInstance().getEventBus().register(this);

        super.onResume();
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().getEventBus().unregister(this);

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop()   {

        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets SimpleFacebook complete the login started in onClick, which in turn reports back to
        // LoginListener.
        simpleFacebook.onActivityResult(this, requestCode, resultCode, data);


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

        if(view == btnLogin){
            // Disabled so a second login cannot start while one is in flight. Every failure path
            // in LoginListener, in UserProfile and in the ErrorEvent handler turns it back on.
            btnLogin.setEnabled(false);
            simpleFacebook.login(new LoginListener());
        }
    }

    /**
     * Requests the id, name, gender, email and a 500 by 500 square picture. The answer arrives in
     * UserProfile.onComplete, which continues to requestLoginUser.
     */
    private void loadUserProfile() {
        // create properties object for profile
        PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
        pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
        pictureAttributes.setHeight(500);
        pictureAttributes.setWidth(500);

        Profile.Properties properties = new Profile.Properties.Builder()
                .add("id")
                .add("name")
                .add("gender")
                .add("email")
                .add("picture", pictureAttributes)
                .build();
        simpleFacebook.getProfile(properties, new UserProfile());

    }

    /**
     * Requires currentProfile to be set, which is why it is called only from
     * UserProfile.onComplete. The job runs apart from this screen, and its result comes back as
     * PostedUserEvent or ErrorEvent.
     */
    private void requestLoginUser() {
        SuperToast superToast = SuperToast.create(this, "Setting up profile on server", SuperToast.Duration.EXTRA_LONG, SuperToast.Animations.FLYIN);
        superToast.show();

        User user = new User();
        user.setName(currentProfile.getName());
        user.setGender(currentProfile.getGender());
        user.setRegId(regId);
        // The Facebook access token of the current session is what is sent as the session id.
        user.setSessionId(simpleFacebook.getSession().getAccessToken());
        user.setFbUserId(currentProfile.getId());
        user.setEmail(currentProfile.getEmail());
        user.setImage(currentProfile.getPicture());

        PostUserInfoJob postUserInfoJob = new PostUserInfoJob(user);
        MyApplication.getInstance().getJobManager().addJob(postUserInfoJob);
    }

    /**
     * Finishing after the start removes the login screen from the back stack, so Back from
     * MainActivity does not return here.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        this.finish();
    }


    /**
     * Handles the Facebook login callbacks: onLogin moves on to the profile request, and each
     * failure shows a message and re-enables the login button.
     */
    private class LoginListener implements OnLoginListener {

        @Override
        public void onFail(String reason) {
            btnLogin.setEnabled(true);
            SuperToast superToast = SuperToast.create(LoginActivity.this, reason, SuperToast.Duration.LONG, SuperToast.Animations.POPUP);
            superToast.show();
        }

        @Override
        public void onException(Throwable throwable) {
            btnLogin.setEnabled(true);
            SuperToast superToast = SuperToast.create(LoginActivity.this, "Something went wrong, please try again", SuperToast.Duration.LONG, SuperToast.Animations.POPUP);
            superToast.show();
            Log.d(TAG, String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onThinking() {
            SuperToast superToast = SuperToast.create(LoginActivity.this, "Please wait while login via facebook", SuperToast.Duration.EXTRA_LONG, SuperToast.Animations.FLYIN);
            superToast.show();
        }

        @Override
        public void onLogin() {
            loadUserProfile();
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            btnLogin.setEnabled(true);
            // Names the permission type that was refused so the user can see which grant blocked
            // the login.
            SuperToast superToast = SuperToast.create(LoginActivity.this, "Unable to login because you didn't provide permissions " + type.name(), SuperToast.Duration.MEDIUM);
            superToast.show();
        }
    }

    /**
     * Receives the requested profile and stores it in currentProfile before requestLoginUser reads
     * its fields.
     */
    private class UserProfile extends OnProfileListener {

        @Override
        public void onComplete(Profile profile) {
            currentProfile = profile;
            requestLoginUser();
        }

        @Override
        public void onThinking() {
            SuperToast superToast = SuperToast.create(LoginActivity.this.getApplicationContext(), "Please wait, feching your profile info from facebook", SuperToast.Duration.EXTRA_LONG, SuperToast.Animations.FLYIN);
            superToast.show();
        }

        @Override
        public void onException(Throwable throwable) {
            btnLogin.setEnabled(true);

            SuperToast superToast = SuperToast.create(LoginActivity.this, "Something went wrong, please try again", SuperToast.Duration.LONG, SuperToast.Animations.POPUP);
            superToast.show();
            Log.d(TAG, String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onFail(String reason) {
            btnLogin.setEnabled(true);
            SuperToast superToast = SuperToast.create(LoginActivity.this, reason, SuperToast.Duration.LONG, SuperToast.Animations.POPUP);
            superToast.show();
        }
    }


    /**
     * Nothing is shown here because requestLoginUser has already shown its own progress toast.
     */
    public void onEventMainThread(PostingUserEvent postingUserEvent) {
    }

    /**
     * The server's copy of the user is stored in UserController first, because MainActivity reads
     * it back from there in its onCreate.
     */
    public void onEventMainThread(PostedUserEvent postedUserEvent) {
        User user = postedUserEvent.getUser();
        UserController.getInstance().login(user);

        startMainActivity();
    }

    /**
     * A server failure from the job ends the attempt; re-enabling the button lets the user restart
     * the whole Facebook flow.
     */
    public void onEventMainThread(ErrorEvent errorEvent) {
        btnLogin.setEnabled(true);
        Toast.makeText(getApplicationContext(), errorEvent.getMessage(), Toast.LENGTH_LONG).show();
    }



    /**
     * Only affects later logins, because a User already sent by requestLoginUser keeps whatever id
     * was stored at that moment.
     */
    @Override
    public void onRegister(String regId) {
        this.regId = regId;
    }

    @Override
    public void onRegisterFailed(String msg) {
        regId = "";
    }

    /**
     * Left empty: the id reaches the server only inside the User built by requestLoginUser.
     */
    @Override
    public void addRegistrationIdToBackend(String regId) {

    }

    @Override
    public void removeRegistrationIdFromBackend(String regId) {

    }

    @Override
    public void onUnregister() {

    }

}
