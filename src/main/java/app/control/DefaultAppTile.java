package app.control;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PopupLauncher;

import app.panel.BasePanel;

import com.velnedor.controlcenter.activity.SettingActivity;

/**
 * Tile for a chosen default app, as CalculatorTile works: a tap opens the app full screen, a
 * long-press in a floating window. When the app can't be opened, its selection screen in
 * SettingActivity opens instead.
 */
public abstract class DefaultAppTile extends BasePanel {
    /** The EXTRA_SETTING_KEY value that opens this tile's selection screen. */
    private final String selectionKey;

    protected DefaultAppTile(String selectionKey) {
        this.selectionKey = selectionKey;
    }

    /** The package of the chosen app, or else the first installed candidate. */
    protected abstract String defaultPackage(Context context);

    /**
     * Opens the default app in a floating window only if its package is installed. Otherwise it
     * opens the selection screen, ignoring launch failures.
     */
    @Override
    public final PanelState createHiddenState(Context context) {
        if (DeviceHelper.isPackageInstalled(context, defaultPackage(context))) {
            PopupLauncher.openFloatingWindow(context, defaultPackage(context));
        } else {
            openSelection(context);
        }
        return new PanelState(this, true);
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // A false result from openFullscreen falls back to the same selection screen.
        if (!PopupLauncher.openFullscreen(context, defaultPackage(context))) {
            openSelection(context);
        }
        return new PanelState(this, true);
    }

    private void openSelection(Context context) {
        openScreen(context, new Intent(context, SettingActivity.class).putExtra("EXTRA_SETTING_KEY", selectionKey));
    }

    /**
     * Does nothing; this tile leaves the RemoteViews unchanged.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
