/*
 * Tests the device-facing parts of the app under Robolectric: the invite action and friends
 * screen, push delivery into a notification that reopens a recipe, GCMManager's cached
 * registration id, RecipesActivity's pull-to-refresh and load-more list, and FileUtils' file and
 * AES helpers. Registration records GCMManager's callbacks so tests can poll them with waitFor.
 * deliver chains by hand the steps a device runs by itself: the broadcast, the service start the
 * receiver records, and running that service. Every test starts the shared backend in setUp,
 * including those that never call it.
 */
package com.talrato.masalarecipes;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ListView;

import com.sromku.simple.fb.entities.Profile;
import com.talrato.masalarecipes.activities.MainActivity;
import com.talrato.masalarecipes.activities.RecipesActivity;
import com.talrato.masalarecipes.activities.widget.OverScrollListView;
import com.talrato.masalarecipes.fragments.RecipesDetailFragment;
import com.talrato.masalarecipes.gcm.GCMManager;
import com.talrato.masalarecipes.gcm.GcmIntentService;
import com.talrato.masalarecipes.models.Recipe;
import com.talrato.masalarecipes.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import static com.talrato.masalarecipes.AppTestSupport.idle;
import static com.talrato.masalarecipes.AppTestSupport.screen;
import static com.talrato.masalarecipes.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invites and friends, push notifications, RecipesActivity, FileUtils. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /** Keeps what GCMManager tells its listener. */
    private static class Registration implements GCMManager.OnRegistrationListener {
        /**
         * The fields are volatile so the test thread polling them in waitFor sees writes made by
         * callbacks on any other thread.
         */
        volatile String regId;
        volatile boolean unregistered;
        /**
         * When true, addRegistrationIdToBackend counts the call and then throws.
         */
        volatile boolean backendDown;
        volatile int backendCalls;

        @Override
        public void onRegister(String regId) {
            this.regId = regId;
        }

        @Override
        public void onRegisterFailed(String msg) {
        }

        @Override
        public void onUnregister() {
            unregistered = true;
        }

        @Override
        public void addRegistrationIdToBackend(String regId) {
            // Counted before the throw, so a failed hand-off still shows as one call.
            backendCalls++;
            if (backendDown) {
                throw new IllegalStateException("backend down");
            }
        }

        @Override
        public void removeRegistrationIdFromBackend(String regId) {
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @Test
    public void inviteActionAndFriendsScreenInviteThroughTheSignInStandIn() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_invite));
        // handAccount gave the user two friends, and both are invited, so the SuperToast reports
        // 2.
        waitFor("invite toast", () -> AppTestSupport.superToastShown("Invitation was sent to 2 friend(s) "));

        AppTestSupport.openSideMenu(activity, "Invite Friends");
        ListView friends = (ListView) screen(activity).getView().findViewById(R.id.lv_friends);
        assertEquals(2, friends.getCount());
        assertEquals("Friend Two", ((Profile) friends.getItemAtPosition(1)).getName());
        friends.performItemClick(null, 1, 1);
        // Tapping one friend invites that friend alone; only the start of the toast text is
        // compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invitation was sent to 1 users, invite request="));
    }

    private static Intent push(String type) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "New recipe").putExtra("description", "Try Kheer today").putExtra("recipe_id", "r10");
        // A null type adds no message_type extra, and any other value is set as that extra.
        return type == null ? push : push.putExtra("message_type", type);
    }

    /** Broadcasts the push and runs the service the receiver starts; the posted notifications. */
    private static java.util.List<Notification> deliver(Intent push) {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver's service start is recorded rather than run, so it is read back and checked
        // to be GcmIntentService.
        app.sendBroadcast(push);
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // Building the service with the recorded intent and calling handleIntent runs its work
        // synchronously on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        // Returns every notification posted so far, not just those from this push.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheRecipe() throws Exception {
        AppTestSupport.signIn();
        java.util.List<Notification> notifications = deliver(push(null));
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("New recipe", shadowOf(notification).getContentTitle().toString());
        // The notification's PendingIntent holds the intent it will send: MainActivity with recipe
        // id r10.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("r10", open.getStringExtra("recipe_id"));

        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // Delivering the intent to an already running activity must open the recipe detail and
        // cancel the notification, which the next lines check.
        running.newIntent(open);
        idle();
        RecipesDetailFragment detail = (RecipesDetailFragment) screen(running.get());
        assertEquals("r10", detail.getArguments().getString(RecipesDetailFragment.ARG_RECIPE_MID));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // A fresh MainActivity launched with the same intent must also land on the recipe detail.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(screen(opened) instanceof RecipesDetailFragment);
    }

    @Test
    public void pushOfAnotherTypePostsNothing() {
        assertTrue(deliver(push("deleted_messages")).isEmpty());
    }

    @Test
    public void cachedRegistrationIsIgnoredAfterAnAppVersionChangeAndUnregisterClearsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores an id under an appVersion of 99, which the test expects to differ from the
        // running version, so register must not reuse it.
        app.getSharedPreferences("gcm_pref", Context.MODE_PRIVATE).edit()
                .putString(GCMManager.PROPERTY_REG_ID, "stale").putInt("appVersion", 99).commit();
        final Registration failed = new Registration();
        failed.backendDown = true;
        GCMManager.register(app, failed);
        // This hand-off fails, and the stored value must still be the old stale one.
        waitFor("backend hook", () -> failed.backendCalls == 1);
        assertEquals("an id the backend did not take is not kept", "stale",
                app.getSharedPreferences("gcm_pref", Context.MODE_PRIVATE).getString(GCMManager.PROPERTY_REG_ID, null));

        final Registration registration = new Registration();
        GCMManager.register(app, registration);
        waitFor("new registration", () -> registration.regId != null);
        assertTrue(registration.regId.startsWith("reg_"));
        // A fresh Registration, so one backend call means exactly one hand-off for the new id.
        assertEquals(1, registration.backendCalls);

        Registration cached = new Registration();
        // No wait here: the id stored for the current version is reported before register returns.
        GCMManager.register(app, cached);
        assertEquals("the current version's id is reused", registration.regId, cached.regId);

        // Unregistering must call onUnregister and remove the stored id key.
        GCMManager.unregister(app, registration);
        waitFor("unregistered", () -> registration.unregistered);
        assertFalse(app.getSharedPreferences("gcm_pref", Context.MODE_PRIVATE).contains(GCMManager.PROPERTY_REG_ID));
    }

    private static void pull(ListView list, float from, float to) {
        // All three events share one down time; the move and the up follow 50 ms and 100 ms later.
        long now = SystemClock.uptimeMillis();
        // x stays at 10, so only y changes; pull(list, 10, 400) is a 390-pixel drag downward.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void recipesActivityListsItsSamplesRefreshesAndLoadsMoreToTheEnd() throws Exception {
        RecipesActivity activity = Robolectric.buildActivity(RecipesActivity.class).setup().get();
        final OverScrollListView list = (OverScrollListView) activity.findViewById(R.id.lv_recipes);
        // Counts leave out header and footer views. The screen starts with 20 sample rows and
        // load-more off.
        assertEquals(20, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("Title 0", ((Recipe) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());
        assertFalse(list.isLoadingMoreEnabled());

        pull(list, 10, 400);
        // The refresh replaces the rows with String items and turns load-more on.
        waitFor("refreshed", list::isLoadingMoreEnabled);
        assertEquals("Item 0", list.getItemAtPosition(list.getHeaderViewsCount()));

        waitFor("end of the list", () -> {
            // Each round selects the last data row, which triggers another load-more. This repeats
            // until the list's end-of-data toast appears, by which point it holds 55 rows.
            list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
            return "Reach the end of the list, no more data to load.".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(list.isLoadingMoreEnabled());
        assertEquals(55, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void fileUtilsWriteReadDownloadCopyAndEncrypt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FileUtils.writeStringAsFile(app, "notes.txt", "Masala chai");
        assertEquals("Masala chai", FileUtils.readFileAsString(app, "notes.txt"));

        // Downloads the image through the proxy, then checks the file's first two bytes and that a
        // copy is byte-identical.
        File picture = FileUtils.downloadFile(app, AppConstants.IMAGES_SERVER_PATH + "r1.jpg", "picture.png");
        byte[] bytes = Files.readAllBytes(picture.toPath());
        assertEquals((byte) 0x89, bytes[0]);
        assertEquals('P', bytes[1]);
        File copy = FileUtils.copyFile(app, picture, "copy.png");
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // A new random AES key each run, so the test checks only that the data changes on encoding
        // and comes back on decoding.
        SecretKey key = KeyGenerator.getInstance("AES").generateKey();
        byte[] encoded = FileUtils.encodeFile(key, bytes);
        assertFalse(Arrays.equals(bytes, encoded));
        assertArrayEquals(bytes, FileUtils.decodeFile(key, encoded));
    }
}
