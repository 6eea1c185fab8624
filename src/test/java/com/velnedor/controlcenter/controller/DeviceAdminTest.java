/*
 * Checks that the DeviceAdmin receiver is declared for the device-admin-enabled broadcast and that
 * receiving it shows the activation toast.
 */
package com.velnedor.controlcenter.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {

    @Test
    public void enablingTheAdminThroughTheManifestReceiverShowsItsToast() {
        Application app = RuntimeEnvironment.getApplication();
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED)
                .setComponent(new ComponentName(app, DeviceAdmin.class));
        // One match shows the manifest registers the receiver for this action.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(enabled, 0).size());

        app.sendBroadcast(enabled);
        // The broadcast is delivered on the main looper, so the looper must run before the toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Device Administrator: Activated", ShadowToast.getTextOfLatestToast());
    }
}
