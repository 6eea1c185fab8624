package back;

import android.accessibilityservice.AccessibilityService;

import com.velnedor.controlcenter.freegg.R;

import app.panel.GlobalActionTile;

/**
 * Goes back, as the system back key does, through the app's accessibility service. A tap and a
 * long-press do the same.
 */
public final class BackTile extends GlobalActionTile {
    public BackTile() {
        super(AccessibilityService.GLOBAL_ACTION_BACK);
        type = SettingType.SETTING_BACK;
        titleRes = R.string.title_setting_back;
        iconRes = R.drawable.ic_back_ios;
        iconResOneUi = R.drawable.ic_back_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_BACK";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_BACK";
        cachedViews = null;
    }
}
