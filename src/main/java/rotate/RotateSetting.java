/*
 * Half-width auto-rotate tile. A tap, after the lock-screen and permission checks, writes the
 * opposite of the current ACCELEROMETER_ROTATION value and flags a refresh. updateRemoteViews then
 * draws the switch from the stored value. A long-press opens display settings without the
 * lock-screen check.
 */
package rotate;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;
import app.permission.PermissionUtils;

/**
 * Auto-rotate switch: a tap turns Settings.System.ACCELEROMETER_ROTATION on or off, a long-press
 * opens the display settings.
 */
public final class RotateSetting extends BasePanel {
    public RotateSetting() {
        type = SettingType.SETTING_ROTATE;
        titleRes = R.string.title_setting_rotate;
        iconRes = R.drawable.ic_rotate_ios;
        iconResOneUi = R.drawable.ic_rotate_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_ROTATE";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_ROTATE";
        cachedViews = null;
    }

    /**
     * A missing setting counts as off.
     */
    public static boolean isAutoRotateOn(Context context) {
        // Any stored value other than 1 also reads as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Writing the setting needs the write-settings permission; without it the permission view is
     * shown instead.
     */
    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState lockScreenState = getLockScreenState(context);
        if (lockScreenState != null) {
            return lockScreenState;
        }
        PanelState state = new PanelState(this, true);
        if (!PermissionUtils.canWriteSettings(context)) {
            // Nothing is written in this branch; the label names the missing permission.
            state.label = context.getString(R.string.permission_change_system_setting);
            return state;
        }
        // Toggles from the value read now: 1 becomes 0, and 0, a missing setting or any other
        // value becomes 1.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isAutoRotateOn(context) ? 0 : 1);
        // Set only after a write, so the refresh shows the new value.
        state.refresh = true;
        return state;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        return openScreen(context, new Intent(Settings.ACTION_DISPLAY_SETTINGS));
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        showSwitchState(context, remoteViews, isAutoRotateOn(context));
    }
}
