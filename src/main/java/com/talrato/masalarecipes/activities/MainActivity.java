/*
 * Hosts the main screen: a navigation drawer, a single fragment container and a banner ad. Drawer
 * selections arrive in onSideMenuItemClicked, which clears the back stack and replaces the
 * container's fragment. The logout entry instead queues a LogoutUserJob, and its LogoutUserEvent
 * logs out of Facebook and returns to LoginActivity. An intent carrying extras, whether at launch
 * or through onNewIntent, opens a recipe's details and clears the new-recipe notification;
 * otherwise the recipe categories are shown first. On each launch it also runs the disclaimer,
 * rating and invite helpers, refreshes the stored user with FetchUserDetailJob and tags crash
 * reports with the user's identity.
 */
package com.talrato.masalarecipes.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.talrato.masalarecipes.AppConstants;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.LogoutUserEvent;
import com.talrato.masalarecipes.fragments.ChefsListFragment;
import com.talrato.masalarecipes.fragments.FavoritedRecipesListFragment;
import com.talrato.masalarecipes.fragments.FriendsListFragment;
import com.talrato.masalarecipes.fragments.NavigationDrawerFragment;
import com.talrato.masalarecipes.fragments.RecipeCategoryFragment;
import com.talrato.masalarecipes.fragments.RecipesDetailFragment;
import com.talrato.masalarecipes.fragments.RecipesSearchListFragment;
import com.talrato.masalarecipes.fragments.ShowsListFragment;
import com.talrato.masalarecipes.fragments.SubscribedChefsListFragment;
import com.talrato.masalarecipes.fragments.SubscribedShowsListFragment;
import com.talrato.masalarecipes.jobs.FetchUserDetailJob;
import com.talrato.masalarecipes.jobs.LogoutUserJob;
import com.talrato.masalarecipes.models.User;
import com.talrato.masalarecipes.sidemenu.SideMenuItem;
import com.talrato.masalarecipes.utils.AppDisclaimer;
import com.talrato.masalarecipes.utils.AppInviter;
import com.talrato.masalarecipes.utils.AppRater;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public static final String TAG = "MainActivity";

    /**
     * Set up with the user only when UserController has a remembered user; otherwise setUp is
     * never called on it.
     */
    NavigationDrawerFragment navigationDrawerFragment;
    SimpleFacebook simpleFacebook;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        AppDisclaimer.appLaunched(this);
        AppRater.appLaunched(this);
        AppInviter.appLaunched(this);

        simpleFacebook = SimpleFacebook.getInstance(this);

        // The drawer fragment comes from the layout, so it is looked up rather than created, and
        // the lookup must follow setContentView.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);



        if(UserController.getInstance().hasLastLoginedUser()) {
            User user = UserController.getInstance().getUser();
            navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), user);

            // tag is a final field initialised when the activity is constructed, so it already
            // holds its value here even though it is declared below onCreate.
            FetchUserDetailJob userDetailJob = new FetchUserDetailJob(tag);
            MyApplication.getInstance().getJobManager().addJob(userDetailJob);
        }

        // consumeIntent returns false only when the launch intent has no extras. Only then is the
        // default category screen shown, so a recipe opened from a notification is not immediately
        // replaced.
        if(!consumeIntent(getIntent())) {
            RecipeCategoryFragment recipeCategoryFragment = new RecipeCategoryFragment();
            displayFragment(recipeCategoryFragment);
        }


        // Crash reports carry the user's email, name and Facebook id only when the stored user has
        // an mId.
        if(UserController.getInstance().getUser().getmId() != null) {
            Crashlytics.setUserEmail(UserController.getInstance().getUser().getEmail());
            Crashlytics.setUserName(UserController.getInstance().getUser().getName());
            Crashlytics.setUserIdentifier(UserController.getInstance().getUser().getFbUserId());
        }

        setupAdmob();
    }

    /**
     * Passed to FetchUserDetailJob in onCreate.
     */
    private final long tag = 1231;

    /**
     * Only logs the Facebook logout outcome; the switch to LoginActivity in onEventMainThread does
     * not wait for these callbacks.
     */
    private class MyLogoutListener implements OnLogoutListener {
        @Override
        public void onFail(String reason) {
            Log.d(TAG, "fb logout failed, Reason: " + reason);
        }

        @Override
        public void onException(Throwable throwable) {
            Log.d(TAG, String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onThinking() {

        }

        @Override
        public void onLogout() {
            Log.d(TAG, "fb logout successful...");
        }
    }


    /*
        Fragment display related code begins here
     */
    private void displayFragment(Fragment fragment) {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack, and
        // the replace below is not added to it. Each drawer choice therefore becomes the only
        // screen, and Back leaves the activity.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Uses the same back stack reset as displayFragment, with the recipe id handed to the details
     * fragment under ARG_RECIPE_MID.
     */
    private void launchRecipeDetailsFragment(String recipeId) {
        Bundle bundle = new Bundle();
        bundle.putString(RecipesDetailFragment.ARG_RECIPE_MID, recipeId);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        RecipesDetailFragment recipesDetailFragment = new RecipesDetailFragment();
        recipesDetailFragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.frame_container, recipesDetailFragment);
        fragmentTransaction.commit();
    }
    /*
           Fragment display code ends here
    */


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so SimpleFacebook can finish any Facebook request that was started from this
        // screen.
        simpleFacebook.onActivityResult(this, requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSideMenuItemClicked(SideMenuItem entity) {

        // The title changes for every entry, including logout and any tag that matches no branch
        // below, where the title is the only change.
        getSupportActionBar().setTitle(entity.getTitle());

        // Picks the screen by comparing the entry's tag with each fragment class's TAG constant.
        // The first match wins, so two classes sharing a TAG would always open the earlier one.
        if(entity.getTag().equals(RecipeCategoryFragment.TAG)) {
            RecipeCategoryFragment recipeCategoryFragment = new RecipeCategoryFragment();
            displayFragment(recipeCategoryFragment);
        }else if(entity.getTag().equals(ChefsListFragment.TAG)) {
            ChefsListFragment chefsListFragment = new ChefsListFragment();
            displayFragment(chefsListFragment);
        }else if(entity.getTag().equals(ShowsListFragment.TAG)) {
            ShowsListFragment showsListFragment = new ShowsListFragment();
            displayFragment(showsListFragment);
        }else if(entity.getTag().equals(SubscribedChefsListFragment.TAG)) {
            SubscribedChefsListFragment subscribedChefFragment = new SubscribedChefsListFragment();
            displayFragment(subscribedChefFragment);
        }else if(entity.getTag().equals(SubscribedShowsListFragment.TAG)) {
            SubscribedShowsListFragment subscribedShowsListFragment = new SubscribedShowsListFragment();
            displayFragment(subscribedShowsListFragment);
        }else if(entity.getTag().equals(FavoritedRecipesListFragment.TAG)) {
            FavoritedRecipesListFragment favoritedRecipesListFragment = new FavoritedRecipesListFragment();
            displayFragment(favoritedRecipesListFragment);
        }else if(entity.getTag().equals(RecipesSearchListFragment.TAG)) {
            RecipesSearchListFragment recipesSearchListFragment = new RecipesSearchListFragment();
            displayFragment(recipesSearchListFragment);
        }else if(entity.getTag().equals(FriendsListFragment.TAG)) {
            FriendsListFragment friendsListFragment = new FriendsListFragment();
            displayFragment(friendsListFragment);
        }else if(entity.getTag().equals(LogoutUserJob.TAG)) {
            LogoutUserJob logoutUserJob = new LogoutUserJob();
            MyApplication.getInstance().getJobManager().addJob(logoutUserJob);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "on new intent is called...");

        // The return value is ignored: an intent without extras leaves the current fragment in
        // place.
        consumeIntent(intent);
    }

    /**
     * Treats any non-null extras bundle as a recipe link. It reads recipe_id, opens the details
     * and cancels the notification with NEW_RECIPE_NOTIFICATION_ID, then returns true; with no
     * extras it does nothing and returns false.
     */
    private boolean consumeIntent(Intent intent) {
        boolean consumed = true;
        Bundle bundle = intent.getExtras();

        if(bundle != null) {
            String recipeId = bundle.getString("recipe_id");

            Log.d(TAG, "handling intent");

            launchRecipeDetailsFragment(recipeId);

            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(AppConstants.NEW_RECIPE_NOTIFICATION_ID);
        }else{
            consumed = false;
        }

        return consumed;
    }

    @Override
    protected void onResume() {
        // As in LoginActivity, LogoutUserEvent is handled only while this activity is resumed.
        MyApplication.getInstance().getEventBus().register(this);

        super.onResume();
    }

    @Override
    protected void onPause() {
        //unregister the event bus
        MyApplication.getInstance().getEventBus().unregister(this);

        super.onPause();
    }

    /**
     * Starts the Facebook logout, then finishes this activity and opens LoginActivity without
     * waiting for the logout callbacks.
     */
    public void onEventMainThread(LogoutUserEvent logoutUserEvent) {
        SimpleFacebook.getInstance().logout(new MyLogoutListener());
        SuperToast superToast = SuperToast.create(this, "Logging out", SuperToast.Duration.MEDIUM);
        superToast.show();

        finish();
        startLoginActivity();
    }

    private void startLoginActivity() {
        // LoginActivity's onCreate sends the user straight back here if UserController still
        // reports a remembered user.
        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Emulators and the two listed devices are sent test ads instead of live ones. The AdView must
     * exist in activity_main for this lookup to succeed.
     */
    private void setupAdmob() {
        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
                .addTestDevice("IfAPCz+T4d9d9FjCDxUEzh8GEa0=")
                .addTestDevice("jJoV2Tw7yas6LKNtMB/1EyuUQJw=")
                .build();

        mAdView.loadAd(adRequest);
    }
}
