package com.velnedor.controlcenter.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.a0;

import com.velnedor.controlcenter.freegg.R;

import settings.SettingsFragment;
import app.calvovo.util.DeviceHelper;
import app.prefs.AppPrefs;

import base.ActivityHolder;

import picker.ColorPickListener;

/**
 * Acts as the ColorPickListener for this screen. A picked colour is stored as the custom accent
 * colour.
 */
public class SettingActivity extends ActivityHolder implements ColorPickListener {
    public final String TAG = "ControlCenter_Settings";
    public SettingsFragment settingsFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.action_settings);
        DeviceHelper.applySystemBarsStyle(this, true, true);

        final a0 fragmentManager = getHostFragmentManager();
        // A failure while adding the fragment is logged and not rethrown, so the activity still
        // opens.
        try {
            settingsFragment = new SettingsFragment();

            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.f(R.id.fragmentLayout, settingsFragment, null, 2);
            transaction.d();
        } catch (Exception e) {
            String message = "onCreate() exp: " + e.toString();
            Log.e(TAG, message);
            e.printStackTrace();
        }
    }

    /**
     * A dismissal without a pick leaves the stored accent colour unchanged.
     */
    @Override
    public final void onPickerDismissed() {
        //do nothing
    }

    @Override
    public final void onColorPicked(int color) {
        //set value
        AppPrefs.putSharedValue(this, "KEY_CUSTOM_ACCENT_COLOR", color);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After going back, the event still falls through to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
