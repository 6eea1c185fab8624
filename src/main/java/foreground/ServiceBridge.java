/*
 * Builds the floating handle's ongoing notification and hands it to a ForegroundCallback, which
 * does the actual foreground switch. setEnabled(true) builds a fresh notification on every call,
 * while setEnabled(false) only clears. The channel is created on every build from API 26; creating
 * a channel that already exists changes at most its name, not its importance.
 */
package foreground;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velnedor.controlcenter.activity.FloatingHandleActivity;
import com.velnedor.controlcenter.freegg.R;

/**
 * Puts the floating handle service in the foreground while the handle is enabled, with an ongoing
 * notification that opens the floating handle settings, and takes it out again when disabled.
 */
public final class ServiceBridge {
    public static final String CHANNEL_ID = "com.velnedor.controlcenter.freegg.FLOATING_HANDLE_CHANNEL";

    public final Service service;
    public final ForegroundCallback callback;

    public ServiceBridge(Service service, ForegroundCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            callback.showForeground(buildNotification());
        } else {
            callback.clearForeground();
        }
    }

    public Notification buildNotification() {
        // Channels exist only from API 26; on older releases NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.floating_handle_channel_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        // The activity is launched from outside any activity, so FLAG_ACTIVITY_NEW_TASK is set.
        Intent intent = new Intent(service, FloatingHandleActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across builds.
        // FLAG_IMMUTABLE is required for apps targeting API 31 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the user from swiping the notification away while the handle is
        // enabled. The low priority matches the channel's low importance, so the notification
        // makes no sound.
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_floating_handle)
                .setContentTitle(service.getString(R.string.floating_handle_notification_title))
                .setContentText(service.getString(R.string.floating_handle_notification_text))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }
}
