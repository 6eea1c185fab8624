/*
 * Reads the remote list of offered app updates and records the user's answers to the update
 * dialog. getUpdateInfoList parses the "update_app_info" remote config string as a JSON array of
 * AppUpdateInfo. The two setters write keys made from a prefix and the version code into the
 * default shared preferences file, one a boolean flag and the other a timestamp, and each commits
 * synchronously.
 */
package app.calvovo.util;

import android.content.Context;
import android.content.SharedPreferences;

import analytics.Analytics;
import remoteconfig.ConfigValues;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class UpdatePrefs {

    public static ArrayList<UpdatePrefs.AppUpdateInfo> getUpdateInfoList() {
        List<UpdatePrefs.AppUpdateInfo> versionInfos = null;
        String jsonData = null;
        ProUpgradeConfig proUpgradeConfig = null;
        try {
            proUpgradeConfig = ProUpgradeConfig.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (proUpgradeConfig != null) {
            try {
                // The remote values are read only after this call; any exception while configuring
                // or reading leaves the JSON null.
                proUpgradeConfig.ensureConfigured();
                ConfigValues remoteConfig = proUpgradeConfig.remoteConfig;
                if (remoteConfig != null) {
                    jsonData = remoteConfig.getString("update_app_info");
                }
            } catch (Exception ignored) {
            }
        }
        // Missing or empty JSON yields null rather than an empty list, as do unparseable JSON and
        // an empty array below, so callers must check for null.
        if ((jsonData == null) || (jsonData.length() == 0)) {
            return null;
        }
        try {
            versionInfos = Arrays.asList(new Gson()
                    .fromJson(jsonData, UpdatePrefs.AppUpdateInfo[].class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((versionInfos != null) && (versionInfos.size() > 0)) {
            // Copied because Arrays.asList returns a fixed-size list, while the copy can grow and
            // shrink.
            ArrayList<UpdatePrefs.AppUpdateInfo> updateInfoList = new ArrayList<>();
            updateInfoList.addAll(versionInfos);
            return updateInfoList;
        } else {
            return null;
        }
    }

    public static void setNeverAskAgain(Context context, long versionCode) {
        Analytics.logEvent(context, "EVENT_UPDATE_APP_LATER");
        Calendar cal = Calendar.getInstance();
        cal.getTimeInMillis();
        SharedPreferences prefs = context.getSharedPreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the prefix plus the version code; for example, version 120 gives
        // KEY_NEVER_ASK_AGAIN__120.
        editor.putBoolean(KEY_NEVER_ASK_AGAIN_PREFIX + versionCode, true);
        editor.commit();
    }

    public static void setRemindLater(Context context, long versionCode) {
        Analytics.logEvent(context, "EVENT_UPDATE_APP_NEVER_ASK_AGAIN");
        Calendar cal = Calendar.getInstance();
        // Wall-clock milliseconds at the tap, stored as a long under the prefix plus the version
        // code.
        long when = cal.getTimeInMillis();
        SharedPreferences prefs = context.getSharedPreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_TIME_LATER_PREFIX + versionCode, when);
        editor.commit();
    }

    private static final String KEY_NEVER_ASK_AGAIN_PREFIX = "KEY_NEVER_ASK_AGAIN__";
    private static final String KEY_TIME_LATER_PREFIX = "KEY_TIME_LATER__";

    public enum UpdateType { NONE_UPDATE, NORMAL_UPDATE, FORCED_UPDATE }

    /**
     * One entry of the remote "update_app_info" JSON array, for example
     * [{"versionCode":120,"forceUpdate":false}]: an update to versionCode is offered to installs
     * with a lower version code, as a forced update when forceUpdate is true.
     */
    public static final class AppUpdateInfo {
        public long versionCode;
        public boolean forceUpdate;
    }
}
