package app.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity while it is in front for
 * "com.velnedor.controlcenter.freegg.ACTION_REQUEST_SHOW_NOTIFICATION_DIALOG"; each broadcast shows
 * the saved notification as a dialog over that activity.
 */
public final class NotificationReceiver extends BroadcastReceiver
{
    public final Activity activity;

    public NotificationReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.showNotificationDialog(activity);
    }
}
