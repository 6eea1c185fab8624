/*
 * Chooses how a screenshot is taken. The system screenshot is used only for a full shot on Android
 * 9 or later, with the accessibility service running and the native preference on. Otherwise the
 * request is either recorded while a capture consent is pending, or started as
 * TakeScreenshotActivity with the partial flag.
 */
package screenshot;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnedor.controlcenter.screenshottile.App;
import com.velnedor.controlcenter.screenshottile.activities.TakeScreenshotActivity;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

/**
 * Starts a screenshot: the system's own one when the native setting is on and the accessibility
 * service runs (full screenshots, Android 9 and up), else a screen capture by
 * TakeScreenshotActivity.
 */
public final class ScreenshotStarter {
    private ScreenshotStarter() {
    }

    /**
     * A partial screenshot lets the user select the part to keep. While the capture consent is on
     * screen, the screenshot is left to the activity that shows it.
     */
    public static void takeScreenshot(Context context, boolean partial) {
        ScreenshotAccessibilityService service = ScreenshotAccessibilityService.instance;
        // All four conditions must hold; a partial shot never takes the system path.
        if (!partial && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && service != null && App.instance.prefManager.getUseNative()) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
            return;
        }
        if (App.permissionPending) {
            // Only one request is kept: a second request while consent is pending overwrites the
            // kind of the first.
            App.pendingCapture = partial ? App.PENDING_PARTIAL : App.PENDING_FULL;
            return;
        }
        Intent intent = new Intent(context, TakeScreenshotActivity.class);
        intent.putExtra(TakeScreenshotActivity.EXTRA_PARTIAL, partial);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or the
        // platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
