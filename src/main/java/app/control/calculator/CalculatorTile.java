/*
 * Defines a half-width, one-span control-panel tile that opens whichever calculator package
 * getDefaultPackage resolves. The hidden-state callback opens that package in a floating window
 * when it is installed. The default-state callback asks PopupLauncher for a fullscreen launch.
 * When the package is missing, or the fullscreen launch returns false, both callbacks start
 * SettingActivity with an extra naming the calculator selection screen. Both return a PanelState
 * built with true, and updateRemoteViews leaves the remote views untouched.
 */
package app.control.calculator;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PopupLauncher;

import app.panel.BasePanel;

import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.freegg.R;

public final class CalculatorTile extends BasePanel {
    /**
     * Package names handed to readOrCacheSetting together with the calculator preference key.
     */
    public static final String[] calculatorPackages = {
        "com.sec.android.app.popupcalculator",
        "com.google.android.calculator",
        "com.miui.calculator",
        "all.in.one.calculator",
        "com.microblink.photomath"
    };

    /**
     * Fills the inherited BasePanel fields: the two action strings are the tap and long-press
     * intent actions, and cachedViews starts empty.
     */
    public CalculatorTile() {
        type = SettingType.SETTING_CALCULATOR;
        titleRes = R.string.title_setting_calculator;
        iconRes = 2131230946;
        iconResOneUi = 2131230947;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_CALCULATOR";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_CALCULATOR";
        cachedViews = null;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        // getDefaultPackage is resolved twice, once for the install check and once for the launch.
        if (DeviceHelper.isPackageInstalled(context, getDefaultPackage(context))) {
            PopupLauncher.openFloatingWindow(context, getDefaultPackage(context));
        } else {
            try {
                Intent intent = new Intent(context, SettingActivity.class);
                intent.putExtra("EXTRA_SETTING_KEY", "OPEN_CALCULATOR_SELECTION");
                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TASK clears the target task first; any launch exception is swallowed.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception ignored) {}
        }
        return new PanelState(this, true);
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // The boolean result drives the fallback: only false opens the selection screen.
        if (!PopupLauncher.openFullscreen(context, getDefaultPackage(context))) {
            try {
                Intent intent = new Intent(context, SettingActivity.class);
                intent.putExtra("EXTRA_SETTING_KEY", "OPEN_CALCULATOR_SELECTION");
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception ignored) {}
        }
        return new PanelState(this, true);
    }

    public static String getDefaultPackage(Context context) {
        return readOrCacheSetting(context, context.getString(R.string.key_default_app_calculator), calculatorPackages);
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
