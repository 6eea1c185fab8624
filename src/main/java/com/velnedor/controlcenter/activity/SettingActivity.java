/*
 * Shows the settings screen by placing a new SettingsFragment into R.id.fragmentLayout, and maps
 * the toolbar Up button to the back action.
 */
package com.velnedor.controlcenter.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.velnedor.controlcenter.freegg.R;

import app.control.settings.SettingsFragment;
import app.calvovo.util.DeviceHelper;
import app.prefs.AppPrefs;

import androidx.appcompat.app.AppCompatActivity;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * Acts as the ColorPickerDialogListener for this screen. A picked colour is stored as the custom accent
 * colour.
 */
public class SettingActivity extends AppCompatActivity implements ColorPickerDialogListener {
    public final String TAG = "ControlCenter_Settings";
    public SettingsFragment settingsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.action_settings);
        DeviceHelper.applySystemBarsStyle(this, true, true);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // An exception while creating or adding the fragment is only logged, leaving the container
        // empty.
        try {
            settingsFragment = new SettingsFragment();

            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragmentLayout, settingsFragment, null);
            // commit schedules the transaction rather than running it at once, so settingsFragment
            // is not yet attached when onCreate returns.
            transaction.commit();
        } catch (Exception e) {
            String message = "onCreate() exp: " + e.toString();
            Log.e(TAG, message);
            e.printStackTrace();
        }
    }

    @Override
    public final void onDialogDismissed(int dialogId) {
        //do nothing
    }

    @Override
    public final void onColorSelected(int dialogId, int color) {
        //set value
        AppPrefs.putSharedValue(this, "KEY_CUSTOM_ACCENT_COLOR", color);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After onBackPressed the item still goes to the superclass, whose result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
