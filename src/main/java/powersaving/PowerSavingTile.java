/*
 * Battery saver tile built from BasePanel's fields. Both its tap and long-press states only open a
 * settings screen, after the lock-screen check. Its views reflect PowerManager's current mode
 * through the shared switch style.
 */
package powersaving;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;

/**
 * Power saving mode. Apps cannot switch it, so a tap or a long-press opens the battery saver
 * settings; the tile shows whether it is on.
 */
public final class PowerSavingTile extends BasePanel {
    public PowerSavingTile() {
        type = SettingType.SETTING_POWERSAVING;
        titleRes = R.string.title_setting_power_saving;
        iconRes = R.drawable.ic_power_saving_ios;
        iconResOneUi = R.drawable.ic_power_saving_oneui;
        // halfWidth lets the list panel pair this tile with a neighbouring half-width tile.
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_POWERSAVING";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_POWERSAVING";
        cachedViews = null;
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service reads as off.
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // On the lock screen, the state from getLockScreenState is returned instead of opening
        // settings.
        PanelState lockScreenState = getLockScreenState(context);
        if (lockScreenState != null) {
            return lockScreenState;
        }
        return openScreen(context, new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        // A long-press takes exactly the tap path, including the lock-screen check.
        return createDefaultState(context);
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        showSwitchState(context, remoteViews, isPowerSaveMode(context));
    }
}
