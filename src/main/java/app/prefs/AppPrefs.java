/*
 * Static helpers that read and write app settings in two stores: the default SharedPreferences,
 * keyed by string resources, and a named private preferences file, keyed by literal strings
 * through the getShared* and putSharedValue pair. The boolean checks read a chosen option and
 * compare it with a resource value, ignoring case. The list getters split stored comma-separated
 * text, or build the first four built-in durations of a tile when nothing is stored. No state is
 * kept between calls.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;

import app.calvovo.util.ProUpgradeConfig;
import app.tiles.autolock.AutoLockTile;
import timeout.TimeoutUtil;

public final class AppPrefs {

    /**
     * Returns the stored default music package only if PackageManager can resolve it; an unset key
     * and an uninstalled package both give null. It reads the same key that isMusicAutoPickApp
     * checks for the auto-pick value.
     */
    public static String getInstalledMusicApp(Context context) {
        String pkg = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_music_app_default), null);
        if (pkg == null) {
            return null;
        } else {
            boolean installed = true;
            try {
                // Only the exception matters here; the returned PackageInfo is discarded.
                context.getPackageManager().getPackageInfo(pkg, 0);

            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }

            if (installed) {
                return pkg;
            } else {
                return null;
            }
        }
    }

    /**
     * Stored text is split on commas, so "5,10,30," gives three entries because split drops
     * trailing empty strings, and an empty stored string gives one empty entry. When the key is
     * unset, the first four AutoLockTile.shortAutoLockDurations values are turned into strings, so
     * that array needs at least four elements.
     */
    public static String[] getAutoLockList(Context context) {
        String value = getSharedString(context, "KEY_AUTO_LOCK_LIST");
        if (value != null) {
            return value.split(",");
        } else {
            String[] autoLockList = new String[4];
            for (int i = 0; i < 4; i++) {
                autoLockList[i] = String.valueOf(AutoLockTile.shortAutoLockDurations[i]);
            }
            return autoLockList;
        }
    }

    /**
     * Falls back to the auto background resource value when nothing is stored.
     */
    public static String getPanelBackgroundColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_panel_background_color), context.getString(R.string.pref_panel_background_auto));
    }

    /**
     * The key is the resource key with slot appended, so slot 3 reads key + "3". Returns
     * null when that key is unset.
     */
    public static String getPanelBackgroundCustomList(Context context, int slot) {
        return getSharedString(context, context.getString(R.string.key_panel_background_custom_list) + slot);
    }

    /**
     * Same format and fallback as getAutoLockList, using the first four of
     * TimeoutUtil.DURATIONS.
     */
    public static String[] getScreenTimeoutList(Context context) {
        String value = getSharedString(context, "KEY_SCREEN_TIMEOUT");
        if (value != null) {
            return value.split(",");
        } else {
            String[] screenTimeoutList = new String[4];
            for (int i = 0; i < 4; i++) {
                screenTimeoutList[i] = String.valueOf(TimeoutUtil.DURATIONS[i]);
            }
            return screenTimeoutList;
        }
    }

    /**
     * The stored value is zero-based and the result one-based: an unset key reads 0 and returns 1,
     * and a stored 2 returns 3.
     */
    public static int getVolumeBrStep(Context context) {
        int step = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.key_volume_br_step), 0);
        return step + 1;
    }

    /**
     * An unset key counts as auto-pick, because the default passed to getString is the very value
     * it is then compared with.
     */
    public static boolean isMusicAutoPickApp(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_music_app_default), context.getString(R.string.pref_music_auto_pick_app));
        return (value != null && value.equalsIgnoreCase(context.getString(R.string.pref_music_auto_pick_app)));
    }

    public static boolean isPanelColorCustom(Context context) {
        // Calling equalsIgnoreCase on the resource string rather than on the stored value means
        // that any value other than the custom option, including the default option, gives false.
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_panel_accent_color), context.getString(R.string.pref_panel_color_default));
        return context.getString(R.string.pref_panel_color_custom).equalsIgnoreCase(value);
    }

    /**
     * Unset means iOS style, since the default is the iOS value itself.
     */
    public static boolean isPanelStyleIos(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_panel_stype), context.getString(R.string.pref_panel_style_ios));
        return value.equalsIgnoreCase(context.getString(R.string.pref_panel_style_ios));
    }

    /**
     * Unset means page type, so this returns false until the list value is stored.
     */
    public static boolean isPanelTypeList(Context context) {
        ProUpgradeConfig.getInstance();
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_panel_type), context.getString(R.string.pref_panel_type_page));
        return value.equalsIgnoreCase(context.getString(R.string.pref_panel_type_list));
    }

    /**
     * Unset means the select style, so this returns true until another style is stored.
     */
    public static boolean isVolumeBrStyleSelect(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_volume_br_style), context.getString(R.string.pref_value_volume_br_style_select));
        return value.equalsIgnoreCase(context.getString(R.string.pref_value_volume_br_style_select));
    }

    /**
     * Defaults are false here, -1 for getSharedInt and getSharedLong, and null for
     * getSharedString, so a stored -1 cannot be told apart from a missing int or long.
     */
    public static boolean getSharedBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    public static int getSharedInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, -1);
    }

    public static long getSharedLong(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, -1);
    }

    public static String getSharedString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    /**
     * Dispatches on the runtime type of value; a value that is not a Long, Integer, String or
     * Boolean, null included, writes nothing, though commit still runs.
     */
    public static void putSharedValue(Context context, String key, Object value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        // commit writes synchronously, so a following get sees the value; its success result is
        // ignored.
        editor.commit();

    }

}
