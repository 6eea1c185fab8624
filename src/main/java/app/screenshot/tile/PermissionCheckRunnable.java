/*
 * Runnable that, when run, either asks the enabled accessibility service for a screenshot or
 * starts AccessibilityPermissionActivity so the user can grant the service. The context passed to
 * the constructor is kept and used only when run executes.
 */
package app.screenshot.tile;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.permission.PermissionUtils;

import com.velnedor.controlcenter.activity.AccessibilityPermissionActivity;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

public final class PermissionCheckRunnable implements Runnable {
    public final Context context;

    public PermissionCheckRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            Context context = this.context;
            if (PermissionUtils.isAccessibilityServiceEnabled(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    AccessibilityService service = ScreenshotAccessibilityService.instance;
                    if (service != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // Runs only on P and later with a live service instance, and waits 500
                            // ms on the running thread before requesting
                            // GLOBAL_ACTION_TAKE_SCREENSHOT.
                            Thread.sleep(500L);
                            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                        }
                        return;
                    }
                }
            } else {
                Intent intent = new Intent(context, AccessibilityPermissionActivity.class);
                // NEW_TASK lets the activity start from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable th) {
            // Lets the checked InterruptedException from sleep, or any other throwable, leave run
            // unwrapped, since run cannot declare it.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
