package app.restricted;

/**
 * Marks a panel item that BasePanel.getLockScreenState blocks whenever the keyguard is locked,
 * whatever key_disable_connection_when_lock says.
 */
public interface RestrictedPanel {
}
