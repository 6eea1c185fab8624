// Stand-in for Firebase Remote Config's ConfigContainer (com.google.firebase:firebase-config, not
// served here): one set of parameter values, kept as a JSON object of key to value.
package configstore;

import org.json.JSONObject;

public final class ConfigContainer {
    public final JSONObject values;

    public ConfigContainer(JSONObject values) {
        this.values = values;
    }
}
