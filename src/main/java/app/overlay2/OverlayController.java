/*
 * Builds the floating overlay, made of a sidebar and a drag handle, and attaches both as windows
 * through the same window manager during construction. The handle gets an inner listener through
 * which it can reach this controller. The sidebar gets a SidebarController bound to this
 * controller. setHidden then decides which of the two views is shown.
 */
package app.overlay2;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import controls.floating.FloatingHandle;
import controls.floating.FloatingHandleCallback;
import app.sidebar.FloatingSidebar;
import app.sidebar.OverlayListener;

public final class OverlayController {

    public final Context context;
    public final Vibrator vibrator;
    public FloatingHandle handle;
    public FloatingSidebar sidebar;

    public OverlayController(final Context context, final WindowManager windowManager) {
        final OverlayListener overlayListener = new SidebarController(this);
        final FloatingHandleCallback floatingHandleCallback = new ControlCenterServiceListener();
        this.context = context;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        handle = new FloatingHandle(context, windowManager, floatingHandleCallback);
        sidebar = new FloatingSidebar(context, windowManager, overlayListener);
        // The sidebar window is added before the handle window, and both are added in the
        // constructor, so each new controller attaches two more windows.
        windowManager.addView(sidebar.background, sidebar.layoutParams);
        handle.windowManager.addView(handle.mRootView, handle.mWindowParams);
    }

    public final void setHidden(boolean hidden) {
        // Passing true shows the sidebar background and sets the handle to GONE, which removes it
        // from layout; false does the reverse, so only one of the two is visible.
        sidebar.background.setVisibility(hidden ? View.VISIBLE : View.GONE);
        handle.mRootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Handed to the FloatingHandle, which casts its callback to this type to reach the
     * controller.
     */
    public class ControlCenterServiceListener implements FloatingHandleCallback {
        public OverlayController getOverlay() {
            return OverlayController.this;
        }
    }
}
