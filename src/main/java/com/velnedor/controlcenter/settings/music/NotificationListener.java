/*
 * Ties media-session tracking to the listener's connection. Connecting starts the MusicSettings
 * tracker, disconnecting stops it and clears its players, and listenerConnected records the
 * current state for other code.
 */
package com.velnedor.controlcenter.settings.music;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener that gives the app access to the active media sessions. While the
 * system keeps it connected, MusicSettings follows those sessions.
 */
public class NotificationListener extends NotificationListenerService {
    public static boolean listenerConnected = false;

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        listenerConnected = true;
        MusicSettings.getInstance(this).tracker.start();
    }

    @Override
    public void onListenerDisconnected() {
        listenerConnected = false;
        MusicSettings.getInstance(this).tracker.stop();
        super.onListenerDisconnected();
    }
}
