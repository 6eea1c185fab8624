package app.control.note;

import android.content.Context;

import app.control.DefaultAppTile;

import com.velnedor.controlcenter.freegg.R;

/**
 * Tile for the default note app. When that app can't be opened, the note app selection screen in
 * SettingActivity opens instead.
 */
public final class NoteTile extends DefaultAppTile {
    public static final String[] notePackages = {
        "com.samsung.android.app.notes",
        "com.google.android.keep",
        "com.miui.notes",
        "com.microsoft.office.onenote",
        "com.evernote"
    };

    public NoteTile() {
        super("OPEN_NOTE_SELECTION");
        type = SettingType.SETTING_NOTE;
        titleRes = R.string.title_setting_note;
        iconRes = R.drawable.ic_note_ios;
        iconResOneUi = R.drawable.ic_note_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_NOTE";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_NOTE";
        cachedViews = null;
    }

    /**
     * Reads the package under key_default_app_note, or else the first installed one of
     * notePackages.
     */
    public static String getDefaultPackage(Context context) {
        return readOrCacheSetting(context, context.getString(R.string.key_default_app_note), notePackages);
    }

    @Override
    protected String defaultPackage(Context context) {
        return getDefaultPackage(context);
    }
}
