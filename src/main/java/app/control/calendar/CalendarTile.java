package app.control.calendar;

import android.content.Context;

import app.control.DefaultAppTile;

import com.velnedor.controlcenter.freegg.R;

/**
 * Tile for the default calendar app. When that app can't be opened, the calendar app selection
 * screen in SettingActivity opens instead.
 */
public final class CalendarTile extends DefaultAppTile {
    public static final String[] calendarPackages = {
        "com.samsung.android.calendar",
        "com.google.android.calendar",
        "com.android.calendar",
        "com.microsoft.office.outlook"
    };

    public CalendarTile() {
        super("OPEN_CALENDAR_SELECTION");
        type = SettingType.SETTING_CALENDAR;
        titleRes = R.string.title_setting_calendar;
        iconRes = R.drawable.ic_calendar_ios;
        iconResOneUi = R.drawable.ic_calendar_oneui;
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_CALENDAR";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_CALENDAR";
        cachedViews = null;
    }

    /**
     * Reads the package under key_default_app_calendar, or else the first installed one of
     * calendarPackages.
     */
    public static String getDefaultPackage(Context context) {
        return readOrCacheSetting(context, context.getString(R.string.key_default_app_calendar), calendarPackages);
    }

    @Override
    protected String defaultPackage(Context context) {
        return getDefaultPackage(context);
    }
}
