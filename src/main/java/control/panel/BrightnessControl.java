/*
 * Drives a brightness tile on a widget panel. resolveAction turns a stepped up/down action or one
 * of 15 level actions into a level from 0 to 15, stores it in brightnessLevel, then calls
 * createDefaultState, which writes level*255/15 to the system brightness setting. A long press
 * goes to createHiddenState, which either flips the adaptive brightness mode or sets brightness to
 * 0, depending on a stored preference. It also records KEY_LONGPRESS_TIME, so createDefaultState
 * ignores level changes for 500 ms after a long press. updateRemoteViews reads the live brightness
 * back to choose level drawables and tints, and the static helpers read and write Settings.System.
 */
package control.panel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;
import app.permission.PermissionUtils;
import app.prefs.AppPrefs;
import resources.ControlResources;
import app.calvovo.util.PanelController;

public final class BrightnessControl extends BasePanel {

    /**
     * Level last chosen by resolveAction and read by createDefaultState right after; it keeps its
     * value between calls, so createDefaultState applies whatever level was stored last.
     */
    public int brightnessLevel = 0;

    /**
     * No click action is set. The long-press string registered here is the one resolveAction
     * compares against to route a press to createHiddenState.
     */
    public BrightnessControl() {
        this.type = SettingType.SETTING_BR;
        this.titleRes = R.string.title_setting_br_change;
        this.iconRes = 2131230945;
        this.iconResOneUi = 2131230945;
        this.span = 2;
        this.halfWidth = false;
        this.clickAction = null;
        this.longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_BR";
    }

    /**
     * Actions that match neither a level string nor the long-press string get a PanelState built
     * with false and change nothing.
     */
    @Override
    public final PanelState resolveAction(Context context, String action) {
        int targetLevel = -1;

        if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_UP")
                || action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_DOWN")) {
            // brightness 0-255 mapped to a 0-15 level
            int level = getBrightness(context) / 17;
            // Example: brightness 100 gives level 100/17 = 5. With a step of 2, UP gives 7 and
            // DOWN gives 3. DOWN from level 1 goes to -1, which the clamp below raises to 0.
            int step = AppPrefs.getVolumeBrStep(context);
            if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_UP")) {
                level += step;
            } else {
                level -= step;
            }
            if (level < 0) {
                level = 0;
            }
            if (level > 15) {
                level = 15;
            }
            targetLevel = level;
        } else {
            // Only the stepped branch can produce level 0. If none of the 15 strings matches,
            // targetLevel stays -1 and the action falls through to the long-press and default
            // checks.
            for (int i = 0; i < 15; i++) {
                if (action.equalsIgnoreCase(ControlResources.brightnessActions[i])) {
                    // level buttons select levels 1-15
                    targetLevel = i + 1;
                    break;
                }
            }
        }

        if (targetLevel >= 0) {
            // The level is stored and applied only when isPremiumControl returns false. When it
            // returns true, the level is dropped and a state whose selected field holds that
            // result is returned instead.
            if (!PanelController.getInstance(context).isPremiumControl(type)) {
                brightnessLevel = targetLevel;
                return createDefaultState(context);
            }
            PanelState state = new PanelState(this, true);
            state.selected = PanelController.getInstance(context).isPremiumControl(type);
            return state;
        } else if (action.equalsIgnoreCase(longClickAction)) {
            if (!PanelController.getInstance(context).isPremiumControl(type)) {
                PanelState lockedState = createHiddenState(context);
                lockedState.longPressed = true;
                return lockedState;
            }
            PanelState state = new PanelState(this, true);
            state.selected = PanelController.getInstance(context).isPremiumControl(type);
            return state;
        } else {
            return new PanelState(this, false);
        }
    }

    /**
     * Always returns a state with refresh set, even when no write happens because permission is
     * missing or a long press was recent.
     */
    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState state = new PanelState(this, true);

        // Without write-settings permission nothing is written, and the label carries the
        // permission prompt string instead.
        if (!PermissionUtils.canWriteSettings(context)) {
            state.label = context.getString(R.string.permission_change_system_setting);
        } else {
            // VolumeControl writes this same key, so a long press on either control suppresses
            // level taps on both for 500 ms.
            long longpressTime = AppPrefs.getSharedLong(context, "KEY_LONGPRESS_TIME");
            // skip a level change right after a long press
            if (System.currentTimeMillis() - longpressTime >= 500L) {
                int currentBrightness = getBrightness(context);
                // Level 8 maps to 8*255/15 = 136, and level 15 maps to 255. Because 255 = 15*17,
                // this reverses the /17 used when reading, rounded down to a multiple of 17.
                int targetBrightness = brightnessLevel * 255 / 15;

                // When the setting already equals the target, nothing is written and no message
                // can be attached.
                if (targetBrightness != currentBrightness) {
                    setBrightness(context, targetBrightness);
                    // The value is re-read to see whether the write took effect. With adaptive
                    // mode on and the value unchanged, the max_br message is attached. Below
                    // Android M setBrightness writes nothing, so the value also stays the same
                    // there.
                    int newBrightness = getBrightness(context);
                    boolean adaptiveEnabled = getBrightnessMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                    if (adaptiveEnabled && currentBrightness == newBrightness) {
                        state.message = context.getString(R.string.max_br);
                    }
                }
            }
        }

        state.refresh = true;
        return state;
    }

    /**
     * Behaviour follows the key_longpress_br preference, which falls back to the auto value when
     * unset.
     */
    @Override
    public final PanelState createHiddenState(Context context) {
        PanelState state = new PanelState(this, true);

        if (!PermissionUtils.canWriteSettings(context)) {
            state.label = context.getString(R.string.permission_change_system_setting);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String autoValue = context.getString(R.string.pref_value_longpress_brigthness_auto);
            String longpressAction = prefs.getString(
                    context.getString(R.string.key_longpress_br),
                    autoValue
            );

            boolean changed = false;
            if (autoValue.equals(longpressAction)) {
                // Adding 1 modulo 2 flips between manual (0) and automatic (1): mode 1 becomes 0
                // and mode 0 becomes 1.
                int newMode = (getBrightnessMode(context) + 1) % 2;
                // Below Android M nothing is written, yet changed is still set, so the message
                // then reports the unchanged mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(context)) {
                        Settings.System.putInt(context.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE, newMode);
                    } else {
                        // Without permission, the mode is not flipped on this press; instead the
                        // system screen for granting write access to this package is opened.
                        try {
                            Intent intent = new Intent(
                                    Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // Context that is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                changed = true;
            } else {
                // Any other preference value sets brightness to 0 and attaches no message.
                setBrightness(context, 0);
            }

            if (changed) {
                // The mode is read back after the write, so the message shows the mode actually in
                // effect rather than the one requested.
                boolean adaptiveEnabled = getBrightnessMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                String autoState = context.getString(adaptiveEnabled ? R.string.on : R.string.off);
                state.message = context.getString(R.string.adaptive_brightness) + ": " + autoState;
            }
        }

        state.refresh = true;
        // The time is stored even when permission was missing, so a tap within 500 ms is still
        // ignored by createDefaultState.
        AppPrefs.putSharedValue(context, "KEY_LONGPRESS_TIME", System.currentTimeMillis());
        return state;
    }

    /**
     * Redraws from the live system values rather than from brightnessLevel, so changes made
     * outside the panel also show.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews views) {
        int[] levelDrawables;
        // Style 1 uses the iOS drawable set; every other value uses the One UI set.
        if (panelStyle == 1) {
            levelDrawables = ControlResources.levelDrawablesIos;
        } else {
            levelDrawables = ControlResources.levelDrawablesOneUi;
        }

        boolean adaptiveEnabled = getBrightnessMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        if (adaptiveEnabled) {
            views.setViewVisibility(R.id.txt_br_auto, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.txt_br_auto, View.GONE);
        }

        // Brightness 136 gives index 8, and 255 gives 15. The clamp lowers the index to the last
        // entry when the array is shorter, and the same index selects the brightness icon.
        int level = getBrightness(context) / 17;
        if (level >= levelDrawables.length) {
            level = levelDrawables.length - 1;
        }

        views.setImageViewResource(R.id.layout_brigness, levelDrawables[level]);
        views.setImageViewResource(R.id.img_br, ControlResources.brightnessIcons[level]);

        // Tints apply only for style 2. Custom colours use the stored accent for the bar and the
        // text, and white for the icons. Otherwise the bar and text filters are cleared with 0,
        // and the icons take the One UI icon colour.
        if (panelStyle == 2) {
            if (AppPrefs.isPanelColorCustom(context)) {
                views.setInt(R.id.txt_br_auto, "setColorFilter", AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR"));
                views.setInt(R.id.layout_brigness, "setColorFilter", AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR"));
                views.setInt(R.id.img_br, "setColorFilter", Color.WHITE);

                views.setInt(R.id.img_br_up_icon, "setColorFilter", Color.WHITE);
                views.setInt(R.id.img_br_down_icon, "setColorFilter", Color.WHITE);
            } else {
                views.setInt(R.id.txt_br_auto, "setColorFilter", 0);
                views.setInt(R.id.layout_brigness, "setColorFilter", 0);
                views.setInt(R.id.img_br, "setColorFilter", context.getColor(R.color.volume_br_icon_oneui));

                views.setInt(R.id.img_br_up_icon, "setColorFilter", context.getColor(R.color.volume_br_icon_oneui));
                views.setInt(R.id.img_br_down_icon, "setColorFilter", context.getColor(R.color.volume_br_icon_oneui));
            }
        }
    }

    /**
     * Returns 0, the value of SCREEN_BRIGHTNESS_MODE_MANUAL, when the setting is missing, so
     * callers treat that case as manual mode.
     */
    public static int getBrightnessMode(Context context) {
        int mode = 0;
        try {
            mode = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * Returns the raw setting, normally 0 to 255, or 0 when it is missing.
     */
    public static int getBrightness(Context context) {
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * Values are not clamped here; callers pass 0 or level*255/15, both within 0 to 255. Below
     * Android M nothing is written. Without permission the grant screen opens instead of a write.
     */
    public static void setBrightness(Context context, int brightness) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(context)) {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, brightness);
            } else {
                try {
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
