/*
 * Runs the floating handle overlay as a service whose enabled flag is saved and passed to the
 * bridge on every start command. onCreate builds the bridge and the overlay controller once. Start
 * commands then switch the handle on or off, and onDestroy removes both overlay windows and
 * records the handle as disabled. The bridge calls back into the service through the foreground
 * callback to enter or leave foreground mode.
 */
package app.overlay;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.overlay2.OverlayController;
import app.sidebar.FloatingSidebar;
import controls.floating.FloatingHandle;
import floating.FloatingPreferences;
import foreground.ForegroundCallback;
import foreground.ServiceBridge;

public final class FloatingHandleService extends Service {
  public OverlayController overlay;

  public ServiceBridge bridge;

  /**
   * Lets the bridge promote or demote this service. stopForeground(true) also removes the
   * notification, and every shown notification reuses the same ID, so a later one replaces the
   * earlier one.
   */
  public final ForegroundCallback callback = new ForegroundCallback() {
    @Override
    public void clearForeground() {
      stopForeground(true);
    }

    @Override
    public void showForeground(Notification notification) {
      startForeground(2022, notification);
    }
  };

  @Override
  public void onCreate() {
    // Both objects are built here and never replaced, so the other methods use them without null
    // checks once onCreate has run.
    bridge = new ServiceBridge(this, callback);
    overlay = new OverlayController(this, (WindowManager) getSystemService(WINDOW_SERVICE));
  }

  @Override
  public void onDestroy() {
    if (overlay != null) {
      // Remove both overlay windows and stop any running vibration
      FloatingHandle handle = overlay.handle;
      RelativeLayout handleLayout = handle.mRootView;
      if (handleLayout != null) {
        handle.windowManager.removeViewImmediate(handleLayout);
      }
      FloatingSidebar sidebar = overlay.sidebar;
      RelativeLayout sidebarLayout = sidebar.background;
      if (sidebarLayout != null) {
        sidebar.windowManager.removeViewImmediate(sidebarLayout);
      }
      Vibrator vibrator = overlay.vibrator;
      if (vibrator != null) {
        vibrator.cancel();
      }
    }

    // Saves and signals the disabled state even when overlay is null, so the stored flag matches a
    // stopped service.
    FloatingPreferences.putValue(this, FloatingPreferences.IS_FLOATING_HANDLE_ENABLE, false);
    bridge.setEnabled(false);
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        // 0 stops the service, 1 enables the floating handle
        int serviceCommand = bundle.getInt("ControlCenter_KEY_SERVICE_COMMAND");
        switch (serviceCommand) {
          case 0:
            // stopSelf only schedules the stop, so the flag is written here as well as in
            // onDestroy.
            stopSelf();
            FloatingPreferences.putValue(this, FloatingPreferences.IS_FLOATING_HANDLE_ENABLE, false);
            bridge.setEnabled(false);
            break;
          case 1:
            FloatingPreferences.putValue(this, FloatingPreferences.IS_FLOATING_HANDLE_ENABLE, true);
            bridge.setEnabled(true);
            break;
        }
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind; the service is driven only through start intents.
    return null;
  }
}
