/*
 * Receives Firebase Cloud Messaging traffic and, only while
 * NotificationHelper.isNotificationEnabled returns true, passes each message to
 * NotificationHelper.processNotificationIntent as an Intent. Start intents and handled intents are
 * passed as they arrive, while onMessageReceived first copies the data payload into Intent extras.
 * When a message carries a notification part, showNotification posts it as a system notification
 * that opens MainActivity. The send, delete and token callbacks do nothing, and MyWorker reports
 * success without doing any work.
 */
package com.velnedor.controlcenter.appnotification;

import app.notification.NotificationHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.core.app.NotificationCompat;

import com.velnedor.controlcenter.activity.MainActivity;
import com.velnedor.controlcenter.freegg.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseNotificationService extends FirebaseMessagingService {
    public final String TAG = "ControlCenter_FirebaseService";

    @Override
    public final Intent getStartCommandIntent(Intent intent) {
        if (NotificationHelper.isNotificationEnabled()) {
            //process notification intent
            if (NotificationHelper.processNotificationIntent(this, intent) == null) {
                Log.d(TAG, "updateNotification() notification is null");
            }
        }
        // Unlike handleIntent, the superclass call here runs whether or not notifications are enabled.
        return super.getStartCommandIntent(intent);
    }

    @Override
    public final void handleIntent(Intent intent) {
        // When notifications are off the superclass is not called, so its dispatch to
        // onMessageReceived and the other callbacks is skipped for this intent.
        if (NotificationHelper.isNotificationEnabled()) {
            //process notification intent
            if (NotificationHelper.processNotificationIntent(this, intent) == null) {
                Log.d(TAG, "updateNotification() notification is null");
            }
            super.handleIntent(intent);
        }
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        if (NotificationHelper.isNotificationEnabled()) {
            // The raw bundle is kept so that a notification part can be rebuilt from it below.
            Bundle data = remoteMessage.bundle;

            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                if (remoteMessage.getData() != null) {
                    Map<String, String> dataMap = remoteMessage.getData();

                    // The data payload is copied key by key into Intent extras. This lets it go
                    // through the same processNotificationIntent path as getStartCommandIntent and handleIntent.
                    Bundle extras = new Bundle();
                    for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Only string values reach the extras; a Map cannot hold duplicate keys,
                        // so no key overwrites another.
                        extras.putString(key, value);
                    }

                    Intent intent = new Intent();
                    intent.putExtras(extras);

                    //process notification intent
                    if (NotificationHelper.processNotificationIntent(this, intent) == null) {
                        Log.d(TAG, "updateNotification() notification is null");
                    }
                }
            }

            // When no parsed notification is attached, one is built from the raw bundle if
            // NotificationParams finds notification keys in it, and it is stored on the message.
            if (remoteMessage.notification == null) {
                if (NotificationParams.isNotification(data)) {
                    remoteMessage.notification = new RemoteMessage.Notification(new NotificationParams(data));
                }
            }
            RemoteMessage.Notification notification = remoteMessage.notification;

            if (notification != null) {

                // title and body may be null and are passed on unchanged.
                String title = notification.title;
                String content = notification.body;

                // Display errors are printed and not propagated out of onMessageReceived.
                try {
                    showNotification(title, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class MyWorker extends Worker {
        public MyWorker(
                Context appContext,
                WorkerParameters params) {
            super(appContext, params);
        }

        @Override
        public final Result doWork() {
            return Result.success();
        }
    }

    @Override
    public final void onSendError(String messageId, Exception event) {
    }

    @Override
    public final void onDeletedMessages() {
    }

    public final void showNotification(String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE keeps other apps from filling in or changing the intent when the
        // notification is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A fixed id of 0 means each new message replaces the previous notification rather than
        // adding another.
        final int NOTIFY_NOTIFICATIONS_ID = 0;
        String channelId = "com.velnedor.controlcenter.freeggCHANNEL_ID_2023";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.setSmallIcon(R.drawable.icon_app);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(messageBody);

        // Tapping the notification both opens MainActivity and removes the notification.
        notificationBuilder.setAutoCancel(true);

        notificationBuilder.setSound(defaultSoundUri);

        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, so
            // calling this for every message leaves a user-changed importance as it is.
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "General notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(NOTIFY_NOTIFICATIONS_ID, notificationBuilder.build());
    }

    @Override
    public final void onNewToken(String token) {
    }

    @Override
    public final void onMessageSent(String messageId) {
    }
}
