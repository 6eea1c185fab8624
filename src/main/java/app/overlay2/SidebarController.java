package app.overlay2;

import app.sidebar.OverlayListener;

/**
 * Links the sidebar and its gesture callbacks back to the OverlayController that owns them.
 */
public class SidebarController implements OverlayListener {
    public final OverlayController overlay;

    public SidebarController(OverlayController overlay) {
        this.overlay = overlay;
    }
}
