/*
 * Hosts a settings screen with one switch for the floating handle. On every resume the switch is
 * set from FloatingPreferences, and SwitchCheckedListener handles user toggles. A successful
 * result for request code 1003 turns the switch on.
 */
package com.velnedor.controlcenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.SwitchCompat;

import com.velnedor.controlcenter.freegg.R;

import androidx.appcompat.app.AppCompatActivity;

import floating.FloatingPreferences;

import app.control.settings.SwitchCheckedListener;

public class FloatingHandleActivity extends AppCompatActivity {
    /**
     * Holds this activity once onCreate runs. onResume reads preferences through it.
     */
    public FloatingHandleActivity activity;
    public SwitchCompat enableSwitch;
    public final String logTag = "ControlCenter_HandleActivity";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_floating_handle_setting);
        enableSwitch = findViewById(R.id.sw_enable_floating_handle);
        enableSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the switch as it is.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 1003) {
            enableSwitch.setChecked(true);
        }
    }

    @Override
    public final void onResume() {
        // Re-read on each resume so the switch matches the stored state after returning from
        // elsewhere. setChecked calls the change listener whenever the state actually changes.
        boolean isEnable = FloatingPreferences.isFloatingHandleEnabled(activity);
        Log.d(logTag, "onResume() isFloatingHandleEnable: " + isEnable);
        enableSwitch.setChecked(isEnable);
        super.onResume();
    }
}
