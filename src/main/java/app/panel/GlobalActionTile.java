package app.panel;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

import app.permission.PermissionUtils;

/**
 * Tile that performs one accessibility global action (back, home, recent apps), as the system key
 * does, through the app's accessibility service. A tap and a long-press do the same.
 */
public abstract class GlobalActionTile extends BasePanel {
    /** The AccessibilityService.GLOBAL_ACTION_* this tile performs. */
    private final int globalAction;

    protected GlobalActionTile(int globalAction) {
        this.globalAction = globalAction;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState result = new PanelState(this, true);
        // An enabled service may not be connected yet. A null instance falls through to the
        // permission prompt.
        if (PermissionUtils.isAccessibilityServiceEnabled(context)) {
            final AccessibilityService instance = ScreenshotAccessibilityService.instance;
            if (instance != null) {
                instance.performGlobalAction(globalAction);
                return result;
            }
        }
        result.label = context.getString(R.string.permission_accessibility_service);
        result.refresh = true;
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
