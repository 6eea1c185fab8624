package com.velnedor.controlcenter.activity;

import android.content.Intent;
import android.os.Bundle;

import c.f_2;

import d.e;

import f.h_2;

import m0.f0_2;

public class BluetoothDialogActivity extends h_2 {
    public static final int defaultValue = 0;
    public final String disableAction = "android.bluetooth.adapter.action.REQUEST_DISABLE";
    public final f_2 enableLauncher;

    public BluetoothDialogActivity() {
        e contract = new e();
        // The launcher is registered while the activity is being constructed, before onCreate
        // runs.
        this.enableLauncher = t(new f0_2(3, this), contract);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // With no extra, the enable request is sent.
            var isEnableBluetooth = intent.getBooleanExtra("KEY_IS_ENABLE_BLUETOOTH", true);
            String action = isEnableBluetooth ? "android.bluetooth.adapter.action.REQUEST_ENABLE" : this.disableAction;
            try {
                Intent intent1 = new Intent(action);
                this.enableLauncher.O(intent1);
            } catch (Exception ignored) {
                // If the request cannot be launched, the Bluetooth settings screen opens instead.
                // A failure there is silently ignored.
                try {
                    Intent i = new Intent("android.settings.BLUETOOTH_SETTINGS");
                    i.addFlags(268468224);
                    startActivity(i);
                } catch (Exception ignored2) {
                }
            }
        } else finish();
    }
}
