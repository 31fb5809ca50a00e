package com.talrato.masalarecipes;

import android.os.Looper;

import com.activeandroid.query.Select;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonObject;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.models.User;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once on a free port and points the app's URLs at it through the
 * JVM's proxy settings; signs users in on it; waits for the job threads while running the main
 * looper.
 */
public final class AppTestSupport {
    private static BackendServer backend;
    private static int users;

    private AppTestSupport() {
    }

    public static synchronized void startBackend() throws IOException {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(backend.getPort()));
        }
    }

    /** The sign-in stand-in's account for a new user, with two friends. */
    public static Profile handAccount() {
        users++;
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
        UserController.getInstance().login(user);
        return user;
    }

    /** A call to the backend as the given user, outside the app. */
    public static String call(User user, String url, String... form) {
        HttpRequest request = HttpRequest.post(url).header("auth_token", user.getAuthToken());
        for (int i = 0; i < form.length; i += 2) {
            request.form(form[i], form[i + 1]);
        }
        return request.body();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    public static User storedLoggedInUser() {
        return new Select().from(User.class).where("logined = 1").executeSingle();
    }
}
