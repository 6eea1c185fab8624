package back;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

import app.panel.BasePanel;
import app.permission.PermissionUtils;

/**
 * Goes back, as the system back key does, through the app's accessibility service. A tap and a
 * long-press do the same.
 */
public final class BackTile extends BasePanel {
    public BackTile() {
        type = SettingType.SETTING_BACK;
        titleRes = R.string.title_setting_back;
        iconRes = R.drawable.ic_back_ios;
        iconResIos = R.drawable.ic_back_oneui;
        wide = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_BACK";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_BACK";
        cachedViews = null;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState result = new PanelState(this, true);
        // An enabled service may not be connected yet. A null instance falls through to the
        // permission prompt.
        if (PermissionUtils.isAccessibilityServiceEnabled(context)) {
            final AccessibilityService instance = ScreenshotAccessibilityService.instance;
            if (instance != null) {
                instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                return result;
            }
        }
        result.label = context.getString(R.string.permission_accessibility_service);
        result.visible = true;
        result.pending = true;
        return result;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        return createDefaultState(context);
    }

    /**
     * Does nothing; this tile leaves the RemoteViews unchanged.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
