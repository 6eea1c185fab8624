package tile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;
import app.prefs.AppPrefs;

public final class LocationTile extends BasePanel {
    public LocationTile() {
        this.type = SettingType.SETTING_LOCATION;
        this.titleRes = R.string.title_setting_location;
        this.iconResOneUi = R.drawable.ic_location;
        this.iconRes = R.drawable.ic_location_ios;
        this.halfWidth = true;
        this.span = 1;
        this.clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LOCATION";
        this.cachedViews = null;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // When a lock screen state exists, it is returned and the settings screen is not opened.
        PanelState lockScreenState = getLockScreenState(context);
        if (lockScreenState != null) {
            return lockScreenState;
        }
        PanelState panelState = new PanelState(this, true);
        try {
            // If no activity handles this intent, the failure is swallowed and the tile state is
            // still returned.
            context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (Exception ignored) {
        }
        return panelState;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        return new PanelState(this, true);
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        // If location_mode is missing, this stays false and the tile renders as off.
        boolean locationOn = false;
        try {
            locationOn = Settings.Secure.getInt(context.getContentResolver(), "location_mode") != 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Style 1 tints the icon. When location is on, it uses the custom accent or a fixed blue.
        // When off, the tint stays white.
        if (this.panelStyle == 1) {
            int panelBackground;
            int circleBackground = getCircleBackground(context);
            int iconColor = Color.WHITE;
            if (locationOn) {
                panelBackground = getPanelBackground(context);
                if (AppPrefs.isPanelColorCustom(context)) {
                    iconColor = AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR");
                } else {
                    iconColor =  Color.parseColor("#1581ee");
                }
            } else {
                panelBackground = circleBackground;
            }
            remoteViews.setInt(getBackgroundId(), "setBackgroundResource", panelBackground);
            remoteViews.setInt(R.id.img_icon, "setColorFilter", iconColor);
        } else {
            int background = getCircleBackground(context);
            if (locationOn) {
                background = R.drawable.bg_circle_blue;
            }
            remoteViews.setInt(R.id.img_icon, "setColorFilter", Color.WHITE);
            // The custom background applies only when custom panel colors are on and location is
            // on. Otherwise background is used, which is blue when location is on.
            setCustomBackground(context,remoteViews, AppPrefs.isPanelColorCustom(context) && locationOn,background);
        }
    }
}
