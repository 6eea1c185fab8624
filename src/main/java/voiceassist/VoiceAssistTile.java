/*
 * Configures the tile only through inherited BasePanel fields set in the constructor: a half-width
 * tile spanning one cell, with a tap action string, a long-press action string and both icon sets.
 * The two state factories each wrap a freshly built system intent in openScreen. The default state
 * targets the voice assistant and the hidden state targets the voice input settings page.
 */
package voiceassist;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;

/**
 * Starts the voice assistant with Intent.ACTION_VOICE_ASSIST; a long-press opens the voice input settings.
 */
public final class VoiceAssistTile extends BasePanel {
    public VoiceAssistTile() {
        type = SettingType.SETTING_VOICE_ASSIST;
        titleRes = R.string.title_setting_voice_assist;
        iconRes = R.drawable.ic_voice_assist_ios;
        iconResOneUi = R.drawable.ic_voice_assist_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOICE_ASSIST";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOICE_ASSIST";
        cachedViews = null;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // A new Intent is built on every call, so two states never share one intent object.
        return openScreen(context, new Intent(Intent.ACTION_VOICE_ASSIST));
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
