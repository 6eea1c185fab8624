/*
 * A notification tile for the control panel. Its hidden state opens the system notification
 * settings screen. Its default state pulls down the notification shade through the accessibility
 * service, or marks itself pending when that service is unavailable.
 */
package controls.notification;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.panel.BasePanel;
import app.permission.PermissionUtils;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

public final class NotificationTile extends BasePanel {

    public NotificationTile() {
        type = SettingType.SETTING_OPEN_NOTIFICATION;
        titleRes = R.string.title_setting_notificaion;
        iconRes = R.drawable.fw_ic_notifications;
        iconResOneUi = R.drawable.fw_ic_notifications_none;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_NOTIFICATION";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_NOTIFICATION";
        cachedViews = null;
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews view) {

    }

    @Override
    public final PanelState createHiddenState(final Context context) {
        boolean opened = false;

        try {
            final Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$ConfigureNotificationSettingsActivity"));

            context.startActivity(intent);
            // Reached only if startActivity did not throw, for example when the activity exists on
            // the device.
            opened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to the app list settings screen; a failure there is only logged.
        if (!opened) {
            try {
                final Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAppListActivity"));

                context.startActivity(intent);

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // The same state comes back whether or not either screen opened.
        return new PanelState(this, true);
    }

    @Override
    public final PanelState createDefaultState(final Context context) {
        PanelState state = new PanelState(this, true);

        // The shade opens only when the service is enabled and its instance is live; an enabled
        // service with a null instance gets the same pending, refreshing state as a disabled one,
        // labeled with the accessibility permission string.
        if (PermissionUtils.isAccessibilityServiceEnabled(context)) {
            final ScreenshotAccessibilityService service = ScreenshotAccessibilityService.instance;

            if (service != null) {
                service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
            }
            else {
                state.pending = true;
                state.refresh = true;
                state.label = context.getString(R.string.permission_accessibility_service);
            }
        } else {
            state.pending = true;
            state.refresh = true;
            state.label = context.getString(R.string.permission_accessibility_service);
        }
        return state;
    }
}
