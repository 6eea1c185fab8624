/*
 * Defines a half-width, one-span control-panel tile that launches the clock package chosen by
 * getDefaultPackage. In the hidden state the installed app opens in a floating window through
 * PopupLauncher. The default state requests a fullscreen launch instead. If the package is not
 * installed, or openFullscreen reports false, SettingActivity starts with an extra asking for the
 * clock selection screen. Each path returns a PanelState constructed with true, and
 * updateRemoteViews is empty.
 */
package app.control.clock;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PopupLauncher;

import app.panel.BasePanel;

import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.freegg.R;

public final class TimerTile extends BasePanel {
    /**
     * Package names passed to readOrCacheSetting along with the clock preference key.
     */
    public static final String[] clockPackages = {
        "com.sec.android.app.clockpackage",
        "com.google.android.deskclock",
        "com.htc.android.worldclock",
        "com.coloros.alarmclock",
        "com.alarmclock.xtreme.free"
    };

    /**
     * Sets the BasePanel fields for this tile; clickAction and longClickAction carry the tap and
     * long-press intent actions.
     */
    public TimerTile() {
        type = SettingType.SETTING_TIMER;
        titleRes = R.string.title_setting_timer;
        iconRes = 2131230958;
        iconResOneUi = R.drawable.ic_clock_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_CLOCK";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_CLOCK";
        cachedViews = null;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        // The package lookup runs once for the install check and again for the launch.
        if (DeviceHelper.isPackageInstalled(context, getDefaultPackage(context))) {
            PopupLauncher.openFloatingWindow(context, getDefaultPackage(context));
        } else {
            try {
                Intent intent = new Intent(context, SettingActivity.class);
                intent.putExtra("EXTRA_SETTING_KEY", "OPEN_CLOCK_SELECTION");
                // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK resets its
                // task; exceptions from the launch are ignored.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception ignored) {}
        }
        return new PanelState(this, true);
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // Falls back to the selection screen only when openFullscreen returns false.
        if (!PopupLauncher.openFullscreen(context, getDefaultPackage(context))) {
            try {
                Intent intent = new Intent(context, SettingActivity.class);
                intent.putExtra("EXTRA_SETTING_KEY", "OPEN_CLOCK_SELECTION");
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception ignored) {}
        }
        return new PanelState(this, true);
    }

    public static String getDefaultPackage(Context context) {
        return readOrCacheSetting(context, context.getString(R.string.key_default_app_clock), clockPackages);
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
