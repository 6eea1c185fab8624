package app.control.camera;

import android.content.Context;

import app.control.DefaultAppTile;

import com.velnedor.controlcenter.freegg.R;

/**
 * Tile for the default camera app. When that app can't be opened, the camera app selection screen
 * in SettingActivity opens instead.
 */
public final class CameraTile extends DefaultAppTile {
    public static final String[] cameraPackages = {
        "com.sec.android.app.camera",
        "com.google.android.GoogleCamera",
        "com.android.camera",
        "com.android.camera2",
        "org.codeaurora.snapcam"
    };

    public CameraTile() {
        super("OPEN_CAMERA_SELECTION");
        type = SettingType.SETTING_CAMERA;
        titleRes = R.string.title_setting_camera;
        iconRes = R.drawable.ic_camera_ios;
        iconResOneUi = R.drawable.ic_camera_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_CAMERA";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_CAMERA";
        cachedViews = null;
    }

    /**
     * Reads the package under key_default_app_camera, or else the first installed one of
     * cameraPackages.
     */
    public static String getDefaultPackage(Context context) {
        return readOrCacheSetting(context, context.getString(R.string.key_default_app_camera), cameraPackages);
    }

    @Override
    protected String defaultPackage(Context context) {
        return getDefaultPackage(context);
    }
}
