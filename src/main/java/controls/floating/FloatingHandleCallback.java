package controls.floating;

/**
 * What a FloatingHandle reports to. The handle casts it to
 * OverlayController.ControlCenterServiceListener to reach its controller.
 */
public interface FloatingHandleCallback {
}
