// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig, not
// served here). Values come only from the defaults the app sets (an xml resource in Firebase's
// defaults format) and from what a run or a test sets with setValue/setValues.
package remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import configstore.ConfigStore;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class ConfigValues {
    private static final Pattern TRUE_REGEX =
            Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX =
            Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    public final ConfigStore store = new ConfigStore();

    public ConfigValues() {
    }

    /** Creates the config with the defaults of the given xml resource. */
    public ConfigValues(Context context, int defaultsXmlRes) {
        setDefaults(context, defaultsXmlRes);
    }

    /**
     * Reads defaults from an xml resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     */
    public void setDefaults(Context context, int defaultsXmlRes) {
        Map<String, String> defaults = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(defaultsXmlRes)) {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            defaults.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read remote config defaults", e);
        }
        // Merges into any earlier defaults, whereas Firebase's setDefaultsAsync replaces all
        // defaults and runs as a Task.
        store.fallbackSource.putAll(defaults);
    }

    /** Sets a value as a fetch and activation would (used by runs and tests). */
    public void setValue(String key, Object value) {
        store.primarySource.putAll(Collections.singletonMap(key, value));
    }

    public void setValues(Map<String, ?> values) {
        store.primarySource.putAll(values);
    }

    public String getString(String key) {
        String value = store.getValue(key);
        if (value == null) {
            ConfigStore.logMissingValue(key, "String");
            return "";
        }
        return value;
    }

    public boolean getBoolean(String key) {
        // An activated value that is neither true nor false ends the lookup here, while Firebase
        // then tries the default; getLong behaves the same on an unparsable number.
        String value = store.getValue(key);
        if (value != null) {
            if (TRUE_REGEX.matcher(value).matches()) {
                return true;
            }
            if (FALSE_REGEX.matcher(value).matches()) {
                return false;
            }
        }
        ConfigStore.logMissingValue(key, "Boolean");
        return false;
    }

    public long getLong(String key) {
        String value = store.getValue(key);
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        ConfigStore.logMissingValue(key, "Long");
        return 0L;
    }
}
