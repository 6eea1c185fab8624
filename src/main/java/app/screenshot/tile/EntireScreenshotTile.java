/*
 * Panel tile that captures the whole screen through the accessibility service and the app gallery.
 * When the service is enabled, createDefaultState sends a global back action, then posts a step
 * that runs 300 ms later. On P and later that step asks the service for a screenshot after a
 * further 500 ms; on older versions it starts NoDisplayActivity. Without the service, the returned
 * state asks for the accessibility permission instead. The hidden state opens the app gallery
 * through DeviceHelper.
 */
package app.screenshot.tile;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import app.calvovo.util.DeviceHelper;
import app.panel.BasePanel;
import app.permission.PermissionUtils;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.activities.NoDisplayActivity;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

/**
 * A control for creating normal screenshot.
 */
public final class EntireScreenshotTile extends BasePanel {

    public EntireScreenshotTile() {
        super();

        type = BasePanel.SettingType.SETTING_SCREENSHOT_ENTIRE;
        titleRes = R.string.title_setting_screenshot_entire;
        iconRes = R.drawable.ic_screenshot_full;
        iconResOneUi = 2131231047;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_SCREENSHOT_ENTIRE";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_CAPTURE_FULL";
        cachedViews = null;
    }

    @Override
    public PanelState createDefaultState(Context context) {
        PanelState panelState = new PanelState(this, true);
        if (PermissionUtils.isAccessibilityServiceEnabled(context)) {
            // The static instance can be null; the back action is then skipped, but the delayed
            // step is still posted.
            AccessibilityService service = ScreenshotAccessibilityService.instance;
            if (service != null) {
                service.performGlobalAction(
                        AccessibilityService.GLOBAL_ACTION_BACK
                );
            }
            // The handler uses the calling thread's looper, so this must be called on a thread
            // that has one.
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            AccessibilityService screenshotService = ScreenshotAccessibilityService.instance;
                            if (screenshotService != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                // This sleep blocks the handler's thread, so the capture happens
                                // about 800 ms after createDefaultState: 300 ms of post delay plus
                                // 500 ms.
                                Thread.sleep(500L);
                                screenshotService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                            }
                        } else {
                            context.startActivity(NoDisplayActivity.createIntent(context, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }
                    } catch (Throwable th) {
                        // rethrow uses an unchecked generic cast so checked exceptions, such as
                        // InterruptedException from sleep, escape run unwrapped.
                        throw rethrow(th);
                    }
                }

                // Rethrows any throwable without declaring it.
                private <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
                    throw (T) th;
                }
            }, 300);
        } else {
            // No screenshot is attempted here. The state carries the permission label and sets the
            // refresh and pending flags.
            panelState.refresh = true;
            panelState.label = context.getString(R.string.permission_accessibility_service);
            panelState.pending = true;
        }
        return panelState;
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
