/*
 * Launches a voice recorder app from a panel tile. The app comes from a stored setting, with a
 * fixed list of candidate packages passed in for the lookup. createDefaultState opens it full
 * screen, and createHiddenState opens it in a floating window when it is installed. Both fall back
 * to the settings activity with the OPEN_VOICE_SELECTION extra, and both return an enabled
 * PanelState either way.
 */
package settings.voice;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PopupLauncher;

import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;

public final class VoiceMemoSetting extends BasePanel {
    /**
     * Candidate recorder packages handed to readOrCacheSetting when resolving the default app.
     */
    public static final String[] voiceApps = {"com.sec.android.app.voicenote", "com.google.android.apps.recorder",
            "voicerecorder.audiorecorder.voice", "com.coffeebeanventures.easyvoicerecorder"};

    public VoiceMemoSetting() {
        type = SettingType.SETTING_VOICE_MEMO;
        titleRes = R.string.title_setting_voice;
        iconRes = R.drawable.ic_voice_memo;
        iconResOneUi = 2131231071;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOICE";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOICEMEMO";
        cachedViews = null;
    }

    /**
     * Empty, so updates leave the tile's views as set up elsewhere.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        if (DeviceHelper.isPackageInstalled(context, getDefaultVoiceApp(context))) {
            PopupLauncher.openFloatingWindow(context, getDefaultVoiceApp(context));
        } else {
            try {
                Intent intent = new Intent(context, SettingActivity.class);
                intent.putExtra("EXTRA_SETTING_KEY", "OPEN_VOICE_SELECTION");
                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TASK starts that task fresh. A failed start is swallowed.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception e) {
            }
        }
        return new PanelState(this, true);
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // A false result from openFullscreen falls back to the same selection screen as
        // createHiddenState.
        if (!PopupLauncher.openFullscreen(context, getDefaultVoiceApp(context))) {
            try {
                Intent intent = new Intent(context, SettingActivity.class);
                intent.putExtra("EXTRA_SETTING_KEY", "OPEN_VOICE_SELECTION");
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception e) {
            }
        }
        return new PanelState(this, true);
    }

    public static String getDefaultVoiceApp(Context context) {
        return BasePanel.readOrCacheSetting(context, context.getString(R.string.key_default_app_voice), voiceApps);
    }
}
