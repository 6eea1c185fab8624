/*
 * Builds the launcher app list and then refreshes the settings screen. A mode-0 run queries
 * launcher activities, sorts them by label, and saves their labels and package names as two
 * parallel arrays under separate keys. It then posts a mode-1 copy to the fragment's mainHandler.
 * The mode-1 run rebuilds the default-app preferences for the key and then hides the progress
 * dialog.
 */
package app.control.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;

/**
 * Mode 0 collects the launcher apps in the background and then posts mode 1,
 * which fills the app preferences and hides the progress indicator.
 */
public final class AppListTask implements Runnable {

    public final SettingsFragment settings;
    public final String key;
    /**
     * Any value other than 0 takes the preference-filling branch.
     */
    public final int mode;

    public AppListTask(SettingsFragment settings, String key, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                populateFreshAppList();
                return;
            }
            default: {
                populatePreferences();
                return;
            }
        }
    }

    private void populatePreferences() {
        try {
            // Each step has its own catch, so a failure while filling preferences still lets the
            // progress dialog be hidden.
            final Context context = settings.hostActivity.getApplicationContext();
            settings.setupDefaultAppPreferences(context, key, false);
        } catch (Exception ignored) {
        }
        try {
            settings.showProgressDialog(false);
        } catch (Exception ignored) {
        }
    }

    private void populateFreshAppList() {
        // Read outside the try, so a failure here propagates and no mode-1 task is posted.
        final Context context = settings.hostActivity.getApplicationContext();
        try {
            final Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Flags 0 adds no extra match filtering; the returned list is then sorted in place.
            final List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(launcherIntent, 0);
            Collections.sort(resolveInfoList, new AppLabelComparator(context));
            // The arrays stay index-aligned: slot i holds the label and package name of the same
            // app, and a null label becomes the text "null".
            final String[] entries = new String[resolveInfoList.size()];
            final String[] entryValues = new String[resolveInfoList.size()];
            for (int i = 0; i < resolveInfoList.size(); i++) {
                entries[i] = String.valueOf(resolveInfoList.get(i).loadLabel(context.getPackageManager()));
                entryValues[i] = String.valueOf(resolveInfoList.get(i).activityInfo.packageName);
            }
            SettingsFragment.saveStringArray(context, "KEY_ENTRIES", entries);
            SettingsFragment.saveStringArray(context, "KEY_ENTRIES_VALUES", entryValues);
        } catch (Exception ignored) {
        }
        // Posted outside the try, so mode 1 still runs when the query or save threw.
        settings.mainHandler.post(new AppListTask(settings, key, 1));
    }
}
