/*
 * Controls media-stream volume from a widget panel. resolveAction turns a stepped up/down action
 * or one of 15 level actions into a stream index, stores it in volumeIndex, and calls
 * createDefaultState. That method applies the index with setVolume unless a long press happened in
 * the last 500 ms. A long press runs createHiddenState, which opens a volume UI or mutes the
 * stream depending on a preference, and records KEY_LONGPRESS_TIME. updateRemoteViews redraws the
 * level drawable and icon from the current stream volume, and the static getVolume and setVolume
 * wrap AudioManager for STREAM_MUSIC.
 */
package control.panel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;

import analytics.Analytics;
import app.panel.BasePanel;
import app.prefs.AppPrefs;
import resources.ControlResources;
import app.calvovo.util.PanelController;

public final class VolumeControl extends BasePanel {

    /**
     * Stream index last chosen by resolveAction. createDefaultState reads it, so it must be set
     * before that call.
     */
    public int volumeIndex = 0;

    public VolumeControl() {
        this.type = SettingType.SETTING_VOLUME;
        this.titleRes = R.string.title_setting_volume_change;
        this.iconRes = R.drawable.ic_volume_2_2;
        this.iconResOneUi = R.drawable.ic_volume_2_2;
        this.span = 2;
        this.halfWidth = false;
        this.clickAction = null;
        this.longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOLUME";
    }

    @Override
    public final PanelState resolveAction(Context context, String action) {
        int targetLevel = -1;

        if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_UP")
                || action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_DOWN")) {
            // The raw stream index is used as the level with no scaling, clamped to the stream's
            // own maximum. If getVolume fails it returns -1, and down then
            // clamps that to 0.
            int currentVolume = getVolume(context);
            // Example: index 7 with step 2 goes to 9 on UP. With a stream maximum of 15, UP from
            // 14 stops at 15, and DOWN from 1 stops at 0.
            int step = AppPrefs.getVolumeBrStep(context);
            if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_UP")) {
                currentVolume += step;
            } else {
                currentVolume -= step;
            }
            if (currentVolume < 0) {
                currentVolume = 0;
            }
            int maxVolume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume > maxVolume) {
                currentVolume = maxVolume;
            }
            targetLevel = currentVolume;
        } else {
            for (int i = 0; i < 15; i++) {
                if (action.equalsIgnoreCase(ControlResources.volumeActions[i])) {
                    // level buttons select levels 1-15
                    targetLevel = i + 1;
                    break;
                }
            }
        }

        // This is the same gate as in BrightnessControl: the index is applied only when
        // isPremiumControl returns false, and otherwise a state whose selected field holds that
        // result is returned.
        if (targetLevel >= 0) {
            if (!PanelController.getInstance(context).isPremiumControl(type)) {
                volumeIndex = targetLevel;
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
     * Always returns a refreshing state. BrightnessControl's long press also writes the shared
     * KEY_LONGPRESS_TIME key, so it can suppress a volume tap too.
     */
    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState state = new PanelState(this, true);

        long longpressTime = AppPrefs.getSharedLong(context, "KEY_LONGPRESS_TIME");
        // skip a level change right after a long press
        if (System.currentTimeMillis() - longpressTime >= 500L) {
            setVolume(context, volumeIndex);
        }

        state.refresh = true;
        return state;
    }

    /**
     * The key_longpress_volume preference defaults to the open-control value, so an unset
     * preference shows a volume UI rather than muting.
     */
    @Override
    public final PanelState createHiddenState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String openControlValue = context.getString(R.string.pref_value_longpress_volume_open_control);
        String longpressAction = prefs.getString(
                context.getString(R.string.key_longpress_volume),
                openControlValue
        );

        boolean uiShown = false;
        if (openControlValue.equals(longpressAction)) {
            // The system volume panel action exists from Android Q. On older releases, or when
            // starting the activity throws, uiShown stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Intent intent = new Intent(Settings.Panel.ACTION_VOLUME);
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    );
                    context.startActivity(intent);
                    Analytics.logEvent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOLUME_POPUP");
                    uiShown = true;
                } catch (Exception ignored) {
                    // fall back to the volume stream UI below
                }
            }

            if (!uiShown) {
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Setting the stream to its own current index with FLAG_SHOW_UI keeps the
                    // level and only displays the system volume UI.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            getVolume(context),
                            AudioManager.FLAG_SHOW_UI
                    );
                    uiShown = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Muting happens only when neither UI could be shown, and it is logged with the same
            // event as the explicit mute choice.
            if (!uiShown) {
                Analytics.logEvent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOLUME_MUTE");
                setVolume(context, 0);
            }
        } else {
            // Any other preference value mutes the stream directly.
            Analytics.logEvent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOLUME_MUTE");
            setVolume(context, 0);
        }

        // The timestamp is written on every path, so a tap within the next 500 ms does not undo
        // this result.
        AppPrefs.putSharedValue(context, "KEY_LONGPRESS_TIME", System.currentTimeMillis());
        // Unlike BrightnessControl, no message or refresh flag is set on the returned state.
        return new PanelState(this, true);
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews views) {
        int[] levelDrawables;
        if (panelStyle == 1) {
            levelDrawables = ControlResources.levelDrawablesIos;
        } else {
            levelDrawables = ControlResources.levelDrawablesOneUi;
        }

        // The live stream index serves directly as the drawable index, clamped to the last entry.
        // With a 15-entry array, index 20 would show entry 14.
        int volume = getVolume(context);
        if (volume >= levelDrawables.length) {
            volume = levelDrawables.length - 1;
        }
        views.setImageViewResource(R.id.layout_volume, levelDrawables[volume]);
        views.setImageViewResource(R.id.img_volume, ControlResources.volumeIcons[volume]);

        // Tints apply only for style 2. Custom colours use the stored accent for the bar and white
        // for the icons. Otherwise the bar filter is cleared with 0, and the icons take the One UI
        // icon colour.
        if (panelStyle == 2) {
            if (AppPrefs.isPanelColorCustom(context)) {
                views.setInt(R.id.layout_volume, "setColorFilter", AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR"));
                views.setInt(R.id.img_volume, "setColorFilter", Color.WHITE);

                views.setInt(R.id.img_volume_up_icon, "setColorFilter", Color.WHITE);
                views.setInt(R.id.img_volume_down_icon, "setColorFilter", Color.WHITE);
            } else {
                views.setInt(R.id.layout_volume, "setColorFilter", 0);
                views.setInt(R.id.img_volume, "setColorFilter", context.getColor(R.color.volume_br_icon_oneui));

                views.setInt(R.id.img_volume_up_icon, "setColorFilter", context.getColor(R.color.volume_br_icon_oneui));
                views.setInt(R.id.img_volume_down_icon, "setColorFilter", context.getColor(R.color.volume_br_icon_oneui));
            }
        }
    }

    /**
     * Returns -1 when the AudioManager call throws, so callers can receive a value below 0.
     */
    public static int getVolume(Context context) {
        int currentVolume = -1;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVolume;
    }

    /**
     * The key_show_volume_popup preference, false by default, decides whether the system volume UI
     * appears with the change. Errors are printed and not rethrown.
     */
    public static void setVolume(Context context, int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showUI = prefs.getBoolean(context.getString(R.string.key_show_volume_popup), false);
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    index,
                    showUI ? AudioManager.FLAG_SHOW_UI : 0
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
