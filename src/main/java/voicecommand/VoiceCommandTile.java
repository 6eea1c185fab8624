/*
 * Sets up a half-width, one-span tile by filling the fields BasePanel inherits, including separate
 * tap and long-press action strings and a second icon for the One UI style. Each state factory
 * builds a new system intent and passes it through openScreen. The default state starts voice
 * commands, and the hidden state opens the voice input settings page.
 */
package voicecommand;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;

/**
 * Starts voice commands with Intent.ACTION_VOICE_COMMAND; a long-press opens the voice input settings.
 */
public final class VoiceCommandTile extends BasePanel {
    public VoiceCommandTile() {
        type = SettingType.SETTING_VOICE_COMMAND;
        titleRes = R.string.title_setting_voice_command;
        iconRes = R.drawable.ic_voice_command_ios;
        iconResOneUi = R.drawable.ic_voice_command_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOICE_COMMAND";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOICE_COMMAND";
        cachedViews = null;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // A fresh Intent is created each time a default state is requested.
        return openScreen(context, new Intent(Intent.ACTION_VOICE_COMMAND));
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        return openScreen(context, new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
    }

    /**
     * Does nothing; this tile leaves the RemoteViews unchanged.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
