/*
 * Panel tile for a partial screenshot. createDefaultState returns the base-class state unchanged
 * when it is selected, and otherwise starts SettingDialogActivity with a START_SERVICE action. The
 * hidden state opens the app gallery, and the constructor sets the tile's type, title, icons,
 * width and click and long-click action strings.
 */
package app.screenshot.tile;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.calvovo.util.DeviceHelper;
import app.panel.BasePanel;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.activities.SettingDialogActivity;

/**
 * A control for creating portion screenshot.
 */
public final class PortionScreenshotTile extends BasePanel {

    public PortionScreenshotTile() {
        super();

        type = BasePanel.SettingType.SETTING_SCREENSHOT_PORTION;
        titleRes = R.string.title_setting_screenshot_portion;
        iconRes = R.drawable.ic_screenshot_crop;
        iconResOneUi = R.drawable.ic_screenshot_crop;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_SCREENSHOT_PORTION";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_CAPTURE_PORTION";
        cachedViews = null;
    }

    @Override
    public PanelState createDefaultState(Context context) {
        PanelState panelState = super.createDefaultState(context);

        // A selected state skips starting the dialog activity entirely.
        if (panelState.selected) {
            return panelState;
        }
        // Any exception from starting the activity, such as no matching activity, is printed and
        // swallowed. This branch therefore always returns a new PanelState, even when nothing
        // started.
        try {
            Intent serviceIntent = new Intent(context, SettingDialogActivity.class);
            serviceIntent.setAction("com.velnedor.controlcenter.freeggSettingDialogActivity.START_SERVICE");
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PanelState(this, true);
    }

    @Override
    public PanelState createHiddenState(Context context) {
        DeviceHelper.openAppGallery(context);
        return new PanelState(this, true);
    }

    @Override
    public void updateRemoteViews(Context context, RemoteViews rv) {
    }
}
