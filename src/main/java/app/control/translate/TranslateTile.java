package app.control.translate;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PopupLauncher;

import app.panel.BasePanel;

import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.freegg.R;

/**
 * Tile for the default translate app. When that app can't be opened, the translate app selection
 * screen in SettingActivity opens instead.
 */
public final class TranslateTile extends BasePanel {
    public static final String[] translatePackages = {
        "com.samsung.android.app.interpreter",
        "com.google.android.apps.translate",
        "com.microsoft.translator",
        "ru.yandex.translate"
    };

    public TranslateTile() {
        type = SettingType.SETTING_TRANSLATE;
        titleRes = R.string.title_setting_trans;
        iconRes = R.drawable.ic_translate_ios;
        iconResIos = R.drawable.ic_translate_oneui;
        wide = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_TRANSLATE";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_TRANSLATE";
        cachedViews = null;
    }

    /**
     * Opens the default translate app in a floating window only if its package is installed.
     * Otherwise it opens the selection screen, ignoring launch failures.
     */
    @Override
    public final PanelState createHiddenState(Context context) {
        if (DeviceHelper.isPackageInstalled(context, getDefaultPackage(context))) {
            PopupLauncher.openFloatingWindow(context, getDefaultPackage(context));
        } else {
            openSelection(context);
        }
        return new PanelState(this, true);
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // A false result from openFullscreen falls back to the same selection screen.
        if (!PopupLauncher.openFullscreen(context, getDefaultPackage(context))) {
            openSelection(context);
        }
        return new PanelState(this, true);
    }

    private static void openSelection(Context context) {
        try {
            Intent intent = new Intent(context, SettingActivity.class);
            intent.putExtra("EXTRA_SETTING_KEY", "OPEN_TRANS_SELECTION");
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (Exception ignored) {}
    }

    /**
     * Reads the package under key_default_app_trans, or else the first installed one of
     * translatePackages.
     */
    public static String getDefaultPackage(Context context) {
        return readOrCacheSetting(context, context.getString(R.string.key_default_app_trans), translatePackages);
    }

    /**
     * Does nothing; this tile leaves the RemoteViews unchanged.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
