package app.sidebar;

/**
 * What a FloatingSidebar reports to. The sidebar casts it to app.overlay2.SidebarController to
 * reach its controller.
 */
public interface OverlayListener {
}
