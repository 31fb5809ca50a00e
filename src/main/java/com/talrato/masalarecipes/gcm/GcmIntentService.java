package com.talrato.masalarecipes.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.activeandroid.util.Log;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talrato.masalarecipes.AppConstants;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.activities.MainActivity;

/**
 * Handles intents handed over by GcmBroadcastReceiver, one at a time on the IntentService worker
 * thread. Every path must reach completeWakefulIntent so the wake lock is released.
 */
public class GcmIntentService extends IntentService {

    public static final String TAG = "GCM Demo";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent with no extras is not processed, but it still falls through to release the
        // wake lock.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // deleted-message notices are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Post notification of received message.
                sendNotification(extras);
                Log.i(TAG, "Received: " + extras.toString());

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle bundle) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        String title = bundle.getString("title");
        String description = bundle.getString("description");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The whole GCM payload is forwarded to MainActivity as extras.
        notificationIntent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT means every message reuses one PendingIntent,
        // and its extras are replaced by the latest message's.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_logo)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(description))
                        .setContentText("This is content text")
                        .setAutoCancel(false);

        mBuilder.setContentIntent(contentIntent);
        // The fixed id makes each new message replace the previous notification instead of
        // adding another.
        mNotificationManager.notify(AppConstants.NEW_RECIPE_NOTIFICATION_ID, mBuilder.build());
    }

}
