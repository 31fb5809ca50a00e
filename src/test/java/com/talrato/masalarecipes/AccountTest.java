/*
 * Robolectric tests that drive the app's screens against a backend started before each test by
 * AppTestSupport: sign-in with success, refusal and a backend error; one logged-in user at a time;
 * the drawer, the disclaimer, the rate and invite dialogs; refreshing the user's data; and logging
 * out. Most steps finish in the background, so the tests poll with waitFor instead of asserting
 * right after a click.
 */
package com.talrato.masalarecipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.Model;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.talrato.masalarecipes.activities.LoginActivity;
import com.talrato.masalarecipes.activities.MainActivity;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.fragments.ChefsListFragment;
import com.talrato.masalarecipes.fragments.FavoritedRecipesListFragment;
import com.talrato.masalarecipes.fragments.FriendsListFragment;
import com.talrato.masalarecipes.fragments.RecipeCategoryFragment;
import com.talrato.masalarecipes.fragments.RecipesSearchListFragment;
import com.talrato.masalarecipes.fragments.ShowsListFragment;
import com.talrato.masalarecipes.fragments.SubscribedChefsListFragment;
import com.talrato.masalarecipes.fragments.SubscribedShowsListFragment;
import com.talrato.masalarecipes.gcm.GCMManager;
import com.talrato.masalarecipes.models.User;
import com.talrato.masalarecipes.utils.AppInviter;
import com.talrato.masalarecipes.utils.AppRater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.talrato.masalarecipes.AppTestSupport.openSideMenu;
import static com.talrato.masalarecipes.AppTestSupport.screen;
import static com.talrato.masalarecipes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, the main screen, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Started before every test, so the app's requests get answers.
        AppTestSupport.startBackend();
    }

    @Test
    public void loginPostsTheProfileStoresTheUserAndOpensTheMainScreen() throws Exception {
        // handAccount gives the device a sign-in profile, whose name the stored user must carry.
        Profile profile = AppTestSupport.handAccount();
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final SharedPreferences gcm = activity.getSharedPreferences("gcm_pref", Context.MODE_PRIVATE);
        // Push registration must finish first, as the stored user is checked for the same
        // registration id.
        waitFor("push registration", () -> gcm.contains(GCMManager.PROPERTY_REG_ID));

        activity.findViewById(R.id.btn_login).performClick();

        waitFor("main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The user is checked both as stored and as UserController holds it, and the two must
        // agree on the id.
        User stored = AppTestSupport.storedLoggedInUser();
        assertEquals(profile.getName(), stored.getName());
        assertEquals(gcm.getString(GCMManager.PROPERTY_REG_ID, null), stored.getRegId());
        assertTrue(stored.getmId().startsWith("u"));
        assertNotNull(stored.getAuthToken());
        assertEquals(stored.getmId(), UserController.getInstance().getUser().getmId());
    }

    @Test
    public void refusedSignInShowsTheReasonAndEnablesTheButtonAgain() throws Exception {
        // With no account and an empty friend list, sign-in is refused and the reason appears as a
        // SuperToast.
        SimpleFacebook.setAccount(null, Collections.<Profile>emptyList());
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button login = (Button) activity.findViewById(R.id.btn_login);
        login.performClick();
        waitFor("reason", () -> AppTestSupport.superToastShown("No Facebook account on this device"));
        assertTrue(login.isEnabled());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void failedAnswerFromTheBackendShowsItsMessage() throws Exception {
        // A profile with an empty id gets the backend's own error text back, shown in a plain
        // toast.
        SimpleFacebook.setAccount(new Profile("", "No Id", "male", "noid@example.com", ""),
                Collections.<Profile>emptyList());
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        waitFor("error toast", () -> "fb_userid is required".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("the button can be tried again", activity.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // A failed answer stores no user.
        assertNull(AppTestSupport.storedLoggedInUser());
    }

    @Test
    public void loginLeavesExactlyOneLoggedInUser() {
        // Two sign-ins in a row: the first user's row must lose its logged-in flag, leaving only
        // the second.
        User first = AppTestSupport.signIn();
        User second = AppTestSupport.signIn();
        // Model.load reads each row again from the ORM by its local id.
        assertFalse(Model.load(User.class, first.getId()).isLogined());
        assertTrue(Model.load(User.class, second.getId()).isLogined());
        assertTrue(UserController.getInstance().hasLastLoginedUser());
        assertEquals(second.getmId(), UserController.getInstance().getUser().getmId());
    }

    @Test
    public void mainScreenShowsTheUserInTheDrawerAndEachSideMenuItemItsScreen() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        assertEquals(UserController.getInstance().getUser().getName(),
                ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(screen(activity) instanceof RecipeCategoryFragment);
        // Each title must open its screen in turn; Recipes comes last, so going back to the first
        // screen is covered too.
        Object[][] items = {{"Chefs", ChefsListFragment.class}, {"Shows", ShowsListFragment.class},
                {"Search", RecipesSearchListFragment.class}, {"Subscribed Chefs", SubscribedChefsListFragment.class},
                {"Subscribed Shows", SubscribedShowsListFragment.class},
                {"Favorite Recipes", FavoritedRecipesListFragment.class},
                {"Invite Friends", FriendsListFragment.class}, {"Recipes", RecipeCategoryFragment.class}};
        for (Object[] item : items) {
            openSideMenu(activity, (String) item[0]);
            assertTrue(item[0] + " opens its screen", ((Class<?>) item[1]).isInstance(screen(activity)));
        }
    }

    @Test
    public void disclaimerShowsOnTheFirstLaunchOnlyOnceAgreed() throws Exception {
        AppTestSupport.startMain();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disclaimer", shadowOf(disclaimer).getTitle().toString());
        // Agreeing is remembered, so a second MainActivity shows no disclaimer; reset first clears
        // the old dialog from the shadow's record.
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateDialogComesOnTheSeventhLaunchOnceThreeDaysHavePassed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seven launches on the day of the first one show nothing, as three days have not passed.
        for (int launch = 1; launch <= 7; launch++) {
            AppRater.appLaunched(activity);
        }
        assertNull("the first launch was today", ShadowDialog.getLatestDialog());
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        // Moving the first-launch time back three days makes the eighth launch show the dialog.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        AppRater.appLaunched(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tv_rate));
        // checkActivities(true) makes starting an intent that nothing handles throw, which stands
        // for a device without an app store; the dialog must then come back on the next launch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.btn_rate).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ShadowDialog.reset();
        AppRater.appLaunched(activity);
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull("with no app store it comes again", dialog);
        dialog.findViewById(R.id.btn_rate).performClick();
        // With the checks off, the rate button starts a store-listing intent for this package.
        assertEquals("market://details?id=com.talrato.masalarecipes", shadowOf(activity).getNextStartedActivity().getDataString());
        ShadowDialog.reset();
        AppRater.appLaunched(activity);
        assertNull("rating stops it", ShadowDialog.getLatestDialog());

        // Removing the stop flag brings the dialog back, so No, thanks can be tested the same way.
        prefs.edit().remove("dontshowagain").commit();
        AppRater.appLaunched(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_nothanks).performClick();
        ShadowDialog.reset();
        AppRater.appLaunched(activity);
        assertNull("no, thanks stops it", ShadowDialog.getLatestDialog());
    }

    @Test
    public void inviteDialogComesOnEverySeventhLaunchAndItsButtonInvitesTheFriends() throws Exception {
        AppTestSupport.handAccount();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.reset();
        // Six launches show nothing; the seventh brings up the invite dialog.
        for (int launch = 1; launch <= 6; launch++) {
            AppInviter.appLaunched(activity);
        }
        assertNull(ShadowDialog.getLatestDialog());
        AppInviter.appLaunched(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_invite).performClick();
        // The dialog must close once the invitation goes out, and the toast reports two friends.
        waitFor("invite toast", () -> AppTestSupport.superToastShown("Invitation was sent to 2 friend(s) "));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mainScreenRefreshesTheUsersFavouritesAndSubscriptions() throws Exception {
        User user = AppTestSupport.signIn();
        // The favourite and the subscription are made straight on the backend, so only the main
        // screen's refresh can bring them into UserController's user.
        AppTestSupport.call(user, AppConstants.FAVORITE_RECIPE_PATH, "user_id", user.getmId(), "recipe_id", "r3");
        AppTestSupport.call(user, AppConstants.SUBSCRIBE_SHOW_PATH, "user_id", user.getmId(), "show_id", "sh2");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("user detail", () -> UserController.getInstance().getUser().getFavRecipes().contains("r3")
                && UserController.getInstance().getUser().getSubscribedShows().contains("sh2"));
    }

    @Test
    public void logoutMarksTheUserLoggedOutClearsTheCacheAndReturnsToLogin() throws Exception {
        final MainActivity activity = AppTestSupport.startMain();
        final MyApplication app = MyApplication.getInstance();
        // Waits for the first recipes page to be cached under its key, so the later check shows
        // that logout removed it.
        waitFor("cached first page", () -> app.getDb().exists("recipes>All>1"));

        openSideMenu(activity, "Logout");

        waitFor("finish", activity::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After logout no logged-in user is stored, the cache entry is gone, and a new
        // LoginActivity stays open instead of finishing.
        assertNull(AppTestSupport.storedLoggedInUser());
        assertFalse(app.getDb().exists("recipes>All>1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
    }
}
