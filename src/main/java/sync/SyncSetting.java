/*
 * Half-width tile for the device-wide account sync flag. A tap, unless the lock screen blocks it,
 * flips ContentResolver's master sync and flags a refresh. A long-press opens sync settings
 * without that check. The switch shows the flag as read at draw time.
 */
package sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;

/**
 * Account sync switch: a tap turns the master sync on or off, a long-press opens the sync
 * settings.
 */
public final class SyncSetting extends BasePanel {
    public SyncSetting() {
        type = SettingType.SETTING_SYNC;
        titleRes = R.string.title_setting_sync;
        iconRes = R.drawable.ic_sync_ios;
        iconResOneUi = R.drawable.ic_sync_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_SYNC";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_SYNC";
        cachedViews = null;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState lockScreenState = getLockScreenState(context);
        if (lockScreenState != null) {
            return lockScreenState;
        }
        PanelState state = new PanelState(this, true);
        // Flips the global master flag from the value read now; it does not change any single
        // account's sync settings.
        ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
        // Set after the flip, so the refresh shows the new flag.
        state.refresh = true;
        return state;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        // No lock-screen check is made before opening sync settings.
        return openScreen(context, new Intent(Settings.ACTION_SYNC_SETTINGS));
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        showSwitchState(context, remoteViews, ContentResolver.getMasterSyncAutomatically());
    }
}
