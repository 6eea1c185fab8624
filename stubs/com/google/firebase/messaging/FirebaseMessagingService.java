// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:
// firebase-messaging, not served here), with the members the app's subclass overrides. Whoever
// plays the push server (a test, a run) hands a message (its fields as string extras, as FCM
// delivers them) to startMessagingService: as in FCM, the message waits in a queue, the service is
// started with a bare MESSAGING_EVENT intent, and getStartCommandIntent returns the queued message
// for handleIntent to handle.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static final Queue<Intent> messagingEvents = new ConcurrentLinkedQueue<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Each delivery is handled on a background thread; the service stops after the last one. */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Intent work = getStartCommandIntent(intent);
        if (work == null) {
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }
        executor.execute(() -> {
            try {
                handleIntent(work);
            } finally {
                stopSelfResult(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /** The transport's side: queues the message and starts the app's messaging service. */
    public static ComponentName startMessagingService(Context context, Intent message) {
        messagingEvents.offer(message);
        return context.startService(new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName()));
    }

    /** The intent to handle for a start command: the next queued message, or null. */
    public Intent getStartCommandIntent(Intent intent) {
        return messagingEvents.poll();
    }

    /** Dispatches a delivery by its action and "message_type" extra. */
    public void handleIntent(Intent intent) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String messageType = extras.getString("message_type");
        // Every gcm message reaches onMessageReceived here; FCM's own service first drops a
        // message id it has just seen and, with the app in the background, displays a notification
        // message itself without calling onMessageReceived.
        if (messageType == null || "gcm".equals(messageType)) {
            onMessageReceived(new RemoteMessage(extras));
        } else if ("deleted_messages".equals(messageType)) {
            onDeletedMessages();
        } else if ("send_event".equals(messageType)) {
            onMessageSent(extras.getString("google.message_id"));
        } else if ("send_error".equals(messageType)) {
            onSendError(extras.getString("google.message_id"), new SendException(extras));
        }
    }

    /** A message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** The server deleted pending messages. */
    public void onDeletedMessages() {
    }

    /** An upstream message was sent. */
    public void onMessageSent(String messageId) {
    }

    /** A new registration token was issued. */
    public void onNewToken(String token) {
    }

    /** An upstream message failed. */
    public void onSendError(String messageId, Exception exception) {
    }
}
