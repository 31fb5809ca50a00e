package com.talrato.masalarecipes.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers and unregisters the device with GCM. The registration ID is cached in the "gcm_pref"
 * preferences together with the app version code it was obtained under.
 */
public class GCMManager {

    //<editor-fold desc="Interface: OnRegistrationListener">

    public interface OnRegistrationListener {

        /**
         * Called on the caller's thread when register() finds a valid cached ID, otherwise from
         * onPostExecute on the UI thread.
         */
        public void onRegister(String regId);

        public void onRegisterFailed(String msg);

        public void onUnregister();

        /**
         * Called from doInBackground on a worker thread, before the ID is stored locally. Only
         * IOException is caught around it, so any other exception thrown here escapes the task and
         * leaves the ID unstored.
         */
        public void addRegistrationIdToBackend(String regId);

        public void removeRegistrationIdFromBackend(String regId);

    }

    //</editor-fold>

    //<editor-fold desc="Register Task (AsyncTask): Registers to GCM server">

    private static class RegisterTask extends AsyncTask<Void, Void, Void> {

        //<editor-fold desc="Fields">

        private final Context context;
        private final OnRegistrationListener listener;

        /**
         * Written in doInBackground and read in onPostExecute. msg holds either the new
         * registration ID or the error text, depending on status.
         */
        private boolean status;
        private String msg;

        //</editor-fold>

        //<editor-fold desc="Constructors">

        public RegisterTask(Context context, OnRegistrationListener listener) {

            this.context = context;
            this.listener = listener;
        }

        //</editor-fold>

        //<editor-fold desc="Class overrides: AsyncTask">

        protected Void doInBackground(Void... params) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                msg = gcm.register(SENDER_ID);
                // You should send the registration ID to your server over HTTP,
                // so it can use GCM/HTTP or CCS to send messages to your app.
                // The request to your server should be authenticated if your app
                // is using accounts.
                listener.addRegistrationIdToBackend(msg);
                // The ID is stored only once the backend hook has returned, so if the hook throws, a
                // later register() call registers again and calls the hook again.
                storeRegistrationId(context, msg);
                status = true;
            } catch (IOException ex) {
                status = false;
                msg = "Error :" + ex.getMessage();
                // If there is an error, don't just keep trying to register.
                // Require the user to click a button again, or perform
                // exponential back-off.
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (status) {
                listener.onRegister(msg);
            } else {
                listener.onRegisterFailed(msg);
            }
        }

        //</editor-fold>
    }

    //</editor-fold>

    //<editor-fold desc="Unregister Task (AsyncTask): Unregister from GCM server">

    private static class UnregisterTask extends AsyncTask<Void, Void, Void> {

        //<editor-fold desc="Fields">

        private final Context context;
        private final OnRegistrationListener listener;

        private boolean status;
        private String msg;

        //</editor-fold>

        //<editor-fold desc="Constructors">

        public UnregisterTask(Context context, OnRegistrationListener listener) {

            this.context = context;
            this.listener = listener;
        }

        //</editor-fold>

        //<editor-fold desc="Class overrides: AsyncTask">

        protected Void doInBackground(Void... params) {
            try {
                // Read before removeRegistrationId clears it, so the backend hook still gets the
                // old ID. It is "" if nothing was stored or the app version changed.
                String regId = GCMManager.getRegistrationId(context);
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                gcm.unregister();
                // You should remove the registration ID from the server over HTTP,
                // so it can stop sending messages to your app.
                // The request to your server should be authenticated if your app
                // is using accounts.
                GCMManager.removeRegistrationId(context);
                listener.removeRegistrationIdFromBackend(regId);
                status = true;
            } catch (IOException ex) {
                status = false;
                msg = "Error :" + ex.getMessage();
                // If there is an error, don't just keep trying to unregister.
                // Require the user to click a button again, or perform
                // exponential back-off.
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (status) {
                listener.onUnregister();
            } else {
                // Unregister failures are reported through onRegisterFailed, since the listener
                // has no separate unregister-failure callback.
                listener.onRegisterFailed(msg);
            }
        }

        //</editor-fold>
    }

    //</editor-fold>

    //<editor-fold desc="Static Fields">

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";

    private static final String PREF_NAME = "gcm_pref";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String TAG = "GCMManager";

    //</editor-fold>

    //<editor-fold desc="Static Methods">

    public static void register(Context context, OnRegistrationListener listener) {
        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (checkPlayServices(context)) {
            String regid = getRegistrationId(context);
            // Empty means either no stored ID or one stored under another version code. Both cases
            // start a fresh registration.
            if (regid.isEmpty()) {
                RegisterTask task = new RegisterTask(context, listener);
                // AsyncTask requires execute to be called on the UI thread.
                task.execute(null, null, null);
            } else {
                listener.onRegister(regid);
            }
        } else {
            String msg = "Error: No valid Google Play Services APK found.";
            Log.i(TAG, msg);
            listener.onRegisterFailed(msg);
        }
    }

    public static void unregister(Context context, OnRegistrationListener listener) {
        UnregisterTask task = new UnregisterTask(context, listener);
        task.execute(null, null, null);
    }

    /**
     * Checks whether the device has a usable Google Play Services APK.
     */
    private static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return (resultCode == ConnectionResult.SUCCESS);
    }

    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        // The version is saved beside the ID so that getRegistrationId can ignore the ID after an
        // app update.
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously. Both callers run it on the task's background thread.
        editor.commit();
    }

    private static void removeRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PROPERTY_REG_ID);
        editor.remove(PROPERTY_APP_VERSION);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // With Integer.MIN_VALUE as the default, a missing stored version counts as a mismatch
        // with any ordinary version code.
        int currentVersion = getAppVersion(context);
        // The stale ID is only ignored here, not deleted. The next storeRegistrationId overwrites
        // it.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Uses versionCode, not versionName, so only a change in version code invalidates the
            // cached ID.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    //</editor-fold>
}
