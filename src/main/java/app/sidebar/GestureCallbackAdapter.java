package app.sidebar;

import app.overlay2.SidebarController;


/**
 * Callback for {@link SidebarGestureListener} that collapses the sidebar held by a {@link FloatingSidebar}.
 */
public final class GestureCallbackAdapter implements SidebarGestureListener.SwipeCallback {

    public final FloatingSidebar sidebar;

    public GestureCallbackAdapter(FloatingSidebar sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void closeSidebar() {
        // The host held by the sidebar here must always be a SidebarController, or the
        // cast throws.
        OverlayListener listener = sidebar.host;
        if(listener != null) {
            SidebarController controller = ((SidebarController) listener);
            controller.overlay.setHidden(false);
        }
    }
}
