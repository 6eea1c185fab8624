/*
 * A panel tile that opens the system quick-settings shade through the screenshot accessibility
 * service, and launches the system Settings screen when its hidden state is built. An instance
 * initializer fills the inherited descriptor fields. createDefaultState either performs the global
 * action or returns a pending, refreshing state that asks for the accessibility permission.
 * updateRemoteViews leaves the remote views unchanged.
 */
package app.quicksettings;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

import java.util.List;

import app.panel.BasePanel;

import app.permission.PermissionUtils;

public final class SettingsQuickTile extends BasePanel {
    {
        type = BasePanel.SettingType.SETTING_OPEN_QUICKSETTING;
        titleRes = R.string.title_setting_quicksetting;
        iconRes = R.drawable.ic_pinned_software;
        iconResOneUi = R.drawable.ic_pinned_off_software;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_QUICK_SETTING";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_QUICKSETTING";
        cachedViews = null;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // Activities are resolved first, so startActivity is only attempted when some activity
        // handles ACTION_SETTINGS.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (!activities.isEmpty()) {
            try {
                final Intent intentSettings = new Intent(Settings.ACTION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A context outside an activity needs FLAG_ACTIVITY_NEW_TASK; any exception from
                // the launch is swallowed.
                context.startActivity(intentSettings);
            } catch (Exception ignored) {
            }
        }
        // The same enabled state comes back whether or not the launch happened.
        return new PanelState(this, true);
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState result = new PanelState(this, true);
        // Both checks are needed: the service must be enabled in system settings and its static
        // instance must be non-null in this process.
        if (PermissionUtils.isAccessibilityServiceEnabled(context)) {
            final AccessibilityService instance = ScreenshotAccessibilityService.instance;
            if (instance != null) {
                instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                return result;
            }
        }
        // Without a running accessibility service, ask for the permission
        result.label = context.getString(R.string.permission_accessibility_service);
        // The state is flagged for refresh and pending, so a later pass can retry once the
        // permission is granted.
        result.refresh = true;
        result.pending = true;
        return result;
    }
}
