package app.sidebar;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener for touch events on the sidebar background.
 *
 * @see SidebarGestureListener
 */
public final class SidebarTouchListener implements View.OnTouchListener {

    private final FloatingSidebar sidebar;

    public SidebarTouchListener(FloatingSidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        sidebar.gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view still handles it after the
        // detector sees it.
        return false;
    }
}
