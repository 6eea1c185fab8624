/*
 * Device administrator receiver that shows a short toast when admin rights are granted or removed.
 * When the user asks to disable them, it returns a warning that the lock screen function stops
 * working.
 */
package com.velnedor.controlcenter.controller;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DeviceAdmin extends DeviceAdminReceiver {

    @Override
    public final void onDisabled(Context context, Intent intent) {
        Toast.makeText(context,"Device Administrator: Deactivated",Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onEnabled(Context context,Intent intent) {
        Toast.makeText(context, "Device Administrator: Activated", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final CharSequence onDisableRequested(Context context,Intent intent) {
        // The system shows this text to the user in the confirmation step before the admin
        // permission is turned off.
        return "You can't use lock screen function when turn off Device Administrator permission.";
    }
}
