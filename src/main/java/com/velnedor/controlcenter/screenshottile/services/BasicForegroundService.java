/*
 * Holds a foreground notification of the media projection type so that the screen can be captured.
 * A caller stores a Runnable in onForeground and starts the service with ServiceStarter;
 * onStartCommand first moves the service to the foreground and then runs that Runnable once.
 * background() leaves the foreground and stops the service when the capture is done. instance lets
 * other code reach the running service, and startForegroundForCapture is static so any Service in
 * the package can take the foreground the same way.
 */
package com.velnedor.controlcenter.screenshottile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.velnedor.controlcenter.freegg.R;

/**
 * A started service whose only job is to be a foreground service of type media projection while
 * the screen is captured, as Android 10 and up require.
 */
public class BasicForegroundService extends Service {
    private static final String TAG = "BasicForegroundService";
    public static final String CHANNEL_ID = "screenshot_capture";
    public static final int NOTIFICATION_ID = 4711;

    /** The running service; null while it does not run. */
    public static BasicForegroundService instance;

    /** Run once, on the main thread, after the next start has brought the service to the foreground. */
    public static Runnable onForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and cleared in onDestroy only if it still points at this object.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        foreground();
        // The callback is taken and cleared before it runs, so it runs only once even if it starts
        // the service again.
        Runnable then = onForeground;
        onForeground = null;
        if (then != null) {
            then.run();
        }
        // The system does not recreate the service after killing it, so a pending onForeground is
        // not run by a restart.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Puts the service in the foreground with the capture notification. */
    public void foreground() {
        startForegroundForCapture(this);
    }

    /** Leaves the foreground and stops the service once a capture is over. */
    public void background() {
        // Passing true also removes the notification.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Starts the given service in the foreground as a media projection service. Android 14 and up
     * refuse that before the user has agreed to the capture; the refusal is logged and the service
     * stays in the background until it is called again after the consent.
     */
    static void startForegroundForCapture(Service service) {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and up need a channel, and creating one that already exists does no harm,
            // so this runs on every call; low importance shows the notification without a sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.screenshot_channel_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        Notification notification = builder
                .setSmallIcon(R.drawable.ic_stat_screenshot)
                .setContentTitle(service.getString(R.string.screenshot_notification_title))
                .setOngoing(true)
                .build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 on, the foreground type is passed here and has to be among the
                // types the service is declared with.
                service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                service.startForeground(NOTIFICATION_ID, notification);
            }
        } catch (SecurityException e) {
            // The refusal is only logged: the caller gets no sign of it, and onStartCommand still
            // runs onForeground afterwards.
            Log.w(TAG, "Foreground for screen capture refused", e);
        }
    }

    public static final class ServiceStarter {
        private ServiceStarter() {
        }

        /** Starts the service; it goes to the foreground when it starts. */
        public static void start(Context context) {
            // onStartCommand follows the start; it does the foreground step and runs onForeground.
            context.startService(new Intent(context, BasicForegroundService.class));
        }
    }
}
