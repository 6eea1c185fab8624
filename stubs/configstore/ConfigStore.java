// Stand-in for Firebase Remote Config's ConfigGetParameterHandler (com.google.firebase:firebase-config,
// not served here): reads a parameter from the activated values first, then from the defaults.
package configstore;

import android.util.Log;

public final class ConfigStore {
    private static final String TAG = "FirebaseRemoteConfig";

    /** Values set by a run or a test (in Firebase: fetched and activated). */
    public final ConfigSource primarySource = new ConfigSource();
    /** Defaults the app sets. */
    public final ConfigSource fallbackSource = new ConfigSource();

    public static ConfigContainer getConfigs(ConfigSource source) {
        return source.get();
    }

    /** Reports that a parameter was served from the activated values. */
    public void notifyParameterRead(ConfigContainer configs, String key) {
        if (configs != null) {
            // Only logs, whereas Firebase's handler passes the read on to its personalization
            // listeners.
            Log.d(TAG, "parameter read: " + key);
        }
    }

    public static void logMissingValue(String key, String valueType) {
        Log.w(TAG, String.format("No value of type '%s' exists for parameter key '%s'.", valueType, key));
    }

    /** The raw string of key, activated values first, then defaults; null when neither has it. */
    public String getValue(String key) {
        ConfigContainer primary = getConfigs(primarySource);
        if (primary != null && primary.values.has(key)) {
            notifyParameterRead(primary, key);
            return primary.values.optString(key);
        }
        ConfigContainer fallback = getConfigs(fallbackSource);
        if (fallback != null && fallback.values.has(key)) {
            return fallback.values.optString(key);
        }
        return null;
    }
}
