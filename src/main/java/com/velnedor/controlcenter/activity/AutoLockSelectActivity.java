/*
 * Shows a single-choice dialog for picking the auto-lock time. It offers one fixed "-1" row
 * followed by seven durations taken from AutoLockTile, and checks the row matching the saved
 * preference. The chosen row, a settings shortcut, cancel and dismissal are each handled by
 * listeners that receive this activity and, for the choice, the parallel value and label arrays.
 */
package com.velnedor.controlcenter.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import com.velnedor.controlcenter.freegg.R;

import app.calvovo.util.DeviceHelper;

import app.prefs.AppPrefs;

import app.tiles.autolock.AutoLockTile;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.view.ContextThemeWrapper;

import app.control.settings.ActivityLaunchClickListener;
import app.control.settings.SelectionDialogClickListener;
import app.control.settings.SelectionNoOpClickListener;
import app.control.settings.SelectionDismissListener;

public class AutoLockSelectActivity extends AppCompatActivity {
    public static final int defaultIndex = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceHelper.applySavedLanguage(getBaseContext());
        // The saved choice is stored as an int under this key and compared with the raw durations
        // below.
        int selectedValue = AppPrefs.getSharedInt(
                getApplicationContext(), "KEY_AUTO_LOCK_TIME_SELECTED");
        int[] durations = AutoLockTile.autoLockDurations;
        // Eight rows: row 0 for the -1 value plus seven durations, with labels and values kept at
        // matching indexes.
        CharSequence[] labels = new CharSequence[8];
        CharSequence[] values = new CharSequence[8];

        // Row 0 is always present. Because checkedItem starts at 0, a saved value that matches no
        // duration checks this row.
        values[0] = "-1";
        labels[0] = AutoLockTile.formatDuration(this, -1L);
        int checkedItem = 0;
        // Reads exactly seven entries, so autoLockDurations must hold at least seven. For example,
        // a saved value equal to durations[2] checks row 3.
        for (int index = 0; index < 7; index++) {
            int duration = durations[index];
            if (selectedValue == duration)
                checkedItem = index + 1;
            values[index + 1] = String.valueOf(duration);
            labels[index + 1] = AutoLockTile.formatDuration(this, duration);
        }
        new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.DialogTheme))
                .setTitle(getString(R.string.title_setting_auto_lock))
                .setSingleChoiceItems(labels, checkedItem, new SelectionDialogClickListener(this, values, labels, 0))
                .setNeutralButton(R.string.menu_settings, new ActivityLaunchClickListener(this, 0))
                .setNegativeButton(R.string.action_cancel, new SelectionNoOpClickListener(0))
                .setOnDismissListener(new SelectionDismissListener(this, 0))
                .show();
    }
}
