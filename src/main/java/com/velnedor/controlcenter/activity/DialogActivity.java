/*
 * Lists the apps that can receive media-button broadcasts in a single-choice dialog, so the user
 * can pick a music player or choose automatic selection. Receivers are sorted by display name,
 * then filtered to one entry per package with excluded packages removed. Row 0 is always the
 * auto-pick option. The saved player, or the auto row, is pre-checked, and the selection listener
 * gets the parallel value and label arrays.
 */
package com.velnedor.controlcenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import app.calvovo.util.DeviceHelper;

import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.settings.music.MusicAppFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.appcompat.view.ContextThemeWrapper;

import app.control.settings.DialogActivityDismissListener;
import app.control.settings.DismissDialogDefaultListener;
import app.control.settings.DialogMusicAppSelectClickListener;

public class DialogActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceHelper.applySavedLanguage(getBaseContext());
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        List<ResolveInfo> receivers = getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER);
        // Sorting happens before filtering, so the first receiver kept for each package is the one
        // whose name sorts first.
        Collections.sort(receivers, new ResolveInfo.DisplayNameComparator(getPackageManager()));
        if (receivers != null) {
            List<String> packages = new ArrayList<>();

            for (int i = 0; i < receivers.size(); i++) {
                String packageName = receivers.get(i).activityInfo.packageName;
                // Entries with no package, excluded ones and repeats are removed in place. i--
                // re-reads the element that shifts into the freed slot. For packages A, A, B:
                // index 1 (A) is removed, i goes back to 0, and the loop's i++ lands on B.
                if (packageName == null || MusicAppFilter.isExcluded(packageName) || packages.contains(packageName)) {
                    receivers.remove(i);
                    i--;
                } else
                    packages.add(packageName);
            }
        }

        int checkedItem = 0;
        // One extra slot at index 0 holds the auto-pick entry, so receiver a sits at row a + 1.
        CharSequence[] labels = new CharSequence[1 + receivers.size()];
        CharSequence[] values = new CharSequence[1 + receivers.size()];
        labels[0] = getString(R.string.music_auto_pick_app);
        values[0] = getString(R.string.pref_music_auto_pick_app);
        for (int a = 0; a < receivers.size(); a++) {
            labels[a + 1] = DeviceHelper.getAppLabel(getApplicationContext(), receivers.get(a).activityInfo.packageName);
            values[a + 1] = receivers.get(a).activityInfo.packageName;
        }
        String savedPackage;
        savedPackage = AppPrefs.getInstalledMusicApp(this);
        // With auto-pick on, checkedItem stays 0, which is the auto row.
        if (!AppPrefs.isMusicAutoPickApp(this)) {
            // No selection unless the saved player is in the list
            checkedItem = -1;
            // Checked against every row, including row 0, case-insensitively. If nothing matches,
            // -1 leaves no row checked.
            if (savedPackage != null) {
                for (int r = 0; r < values.length; r++) {
                    if (savedPackage.equalsIgnoreCase(String.valueOf(values[r]))) {
                        checkedItem = r;
                        break;
                    }
                }
            }
        }
        new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.DialogTheme))
                .setTitle(getString(R.string.title_dialog_select_music_player))
                .setSingleChoiceItems(labels, checkedItem, new DialogMusicAppSelectClickListener(this, values, labels))
                .setNegativeButton(R.string.action_cancel, new DismissDialogDefaultListener())
                .setOnDismissListener(new DialogActivityDismissListener(this))
                .show();
    }
}
