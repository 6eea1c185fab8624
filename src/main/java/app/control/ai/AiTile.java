package app.control.ai;

import android.content.Context;

import app.control.DefaultAppTile;

import com.velnedor.controlcenter.freegg.R;

/**
 * Tile for the default AI assistant app. When that app can't be opened, the AI assistant selection
 * screen in SettingActivity opens instead.
 */
public final class AiTile extends DefaultAppTile {
    public static final String[] aiPackages = {
        "com.google.android.apps.bard",
        "com.openai.chatgpt",
        "com.microsoft.copilot",
        "com.google.android.googlequicksearchbox"
    };

    public AiTile() {
        super("OPEN_AI_SELECTION");
        type = SettingType.SETTING_AI;
        titleRes = R.string.title_setting_ai;
        iconRes = R.drawable.ic_ai_ios;
        iconResOneUi = R.drawable.ic_ai_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_AI";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_AI";
        cachedViews = null;
    }

    /**
     * Reads the package under key_default_app_ai, or else the first installed one of aiPackages.
     */
    public static String getDefaultPackage(Context context) {
        return readOrCacheSetting(context, context.getString(R.string.key_default_app_ai), aiPackages);
    }

    @Override
    protected String defaultPackage(Context context) {
        return getDefaultPackage(context);
    }
}
