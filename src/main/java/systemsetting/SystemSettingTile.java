/*
 * Half-width tile that opens the main Settings screen on tap and long-press. It makes no
 * lock-screen check and has no state to draw.
 */
package systemsetting;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;

/**
 * Opens the system Settings app. A tap and a long-press do the same.
 */
public final class SystemSettingTile extends BasePanel {
    public SystemSettingTile() {
        type = SettingType.SETTING_SYSTEM_SETTING;
        titleRes = R.string.title_setting_system_setting;
        iconRes = R.drawable.ic_system_setting_ios;
        iconResOneUi = R.drawable.ic_system_setting_oneui;
        // halfWidth with span 1 lets the list panel pair it with an adjacent half-width tile.
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_SYSTEM_SETTING";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_SYSTEM_SETTING";
        cachedViews = null;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        return openScreen(context, new Intent(Settings.ACTION_SETTINGS));
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        // Long-press reuses the tap path.
        return createDefaultState(context);
    }

    /**
     * Does nothing; this tile leaves the RemoteViews unchanged.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
