package app.sidebar;

import app.overlay2.SidebarController;


/**
 * Callback for {@link SidebarGestureListener} that collapses the sidebar held by a {@link FloatingSidebar}.
 */
public final class GestureCallbackAdapter implements SidebarGestureListener.SwipeCallback {

    public final Object sidebar;

    public GestureCallbackAdapter(Object sidebar) {
        this.sidebar = sidebar;
    }

    public void trigger() {
        // The held object must be a FloatingSidebar whose host is a SidebarController, or these
        // casts throw.
        OverlayListener listener = ((FloatingSidebar) sidebar).host;
        if(listener != null) {
            SidebarController controller = ((SidebarController) listener);
            controller.overlay.setHidden(false);
        }
    }
}
