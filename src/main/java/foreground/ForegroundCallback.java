/*
 * The two calls ServiceBridge.setEnabled makes: showForeground with the notification it built, or
 * clearForeground.
 */
package foreground;

import android.app.Notification;

/**
 * Lets ServiceBridge switch its service in and out of the foreground.
 */
public interface ForegroundCallback {
    void clearForeground();

    void showForeground(Notification notification);
}
