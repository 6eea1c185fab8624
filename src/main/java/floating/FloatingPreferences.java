package floating;

import android.content.Context;
import android.content.SharedPreferences;

public final class FloatingPreferences {
    public static final String FLOATING_SHARED_PREFERENCE_NAME = "com.velnedor.controlcenter.freegg.FLOATING_SHARED_PREFERENCE_NAME";
    public static final String IS_FLOATING_HANDLE_ENABLE = "com.velnedor.controlcenter.freegg.IS_FLOATING_HANDLE_ENABLE";

    /**
     * Only Integer, Float, Long, Boolean and String values are written. Any other type, or null,
     * writes nothing, though commit still runs. commit writes synchronously, so avoid calling this
     * in a tight UI loop.
     */
    public static void putValue(Context context, String str, Object obj) {
        SharedPreferences.Editor edit = context.getSharedPreferences(FLOATING_SHARED_PREFERENCE_NAME, 0).edit();
        if (obj instanceof Integer) {
            edit.putInt(str, ((Integer) obj).intValue());
        } else if (obj instanceof Float) {
            edit.putFloat(str, ((Float) obj).floatValue());
        } else if (obj instanceof Long) {
            edit.putLong(str, ((Long) obj).longValue());
        } else if (obj instanceof Boolean) {
            edit.putBoolean(str, ((Boolean) obj).booleanValue());
        } else if (obj instanceof String) {
            edit.putString(str, (String) obj);
        }
        edit.commit();
    }

    /**
     * The runtime type of the default selects the typed getter, so it must match the stored type.
     * Any other default, including null, returns null.
     */
    public static Object getValue(Context context, String str, Object obj) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FLOATING_SHARED_PREFERENCE_NAME, 0);
        Object valueOf;
        if (obj instanceof Integer) {
            valueOf = Integer.valueOf(sharedPreferences.getInt(str, ((Integer) obj).intValue()));
        } else if (obj instanceof Float) {
            valueOf = Float.valueOf(sharedPreferences.getFloat(str, ((Float) obj).floatValue()));
        } else if (obj instanceof Long) {
            valueOf = Long.valueOf(sharedPreferences.getLong(str, ((Long) obj).longValue()));
        } else if (obj instanceof Boolean) {
            valueOf = Boolean.valueOf(sharedPreferences.getBoolean(str, ((Boolean) obj).booleanValue()));
        } else {
            valueOf = obj instanceof String ? sharedPreferences.getString(str, (String) obj) : null;
        }
        return valueOf;
    }

    public static boolean isFloatingHandleEnabled(Context context) {
        // A handle that was never set reads as disabled.
        return ((Boolean) getValue(context, IS_FLOATING_HANDLE_ENABLE, Boolean.valueOf(false))).booleanValue();
    }
}
