/*
 * Drives a torch tile in a control panel. createDefaultState toggles the camera torch,
 * createHiddenState sets KEY_SHOW_FLASH_LEVEL, and the close action clears it again. Five level
 * actions light the torch if needed, apply a strength and save it. toggleTorch flips the shared
 * flashOn flag and, when switching on, reapplies the level saved under KEY_FLASH_STRENG through
 * setTorchStrength. setTorchStrength uses the public strength API from API 33; below that it reads
 * a strength constant from the camera manager by reflection and invokes a three-argument
 * setTorchMode. updateRemoteViews draws the icon, tint and background from flashOn and the panel
 * style.
 */
package settings.flash;

import android.content.Context;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.panel.BasePanel;
import app.prefs.AppPrefs;

public final class FlashSetting extends BasePanel {
    /**
     * Indexed by level 0 to 4; below API 33 setTorchStrength reads the field of this name from the
     * camera manager.
     */
    public static final String[] TORCH_STRENGTH_FIELDS = {"TORCH_STRENGTH_1", "TORCH_STRENGTH_2", "TORCH_STRENGTH_3", "TORCH_STRENGTH_4", "TORCH_STRENGTH_5"};
    /**
     * The index in this array is the level passed to setTorchStrength and saved, so the first
     * action means level 0 and the last means level 4.
     */
    public static final String[] FLASH_LEVEL_ACTIONS = {"com.velnedor.controlcenter.freegg.INTENT_ACTION_FLASH_LEVEL_1", "com.velnedor.controlcenter.freegg.INTENT_ACTION_FLASH_LEVEL_2", "com.velnedor.controlcenter.freegg.INTENT_ACTION_FLASH_LEVEL_3", "com.velnedor.controlcenter.freegg.INTENT_ACTION_FLASH_LEVEL_4", "com.velnedor.controlcenter.freegg.INTENT_ACTION_FLASH_LEVEL_5"};
    /**
     * Tracked torch state: only toggleTorch changes it, and it is flipped back when the camera
     * call throws.
     */
    public boolean flashOn = false;
    /**
     * Set from setTorchStrength's return value each time toggleTorch switches the torch on.
     */
    public boolean flashStrengthResult = false;

    public FlashSetting() {
        type = SettingType.SETTING_FLASH;
        titleRes = R.string.title_setting_flash;
        iconRes = 2131230960;
        iconResOneUi = 2131230961;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_FLASH";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_FLASH";
        cachedViews = null;
    }

    @Override
    public final boolean isSupported(Context context) {
        return true;
    }

    @Override
    public final PanelState resolveAction(Context context, String intentAction) {
        // The base class handles the shared actions first; an enabled result means it already
        // consumed this action.
        PanelState state = super.resolveAction(context, intentAction);
        if (state.enabled) {
            return state;
        }
        boolean levelMatched = false;
        int level = 0;
        // Finds the index of the matching level action. For example, FLASH_LEVEL_ACTIONS[2] yields
        // level 2, which setTorchStrength maps to the third of five steps.
        while (level < 5) {
            if (FLASH_LEVEL_ACTIONS[level].equalsIgnoreCase(intentAction)) {
                // Switches the torch on first if it is off, so picking a level also lights it.
                if (!flashOn) {
                    toggleTorch(context);
                }
                // The level is saved only when it was applied, so after a failed call the next
                // toggle uses the previously saved level.
                if (setTorchStrength(context, level)) {
                    AppPrefs.putSharedValue(context, "KEY_FLASH_STRENG", level);
                }
                levelMatched = true;
                break;
            }
            level++;
        }
        if (levelMatched) {
            state.enabled = true;
            state.vibrate = true;
        } else if (intentAction.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_CLOSE_FLASH")) {
            AppPrefs.putSharedValue(context, "KEY_SHOW_FLASH_LEVEL", false);
            state.enabled = true;
        } else {
            // Any other action is passed back without the refresh and owner fields being set.
            return state;
        }
        // Reached only for a level action or the close action; both ask for a refresh owned by
        // this panel.
        state.refresh = true;
        state.owner = this;
        return state;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState panelState = new PanelState(this, true);
        // toggleTorch flips flashOn back if the camera throws, so the refreshed tile matches the
        // real torch state.
        toggleTorch(context);
        panelState.message = null;
        panelState.refresh = true;
        return panelState;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        PanelState panelState = new PanelState(this, true);
        panelState.refresh = true;
        // Sets the same flag that the close action in resolveAction clears.
        AppPrefs.putSharedValue(context, "KEY_SHOW_FLASH_LEVEL", true);
        return panelState;
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        int circleBackground;
        int iconRes;
        // Stays white unless the torch is on in style 1.
        int colorFilter = Color.WHITE;
        // Style 1 tints the icon blue or with the accent color when lit. The other style swaps in
        // a blue circle or a custom background instead and keeps the tint white.
        if (panelStyle == 1) {
            int icon = 2131230960;
            circleBackground = getCircleBackground(context);
            if (flashOn) {
                circleBackground = getPanelBackground(context);
                icon = 2131230962;
                // The tint is the user's accent color when custom panel colors are on, otherwise a
                // fixed blue.
                if (AppPrefs.isPanelColorCustom(context)) {
                    colorFilter = AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR");
                } else {
                    colorFilter = Color.parseColor("#1581ee");
                }
            }
            // Clears the padding so the circle resource fills the background view.
            remoteViews.setViewPadding(getBackgroundId(), 0, 0, 0, 0);
            remoteViews.setInt(getBackgroundId(), "setBackgroundResource", circleBackground);
            iconRes = icon;
        } else {
            int icon = 2131230961;
            circleBackground = getCircleBackground(context);
            if (flashOn) {
                icon = 2131230963;
                circleBackground = R.drawable.bg_circle_blue;
            }
            boolean isPanelColorCustom = AppPrefs.isPanelColorCustom(context);
            // The custom background is used only while the torch is lit; when it is off, the plain
            // circle is drawn even with custom colors.
            boolean customBackground = isPanelColorCustom && flashOn;
            iconRes = icon;
            setCustomBackground(context, remoteViews, customBackground, circleBackground);
        }
        // Set on every update so the white default overwrites a tint left from a lit state.
        remoteViews.setInt(R.id.img_icon, "setColorFilter", colorFilter);
        remoteViews.setImageViewResource(R.id.img_icon, iconRes);
    }

    public final void toggleTorch(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraId = findFlashCameraId(cameraManager);
        // With no camera service or no camera that has a flash, nothing happens and flashOn is
        // unchanged.
        if (cameraId != null && cameraManager != null) {
            // Flipped before the call so the branch below knows the target state.
            this.flashOn = !this.flashOn;
            try {
                if (this.flashOn) {
                    int savedLevel = AppPrefs.getSharedInt(context, "KEY_FLASH_STRENG");
                    // An unset or out-of-range saved level falls back to 4, which maps to the
                    // device's maximum strength on API 33 and later.
                    if (savedLevel < 0 || savedLevel > 4) {
                        savedLevel = 4;
                    }
                    // Turns the torch on first, then applies the strength. On API 33 and later,
                    // setTorchStrength turns it on again at that level.
                    cameraManager.setTorchMode(cameraId, this.flashOn);
                    this.flashStrengthResult = setTorchStrength(context, savedLevel);
                } else {
                    cameraManager.setTorchMode(cameraId, this.flashOn);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // The torch did not switch, so the flag goes back to the torch's real state.
                this.flashOn = !this.flashOn;
            }
        }
    }

    /**
     * Clamps level to 0 to 4 and returns whether a strength was applied.
     */
    public static boolean setTorchStrength(Context context, int level) {
        boolean applied = false;
        if (level < 0) {
            level = 0;
        }
        if (level > 4) {
            level = 4;
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // API 33 is the first level with turnOnTorchWithStrengthLevel and
        // FLASH_INFO_STRENGTH_MAXIMUM_LEVEL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // Maps the level onto the device range. With a maximum of 10, level=0 gives 1*10/5=2 and
                // level=4 gives 10. With a maximum of 3, level=0 gives 3/5=0.
                int strengthLevel = (level + 1) * cameraManager.getCameraCharacteristics(findFlashCameraId(cameraManager)).get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL) / 5;
                // The 0 from a small maximum is raised to 1, the lowest strength the torch
                // accepts.
                if (strengthLevel <= 0) {
                    strengthLevel = 1;
                }
                // This call also lights the torch, so calling setTorchStrength while the torch is
                // off turns it on.
                cameraManager.turnOnTorchWithStrengthLevel(findFlashCameraId(cameraManager), strengthLevel);
                return true;
            } catch (CameraAccessException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Below API 33: read the strength constant by name and call the hidden setTorchMode overload
        String cameraId = findFlashCameraId(cameraManager);
        // level is already clamped, so this index is always in bounds.
        String fieldName = TORCH_STRENGTH_FIELDS[level];
        try {
            // Searched up the class chain because the constant may be declared on a superclass of
            // the runtime manager class.
            Field field = findDeclaredField(cameraManager.getClass(), fieldName);
            field.setAccessible(true);
            // A missing field or a failed reflective call leaves applied false, so resolveAction
            // does not save the level.
            if (setTorchModeCompat(cameraManager, cameraId, ((Integer) field.get(cameraManager)).intValue())) {
                applied = true;
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
        if (applied) {
            return true;
        }
        return false;
    }

    // Prefers a back-facing camera with flash, otherwise the last front-facing one with flash
    public static String findFlashCameraId(CameraManager cameraManager) {
        // Holds the last front-facing camera with flash seen so far; it is returned when no back
        // camera with flash turns up.
        String frontId = null;
        if (cameraManager == null) {
            return frontId;
        }
        try {
            // For ids 0 (back, flash) and 1 (front, flash) this returns 0 at once. For ids 0
            // (back, no flash) and 1 (front, flash) it returns 1.
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                int lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == CameraCharacteristics.LENS_FACING_BACK && cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    return cameraId;
                }
                if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT && cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    frontId = cameraId;
                }
            }
            return frontId;
        } catch (CameraAccessException e) {
            // An access failure part-way through the scan returns any front camera already found,
            // or null.
            return frontId;
        }
    }

    /**
     * getDeclaredField sees only one class, so this walks up the superclasses until one declares
     * the name. If none does, the exception from the last class checked is rethrown.
     */
    public static Field findDeclaredField(Class<?> cls, String name) throws NoSuchFieldException {
        try {
            return cls.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            Class superclass = cls.getSuperclass();
            if (superclass != null) {
                return findDeclaredField(superclass, name);
            }
            throw e;
        }
    }

    /**
     * Looks up a setTorchMode(String, boolean, int) overload on the platform class and always asks
     * for the torch on. Any failure, including the overload being absent, gives false.
     */
    public static boolean setTorchModeCompat(CameraManager cameraManager, String cameraId, int level) {
        try {
            Method method = CameraManager.class.getMethod("setTorchMode", String.class, Boolean.TYPE, Integer.TYPE);
            method.setAccessible(true);
            method.invoke(cameraManager, cameraId, true, level);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
