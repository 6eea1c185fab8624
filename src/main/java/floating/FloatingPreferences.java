/*
 * Stores and reads the floating-handle settings in their own private SharedPreferences file. Both
 * helpers choose the typed getter or putter from the runtime class of the value or default, and
 * isFloatingHandleEnabled is built on getValue.
 */
package floating;

import android.content.Context;
import android.content.SharedPreferences;

public final class FloatingPreferences {
    public static final String FLOATING_SHARED_PREFERENCE_NAME = "com.velnedor.controlcenter.freegg.FLOATING_SHARED_PREFERENCE_NAME";
    public static final String IS_FLOATING_HANDLE_ENABLE = "com.velnedor.controlcenter.freegg.IS_FLOATING_HANDLE_ENABLE";

    /**
     * Only Integer, Float, Long, Boolean and String are written. Any other value, including null,
     * writes nothing, though commit still runs. commit writes synchronously, and its boolean
     * result is ignored.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FLOATING_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * The default's class chooses the getter, so a key stored under a different type makes
     * SharedPreferences throw ClassCastException. A null or unsupported default returns null.
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FLOATING_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Object value;
        if (defaultValue instanceof Integer) {
            value = Integer.valueOf(sharedPreferences.getInt(key, ((Integer) defaultValue).intValue()));
        } else if (defaultValue instanceof Float) {
            value = Float.valueOf(sharedPreferences.getFloat(key, ((Float) defaultValue).floatValue()));
        } else if (defaultValue instanceof Long) {
            value = Long.valueOf(sharedPreferences.getLong(key, ((Long) defaultValue).longValue()));
        } else if (defaultValue instanceof Boolean) {
            value = Boolean.valueOf(sharedPreferences.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
        } else {
            value = defaultValue instanceof String ? sharedPreferences.getString(key, (String) defaultValue) : null;
        }
        return value;
    }

    public static boolean isFloatingHandleEnabled(Context context) {
        // Reads false when the key has never been written.
        return ((Boolean) getValue(context, IS_FLOATING_HANDLE_ENABLE, Boolean.valueOf(false))).booleanValue();
    }
}
