package app.tiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import app.panel.BasePanel;
import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;

/**
 * Wi-Fi child of ConnectionsTile. A tap switches Wi-Fi; where the platform refuses that
 * (Android 10 and later), the system Wi-Fi panel opens instead. A long-press opens the Wi-Fi
 * settings.
 */
public final class WifiTile extends BasePanel {

    @Override
    public final PanelState createDefaultState(Context context) {
        final PanelState lockScreenState = getLockScreenState(context);
        if (lockScreenState != null) return lockScreenState;

        final PanelState ps = new PanelState(this, true);
        ps.refresh = true;
        boolean isSuccess = false;
        try {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            isSuccess = wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
        } catch (Exception e) {
            Log.d("w", "switchWifi exp: " + e.toString());
        }
        // the platform refused the change, let the user switch Wi-Fi in the system panel
        if (!isSuccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                final Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
        return ps;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        try {
            final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
        return new PanelState(this, true);
    }

    /**
     * A missing Wi-Fi service reads as off.
     */
    public static boolean isWifiEnabled(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        // Style 1 uses a translucent blue circle while on, other styles a solid blue one. The
        // accent color applies only while Wi-Fi is on.
        final boolean isEnabled = isWifiEnabled(context);
        final int bgIconWifiRes;
        if (panelStyle == 1) {
            bgIconWifiRes = isEnabled ? R.drawable.bg_circle_blue_trans : R.drawable.bg_circle_gray_trans;
        } else {
            bgIconWifiRes = isEnabled ? R.drawable.bg_circle_blue : R.drawable.bg_circle_gray_trans;
        }
        setCustomBackground(context, remoteViews, AppPrefs.isPanelColorCustom(context) && isEnabled, bgIconWifiRes);
    }

    @Override
    public final void setCustomBackground(Context context, RemoteViews remoteViews, boolean isCustom, int bg) {
        // Either the tinted overlay or the drawable background is shown, never both.
        remoteViews.setViewVisibility(R.id.img_bg_custom_wifi, isCustom ? View.VISIBLE : View.GONE);
        if (isCustom) {
            remoteViews.setInt(R.id.img_bg_custom_wifi, "setColorFilter", AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR"));
            remoteViews.setInt(R.id.img_wifi, "setBackgroundColor", Color.TRANSPARENT);
        } else {
            remoteViews.setInt(R.id.img_wifi, "setBackgroundResource", bg);
        }
    }

    public WifiTile() {
        type = SettingType.SETTING_WIFI;
        titleRes = R.string.title_setting_wifi;
        iconRes = R.drawable.ic_wifi_ios;
        iconResOneUi = R.drawable.ic_wifi_oneui;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_WIFI";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_WIFI";
        halfWidth = true;
        span = 1;
        cachedViews = null;
    }
}
