/*
 * Defines the screen-recording tile of a panel. The constructor sets its type, title, icons,
 * half-width layout and the intent actions for click and long click. Opening the default state
 * launches the recorder activity in a fresh task, and opening the hidden state opens the app
 * gallery. updateRemoteViews tints the icon and background according to whether the recording
 * service is currently running.
 */
package app.recording;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import java.util.List;

import app.calvovo.util.DeviceHelper;
import app.panel.BasePanel;
import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.settings.recorder.RecorderActivity;
import com.hbisoft.hbrecorder.ScreenRecordService;

public final class ScreenRecordingSetting extends BasePanel {
    public ScreenRecordingSetting() {
        type = SettingType.SETTING_SCREEN_RECORDING;
        titleRes = R.string.title_setting_recording_screen;
        iconRes = R.drawable.recorder_icon;
        // drawable resource id
        iconResOneUi = 2131231044;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_SCREEN_RECORDER";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_SCREEN_RECORDER";
        cachedViews = null;
    }
    @Override
    public final PanelState createDefaultState(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start an activity, and
        // FLAG_ACTIVITY_CLEAR_TASK clears any existing task of that activity first. Any exception
        // from the launch is ignored, and a state is returned regardless.
        Intent intent = new Intent(context, RecorderActivity.class);
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
        return new PanelState(this, true);
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews views) {
        // The recording state is looked up once and used for both the icon colour and the
        // background.
        final boolean recording = isRecording(context);
        int bg = getCircleBackground(context);
        // style 1 tints the icon and swaps the background resource
        if (panelStyle == 1) {
            int iconColor = Color.WHITE;
            // While recording, the icon uses a fixed colour, or the stored custom accent colour
            // when custom panel colours are on, and the background swaps to the panel background.
            // Otherwise the icon is white on the circle background.
            if (recording) {
                iconColor = Color.parseColor("#D94E53");
                if (AppPrefs.isPanelColorCustom(context)) {
                    iconColor = AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR");
                }
                bg = getPanelBackground(context);
            }
            views.setInt(R.id.img_icon, "setColorFilter", iconColor);
            views.setInt(getBackgroundId(), "setBackgroundResource", bg);
        } else {
            // Other styles keep a white icon. Recording switches to the blue circle resource, and
            // the custom background applies only when custom colours are enabled and a recording
            // is running.
            bg = recording ? R.drawable.bg_circle_blue : bg;
            setCustomBackground(context, views, AppPrefs.isPanelColorCustom(context) && recording, bg);
            views.setInt(R.id.img_icon, "setColorFilter", Color.WHITE);
        }
    }

    public static boolean isRecording(Context context) {
        // Scans every running service (limit Integer.MAX_VALUE) for one whose class name equals
        // the recording service's. A null ActivityManager gives false.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> runningServices;
            runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                if (ScreenRecordService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    public final PanelState createHiddenState(Context context) {
        DeviceHelper.openAppGallery(context);
        return new PanelState(this, true);
    }
}
