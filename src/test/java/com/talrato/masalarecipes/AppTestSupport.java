/*
 * Helpers shared by the Robolectric tests. They start one backend server per JVM and route the
 * app's HTTP and HTTPS traffic to it through the JVM proxy properties. They also create signed-in
 * users directly on that server and step the main looper while polling for conditions. The static
 * backend field makes startBackend idempotent across test classes, so every test shares one server
 * and the data earlier tests left on it. Tests normally call startBackend in setUp, then signIn or
 * startMain, then drive screens with openSideMenu, scrollToEnd and waitFor.
 */
package com.talrato.masalarecipes;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonObject;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.talrato.masalarecipes.activities.MainActivity;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.models.User;
import com.talrato.masalarecipes.sidemenu.SideMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once on a free port and points the app's URLs at it through the
 * JVM's proxy settings, trusting its certificate; signs users in on it; waits for the job threads while running the main
 * looper.
 */
public final class AppTestSupport {
    /**
     * Null until the first startBackend. The synchronized method means concurrent callers still
     * start only one server.
     */
    private static BackendServer backend;
    /**
     * Numbers display names only; ids and emails take System.nanoTime instead.
     */
    private static int users;

    private AppTestSupport() {
    }

    /** Starts the backend stand-in once and clears what an earlier test left in the toast queue. */
    public static synchronized void startBackend() throws IOException {
        // Runs on every call, before the once-only start, so each test begins without toasts
        // queued by an earlier one.
        SuperToast.cancelAllSuperToasts();
        if (backend == null) {
            // Port 0 lets the server choose a free port, which getPort reads back for the proxy
            // settings.
            backend = BackendServer.start(0);
            useBackend(Integer.toString(backend.getPort()));
        }
    }

    /**
     * Points the app's URLs at the backend stand-in on this machine's port: plain and HTTPS requests
     * go through it as the JVM's proxy, and its certificate is trusted.
     */
    public static void useBackend(String port) throws IOException {
        // Both the http and https proxy properties are set, so every URL the app builds, whatever
        // its host, reaches the one local server.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        // Replaces the default socket factory for all HttpsURLConnections in the JVM, so HTTPS
        // handshakes through the proxy accept the server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(BackendServer.sslContext().getSocketFactory());
    }

    /** The sign-in stand-in's account for a new user, with two friends. */
    public static Profile handAccount() {
        // Incremented before use, so the first account is named Test User 1.
        users++;
        // nanoTime makes the id and email differ between calls, so each call creates a new backend
        // user even though the server keeps its data between tests.
        Profile profile = new Profile("fb" + System.nanoTime(), "Test User " + users, "female",
                "user" + System.nanoTime() + "@example.com", "http://media.example/images/profile.jpg");
        SimpleFacebook.setAccount(profile, Arrays.asList(
                new Profile("fb-friend-1", "Friend One", "male", "one@example.com", "http://media.example/images/f1.jpg"),
                new Profile("fb-friend-2", "Friend Two", "female", "two@example.com", "http://media.example/images/f2.jpg")));
        return profile;
    }

    /** A user created on the backend and logged in through UserController, as sign-in leaves it. */
    public static User signIn() {
        Profile profile = handAccount();
        // Posts the same form fields the sign-in screen sends. If result, _id or auth_token is
        // missing from the reply, this helper throws rather than the test.
        HttpRequest request = HttpRequest.post(AppConstants.SIGNIN_PATH)
                .form("name", profile.getName()).form("fb_userid", profile.getId()).form("email", profile.getEmail())
                .form("image", profile.getPicture());
        JsonObject result = MyApplication.getInstance().getGson().fromJson(request.body(), JsonObject.class)
                .getAsJsonObject("result");
        User user = new User();
        user.setName(profile.getName());
        user.setEmail(profile.getEmail());
        user.setImage(profile.getPicture());
        user.setFbUserId(profile.getId());
        user.setmId(result.get("_id").getAsString());
        user.setAuthToken(result.get("auth_token").getAsString());
        // After this, UserController holds the user, and failedLoadMore and the screens read its
        // token from there.
        UserController.getInstance().login(user);
        return user;
    }

    /** A call to the backend as the given user, outside the app. */
    public static String call(User user, String url, String... form) {
        // form must hold name/value pairs, with form[i] the field name and form[i+1] its value; an
        // odd length runs past the array's end.
        HttpRequest request = HttpRequest.post(url).header("auth_token", user.getAuthToken());
        for (int i = 0; i < form.length; i += 2) {
            request.form(form[i], form[i + 1]);
        }
        return request.body();
    }

    /**
     * Runs the main looper, frames included, until the condition holds, for about ten seconds of
     * real time at most (the app's clock is Robolectric's and does not count here).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each round advances the looper clock by 20 ms and runs whatever became due, then sleeps
        // 20 ms of real time so background job threads can progress. 500 rounds allow about 10 s
        // of each.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the loop, so a condition that turns true during the final sleep
        // still passes. Otherwise the failure message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Signs a new user in and opens the main screen, which shows the recipe categories. */
    public static MainActivity startMain() throws Exception {
        signIn();
        // setup runs create, start, resume and visible, and idle then lets the first posted work
        // run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static Fragment screen(FragmentActivity activity) {
        // The fragment now in the main container, which the tests treat as the open screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps the side menu's item with the given title. */
    public static void openSideMenu(FragmentActivity activity, String title) {
        ListView menu = (ListView) activity.findViewById(R.id.lv_side_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object entry = menu.getAdapter().getItem(i);
            if (entry instanceof SideMenuItem && ((SideMenuItem) entry).getTitle().equals(title)) {
                // Fires the list's item click listener with a null view; position and id are both
                // i.
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached when no SideMenuItem has exactly this title. Entries of other types are skipped
        // by the instanceof check.
        throw new AssertionError("no side menu item " + title);
    }

    /** Scrolls a list or grid to its last item. */
    public static void scrollToEnd(AbsListView list) {
        // With an empty adapter the position passed is -1.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
    }

    /**
     * Scrolls a screen's grid to its end while the user's session has expired on the backend: the
     * page fails with a toast, and the screen's progress bar is hidden again.
     */
    public static void failedLoadMore(Fragment screen, AbsListView grid) throws Exception {
        // Swapping the token on the live User object makes the next page request fail
        // authentication on the backend. The real token goes back only after the toast and the
        // hidden progress bar have both been seen.
        User user = UserController.getInstance().getUser();
        String token = user.getAuthToken();
        user.setAuthToken("expired");
        ShadowToast.reset();
        scrollToEnd(grid);
        waitFor("error toast", () -> "Please sign in again: the auth token is not valid".equals(ShadowToast.getTextOfLatestToast()));
        final View progress = screen.getView().findViewById(R.id.pb_loading);
        waitFor("progress bar hidden", () -> progress.getVisibility() == View.GONE);
        user.setAuthToken(token);
    }

    /** Whether a SuperToast with the given text is on the screen now. */
    public static boolean superToastShown(String text) {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        // SuperToasts are added as views to the window manager rather than shown as Toasts, so
        // ShadowToast cannot see them. Each added view is searched for the library's message text
        // view.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(com.github.johnpersano.supertoasts.R.id.message_textview) instanceof TextView
                    && text.equals(((TextView) view.findViewById(
                    com.github.johnpersano.supertoasts.R.id.message_textview)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    public static User storedLoggedInUser() {
        // Reads the ActiveAndroid table directly: the stored logged-in user has logined = 1.
        // executeSingle returns one row, or null if there is none.
        return new Select().from(User.class).where("logined = 1").executeSingle();
    }
}
