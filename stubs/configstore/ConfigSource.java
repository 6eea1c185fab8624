// Stand-in for Firebase Remote Config's ConfigCacheClient (com.google.firebase:firebase-config, not
// served here): holds the container of one source (activated values or in-app defaults).
package configstore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class ConfigSource {
    private ConfigContainer container;

    public synchronized ConfigContainer get() {
        return container;
    }

    /** Adds the given values to this source, replacing values under the same keys. */
    public synchronized void putAll(Map<String, ?> values) {
        // Merges the new values into the existing ones, whereas Firebase's cache client replaces
        // the whole container and works through Tasks.
        JSONObject json = new JSONObject();
        try {
            if (container != null) {
                json = new JSONObject(container.values.toString());
            }
            for (Map.Entry<String, ?> entry : values.entrySet()) {
                json.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        container = new ConfigContainer(json);
    }
}
