package app.control.note;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PopupLauncher;

import app.panel.BasePanel;

import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.freegg.R;

/**
 * Tile for the default note app. When that app can't be opened, the note app selection screen in
 * SettingActivity opens instead.
 */
public final class NoteTile extends BasePanel {
    public static final String[] notePackages = {
        "com.samsung.android.app.notes",
        "com.google.android.keep",
        "com.miui.notes",
        "com.microsoft.office.onenote",
        "com.evernote"
    };

    public NoteTile() {
        type = SettingType.SETTING_NOTE;
        titleRes = R.string.title_setting_note;
        iconRes = R.drawable.ic_note_ios;
        iconResIos = R.drawable.ic_note_oneui;
        wide = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_NOTE";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_NOTE";
        cachedViews = null;
    }

    /**
     * Opens the default note app in a floating window only if its package is installed. Otherwise
     * it opens the selection screen, ignoring launch failures.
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
            intent.putExtra("EXTRA_SETTING_KEY", "OPEN_NOTE_SELECTION");
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (Exception ignored) {}
    }

    /**
     * Reads the package under key_default_app_note, or else the first installed one of
     * notePackages.
     */
    public static String getDefaultPackage(Context context) {
        return readOrCacheSetting(context, context.getString(R.string.key_default_app_note), notePackages);
    }

    /**
     * Does nothing; this tile leaves the RemoteViews unchanged.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
