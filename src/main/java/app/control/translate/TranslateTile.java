package app.control.translate;

import android.content.Context;

import app.control.DefaultAppTile;

import com.velnedor.controlcenter.freegg.R;

/**
 * Tile for the default translate app. When that app can't be opened, the translate app selection
 * screen in SettingActivity opens instead.
 */
public final class TranslateTile extends DefaultAppTile {
    public static final String[] translatePackages = {
        "com.samsung.android.app.interpreter",
        "com.google.android.apps.translate",
        "com.microsoft.translator",
        "ru.yandex.translate"
    };

    public TranslateTile() {
        super("OPEN_TRANS_SELECTION");
        type = SettingType.SETTING_TRANSLATE;
        titleRes = R.string.title_setting_trans;
        iconRes = R.drawable.ic_translate_ios;
        iconResOneUi = R.drawable.ic_translate_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_TRANSLATE";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_TRANSLATE";
        cachedViews = null;
    }

    /**
     * Reads the package under key_default_app_trans, or else the first installed one of
     * translatePackages.
     */
    public static String getDefaultPackage(Context context) {
        return readOrCacheSetting(context, context.getString(R.string.key_default_app_trans), translatePackages);
    }

    @Override
    protected String defaultPackage(Context context) {
        return getDefaultPackage(context);
    }
}
