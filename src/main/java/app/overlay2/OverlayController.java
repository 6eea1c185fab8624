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
    public FloatingHandle panel;
    public FloatingSidebar view;

    /**
     * Both overlay windows are attached here, so a new controller is already on screen; the
     * sidebar is added before the handle, each through its own WindowManager reference.
     */
    public OverlayController(final Context context, final WindowManager windowManager) {
        final OverlayListener overlayListener = new SidebarController(this) {
        };
        final FloatingHandleCallback floatingHandleCallback = new ControlCenterServiceListener() {
        };
        this.context = context;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        panel = new FloatingHandle(context, windowManager, floatingHandleCallback);
        view = new FloatingSidebar(context, windowManager, overlayListener);
        windowManager.addView(view.background, view.layoutParams);
        panel.windowManager.addView(panel.mRootView, panel.mWindowParams);
    }

    /**
     * Exactly one view is shown: true shows the sidebar background and removes the handle, false
     * does the reverse.
     */
    public final void setHidden(boolean hidden) {
        view.background.setVisibility(hidden ? View.VISIBLE : View.GONE);
        panel.mRootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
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
