/*
 * A tile for airplane mode that does not switch the mode itself: a tap opens the system airplane
 * mode settings screen. The tile's look comes from reading the airplane mode setting.
 * isAirplaneModeOn is static, and HotspotTile also calls it to decide whether a hotspot toggle may
 * run.
 */
package app.tiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import app.panel.BasePanel;
import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;

public final class AirplaneModeTile extends BasePanel {

    @Override
    public final PanelState createDefaultState(Context context) {
        // When getLockScreenState returns a state, that state is returned as is and the settings
        // screen is not opened.
        final PanelState lockScreenState = getLockScreenState(context);
        if (lockScreenState != null) return lockScreenState;

        final PanelState ps = new PanelState(this, true);
        try {
            // The mode is not toggled here; only the settings screen is started. A failure to
            // start it is swallowed, so the state below is still returned.
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
        return ps;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        return new PanelState(this, true);
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        // Style 1 draws the on state orange and any other style draws it blue. Off is the
        // translucent gray circle, and the custom accent colour is used only while the mode is on.
        if (panelStyle == 1) {
            final boolean isAirplaneMode = isAirplaneModeOn(context);
            final int bg = isAirplaneMode ? R.drawable.bg_circle_orange : R.drawable.bg_circle_gray_trans;
            final boolean isApplyCustomColor = AppPrefs.isPanelColorCustom(context) && isAirplaneMode;
            setCustomBackground(context, remoteViews, isApplyCustomColor, bg);
        } else {
            final boolean isAirplaneMode = isAirplaneModeOn(context);
            final int bg = isAirplaneMode ? R.drawable.bg_circle_blue : R.drawable.bg_circle_gray_trans;
            setCustomBackground(context, remoteViews, AppPrefs.isPanelColorCustom(context) && isAirplaneMode, bg);
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0. Only the value 1 counts as on.
        return Settings.System.getInt(
                context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON,
                0
        ) == 1;
    }

    @Override
    public final void setCustomBackground(Context context, RemoteViews remoteViews, boolean isCustom, int bg) {
        // The accent overlay is visible only when isCustom. In that case the icon background is
        // cleared so the tinted overlay shows through; otherwise the plain resource bg is set.
        remoteViews.setViewVisibility(R.id.img_bg_custom_airplanemode, isCustom ? View.VISIBLE : View.GONE);
        if (isCustom) {
            remoteViews.setInt(R.id.img_bg_custom_airplanemode, "setColorFilter", AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR"));
            remoteViews.setInt(R.id.img_airplanemode, "setBackgroundColor", Color.TRANSPARENT);
        } else {
            remoteViews.setInt(R.id.img_airplanemode, "setBackgroundResource", bg);
        }
    }

    public AirplaneModeTile() {
        type = SettingType.SETTING_AIRPLANE_MODE;
        titleRes = R.string.title_setting_airplane_mode;
        iconRes = 2131230910;
        iconResOneUi = 2131230911;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_AIRPLANEMODE";
        halfWidth = true;
        span = 1;
        cachedViews = null;
    }
}
