/*
 * Exercises every panel tile under Robolectric, in the same way the host triggers it. setUp stores
 * a selection that holds every tile type, so the controller builds them all. send fires a tile
 * action's broadcast PendingIntent and advances the main looper. Each test then checks device
 * state, the queue of started activities, toasts, or the RemoteViews pushed to the cocktail bar
 * manager. The nested shadow classes add device behaviour that the stock shadows lack. Their
 * static switches carry over from one test to the next, so every test that installs one of them
 * sets its switches first.
 */
package app.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.calvovo.util.PanelController;
import app.calvovo.util.ProUpgradeConfig;
import app.panel.BasePanel;
import app.panel.BasePanel.SettingType;
import app.prefs.AppPrefs;
import app.prefs.SettingItems;
import resources.ControlResources;
import settings.flash.FlashSetting;

import com.samsung.android.cocktailbar.SemCocktailBarManager;
import com.velnedor.controlcenter.activity.AutoLockSelectActivity;
import com.velnedor.controlcenter.activity.BluetoothDialogActivity;
import com.velnedor.controlcenter.activity.PermissionActivity;
import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;
import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.activities.SettingDialogActivity;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;
import com.velnedor.controlcenter.settings.recorder.RecorderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each tile of the first commit, tapped and long-pressed as the Edge panel does it: the tile's
 * action is broadcast to the panel provider, which hands it to PanelController.handleIntent. The
 * tests look at what the tile changed, started, or what the panel pushed to the host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TileJobsTest {
    /**
     * Prefix shared by the app's preference file name and by the broadcast actions the tests fire,
     * such as P + "INTENT_ACTION_VOLUME_LEVEL_UP".
     */
    private static final String P = "com.velnedor.controlcenter.freegg.";
    /**
     * Panel id that the host enables and reads pushed views from. Every getHelpView and
     * getContentView lookup in these tests uses this same id.
     */
    private static final int COCKTAIL_ID = 41;

    /**
     * The Robolectric application of the current test. It is replaced for each test, so it is
     * reread in setUp and never kept across tests.
     */
    private Application app;

    /**
     * Runs before every test. It clears the static singletons, stores a selection holding every
     * tile, and then resets the host, in that order, so the controller a test gets is built from
     * this selection alone.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive each test's application. Nulling them keeps a controller or a
        // connected service from an earlier test out of this test.
        PanelController.instance = null;
        ScreenshotAccessibilityService.instance = null;
        // Every selectable tile is on the panel, as a user who picked them all would have it.
        ArrayList<SettingType> types = SettingItems.getAllSettingTypes();
        // The selection is stored as a count plus one ordinal per index. For example, with 18
        // types the count is 18 and the indexed keys run from 0 to 17.
        SharedPreferences.Editor editor = app.getSharedPreferences(
                P + "SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE).edit();
        // The count must match the number of indexed keys written below. A larger count would
        // point at keys that do not exist.
        editor.putInt("PREFIX_COUNTKEY_SELECTED_SETTING_LIST", types.size());
        for (int i = 0; i < types.size(); i++) {
            // Stores the enum ordinal, not the name. Reordering SettingType therefore changes
            // which tiles this selection names.
            editor.putInt("PREFIXV_INIT_VALUEKEY_SELECTED_SETTING_LIST" + i, types.get(i).ordinal());
        }
        // commit writes synchronously, so the selection is on disk before any test reads it
        // through the controller.
        editor.commit();
        // Starts each test with an enabled panel and nothing pushed. Otherwise an overlay pushed
        // by an earlier test could satisfy an assertion.
        resetHost();
    }

    /** The host forgets what was pushed and has the panel enabled again. */
    private void resetHost() {
        // Disabling before enabling drops whatever views were pushed. The panel then comes back
        // bound to the list adapter provider that receives the tile broadcasts.
        SemCocktailBarManager host = SemCocktailBarManager.getInstance(app);
        host.disableCocktail(COCKTAIL_ID);
        host.enableCocktail(COCKTAIL_ID,
                new ComponentName(app, CocktailListAdapterProvider_FreeGG.class));
    }

    // ---- helpers ----

    private BasePanel tile(SettingType type) {
        // Looks up a tile in the controller's panelMap by its type. The result is null for a type
        // missing from the selection that setUp stored.
        return PanelController.getInstance(app).panelMap.get(type);
    }

    private ConnectionsTile connections() {
        // The connections group is one tile holding the Wi-Fi, hotspot, airplane and Bluetooth
        // sub-tiles. The tests reach each of them through this cast.
        return (ConnectionsTile) tile(SettingType.SETTING_CONNECTION);
    }

    /** Sends the action as the panel's PendingIntent does and lets the panel update run. */
    private void send(String action) throws Exception {
        // Builds the same broadcast PendingIntent a tile binds to its view and fires it. The
        // action reaches the panel provider exactly as a real tap would deliver it.
        BasePanel.buildBroadcastIntent(app, action).send();
        // 150 ms of looper time lets the delayed panel update run before the test inspects
        // anything.
        settle(150);
    }

    private void settle(long ms) {
        // idle runs the tasks already due. idleFor then moves the looper clock forward by ms and
        // runs whatever falls due in that window. settle(0) runs only the tasks already pending.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns from the queue. Each call therefore
        // checks exactly one start, and a later assertNull on the queue proves nothing further was
        // started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    /** The overlay the panel shows now: on devices without Edge panels it is the help view. */
    private View overlay() {
        // The last help view pushed for COCKTAIL_ID. The assertion fails if the panel pushed
        // nothing since the last resetHost.
        RemoteViews help = SemCocktailBarManager.getInstance(app).getHelpView(COCKTAIL_ID);
        assertNotNull("the panel was pushed", help);
        // Inflates the RemoteViews into a fresh parent, the way a host would. Every call builds a
        // new hierarchy, so a click on one copy fires the PendingIntents bound in the RemoteViews.
        return help.apply(app, new FrameLayout(app));
    }

    private String overlayText(int viewId) {
        TextView text = overlay().findViewById(viewId);
        // Returns null when the view id is absent from the inflated overlay. Callers can then
        // assert both "not shown" and the exact text.
        return text == null ? null : text.getText().toString();
    }

    private void assertPermissionOverlay(int permissionRes) {
        String text = overlayText(R.id.txtPermissionDes);
        assertNotNull("permission overlay shown", text);
        // A contains check, because the description wraps the permission's name in more text. The
        // full text becomes the failure message.
        assertTrue(text, text.contains(app.getString(permissionRes)));
    }

    /** Taps the overlay's Allow button and gives the screen it opens. */
    private Intent clickAllow() {
        // performClick on the inflated button fires the click PendingIntent that the RemoteViews
        // bound to it. settle(0) then runs the resulting start before the queue is read.
        overlay().findViewById(R.id.btn_permission).performClick();
        settle(0);
        return started();
    }

    private void assertAccessibilityOverlay() {
        // The overlay's description must match the accessibility request string exactly, unlike
        // the contains check used for the other permissions.
        assertEquals(app.getString(R.string.please_allow_accessibility_permission),
                overlayText(R.id.txtPermissionDes));
    }

    private void assertUpgradeOverlay() {
        // The upgrade overlay is recognised by its title view holding the upgrade_pro_title
        // string.
        assertEquals(app.getString(R.string.upgrade_pro_title),
                overlayText(R.id.txt_panel_upgrade_pro_title));
    }

    private void setWriteSettings(boolean allowed) {
        // Sets the WRITE_SETTINGS app-op for this uid and package. MODE_ERRORED is the denied
        // state that brightness and the hotspot are tested against.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void setPolicyAccess(boolean granted) {
        // Sets what NotificationManager reports for notification policy access. Sound mode and DND
        // are gated on it.
        shadowOf(app.getSystemService(NotificationManager.class))
                .setNotificationPolicyAccessGranted(granted);
    }

    /** The user turns the app's accessibility service on in the system settings. */
    private void enableAccessibilityService() {
        // The global accessibility switch and the service list are both written. The service list
        // holds a flattened "package/class" component name.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + ScreenshotAccessibilityService.class.getName());
    }

    /** Turns the accessibility service on and connects it, as the system does. */
    private ScreenshotAccessibilityService connectAccessibilityService() throws Exception {
        enableAccessibilityService();
        // create runs the service's onCreate. It is not connected yet, which is the state that
        // accessibilityTilesAskForTheServiceWhenItIsOff counts as off.
        ScreenshotAccessibilityService service =
                Robolectric.buildService(ScreenshotAccessibilityService.class).create().get();
        // onServiceConnected is not public, so it is called by reflection, as the system would
        // call it once the service is bound. The shadow then records the global actions performed
        // through this service object.
        Method connected = ScreenshotAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        return service;
    }

    private int systemInt(String name) throws Exception {
        // Settings.System.getInt without a default throws SettingNotFoundException when the
        // setting is absent. That is why the helpers and the tests declare throws Exception.
        return Settings.System.getInt(app.getContentResolver(), name);
    }

    private int musicVolume() {
        // Music stream level. The volume tiles are checked against this stream only.
        return app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private boolean broadcastSent(String action) {
        // Scans every broadcast sent from the application during the test, not just the most
        // recent one. Only the action is compared, so the extras play no part in a match.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Panel options such as the long-press behaviour, the style and the accent are strings in the
     * default preferences, keyed by resource strings.
     */
    private void putDefaultPref(int keyRes, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(keyRes), value).commit();
    }

    /** Installs an activity of another app that answers the action. */
    private ComponentName registerActivity(String action, String category, String pkg, String cls)
            throws Exception {
        // The package must be installed before its activity and filter can be added. After that,
        // queries for the action and category resolve to this component.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(pkg, cls);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // The filter carries both the action and the category. An intent with CATEGORY_DEFAULT or
        // CATEGORY_LAUNCHER therefore resolves only when the matching category was registered
        // here.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    private CameraManager addBackCameraWithFlash() throws Exception {
        // A back-facing camera with a flash unit and a maximum torch strength level of 10. The
        // flash tests read that level back as "full strength".
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL, 10);
        CameraManager cameraManager = app.getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", characteristics);
        // Gives camera "0" a known off torch state before any tap, so the first tap's result can
        // be read through getTorchMode.
        cameraManager.setTorchMode("0", false);
        return cameraManager;
    }

    // ---- Connections group ----

    @Test
    @Config(shadows = DeviceWifiShadow.class)
    public void wifiTapSwitchesWifiAndLongPressOpensWifiSettings() throws Exception {
        // The shadow's static switches persist across tests, so they are set before use. Here the
        // first tap is allowed to switch Wi-Fi.
        DeviceWifiShadow.refuseSwitch = false;
        WifiManager wifi = app.getSystemService(WifiManager.class);
        boolean before = wifi.isWifiEnabled();
        send(connections().wifiTile.clickAction);
        // The tap flips Wi-Fi from whatever state the device started in, and nothing else is
        // started.
        assertEquals(!before, wifi.isWifiEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Android 10 and up refuse the switch to apps built for them: the Wi-Fi panel opens.
        DeviceWifiShadow.refuseSwitch = true;
        send(connections().wifiTile.clickAction);
        // The refused switch leaves Wi-Fi in the state the first tap set, and the tile falls back
        // to opening the Wi-Fi panel.
        assertEquals(!before, wifi.isWifiEnabled());
        assertEquals(Settings.Panel.ACTION_WIFI, started().getAction());

        send(connections().wifiTile.longClickAction);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
    }

    @Test
    @Config(shadows = {DeviceWifiShadow.class, TetheringShadow.class})
    public void hotspotAsksForWriteSettingsThenSwitchesAndLongPressOpensSettings() throws Exception {
        // The hotspot starts on. stoppedType = -1 cannot be a real tethering type, so a later 0
        // proves stopTethering was called with type 0.
        DeviceWifiShadow.apOn = true;
        DeviceWifiShadow.refuseSwitch = false;
        TetheringShadow.stoppedType = -1;
        setWriteSettings(false);
        // Write-settings is denied, so the tap only shows the permission overlay and the hotspot
        // stays on.
        send(connections().hotspotTile.clickAction);
        assertPermissionOverlay(R.string.permission_change_system_setting);
        assertTrue(DeviceWifiShadow.apOn);

        setWriteSettings(true);
        send(connections().hotspotTile.clickAction);
        // The granted tap stops tethering with type 0. TetheringShadow also clears apOn, so the
        // hotspot now reads as off.
        assertEquals(0, TetheringShadow.stoppedType);
        assertFalse(DeviceWifiShadow.apOn);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The tile asks for a panel refresh through the app's UPDATE_PANEL broadcast instead of
        // starting anything.
        assertTrue(broadcastSent(P + "UPDATE_PANEL"));

        send(connections().hotspotTile.longClickAction);
        // The long-press targets this settings class by component, not by an action.
        assertEquals("com.android.settings.wifi.mobileap.WifiApSettings",
                started().getComponent().getClassName());
    }

    @Test
    public void hotspotIsNotSwitchedInAirplaneMode() throws Exception {
        setWriteSettings(true);
        // Permission is granted here, so only airplane mode can be what stops the switch. The
        // toast names the reason, and no settings screen is opened.
        ShadowSettings.setAirplaneMode(true);
        send(connections().hotspotTile.clickAction);
        assertEquals(app.getString(R.string.cant_turn_on_ap), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void airplaneTapOpensAirplaneModeSettings() throws Exception {
        // The airplane sub-tile has no long-press action bound at all.
        assertNull(connections().airplaneTile.longClickAction);
        send(connections().airplaneTile.clickAction);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started().getAction());
    }

    @Test
    @Config(shadows = DeviceBluetoothShadow.class)
    public void bluetoothAsksForNearbyDevicesThenTogglesAndLongPressOpensSettings() throws Exception {
        // Starts with the switch accepted. The static field may still hold true from an earlier
        // test.
        DeviceBluetoothShadow.refuseSwitch = false;
        // Without BLUETOOTH_CONNECT the tap shows the overlay, and Allow opens the app's own
        // PermissionActivity.
        send(connections().bluetoothTile.clickAction);
        assertPermissionOverlay(R.string.permission_bluetooth);
        assertEquals(PermissionActivity.class.getName(), clickAllow().getComponent().getClassName());

        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        send(connections().bluetoothTile.clickAction);
        // Once the permission is granted, the tap turns the adapter on directly, with no screen
        // started.
        assertTrue(app.getSystemService(BluetoothManager.class).getAdapter().isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Android 13 and up refuse the switch to apps built for them: the tile's dialog screen
        // asks the system to turn Bluetooth off.
        DeviceBluetoothShadow.refuseSwitch = true;
        // The adapter was turned on above, so this tap asks to turn it off. The refused switch
        // makes the tile start BluetoothDialogActivity.
        send(connections().bluetoothTile.clickAction);
        Intent dialog = started();
        assertEquals(BluetoothDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // setup drives the activity through create, start and resume. Its request to disable
        // Bluetooth is then the next activity it started for a result.
        BluetoothDialogActivity activity =
                Robolectric.buildActivity(BluetoothDialogActivity.class, dialog).setup().get();
        assertEquals("android.bluetooth.adapter.action.REQUEST_DISABLE",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        send(connections().bluetoothTile.longClickAction);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started().getAction());
    }

    @Test
    public void connectionsGroupLongPressOpensInternetPanel() throws Exception {
        // The group itself has its own long-press action, separate from the sub-tiles' actions,
        // and it opens the internet connectivity panel.
        send(connections().longClickAction);
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, started().getAction());
    }

    @Test
    public void lockedScreenBlocksConnectionTilesWhenTheSettingSaysSo() throws Exception {
        // Connection tiles are blocked only when this setting is on and the keyguard reports
        // locked. Here both hold, so the Wi-Fi state is unchanged and a toast explains why.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_disable_connection_when_lock), true).commit();
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        boolean before = wifi.isWifiEnabled();
        send(connections().wifiTile.clickAction);
        assertEquals(before, wifi.isWifiEnabled());
        assertEquals(app.getString(R.string.message_disable_setting_in_lock_screen),
                ShadowToast.getTextOfLatestToast());
    }

    // ---- Volume / brightness group ----

    @Test
    public void volumeButtonsSetMusicVolumeAndLongPressOpensVolumePanel() throws Exception {
        // volumeActions[i] sets music level i + 1. Index 6 sets level 7.
        send(ControlResources.volumeActions[6]);
        assertEquals(7, musicVolume());
        // With the default step of 1: up takes 7 to 8, and two downs take 8 to 6.
        send(P + "INTENT_ACTION_VOLUME_LEVEL_UP");
        assertEquals(8, musicVolume());
        send(P + "INTENT_ACTION_VOLUME_LEVEL_DOWN");
        send(P + "INTENT_ACTION_VOLUME_LEVEL_DOWN");
        assertEquals(6, musicVolume());

        send(P + "INTENT_ACTION_LONGPRESS_VOLUME");
        assertEquals(Settings.Panel.ACTION_VOLUME, started().getAction());
        // Opening the volume panel by long-press leaves the level where it was.
        assertEquals(6, musicVolume());
    }

    @Test
    public void volumeLongPressMutesWhenSetToMuteAndTapsRightAfterAreIgnored() throws Exception {
        // Index 9 sets level 10. The "mute" long-press then drops it to 0.
        send(ControlResources.volumeActions[9]);
        putDefaultPref(R.string.key_longpress_volume, "mute");
        // The finger lifting after a long-press may reach the panel as a tap too: a tap within
        // 500 ms of the long-press is ignored, later taps count.
        BasePanel.buildBroadcastIntent(app, P + "INTENT_ACTION_LONGPRESS_VOLUME").send();
        BasePanel.buildBroadcastIntent(app, ControlResources.volumeActions[4]).send();
        settle(150);
        assertEquals(0, musicVolume());
        assertNull(shadowOf(app).getNextStartedActivity());
        // 600 ms of real time moves the next tap past the 500 ms window. Index 4 then sets level
        // 5.
        Thread.sleep(600);
        send(ControlResources.volumeActions[4]);
        assertEquals(5, musicVolume());
    }

    @Test
    public void volumeStepsByTheChosenStepWithinZeroToFifteen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.key_volume_br_step), 4).commit();
        // Step 4. Index 12 sets 13, and up would give 17, which is held at the stream maximum of
        // 15. Index 1 sets 2, and down would give -2, which is held at 0.
        send(ControlResources.volumeActions[12]);
        send(P + "INTENT_ACTION_VOLUME_LEVEL_UP");
        assertEquals(15, musicVolume());
        send(ControlResources.volumeActions[1]);
        send(P + "INTENT_ACTION_VOLUME_LEVEL_DOWN");
        assertEquals(0, musicVolume());
    }

    @Test
    public void volumeUpGoesPastFifteenOnADeviceWithMoreSteps() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // A stream maximum of 25 shows that the upper bound comes from the device, not from a
        // fixed 15. One step takes 20 to 21, and a step of 4 takes 21 to 25.
        shadowOf(audio).setStreamMaxVolume(25);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
        send(P + "INTENT_ACTION_VOLUME_LEVEL_UP");
        assertEquals(21, musicVolume());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.key_volume_br_step), 4).commit();
        send(P + "INTENT_ACTION_VOLUME_LEVEL_UP");
        assertEquals(25, musicVolume());
    }

    @Test
    public void brightnessButtonsWriteScreenBrightness() throws Exception {
        // brightnessActions[i] writes (i + 1) * 17, so 15 levels span 17 to 255. Index 12 writes
        // 221, up gives 238, and two downs give 204.
        send(ControlResources.brightnessActions[12]);
        assertEquals(221, systemInt(Settings.System.SCREEN_BRIGHTNESS));
        send(P + "INTENT_ACTION_BRIGHTNESS_LEVEL_UP");
        assertEquals(238, systemInt(Settings.System.SCREEN_BRIGHTNESS));
        send(P + "INTENT_ACTION_BRIGHTNESS_LEVEL_DOWN");
        send(P + "INTENT_ACTION_BRIGHTNESS_LEVEL_DOWN");
        assertEquals(204, systemInt(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void brightnessAsksForWriteSettings() throws Exception {
        // A known starting value, so the assertion after the denied tap can show that nothing was
        // written.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        setWriteSettings(false);
        send(ControlResources.brightnessActions[2]);
        assertPermissionOverlay(R.string.permission_change_system_setting);
        // The Allow screen carries "SETTING_PERMISSION_REQUEST" in its extradata extra, which sets
        // it apart from the other permission screens.
        assertEquals("SETTING_PERMISSION_REQUEST", clickAllow().getStringExtra("extradata"));
        assertEquals(100, systemInt(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void brightnessLongPressTogglesAdaptiveOrDimsPerSetting() throws Exception {
        // With the default long-press, mode 0 flips to 1, the adaptive mode. A toast then reads
        // "<adaptive_brightness>: <on>".
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        send(P + "INTENT_ACTION_LONGPRESS_BR");
        assertEquals(1, systemInt(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(app.getString(R.string.adaptive_brightness) + ": " + app.getString(R.string.on),
                ShadowToast.getTextOfLatestToast());

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);
        // With "dark", the long-press writes brightness 0 from 150 and leaves the adaptive mode at
        // 1 untouched.
        putDefaultPref(R.string.key_longpress_br, "dark");
        send(P + "INTENT_ACTION_LONGPRESS_BR");
        assertEquals(0, systemInt(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, systemInt(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    // ---- single tiles ----

    @Test
    public void soundModeAsksForPolicyAccessThenCyclesRingerAndLongPressOpensSettings()
            throws Exception {
        BasePanel soundMode = tile(SettingType.SETTING_SOUND_MODE);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // A known starting ringer mode. Without policy access the tap only shows the overlay and
        // leaves it at normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        send(soundMode.clickAction);
        assertPermissionOverlay(R.string.permission_do_not_disturb);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        setPolicyAccess(true);
        send(soundMode.clickAction);
        // With access granted, taps cycle normal, then vibrate, then silent, then back to normal.
        // The vibrate step also shows a toast.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(app.getString(R.string.sound_mode_vibrate), ShadowToast.getTextOfLatestToast());
        send(soundMode.clickAction);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        send(soundMode.clickAction);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        send(soundMode.longClickAction);
        assertEquals(Settings.ACTION_SOUND_SETTINGS, started().getAction());
    }

    @Test
    public void dndAsksForPolicyAccessThenTogglesAndLongPressOpensSettings() throws Exception {
        BasePanel dnd = tile(SettingType.SETTING_DND);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        send(dnd.clickAction);
        assertPermissionOverlay(R.string.permission_do_not_disturb);
        // The overlay's Allow leads to the system screen that grants the access.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, clickAllow().getAction());

        setPolicyAccess(true);
        // DND is toggled between INTERRUPTION_FILTER_ALL and INTERRUPTION_FILTER_ALARMS, starting
        // from ALL.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        send(dnd.clickAction);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS,
                notifications.getCurrentInterruptionFilter());
        send(dnd.clickAction);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL,
                notifications.getCurrentInterruptionFilter());

        send(dnd.longClickAction);
        // The long-press opens this settings activity by its class name.
        assertEquals("com.android.settings.Settings$ZenModeDNDSettingsActivity",
                started().getComponent().getClassName());
    }

    @Test
    @Config(shadows = TorchStrengthShadow.class)
    public void flashTapSwitchesTorchAndLongPressAsksForTheLevelOverlay() throws Exception {
        // The camera must exist before the first tap, because the tile looks for a back camera
        // with a flash.
        CameraManager cameraManager = addBackCameraWithFlash();
        BasePanel flash = tile(SettingType.SETTING_FLASH);
        send(flash.clickAction);
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        // No level chosen yet: full strength.
        assertEquals(10, TorchStrengthShadow.strength);
        send(flash.clickAction);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        send(flash.longClickAction);
        // The long-press only stores the flag that asks for the level overlay. Without a panel
        // service that shows it, nothing more is checked here.
        assertTrue(AppPrefs.getSharedBoolean(app, "KEY_SHOW_FLASH_LEVEL"));
    }

    @Test
    @Config(shadows = CameraInUseShadow.class)
    public void aTorchSwitchRefusedByTheCameraLeavesTheTileOffSoTheNextTapLightsIt() throws Exception {
        CameraManager cameraManager = addBackCameraWithFlash();
        FlashSetting flash = (FlashSetting) tile(SettingType.SETTING_FLASH);
        // Every torch switch now throws CAMERA_IN_USE.
        CameraInUseShadow.inUse = true;
        send(flash.clickAction);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        // The tile's own flashOn stays false after the refusal. If it had flipped to true, the
        // next tap would try to turn the torch off instead of lighting it.
        assertFalse(flash.flashOn);

        CameraInUseShadow.inUse = false;
        send(flash.clickAction);
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    @Config(shadows = TorchStrengthShadow.class)
    public void flashLevelOverlaySetsLevelAndCloses() throws Exception {
        // An Edge panel device (panel service 13 and up) shows the level overlay after a
        // long-press.
        PackageInfo cocktailService = new PackageInfo();
        // This package and version make the device count as running panel service 13 or later. The
        // test relies on that to get the overlay pushed as content.
        cocktailService.packageName = "com.samsung.android.app.cocktailbarservice";
        cocktailService.versionName = "13.0.1";
        shadowOf(app.getPackageManager()).installPackage(cocktailService);
        CameraManager cameraManager = addBackCameraWithFlash();
        BasePanel flash = tile(SettingType.SETTING_FLASH);

        send(flash.longClickAction);
        // The level overlay goes into the content view, unlike the permission overlays, which are
        // read from the help view.
        RemoteViews content = SemCocktailBarManager.getInstance(app).getContentView(COCKTAIL_ID);
        View shown = content.apply(app, new FrameLayout(app));
        assertNotNull("flash level overlay shown", shown.findViewById(R.id.flash_icon));

        // Level 3 lights the torch at strength 6 of the maximum 10 and stores 2 under
        // KEY_FLASH_STRENG.
        send(P + "INTENT_ACTION_FLASH_LEVEL_3");
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(6, TorchStrengthShadow.strength);
        assertEquals(2, AppPrefs.getSharedInt(app, "KEY_FLASH_STRENG"));

        // Closing clears the flag, and the next content push no longer contains the flash icon.
        send(P + "INTENT_ACTION_CLOSE_FLASH");
        assertFalse(AppPrefs.getSharedBoolean(app, "KEY_SHOW_FLASH_LEVEL"));
        content = SemCocktailBarManager.getInstance(app).getContentView(COCKTAIL_ID);
        assertNull(content.apply(app, new FrameLayout(app)).findViewById(R.id.flash_icon));
    }

    @Test
    public void autoLockSchedulesTheLockAndLongPressOpensTheChooser() throws Exception {
        // The service must be connected first. Otherwise the tap shows the accessibility overlay
        // instead of scheduling anything.
        ScreenshotAccessibilityService service = connectAccessibilityService();
        BasePanel autoLock = tile(SettingType.SETTING_AUTOLOCK);
        // Taken before the tap, so a trigger computed during the tap must be at least now + 60000.
        // The first tap selects 60000 ms.
        long now = System.currentTimeMillis();
        send(autoLock.clickAction);
        assertEquals(60000, AppPrefs.getSharedInt(app, "KEY_AUTO_LOCK_TIME_SELECTED"));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("lock alarm set", alarm);
        assertTrue(alarm.getTriggerAtMs() >= now + 60000);

        // The alarm's receiver locks the screen through the accessibility service.
        alarms.fireAlarm(alarm);
        settle(0);
        assertTrue(shadowOf(service).getGlobalActionsPerformed()
                .contains(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN));

        send(autoLock.longClickAction);
        assertEquals(AutoLockSelectActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void autoLockGoesOffAfterTheLongestTimeAndCancelsTheAlarm() throws Exception {
        connectAccessibilityService();
        BasePanel autoLock = tile(SettingType.SETTING_AUTOLOCK);
        // Taps step through the lock times. After 600000 comes 900000, and the tap after that
        // turns auto lock off (-1) and leaves no alarm scheduled.
        AppPrefs.putSharedValue(app, "KEY_AUTO_LOCK_TIME_SELECTED", 600000);
        send(autoLock.clickAction);
        assertEquals(900000, AppPrefs.getSharedInt(app, "KEY_AUTO_LOCK_TIME_SELECTED"));
        send(autoLock.clickAction);
        assertEquals(-1, AppPrefs.getSharedInt(app, "KEY_AUTO_LOCK_TIME_SELECTED"));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void accessibilityTilesAskForTheServiceWhenItIsOff() throws Exception {
        SettingType[] types = {SettingType.SETTING_AUTOLOCK, SettingType.SETTING_OPEN_NOTIFICATION,
                SettingType.SETTING_OPEN_QUICKSETTING, SettingType.SETTING_SCREENSHOT_ENTIRE};
        for (SettingType type : types) {
            // The host is reset before each tile, so the overlay checked belongs to this tile and
            // not to the previous one.
            resetHost();
            send(tile(type).clickAction);
            assertAccessibilityOverlay();
        }
        // Enabled in settings but not connected yet counts as off too.
        enableAccessibilityService();
        resetHost();
        send(tile(SettingType.SETTING_AUTOLOCK).clickAction);
        assertAccessibilityOverlay();
        // From the overlay, Allow opens the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, clickAllow().getAction());
    }

    @Test
    public void mobileDataTapAndLongPressOpenInternetPanel() throws Exception {
        BasePanel mobileData = tile(SettingType.SETTING_MOBILE_DATA);
        // Both the tap and the long-press open the internet connectivity panel, the same one the
        // connections group uses.
        send(mobileData.clickAction);
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, started().getAction());
        send(mobileData.longClickAction);
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, started().getAction());
    }

    @Test
    public void nfcTapOpensNfcPanelOnlyWhereNfcSettingsExist() throws Exception {
        BasePanel nfc = tile(SettingType.SETTING_NFC);
        assertNull(nfc.longClickAction);
        // With no activity answering the NFC settings action, the tap starts nothing. Once one is
        // registered, it opens the NFC panel.
        send(nfc.clickAction);
        assertNull(shadowOf(app).getNextStartedActivity());

        registerActivity("android.settings.NFC_SETTINGS", Intent.CATEGORY_DEFAULT, "com.android.settings",
                "com.android.settings.NfcSettings");
        send(nfc.clickAction);
        assertEquals(Settings.Panel.ACTION_NFC, started().getAction());
    }

    @Test
    public void locationTapOpensLocationSettings() throws Exception {
        BasePanel location = tile(SettingType.SETTING_LOCATION);
        assertNull(location.longClickAction);
        send(location.clickAction);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
    }

    @Test
    public void searchTapOpensWebSearchAndLongPressOpensLocalSearch() throws Exception {
        BasePanel search = tile(SettingType.SETTING_SEARCH);
        // A web-search handler is installed so the tap has something to resolve.
        registerActivity(Intent.ACTION_WEB_SEARCH, Intent.CATEGORY_DEFAULT,
                "com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.S");
        send(search.clickAction);
        assertEquals(Intent.ACTION_WEB_SEARCH, started().getAction());

        send(search.longClickAction);
        // The long-press opens the class named by the default_local_search_classname string.
        assertEquals(app.getString(R.string.default_local_search_classname),
                started().getComponent().getClassName());
    }

    @Test
    public void searchWithoutAnySearchAppShowsTheDownloadGooglePrompt() throws Exception {
        // With checkActivities on, Robolectric refuses starts that resolve to no activity. The tap
        // then falls back to the overlay, whose button reads download and whose text contains the
        // google string.
        shadowOf(app).checkActivities(true);
        send(tile(SettingType.SETTING_SEARCH).clickAction);
        assertEquals(app.getString(R.string.download), overlayText(R.id.btn_permission));
        String text = overlayText(R.id.txtPermissionDes);
        assertTrue(text, text.contains(app.getString(R.string.google)));
    }

    @Test
    public void defaultAppTilesOpenTheAppOrItsPickerAndLongPressFloatsIt() throws Exception {
        SettingType[] types = {SettingType.SETTING_CALCULATOR, SettingType.SETTING_TIMER,
                SettingType.SETTING_VOICE_MEMO};
        String[] packages = {"com.google.android.calculator", "com.google.android.deskclock",
                "com.google.android.apps.recorder"};
        String[] pickers = {"OPEN_CALCULATOR_SELECTION", "OPEN_CLOCK_SELECTION", "OPEN_VOICE_SELECTION"};
        // Each type is paired by index with a package name and a picker key.
        for (int i = 0; i < types.length; i++) {
            BasePanel tile = tile(types[i]);
            send(tile.clickAction);
            // Before the app is installed, both the tap and the long-press open SettingActivity on
            // that tile's picker.
            Intent picker = started();
            assertEquals(SettingActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(pickers[i], picker.getStringExtra("EXTRA_SETTING_KEY"));
            send(tile.longClickAction);
            assertEquals(pickers[i], started().getStringExtra("EXTRA_SETTING_KEY"));

            // A launcher activity in the tile's package makes the app count as present. After
            // that, the tap opens it directly.
            ComponentName main = registerActivity(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER,
                    packages[i], packages[i] + ".Main");

            send(tile.clickAction);
            assertEquals(main, started().getComponent());
            send(tile.longClickAction);
            // peek leaves the start queued. getNextStartedActivityForResult then removes that same
            // start and exposes the options it carried. Launch bounds mark it as opened in a
            // floating window.
            Intent floating = shadowOf(app).peekNextStartedActivity();
            assertEquals(main, floating.getComponent());
            Bundle options = shadowOf(app).getNextStartedActivityForResult().options;
            assertNotNull("floating window", ActivityOptions.fromBundle(options).getLaunchBounds());
        }
    }

    @Test
    public void openNotificationAndQuickSettingsUseTheAccessibilityService() throws Exception {
        ScreenshotAccessibilityService service = connectAccessibilityService();
        BasePanel notification = tile(SettingType.SETTING_OPEN_NOTIFICATION);
        BasePanel quick = tile(SettingType.SETTING_OPEN_QUICKSETTING);
        // With the service connected, both taps turn into global actions performed through it.
        send(notification.clickAction);
        send(quick.clickAction);
        List<Integer> actions = shadowOf(service).getGlobalActionsPerformed();
        assertTrue(actions.contains(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS));
        assertTrue(actions.contains(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS));

        send(notification.longClickAction);
        assertEquals("com.android.settings.Settings$ConfigureNotificationSettingsActivity",
                started().getComponent().getClassName());
        // The quick-settings long-press opens the settings action only once an activity answers
        // it. The registration makes that start resolvable.
        registerActivity(Settings.ACTION_SETTINGS, Intent.CATEGORY_DEFAULT, "com.android.settings",
                "com.android.settings.Settings");
        send(quick.longClickAction);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
    }

    @Test
    public void screenshotTapsReachTheScreenshotPath() throws Exception {
        ScreenshotAccessibilityService service = connectAccessibilityService();
        send(tile(SettingType.SETTING_SCREENSHOT_ENTIRE).clickAction);
        // The extra 300 ms of looper time gives the screenshot time to arrive after the first
        // action.
        settle(300);
        List<Integer> actions = shadowOf(service).getGlobalActionsPerformed();
        // The order is checked: BACK is performed first, then TAKE_SCREENSHOT.
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) actions.get(0));
        assertEquals(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT, (int) actions.get(1));

        send(tile(SettingType.SETTING_SCREENSHOT_PORTION).clickAction);
        Intent portion = started();
        assertEquals(SettingDialogActivity.class.getName(), portion.getComponent().getClassName());
        // The portion tile starts SettingDialogActivity with this exact action string.
        assertEquals("com.velnedor.controlcenter.freeggSettingDialogActivity.START_SERVICE",
                portion.getAction());
    }

    @Test
    public void screenRecordingTapOpensRecorder() throws Exception {
        send(tile(SettingType.SETTING_SCREEN_RECORDING).clickAction);
        assertEquals(RecorderActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void captureTilesLongPressOpensTheGallery() throws Exception {
        SettingType[] types = {SettingType.SETTING_SCREENSHOT_ENTIRE,
                SettingType.SETTING_SCREENSHOT_PORTION, SettingType.SETTING_SCREEN_RECORDING};
        for (SettingType type : types) {
            send(tile(type).longClickAction);
            Intent gallery = started();
            // The gallery is reached through a selector carrying CATEGORY_APP_GALLERY, not through
            // the outer intent.
            assertTrue(gallery.getSelector().hasCategory(Intent.CATEGORY_APP_GALLERY));
        }
    }

    @Test
    public void tilesRenderInBothPanelStyles() throws Exception {
        // Every tile "on", so the switched-on drawing and the accent layers are drawn too.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        // The adapter can only be enabled once BLUETOOTH_CONNECT is granted.
        app.getSystemService(BluetoothManager.class).getAdapter().enable();
        ShadowSettings.setAirplaneMode(true);
        setPolicyAccess(true);
        app.getSystemService(NotificationManager.class)
                .setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        // A non-zero location mode, so the location tile takes its "on" branch.
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        AppPrefs.putSharedValue(app, "KEY_AUTO_LOCK_TIME_SELECTED", 60000);
        // A selected time with a future trigger makes the auto lock tile draw as running.
        AppPrefs.putSharedValue(app, "KEY_AUTO_LOCK_TIME_TRIGGER", System.currentTimeMillis() + 60000);
        SettingType[] types = {SettingType.SETTING_CONNECTION, SettingType.SETTING_VOLUME_BR,
                SettingType.SETTING_SOUND_MODE, SettingType.SETTING_DND, SettingType.SETTING_FLASH,
                SettingType.SETTING_AUTOLOCK, SettingType.SETTING_MOBILE_DATA, SettingType.SETTING_NFC,
                SettingType.SETTING_LOCATION, SettingType.SETTING_SEARCH, SettingType.SETTING_CALCULATOR,
                SettingType.SETTING_TIMER, SettingType.SETTING_VOICE_MEMO,
                SettingType.SETTING_OPEN_NOTIFICATION, SettingType.SETTING_OPEN_QUICKSETTING,
                SettingType.SETTING_SCREENSHOT_ENTIRE, SettingType.SETTING_SCREENSHOT_PORTION,
                SettingType.SETTING_SCREEN_RECORDING};
        // Every combination of style and accent is rendered: two styles times two accents, each
        // over every type.
        for (String style : new String[]{"ios", "oneui"}) {
            putDefaultPref(R.string.key_panel_stype, style);
            for (String accent : new String[]{"default", "custom"}) {
                putDefaultPref(R.string.key_panel_accent_color, accent);
                // The panel lays halfWidth tiles out in pairs, left (position 1) and right (2), and
                // every other tile alone (3).
                int pairPosition = accent.equals("custom") ? 2 : 1;
                for (SettingType type : types) {
                    BasePanel tile = tile(type);
                    assertRendersItsButtons(type + " " + style + " " + accent, tile,
                            tile.halfWidth ? pairPosition : 3);
                }
            }
            // The step layout is checked once per style and then switched back to "select". The
            // next style's pass then starts from the select layout again.
            putDefaultPref(R.string.key_volume_br_style, "step");
            assertRendersItsButtons("volume steps " + style, tile(SettingType.SETTING_VOLUME_BR), 3);
            putDefaultPref(R.string.key_volume_br_style, "select");
        }
    }

    /**
     * Builds the tile's views as the panel does, inflates them as the host would, and finds the
     * views its taps and long-presses are bound to.
     */
    private void assertRendersItsButtons(String where, BasePanel tile, int position) {
        // getRemoteViews takes the pair position: 1 is left, 2 is right, and 3 is alone. Applying
        // the result inflates the views the way the host would.
        View view = tile.getRemoteViews(app, position).apply(app, new FrameLayout(app));
        int[] buttons;
        // The connections tile must have its group background and each of its four sub-tile
        // images.
        if (tile instanceof ConnectionsTile) {
            buttons = new int[]{R.id.bg_connections, R.id.img_wifi, R.id.img_wifiap,
                    R.id.img_airplanemode, R.id.img_bluetooth};
        } else if (tile.type == SettingType.SETTING_VOLUME_BR) {
            // The select style must have one volume level view and one brightness level view. The
            // step style must have the four up and down buttons.
            buttons = AppPrefs.isVolumeBrStyleSelect(app)
                    ? new int[]{ControlResources.volumeViewIds[14], ControlResources.brightnessViewIds[0]}
                    : new int[]{R.id.img_volume_up, R.id.img_volume_down, R.id.img_br_up, R.id.img_br_down};
        } else {
            // Every other tile must have the background view its getBackgroundId names, plus the
            // icon.
            buttons = new int[]{tile.getBackgroundId(), R.id.img_icon};
        }
        for (int id : buttons) {
            // The failure message names the style, accent and type, plus the missing id's resource
            // entry name.
            assertNotNull(where + " " + app.getResources().getResourceEntryName(id),
                    view.findViewById(id));
        }
    }

    // ---- the panel around the tiles ----

    @Test
    public void listPanelTapReachesTheTile() throws Exception {
        // The list panel binds a single broadcast template, and each item supplies a fill-in
        // intent. This test fires that pair the same way.
        Intent template = new Intent(app, CocktailListAdapterProvider_FreeGG.class)
                .setAction(P + "COCKTAIL_LIST_ADAPTER_CLICK_ACTION");
        // FLAG_MUTABLE lets send merge the fill-in intent from buildActionIntent into the
        // template. An immutable PendingIntent would ignore it.
        PendingIntent.getBroadcast(app, 0, template,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
                .send(app, 0, BasePanel.buildActionIntent(tile(SettingType.SETTING_LOCATION).clickAction));
        settle(150);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
    }

    @Test
    @Config(shadows = TorchStrengthShadow.class)
    public void premiumTilesShowTheUpgradeOverlayAndDoNothing() throws Exception {
        // The remote config lists premium tiles as a JSON array of names. Tapping a listed tile
        // pushes the upgrade overlay and performs nothing.
        ProUpgradeConfig.getInstance().remoteConfig.setValue("pro_controls",
                "[\"SETTING_FLASH\",\"SETTING_VOLUME\"]");
        CameraManager cameraManager = addBackCameraWithFlash();
        send(tile(SettingType.SETTING_FLASH).clickAction);
        // The torch stays off and the upgrade overlay is pushed instead.
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertUpgradeOverlay();

        // The host is reset between the checks, so the second upgrade overlay comes from the
        // volume tap.
        resetHost();
        send(ControlResources.volumeActions[6]);
        // The level stays at 0 instead of the 7 that index 6 would set.
        assertEquals(0, musicVolume());
        assertUpgradeOverlay();
    }

    // ---- the device's services that the framework shadows leave out ----

    /** The camera service's torch strength (API 33), which the stock camera shadow lacks. */
    @Implements(CameraManager.class)
    public static class TorchStrengthShadow extends ShadowCameraManager {
        /**
         * Static, so a test can read the last strength after the call returns. It is not reset
         * between tests.
         */
        static int strength;

        /**
         * Applies only on API 33 and up. Below that, this method is not intercepted.
         */
        @Implementation(minSdk = 33)
        protected void turnOnTorchWithStrengthLevel(String cameraId, int torchStrength) {
            strength = torchStrength;
        }
    }

    /**
     * The Wi-Fi service: the hidden hotspot state, and the refusal of Wi-Fi switching that
     * Android 10 and up give apps built for them.
     */
    @Implements(WifiManager.class)
    public static class DeviceWifiShadow extends ShadowWifiManager {
        /**
         * Read by getWifiApState and cleared by TetheringShadow.stopTethering. It lets the
         * hotspot's on and off states be driven from the tests.
         */
        static boolean apOn;
        static boolean refuseSwitch;

        @Implementation
        protected boolean setWifiEnabled(boolean enabled) {
            // When refused, the method returns false before reaching super, so the Wi-Fi state is
            // left unchanged.
            return !refuseSwitch && super.setWifiEnabled(enabled);
        }

        @Implementation
        protected int getWifiApState() {
            // Reports one of two state codes, chosen by apOn.
            return apOn ? 13 : 11;
        }
    }

    /** The Bluetooth switch, which Android 13 and up refuse to apps built for them. */
    @Implements(BluetoothAdapter.class)
    public static class DeviceBluetoothShadow extends ShadowBluetoothAdapter {
        /**
         * Static, so a value set in one test stays until another test sets it.
         */
        static boolean refuseSwitch;

        @Implementation
        protected boolean enable() {
            // When refused, the method returns false without calling super, so the adapter's state
            // is left as it was.
            return !refuseSwitch && super.enable();
        }

        @Implementation
        protected boolean disable() {
            return !refuseSwitch && super.disable();
        }
    }

    /** The camera service while another app holds the camera: torch switches are refused. */
    @Implements(CameraManager.class)
    public static class CameraInUseShadow extends ShadowCameraManager {
        static boolean inUse;

        /**
         * methodName binds this method to CameraManager.setTorchMode even though its Java name
         * differs. Calling super.setTorchMode then still reaches the stock shadow's torch state.
         */
        @Implementation(methodName = "setTorchMode")
        protected void setTorchModeOrRefuse(String cameraId, boolean enabled) throws CameraAccessException {
            if (inUse) {
                // Throws before the torch state is touched, so getTorchMode keeps reporting the
                // old value.
                throw new CameraAccessException(CameraAccessException.CAMERA_IN_USE);
            }
            super.setTorchMode(cameraId, enabled);
        }
    }

    /** The hidden tethering stop of the connectivity service. */
    @Implements(ConnectivityManager.class)
    public static class TetheringShadow extends ShadowConnectivityManager {
        static int stoppedType;

        @Implementation
        protected void stopTethering(int type) {
            // Records the type it was asked to stop. It also clears DeviceWifiShadow.apOn, so the
            // hotspot then reads as off.
            stoppedType = type;
            DeviceWifiShadow.apOn = false;
        }
    }
}
