/*
 * Only sets the tile's fields: the global action passed to GlobalActionTile, its type, its title
 * and icons for both styles, a half-width single span, and the broadcast actions for click and
 * long-press.
 */
package home;

import android.accessibilityservice.AccessibilityService;

import com.velnedor.controlcenter.freegg.R;

import app.panel.GlobalActionTile;

/**
 * Goes to the home screen, as the system home key does, through the app's accessibility service. A
 * tap and a long-press do the same.
 */
public final class HomeTile extends GlobalActionTile {
    public HomeTile() {
        super(AccessibilityService.GLOBAL_ACTION_HOME);
        type = SettingType.SETTING_HOME;
        titleRes = R.string.title_setting_home;
        iconRes = R.drawable.ic_home_ios;
        iconResOneUi = R.drawable.ic_home_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_HOME";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_HOME";
        cachedViews = null;
    }
}
