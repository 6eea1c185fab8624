/*
 * Asks the system to switch Bluetooth on or off, following a boolean intent extra. The request
 * goes through an ActivityResultLauncher that finishes this activity once any result comes back.
 * If the request cannot be launched, the Bluetooth settings screen is opened instead.
 */
package com.velnedor.controlcenter.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;


public class BluetoothDialogActivity extends AppCompatActivity {
    public static final int defaultValue = 0;
    public final String disableAction = "android.bluetooth.adapter.action.REQUEST_DISABLE";
    public final ActivityResultLauncher<Intent> requestLauncher;

    /**
     * Registration happens in the constructor, before the activity starts, as AndroidX requires.
     * The callback ignores the result code and just finishes.
     */
    public BluetoothDialogActivity() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        this.requestLauncher = registerForActivityResult(contract, result -> finish());
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true, so an intent without it sends the enable request.
            var isEnableBluetooth = intent.getBooleanExtra("KEY_IS_ENABLE_BLUETOOTH", true);
            String action = isEnableBluetooth ? "android.bluetooth.adapter.action.REQUEST_ENABLE" : this.disableAction;
            try {
                Intent request = new Intent(action);
                this.requestLauncher.launch(request);
            } catch (Exception ignored) {
                try {
                    Intent settingsIntent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(settingsIntent);
                } catch (Exception ignored2) {
                }
            }
        } else finish();
    }
}
