/*
 * Half-width recents tile. GlobalActionTile is given the recents global action, and this
 * constructor only sets the descriptive fields and actions.
 */
package recent;

import android.accessibilityservice.AccessibilityService;

import com.velnedor.controlcenter.freegg.R;

import app.panel.GlobalActionTile;

/**
 * Opens the recent apps, as the system recents key does, through the app's accessibility service. A
 * tap and a long-press do the same.
 */
public final class RecentTile extends GlobalActionTile {
    public RecentTile() {
        // The global action id goes to the superclass; everything else is set here.
        super(AccessibilityService.GLOBAL_ACTION_RECENTS);
        type = SettingType.SETTING_RECENT;
        titleRes = R.string.title_setting_recent;
        iconRes = R.drawable.ic_recent_ios;
        iconResOneUi = R.drawable.ic_recent_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_RECENT";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_RECENT";
        cachedViews = null;
    }
}
