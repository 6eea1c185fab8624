/*
 * Handles the auto-lock alarm broadcast. It locks the screen through the accessibility service's
 * static instance when one is running, then always sends the panel update broadcast.
 */
package com.velnedor.controlcenter.settings.automaticallylock;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.calvovo.util.PanelController;

import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

/**
 * Receives the auto-lock alarm that AutoLockTile.scheduleAutoLock sets. It locks the screen
 * through the running accessibility service (API 28 and later) and then asks the panel to
 * redraw, so the auto-lock tile shows its elapsed trigger as off.
 */
public class LockScreenWoker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final ScreenshotAccessibilityService service = ScreenshotAccessibilityService.instance;
        // With no running accessibility service the lock is skipped, but the panel still refreshes
        // so the tile stops showing the trigger.
        if (service != null) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
        }
        PanelController.sendUpdateBroadcast(context);
    }
}
