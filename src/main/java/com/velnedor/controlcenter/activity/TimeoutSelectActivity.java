/*
 * Opens, with no layout of its own, a single-choice dialog of screen-off timeouts built from the
 * first 11 entries of TimeoutUtil.DURATIONS, marking the one equal to the current system setting.
 * The chosen value, the Settings button, Cancel and dismissal are each handled by a listener class
 * passed to the builder.
 */
package com.velnedor.controlcenter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.velnedor.controlcenter.freegg.R;

import app.control.settings.ActivityLaunchClickListener;
import app.control.settings.SelectionDialogClickListener;
import app.control.settings.SelectionDismissListener;
import app.control.settings.SelectionNoOpClickListener;
import app.calvovo.util.DeviceHelper;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.view.ContextThemeWrapper;

import timeout.TimeoutUtil;

public class TimeoutSelectActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceHelper.applySavedLanguage(getBaseContext());

        Context context = this.getApplicationContext();
        // The value is in milliseconds, with 30 * 1000, that is 30 seconds, used when the setting
        // is missing.
        final int selectedTimeout = Settings.System.getInt(
                context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30 * 1000
        );

        int[] entryValues = TimeoutUtil.DURATIONS;
        // Both arrays have 11 slots. TimeoutUtil.DURATIONS must have at least 11 entries, or the
        // loop throws.
        CharSequence[] items = new CharSequence[11];
        CharSequence[] itemValues = new CharSequence[11];

        // Stays -1, so no item is checked, when the current timeout matches none of the entries,
        // for example 45000 if that is not in DURATIONS.
        int checkedItem = -1;
        for (int i = 0; i < 11; i++) {
            if (selectedTimeout == entryValues[i]) checkedItem = i;
            // itemValues keeps each duration as a string, parallel to the labels in items, for the
            // selection listener.
            itemValues[i] = String.valueOf(entryValues[i]);
            items[i] = TimeoutUtil.formatDuration(this, entryValues[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme))
                .setTitle(getString(R.string.title_setting_timeout))
                .setSingleChoiceItems(items, checkedItem, new SelectionDialogClickListener(
                        this, itemValues, items, 1))

                .setNeutralButton(R.string.menu_settings, new ActivityLaunchClickListener(this, 1))
                .setNegativeButton(R.string.action_cancel, new SelectionNoOpClickListener(1))
                .setOnDismissListener(new SelectionDismissListener(this, 1));

        builder.show();
    }
}
