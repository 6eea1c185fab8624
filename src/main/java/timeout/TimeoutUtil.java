/*
 * Full-width screen timeout tile. A tap, given write-settings permission, picks the next value
 * from the user's list and writes SCREEN_OFF_TIMEOUT. A long-press opens TimeoutSelectActivity
 * behind the same permission check. updateRemoteViews shows the current value as text in the
 * auto-lock wording. Unlike most tiles, this one makes no lock-screen check.
 */
package timeout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.activity.TimeoutSelectActivity;
import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;
import app.permission.PermissionUtils;
import app.prefs.AppPrefs;
import app.tiles.autolock.AutoLockTile;

/**
 * Screen timeout tile. A tap moves Settings.System.SCREEN_OFF_TIMEOUT to the next longer entry
 * of the chosen list (AppPrefs.getScreenTimeoutList), back to the first after the last one; a
 * long-press opens TimeoutSelectActivity. The tile shows the current timeout.
 */
public final class TimeoutUtil extends BasePanel {
    /**
     * The timeouts offered, in milliseconds: 15000 is 15 seconds and 3600000 is 1 hour.
     */
    public static final int[] DURATIONS = {15000, 30000, 60000, 120000, 180000, 300000, 600000, 900000, 1200000, 1800000, 3600000};

    public TimeoutUtil() {
        type = SettingType.SETTING_TIMEOUT;
        titleRes = R.string.title_setting_timeout;
        iconRes = R.drawable.ic_timeout_ios;
        iconResOneUi = R.drawable.ic_timeout_oneui;
        // Not half-width, so the list panel never pairs it with another tile and it always gets a
        // row of its own.
        halfWidth = false;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_TIMEOUT";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_TIMEOUT";
        cachedViews = null;
    }

    /**
     * Same wording as the auto-lock durations: 30000 gives "30 seconds", 120000 "2 minutes".
     */
    public static String formatDuration(Context context, long ms) {
        return AutoLockTile.formatDuration(context, ms);
    }

    /**
     * Falls back to 30 000 ms when the system setting is absent.
     */
    public static int getScreenTimeout(Context context) {
        // Values are in milliseconds, the unit the tap's cycling compares against.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    /**
     * Writing the setting needs the write-settings permission; without it the permission view is
     * shown instead.
     */
    @Override
    public final PanelState createDefaultState(Context context) {
        PanelState state = new PanelState(this, true);
        if (!PermissionUtils.canWriteSettings(context)) {
            state.label = context.getString(R.string.permission_change_system_setting);
            return state;
        }
        int current = getScreenTimeout(context);
        // first and next stay at -1 when no entry parses.
        int first = -1;
        int next = -1;
        // The first entry in list order above the current timeout wins, so an ascending list
        // gives the next longer one. Entries that fail to parse are skipped.
        for (String value : AppPrefs.getScreenTimeoutList(context)) {
            int ms;
            try {
                ms = Integer.parseInt(value);
            } catch (Exception ignore) {
                continue;
            }
            // The first entry that parses is kept as the wrap-around target.
            if (first < 0) {
                first = ms;
            }
            if (ms > current) {
                next = ms;
                break;
            }
        }
        // A current timeout at or past every entry wraps to the first one. Example: with list
        // 15000, 30000, 60000, a current 60000 gives 15000, and a current 20000 gives 30000.
        if (next < 0) {
            next = first;
        }
        // An empty or fully unparsable list leaves next at -1, and an entry of 0 is also skipped,
        // so nothing is written; refresh is still set.
        if (next > 0) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, next);
        }
        state.refresh = true;
        return state;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        PanelState state = new PanelState(this, true);
        // The dialog writes the system setting, so it needs the same permission.
        if (!PermissionUtils.canWriteSettings(context)) {
            state.label = context.getString(R.string.permission_change_system_setting);
            return state;
        }
        return openScreen(context, new Intent(context, TimeoutSelectActivity.class));
    }

    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        remoteViews.setInt(R.id.img_icon, "setColorFilter", Color.WHITE);
        remoteViews.setTextColor(R.id.txt_des, Color.WHITE);
        // The system value is read on every redraw, so a change made elsewhere shows at the next
        // update.
        remoteViews.setTextViewText(R.id.txt_des, formatDuration(context, getScreenTimeout(context)));
    }
}
