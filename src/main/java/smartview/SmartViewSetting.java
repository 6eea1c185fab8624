/*
 * Half-width screen mirroring tile with no state of its own. Both tap and long-press pass the
 * lock-screen check and then open the cast settings, and updateRemoteViews leaves its views as
 * built.
 */
package smartview;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;

/**
 * Screen mirroring: a tap or a long-press opens the cast settings, where a display is chosen.
 */
public final class SmartViewSetting extends BasePanel {
    public SmartViewSetting() {
        type = SettingType.SETTING_SMART_VIEW;
        titleRes = R.string.title_setting_smart_view;
        iconRes = R.drawable.ic_smart_view_ios;
        iconResOneUi = R.drawable.ic_smart_view_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_SMART_VIEW";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_SMART_VIEW";
        cachedViews = null;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState lockScreenState = getLockScreenState(context);
        // On the lock screen the lock-screen state is returned and no settings screen opens.
        if (lockScreenState != null) {
            return lockScreenState;
        }
        return openScreen(context, new Intent(Settings.ACTION_CAST_SETTINGS));
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        // Long-press shares the tap path, including the lock-screen check.
        return createDefaultState(context);
    }

    /**
     * Does nothing; this tile leaves the RemoteViews unchanged.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
