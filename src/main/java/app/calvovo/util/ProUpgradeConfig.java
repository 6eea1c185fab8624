/*
 * Reads pro-upgrade settings from a remote config object that must be assigned to remoteConfig
 * before use. Each getter first calls ensureConfigured, which throws while remoteConfig is null;
 * the getter catches that and returns a fixed default, so callers never see the exception.
 * getProControls maps names from a JSON array onto BasePanel.SettingType constants through a
 * lookup table built in the constructor. The two store flags default to true, and the remind-later
 * day count is read from the primary config source with a fallback source behind it.
 */
package app.calvovo.util;

import configstore.ConfigContainer;
import configstore.ConfigSource;
import configstore.ConfigStore;
import app.panel.BasePanel;
import remoteconfig.ConfigValues;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

public final class ProUpgradeConfig {

    public static ProUpgradeConfig instance;
    public ConfigValues remoteConfig; // get data from this variable
    /**
     * Maps each SettingType constant's name() to the constant, so names from the remote config
     * must match exactly, including case.
     */
    public final HashMap<String, BasePanel.SettingType> controlsByName = new HashMap<>();
    
    public ProUpgradeConfig() {
        for (BasePanel.SettingType ct : BasePanel.SettingType.values()) {
            controlsByName.put(ct.name(), ct);
        }
    }
    
    public static ProUpgradeConfig getInstance() {
        if (instance == null) {
            instance = new ProUpgradeConfig();
        }
        return instance;
    }
    
    /**
     * Precondition for every getter below; each of them catches the exception and turns it into
     * its default.
     */
    public final void ensureConfigured() throws Exception {
        if (remoteConfig == null) {
            throw new Exception("set FirebaseRemoteConfig object before using in Application");
        }
    }
    
    public final ArrayList<BasePanel.SettingType> getProControls() {
        ArrayList<BasePanel.SettingType> proControls = new ArrayList<>();
        try {
            ensureConfigured();
            if (remoteConfig == null || controlsByName == null)
                return proControls;
            // The pro_controls value is a JSON array of names. Unknown names are skipped, e.g. two
            // names where only the first matches a constant give a one-element list. A parse error
            // or missing config returns whatever was collected before the failure.
            JSONArray items = new JSONArray(remoteConfig.getString("pro_controls"));
            for (int i = 0; i < items.length(); ++i) {
                String name = items.getString(i);
                if (name != null) {
                    BasePanel.SettingType sType = controlsByName.get(name);
                    if (sType != null) {
                        proControls.add(sType);
                        name = sType.name();
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return proControls;
    }

    // Access remote config data
    
    public final boolean isPlayStoreUpgradeEnabled() {
        try {
            ensureConfigured();
            // Both store flags default to true when the config is absent or reading fails.
            if (remoteConfig == null)
                return true;
            return remoteConfig.getBoolean("enable_upgrade_pro_play_store");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    public final boolean isGalaxyStoreUpgradeEnabled() {
        try {
            ensureConfigured();
            if (remoteConfig == null)
                return true;
            return remoteConfig.getBoolean("enable_upgrade_pro_galaxy_store");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    public final long getLaterDayUpdateDays() {
        try {
            ensureConfigured();
            ConfigValues config = remoteConfig;
            if (config != null) {
                ConfigStore store = config.store;
                ConfigSource primarySource = store.primarySource;
                // Look in the primary source first, then fall back to the second one
                ConfigContainer primaryConfigs = ConfigStore.getConfigs(primarySource);
                Long n = null;
                Long primaryValue;
                if (primaryConfigs != null) {
                    try {
                        primaryValue = primaryConfigs.values.getLong("later_day_update");
                    } catch (JSONException e) {
                        primaryValue = null;
                    }
                } else {
                    primaryValue = null;
                }
                // A value found in the primary source is reported through notifyParameterRead; a
                // value from the fallback source is returned without that report.
                if (primaryValue != null) {
                    store.notifyParameterRead(ConfigStore.getConfigs(primarySource), "later_day_update");
                    return primaryValue;
                }
                ConfigContainer fallbackConfigs = ConfigStore.getConfigs(store.fallbackSource);
                if (fallbackConfigs != null) {
                    try {
                        n = fallbackConfigs.values.getLong("later_day_update");
                    } catch (JSONException e) {
                    }
                }
                if (n != null)
                    return n;
                ConfigStore.logMissingValue("later_day_update", "Long");
                // Missing from both sources gives 0 after logging, while an unassigned config or
                // any exception gives 3. With 0, the remind-later window in UpdateCheckTask never
                // hides the dialog, because a day gap is never below 0.
                return 0L;
            }
        } catch (Exception e) {
        }
        return 3;
    }
    
}
