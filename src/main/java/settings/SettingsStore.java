/*
 * Typed getters and setters over the default shared preferences for the screenshot options. Each
 * key is resolved from its string resource on every call.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;

/**
 * The screenshot settings, kept in the app's default shared preferences. The keys are string
 * resources.
 */
public final class SettingsStore {
    public final Context context;
    public final SharedPreferences preferences;

    public SettingsStore(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** How often the install check has counted a launch; 0 on a fresh install. */
    public int getLaunchCount() {
        return preferences.getInt(context.getString(R.string.pref_key_launch_count), 0);
    }

    public void setLaunchCount(int count) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getter called right after sees the new count.
        preferences.edit().putInt(context.getString(R.string.pref_key_launch_count), count).apply();
    }

    /** Whether the accessibility service shows the floating screenshot button. */
    public boolean getFloatingButton() {
        // Defaults to false, so the button stays off until it is set.
        return preferences.getBoolean(context.getString(R.string.pref_key_floating_button), false);
    }

    public void setFloatingButton(boolean show) {
        preferences.edit().putBoolean(context.getString(R.string.pref_key_floating_button), show).apply();
    }

    /**
     * Whether full screenshots use the system's own screenshot (the accessibility global action)
     * instead of a screen capture by the app.
     */
    public boolean getUseNative() {
        // Defaults to false, so full screenshots use the app's own capture until this is turned
        // on.
        return preferences.getBoolean(context.getString(R.string.pref_key_use_native), false);
    }
}
