/*
 * Covers what taps, long presses and system changes do to the panel. Tap tests read the
 * auto-rotate setting, the icon tint and toasts. Redraw tests compare the RemoteViews object the
 * host holds before and after an event: a push from the provider stores a new object, and no push
 * leaves the old one in place.
 */
package com.velnedor.controlcenter.calvovo;

import static com.velnedor.controlcenter.calvovo.PanelHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import app.panel.BasePanel.SettingType;
import app.prefs.AppPrefs;

/** Taps and long-presses on the panel's tiles, and the system changes that redraw the panel. */
@RunWith(RobolectricTestRunner.class)
public class PanelTapTest {
    /**
     * Icon tint of a tile that is on; a tile that is off is tinted white.
     */
    private static final int ON_TINT = Color.parseColor("#1581ee");

    private final PanelHost host = new PanelHost();

    /**
     * Reads the colour of the first img_icon's filter. A missing filter, or one of another class,
     * makes this throw.
     */
    private static int tint(View panel) {
        return ((PorterDuffColorFilter) ((ImageView) find(panel, "img_icon")).getColorFilter()).getColor();
    }

    private int rotation() {
        return Settings.System.getInt(host.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    @Test
    public void tapOnATileReachesItsStateAndTheTileIsRedrawn() {
        View panel = host.select(SettingType.SETTING_ROTATE).update();
        assertEquals(Color.WHITE, tint(panel));

        // The tap travels from the tile's click action to the provider, which turns auto rotate on
        // and redraws the tile with ON_TINT. A second tap on the redrawn tree turns it off again.
        View redrawn = host.click(find(panel, "img_bg"));
        assertEquals(1, rotation());
        assertEquals(ON_TINT, tint(redrawn));
        host.click(find(redrawn, "img_bg"));
        assertEquals(0, rotation());
    }

    @Test
    public void tapShowsTheStateMessageInAToast() {
        View panel = host.select(SettingType.SETTING_ROTATE).update();
        // With the lock-screen option on and the keyguard locked, the tap is refused: a toast
        // explains why and rotation stays 0. The panel was drawn before the option was set, so the
        // check happens at tap time.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putBoolean(host.app.getString(R.string.key_disable_connection_when_lock), true).commit();
        shadowOf(host.app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);

        host.click(find(panel, "img_bg"));
        assertEquals(host.app.getString(R.string.message_disable_setting_in_lock_screen),
                ShadowToast.getTextOfLatestToast().toString());
        assertEquals(0, rotation());
    }

    @Test
    public void longPressOpensTheTileSettingsAndCountsTowardTheGuide() {
        host.select(SettingType.SETTING_ROTATE).update();
        // A long press opens display settings without toggling the tile and counts 1 toward the
        // long-press guide.
        host.send("INTENT_ACTION_LONGPRESS_ROTATE");
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS,
                shadowOf(host.app).getNextStartedActivity().getAction());
        assertEquals(0, rotation());
        assertEquals(1, AppPrefs.getSharedInt(host.app, "KEY_COUNT_LONGPRESS"));
    }

    @Test
    public void systemChangesRedrawThePanel() {
        host.select(SettingType.SETTING_ROTATE).update();
        // Actions that carry no extras, each of which must lead to a new push. The app's own
        // actions are built from PKG.
        String[] actions = {"android.media.RINGER_MODE_CHANGED", "android.media.VOLUME_CHANGED_ACTION",
                "android.intent.action.AIRPLANE_MODE", "android.app.action.INTERRUPTION_FILTER_CHANGED",
                PanelHost.PKG + "UPDATE_PANEL", PanelHost.PKG + "UPDATE_MUSIC"};
        for (String action : actions) {
            assertRedrawn(action, new Intent(action));
        }
        // Per the labels, Bluetooth state 12 is on, wifi_state 1 is off and battery status 2 is
        // charging; settled states like these cause a redraw.
        assertRedrawn("bluetooth on", new Intent("android.bluetooth.adapter.action.STATE_CHANGED")
                .putExtra("android.bluetooth.adapter.extra.STATE", 12));
        assertRedrawn("wifi off", new Intent("android.net.wifi.WIFI_STATE_CHANGED").putExtra("wifi_state", 1));
        assertRedrawn("charging", new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 2));

        RemoteViews before = host.bar.getContentView(PanelHost.ID);
        // A settings change arrives through a content observer, not a broadcast. The brightness
        // URI is therefore notified directly, and panel() lets the observer run.
        host.app.getContentResolver().notifyChange(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
        host.panel();
        assertNotSame("settings observer", before, host.bar.getContentView(PanelHost.ID));
    }

    @Test
    public void changesStillUnderWayAndAnUnchangedBatteryDoNotRedraw() {
        host.select(SettingType.SETTING_ROTATE).update();
        // States 11 and 2 are changes still under way, per the test name, and must leave the
        // stored views untouched.
        assertNotRedrawn(new Intent("android.bluetooth.adapter.action.STATE_CHANGED")
                .putExtra("android.bluetooth.adapter.extra.STATE", 11));
        assertNotRedrawn(new Intent("android.net.wifi.WIFI_STATE_CHANGED").putExtra("wifi_state", 2));

        BatteryManager battery = (BatteryManager) host.app.getSystemService(Context.BATTERY_SERVICE);
        // The first battery broadcast redraws, and the same status at the same capacity does not.
        // A capacity change from 80 to 79 redraws again even though the status is unchanged.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        assertRedrawn("first battery news", new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 3));
        assertNotRedrawn(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 3));
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 79);
        assertRedrawn("level moved", new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 3));
    }

    @Test
    public void torchSwitchedElsewhereRedrawsTheFlashTile() {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(camera);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) host.app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera);
        View panel = host.select(SettingType.SETTING_FLASH).update();
        assertEquals(Color.WHITE, tint(panel));

        // setTorchMode declares a checked exception, so it is wrapped here. The switch comes from
        // outside the app, so it must reach the app's torch callback, which redraws the flash tile
        // with ON_TINT.
        try {
            cameras.setTorchMode("0", true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals(ON_TINT, tint(host.panel()));
    }

    /** The system sends the broadcast; the app's own runtime receiver has to pick it up. */
    private void assertRedrawn(String what, Intent broadcast) {
        RemoteViews before = host.bar.getContentView(PanelHost.ID);
        // Sent without a component, unlike PanelHost.send, so only receivers registered for the
        // action get it.
        host.app.sendBroadcast(broadcast);
        host.panel();
        assertNotSame(what, before, host.bar.getContentView(PanelHost.ID));
    }

    private void assertNotRedrawn(Intent broadcast) {
        RemoteViews before = host.bar.getContentView(PanelHost.ID);
        host.app.sendBroadcast(broadcast);
        host.panel();
        // The same object means the provider pushed nothing. On failure, the intent's text names
        // the case.
        assertSame(broadcast.toString(), before, host.bar.getContentView(PanelHost.ID));
    }
}
