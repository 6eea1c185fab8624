/*
 * Defines the lock-screen tile's fields and its two states. createDefaultState asks
 * DevicePolicyManager whether this app's DeviceAdmin is active; if so it calls lockNow and returns
 * a plain state. Otherwise it returns a state labelled with the device-admin permission text and
 * marked for refresh. createHiddenState opens the security settings through BasePanel.openScreen.
 */
package lockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.controller.DeviceAdmin;
import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;

/**
 * Locks the screen at once through the app's device administrator. Until that administrator is
 * active, a tap shows the device-admin permission view instead. A long-press opens the security
 * settings.
 */
public final class LockScreenSetting extends BasePanel {
    public LockScreenSetting() {
        type = SettingType.SETTING_LOCKSCREEN;
        titleRes = R.string.title_setting_lockscreen;
        iconRes = R.drawable.ic_lockscreen_ios;
        iconResOneUi = R.drawable.ic_lockscreen_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LOCKSCREEN";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_LOCKSCREEN";
        cachedViews = null;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState state = new PanelState(this, true);
        // The null check sends a device without this service to the permission state instead of
        // throwing.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (devicePolicyManager != null && devicePolicyManager.isAdminActive(new ComponentName(context, DeviceAdmin.class))) {
            // The screen locks while the state is still being built, so every call made with the
            // administrator active locks the device.
            devicePolicyManager.lockNow();
            return state;
        }
        // The permission view names the device administrator; its Allow button asks for it.
        state.label = context.getString(R.string.permission_device_admin);
        state.refresh = true;
        return state;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        return openScreen(context, new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    /**
     * Does nothing; this tile leaves the RemoteViews unchanged.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
