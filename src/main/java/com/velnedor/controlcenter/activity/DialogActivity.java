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
        // Collects every receiver of media button broadcasts, sorted by display name.
        List<ResolveInfo> installList = getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER);
        Collections.sort(installList, new ResolveInfo.DisplayNameComparator(getPackageManager()));
        if (installList != null) {
            List<String> temp = new ArrayList<>();

            // Drops entries with no package, excluded packages and repeats of a package, keeping
            // the first in sorted order. The decrement makes the loop recheck the index that just
            // moved up.
            for (int i = 0; i < installList.size(); i++) {
                String packageName = installList.get(i).activityInfo.packageName;
                if (packageName == null || MusicAppFilter.isExcluded(packageName) || temp.contains(packageName)) {
                    installList.remove(i);
                    i--;
                } else
                    temp.add(packageName);
            }
        }

        // Stays 0, which checks the auto-pick row, while auto-pick is on.
        int i = 0;
        // Row 0 is the auto-pick entry, so three players give arrays of length 4.
        CharSequence[] arrLabel = new CharSequence[1 + installList.size()];
        CharSequence[] arrValue = new CharSequence[1 + installList.size()];
        arrLabel[0] = getString(R.string.music_auto_pick_app);
        arrValue[0] = getString(R.string.pref_music_auto_pick_app);
        for (int a = 0; a < installList.size(); a++) {
            arrLabel[a + 1] = DeviceHelper.getAppLabel(getApplicationContext(), installList.get(a).activityInfo.packageName);
            arrValue[a + 1] = installList.get(a).activityInfo.packageName;
        }
        String installApp;
        installApp = AppPrefs.getInstalledMusicApp(this);
        if (!AppPrefs.isMusicAutoPickApp(this)) {
            // No selection unless the saved player is in the list
            i = -1;
            if (installApp != null) {
                // The match ignores case and also compares against the auto-pick row's value.
                for (int r = 0; r < arrValue.length; r++) {
                    if (installApp.equalsIgnoreCase(String.valueOf(arrValue[r]))) {
                        i = r;
                        break;
                    }
                }
            }
        }
        new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.DialogTheme))
                .setTitle(getString(R.string.title_dialog_select_music_player))
                .setSingleChoiceItems(arrLabel, i, new DialogMusicAppSelectClickListener(this, arrValue, arrLabel))
                .setNegativeButton(R.string.action_cancel, new DismissDialogDefaultListener())
                .setOnDismissListener(new DialogActivityDismissListener(this))
                .show();
    }
}
