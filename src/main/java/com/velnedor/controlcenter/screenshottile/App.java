package com.velnedor.controlcenter.screenshottile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjection;

import app.calvovo.util.ProUpgradeConfig;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.activities.TakeScreenshotActivity;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotTileService;

import remoteconfig.ConfigValues;
import settings.SettingsStore;

/**
 * The application. It holds the settings and the state of the screen capture grant, which
 * outlive the activities that ask for and use it.
 */
public class App extends Application {
    /** No capture waits for the consent screen. */
    public static final int PENDING_NONE = 0;
    /** A full screenshot waits for the consent screen. */
    public static final int PENDING_FULL = 1;
    /** A partial screenshot waits for the consent screen. */
    public static final int PENDING_PARTIAL = 2;

    public static App instance;

    /** The projection of the capture running now; null between captures. */
    public static MediaProjection mediaProjection;

    /**
     * The user's consent to capture the screen (the result data of the consent screen), kept for
     * the next capture. Android 14 and up allow one projection per consent, so there it is used
     * once.
     */
    public static Intent screenshotPermission;
    public static int screenshotPermissionResultCode;

    /** True while the consent screen is shown. */
    public static boolean permissionPending;

    /** The capture asked for while the consent screen was shown: one of the PENDING_ values. */
    public static int pendingCapture = PENDING_NONE;

    /** The settings; prefManager is the same object. */
    public SettingsStore settings;
    public SettingsStore prefManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ProUpgradeConfig.getInstance().remoteConfig = new ConfigValues(this, R.xml.remote_config_defaults);

        instance = this;
        settings = new SettingsStore(this);
        prefManager = settings;
    }

    /**
     * Shows the screen capture consent unless a consent is kept or already on screen. The grant is
     * kept for the next capture, or used at once by a capture asked for meanwhile. The caller has
     * brought a foreground service (the given tile service or the basic one) up for the capture.
     */
    public static void requestScreenshotPermission(Activity activity, ScreenshotTileService service) {
        if (screenshotPermission != null || permissionPending) {
            return;
        }
        permissionPending = true;
        activity.startActivity(new Intent(activity, TakeScreenshotActivity.class)
                .putExtra(TakeScreenshotActivity.EXTRA_PERMISSION_ONLY, true));
    }
}
