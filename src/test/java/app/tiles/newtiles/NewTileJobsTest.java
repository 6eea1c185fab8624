/*
 * Runs every tile added to the panel end to end under Robolectric. A test saves a tile list with
 * select, fires the tile's tap or long-press broadcast through send and drains the main looper. It
 * then checks a system setting, the next started activity, or the help overlay the provider pushed
 * to the cocktail host. renderPanel asks the provider for the panel with a COCKTAIL_UPDATE
 * broadcast and inflates the content view the host holds. overlayText inflates the help view and
 * keeps it in the overlay field, which clickOverlay then presses. setUp and tearDown clear the
 * static controller and service instances and register the panel again, so tests share nothing.
 */
package app.tiles.newtiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.calvovo.util.PanelController;
import app.calvovo.util.ProUpgradeConfig;
import app.panel.BasePanel;
import app.panel.BasePanel.SettingType;
import app.prefs.AppPrefs;
import app.prefs.SettingItems;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.samsung.android.cocktailbar.SemCocktailBarManager;
import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.activity.TimeoutSelectActivity;
import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;
import com.velnedor.controlcenter.controller.DeviceAdmin;
import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/**
 * The tiles written after the first commit, run as the Edge panel runs them: the host asks the
 * provider for the panel (COCKTAIL_UPDATE), a tap or long-press is the tile's PendingIntent
 * broadcast to CocktailListAdapterProvider_FreeGG, which hands it to PanelController.handleIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTileJobsTest {
    /**
     * Panel id registered with the host, sent in the cocktailIds extra and used to read back the
     * content and help views; every use must agree on it.
     */
    private static final int COCKTAIL_ID = 7;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static controller makes the next broadcast build one from this test's
        // preferences rather than reuse one built in an earlier test.
        PanelController.instance = null;
        // With no instance, the accessibility service counts as not connected until a test calls
        // onServiceConnected, which the back/home/recent test relies on.
        ScreenshotAccessibilityService.instance = null;
        enablePanelOnHost();
    }

    @After
    public void tearDown() {
        // Disabling drops the views pushed during this test, so the next setUp starts the host
        // empty.
        SemCocktailBarManager.getInstance(app).disableCocktail(COCKTAIL_ID);
        PanelController.instance = null;
        ScreenshotAccessibilityService.instance = null;
    }

    @Test
    public void everyNewTileIsCreatedAndRendersWithItsIconInBothPanelStyles() {
        // Each row holds the tile type, its _ios drawable at index 1 and its _oneui drawable at
        // index 2, so the style loop counter picks the column directly.
        Object[][] tiles = {
            {SettingType.SETTING_ROTATE, R.drawable.ic_rotate_ios, R.drawable.ic_rotate_oneui},
            {SettingType.SETTING_SYNC, R.drawable.ic_sync_ios, R.drawable.ic_sync_oneui},
            {SettingType.SETTING_SMART_VIEW, R.drawable.ic_smart_view_ios, R.drawable.ic_smart_view_oneui},
            {SettingType.SETTING_CAMERA, R.drawable.ic_camera_ios, R.drawable.ic_camera_oneui},
            {SettingType.SETTING_NOTE, R.drawable.ic_note_ios, R.drawable.ic_note_oneui},
            {SettingType.SETTING_CALENDAR, R.drawable.ic_calendar_ios, R.drawable.ic_calendar_oneui},
            {SettingType.SETTING_AI, R.drawable.ic_ai_ios, R.drawable.ic_ai_oneui},
            {SettingType.SETTING_TRANSLATE, R.drawable.ic_translate_ios, R.drawable.ic_translate_oneui},
            {SettingType.SETTING_LOCKSCREEN, R.drawable.ic_lockscreen_ios, R.drawable.ic_lockscreen_oneui},
            {SettingType.SETTING_BACK, R.drawable.ic_back_ios, R.drawable.ic_back_oneui},
            {SettingType.SETTING_HOME, R.drawable.ic_home_ios, R.drawable.ic_home_oneui},
            {SettingType.SETTING_RECENT, R.drawable.ic_recent_ios, R.drawable.ic_recent_oneui},
            {SettingType.SETTING_QRCODE, R.drawable.ic_qrcode_ios, R.drawable.ic_qrcode_oneui},
            {SettingType.SETTING_TIMEOUT, R.drawable.ic_timeout_ios, R.drawable.ic_timeout_oneui},
            {SettingType.SETTING_VOICE_ASSIST, R.drawable.ic_voice_assist_ios, R.drawable.ic_voice_assist_oneui},
            {SettingType.SETTING_VOICE_COMMAND, R.drawable.ic_voice_command_ios, R.drawable.ic_voice_command_oneui},
            {SettingType.SETTING_SYSTEM_SETTING, R.drawable.ic_system_setting_ios, R.drawable.ic_system_setting_oneui},
            {SettingType.SETTING_POWERSAVING, R.drawable.ic_power_saving_ios, R.drawable.ic_power_saving_oneui},
        };
        // Style 1 stores pref_panel_style_ios and style 2 pref_panel_style_oneui, matching the row
        // columns.
        for (int style = 1; style <= 2; style++) {
            // commit writes synchronously, so the render below already sees the chosen style.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_panel_stype),
                    app.getString(style == 1 ? R.string.pref_panel_style_ios : R.string.pref_panel_style_oneui)).commit();
            for (Object[] tile : tiles) {
                SettingType type = (SettingType) tile[0];
                // The factory must return an item whose type is the one asked for.
                assertEquals(type, SettingItems.createSettingItem(app, type).type);
                // A one-tile panel makes the img_icon found below this tile's icon and no other.
                select(type);
                // Dropped again for each tile, so the render rebuilds the controller from the
                // style and list just saved.
                PanelController.instance = null;
                View panel = renderPanel();
                ImageView icon = panel.findViewById(R.id.img_icon);
                assertNotNull(type + " style " + style, icon);
                // getCreatedFromResId gives the resource the drawable was loaded from; for example
                // SETTING_ROTATE under style 2 must be ic_rotate_oneui.
                assertEquals(type + " style " + style, (int) (Integer) tile[style], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void rotateTapTogglesAutoRotateAndLongPressOpensDisplaySettings() {
        select(SettingType.SETTING_ROTATE);
        // Starting at 0 means the first tap must write 1 and the second 0; the default -1 would
        // show the value was never written.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        tap(SettingType.SETTING_ROTATE);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        tap(SettingType.SETTING_ROTATE);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        longPress(SettingType.SETTING_ROTATE);
        // getNextStartedActivity pops the oldest recorded start; the taps started nothing, so this
        // is the long-press's start.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void syncTapTogglesMasterSyncAndLongPressOpensSyncSettings() {
        select(SettingType.SETTING_SYNC);
        // Master sync starts off, so the first tap must turn it on and the second off again.
        ContentResolver.setMasterSyncAutomatically(false);
        tap(SettingType.SETTING_SYNC);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        tap(SettingType.SETTING_SYNC);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        longPress(SettingType.SETTING_SYNC);
        assertEquals(Settings.ACTION_SYNC_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void smartViewTapAndLongPressOpenCastSettings() {
        // Both presses of this tile open the same cast settings screen.
        assertEachPressStarts(SettingType.SETTING_SMART_VIEW, Settings.ACTION_CAST_SETTINGS, Settings.ACTION_CAST_SETTINGS);
    }

    @Test
    public void defaultAppTilesLaunchTheChosenAppOrElseOpenTheirPicker() {
        // Each row holds the tile type, the preference key that stores the chosen package, and the
        // EXTRA_SETTING_KEY value its picker is opened with.
        Object[][] tiles = {
            {SettingType.SETTING_CAMERA, R.string.key_default_app_camera, "OPEN_CAMERA_SELECTION"},
            {SettingType.SETTING_NOTE, R.string.key_default_app_note, "OPEN_NOTE_SELECTION"},
            {SettingType.SETTING_CALENDAR, R.string.key_default_app_calendar, "OPEN_CALENDAR_SELECTION"},
            {SettingType.SETTING_AI, R.string.key_default_app_ai, "OPEN_AI_SELECTION"},
            {SettingType.SETTING_TRANSLATE, R.string.key_default_app_trans, "OPEN_TRANS_SELECTION"},
        };
        select(SettingType.SETTING_CAMERA, SettingType.SETTING_NOTE, SettingType.SETTING_CALENDAR, SettingType.SETTING_AI, SettingType.SETTING_TRANSLATE);
        for (Object[] tile : tiles) {
            SettingType type = (SettingType) tile[0];
            // For example SETTING_CAMERA gives com.example.setting_camera, a package the package
            // manager does not know until installLauncherApp adds it.
            String pkg = "com.example." + type.name().toLowerCase();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString((Integer) tile[1]), pkg).commit();
            // The app chosen under key_default_app_<x> is not installed: both presses open the
            // app picker for this tile.
            tap(type);
            // The picker is SettingActivity, opened with this tile's setting key.
            assertPicker(tile[2], shadowOf(app).getNextStartedActivity());
            longPress(type);
            assertPicker(tile[2], shadowOf(app).getNextStartedActivity());

            // Once installed, a tap opens it full screen, a long-press in a window with launch
            // bounds.
            ComponentName main = installLauncherApp(pkg);
            tap(type);
            Intent full = shadowOf(app).getNextStartedActivity();
            // The full-screen launch is recorded as a plain start.
            assertEquals(main, full.getComponent());
            longPress(type);
            // The windowed launch is recorded in the for-result queue, which also keeps the
            // options bundle; a null bundle would mean no launch bounds were passed.
            ShadowActivity.IntentForResult floating = shadowOf(app).getNextStartedActivityForResult();
            assertEquals(main, floating.intent.getComponent());
            assertNotNull(type.name(), floating.options);
        }
    }

    @Test
    public void lockScreenLocksThroughTheActiveAdminElseAsksForItAndLongPressOpensSecuritySettings() {
        select(SettingType.SETTING_LOCKSCREEN);
        // The shadow keyguard starts unlocked, so the first tap must leave it that way.
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        tap(SettingType.SETTING_LOCKSCREEN);
        assertFalse(keyguard.isKeyguardLocked());
        // overlayText joins the visible texts in view order with no separator, hence the message
        // runs straight into the button label.
        assertEquals("Please allow Device administrator so that Lock screen can work.Allow", overlayText());
        // The overlay's Allow button asks for the device administrator.
        clickOverlay(R.id.btn_permission);
        // Clicking Allow starts an activity that carries the DEVICE_ADMIN_REQUEST marker in its
        // extradata extra.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("DEVICE_ADMIN_REQUEST", request.getStringExtra("extradata"));

        // With DeviceAdmin registered as an active admin, the same tap locks the screen instead of
        // showing the overlay, and the keyguard reports the lock.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
        tap(SettingType.SETTING_LOCKSCREEN);
        assertTrue(keyguard.isKeyguardLocked());

        longPress(SettingType.SETTING_LOCKSCREEN);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void backHomeRecentPerformTheirGlobalActionOnceTheAccessibilityServiceIsConnected() throws Exception {
        select(SettingType.SETTING_BACK, SettingType.SETTING_HOME, SettingType.SETTING_RECENT);
        // The expected overlay is the accessibility message followed by the Allow button's label,
        // as texts() joins them.
        String askForService = app.getString(R.string.please_allow_accessibility_permission) + "Allow";
        tap(SettingType.SETTING_BACK);
        assertEquals(askForService, overlayText());

        // Enabled in the settings but not connected yet: still asked for.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled-services entry is package/class, naming ScreenshotAccessibilityService in
        // this app.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + ScreenshotAccessibilityService.class.getName());
        // Registering the panel again drops the overlay pushed by the BACK tap, so the check below
        // reads only what the HOME tap pushes.
        enablePanelOnHost();
        tap(SettingType.SETTING_HOME);
        assertEquals(askForService, overlayText());

        // Creating the service does not connect it; onServiceConnected is protected in
        // AccessibilityService, so it is called through reflection to mark the service connected.
        ScreenshotAccessibilityService service = Robolectric.buildService(ScreenshotAccessibilityService.class).create().get();
        Method connected = ScreenshotAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);

        tap(SettingType.SETTING_BACK);
        tap(SettingType.SETTING_HOME);
        longPress(SettingType.SETTING_RECENT);
        // The shadow records global actions in call order, so this list proves each tile acted
        // exactly once, in press order, including RECENT from a long-press.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void qrCodeTapAndLongPressOpenTheScanner() {
        select(SettingType.SETTING_QRCODE);
        tap(SettingType.SETTING_QRCODE);
        // The scanner is QrCodeActivity inside this app, for both presses.
        assertEquals(new ComponentName(app, QrCodeActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
        longPress(SettingType.SETTING_QRCODE);
        assertEquals(new ComponentName(app, QrCodeActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void timeoutTapCyclesThroughTheChosenListShowingItAndLongPressOpensThePicker() {
        select(SettingType.SETTING_TIMEOUT);
        // KEY_SCREEN_TIMEOUT is a comma-separated list of milliseconds; the current 60000 is its
        // second entry, so a tap moves on to 300000.
        AppPrefs.putSharedValue(app, "KEY_SCREEN_TIMEOUT", "15000,60000,300000");
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        tap(SettingType.SETTING_TIMEOUT);
        assertEquals(300000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        // The panel is rendered again after the tap, and the tile's description shows the new
        // timeout in words.
        assertEquals("5 minutes", ((TextView) renderPanel().findViewById(R.id.txt_des)).getText().toString());
        // After the last entry it starts again from the first.
        tap(SettingType.SETTING_TIMEOUT);
        // 300000 is the last entry, so this tap wraps to the first, 15000.
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));

        // The picker the long-press opens sets the chosen timeout (entry 5 is 5 minutes).
        longPress(SettingType.SETTING_TIMEOUT);
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, TimeoutSelectActivity.class), picker.getComponent());
        // setup runs the activity lifecycle, which shows the choice dialog read back through
        // ShadowAlertDialog.
        Robolectric.buildActivity(TimeoutSelectActivity.class, picker).setup();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals(300000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void withoutWriteSettingsRotateAndTimeoutShowThePermissionOverlayAndChangeNothing() {
        select(SettingType.SETTING_ROTATE, SettingType.SETTING_TIMEOUT);
        // Denying the write-settings app op for this uid and package leaves both tiles without
        // Modify system settings.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Known starting values let the last two assertions prove neither press wrote anything.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);

        tap(SettingType.SETTING_ROTATE);
        assertEquals("Please allow Modify system settings so that Auto rotate can work.Allow", overlayText());
        tap(SettingType.SETTING_TIMEOUT);
        assertEquals("Please allow Modify system settings so that Screen timeout can work.Allow", overlayText());
        longPress(SettingType.SETTING_TIMEOUT);
        // Null shows the long-press opened no timeout picker while the permission is missing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void lockedDeviceBlocksRotateOnlyWhenTheUserChoseSo() {
        select(SettingType.SETTING_ROTATE);
        // The device is locked, but key_disable_connection_when_lock is still unset, so the first
        // tap must toggle rotation as usual.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        tap(SettingType.SETTING_ROTATE);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

        // Turning the option on makes the next locked tap refuse: rotation stays 1 and a toast
        // explains why.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_disable_connection_when_lock), true).commit();
        tap(SettingType.SETTING_ROTATE);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        // ShadowToast returns the text of the most recent toast.
        assertEquals(app.getString(R.string.message_disable_setting_in_lock_screen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceAssistTapStartsTheAssistantAndLongPressOpensVoiceInputSettings() {
        // Tap starts the voice assistant, while the long-press opens voice input settings.
        assertEachPressStarts(SettingType.SETTING_VOICE_ASSIST, Intent.ACTION_VOICE_ASSIST, Settings.ACTION_VOICE_INPUT_SETTINGS);
    }

    @Test
    public void voiceCommandTapStartsVoiceCommandAndLongPressOpensVoiceInputSettings() {
        // Voice command shares the voice input settings screen with voice assist for the
        // long-press.
        assertEachPressStarts(SettingType.SETTING_VOICE_COMMAND, Intent.ACTION_VOICE_COMMAND, Settings.ACTION_VOICE_INPUT_SETTINGS);
    }

    @Test
    public void systemSettingTapAndLongPressOpenSettings() {
        // Both presses open the main settings screen.
        assertEachPressStarts(SettingType.SETTING_SYSTEM_SETTING, Settings.ACTION_SETTINGS, Settings.ACTION_SETTINGS);
    }

    @Test
    public void powerSavingTapAndLongPressOpenBatterySaverSettings() {
        // Both presses open battery saver settings.
        assertEachPressStarts(SettingType.SETTING_POWERSAVING, Settings.ACTION_BATTERY_SAVER_SETTINGS, Settings.ACTION_BATTERY_SAVER_SETTINGS);
    }

    @Test
    public void aPremiumNewTileShowsTheUpgradeOverlayInsteadOfActing() {
        // pro_controls holds a JSON array of SettingType names; listing these two marks them
        // premium.
        ProUpgradeConfig.getInstance().remoteConfig.setValue("pro_controls", "[\"SETTING_ROTATE\",\"SETTING_QRCODE\"]");
        select(SettingType.SETTING_ROTATE, SettingType.SETTING_QRCODE);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        tap(SettingType.SETTING_ROTATE);
        // The upgrade title comes first in the overlay text; passing the full text as the message
        // shows it when the check fails.
        assertTrue(overlayText(), overlayText().startsWith(app.getString(R.string.upgrade_pro_title)));
        // Rotation still being 0 proves the premium tap did not act.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        // Registering the panel again clears the upgrade overlay, so the next check proves the
        // long-press pushed its own.
        enablePanelOnHost();
        longPress(SettingType.SETTING_QRCODE);
        assertTrue(overlayText(), overlayText().startsWith(app.getString(R.string.upgrade_pro_title)));
        // No scanner was started for the premium long-press.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Helpers

    /** Enables the panel on the host anew, so nothing pushed before is kept. */
    private void enablePanelOnHost() {
        // Disabling first clears anything pushed under this id before the provider is attached
        // again.
        SemCocktailBarManager.getInstance(app).disableCocktail(COCKTAIL_ID);
        SemCocktailBarManager.getInstance(app).enableCocktail(COCKTAIL_ID, new ComponentName(app, CocktailListAdapterProvider_FreeGG.class));
    }

    /**
     * Checks one tile whose tap and long-press each start one activity, comparing only the
     * actions.
     */
    private void assertEachPressStarts(SettingType type, String tapAction, String longPressAction) {
        select(type);
        tap(type);
        assertEquals(tapAction, shadowOf(app).getNextStartedActivity().getAction());
        longPress(type);
        assertEquals(longPressAction, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * The key is compared as an Object because it comes from the untyped rows of the default-app
     * test.
     */
    private static void assertPicker(Object key, Intent intent) {
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(key, intent.getStringExtra("EXTRA_SETTING_KEY"));
    }

    /** Saves the panel's tile list as the tile editor does. */
    private void select(SettingType... types) {
        // The count goes under PREFIX_COUNTKEY_SELECTED_SETTING_LIST and each ordinal under the
        // indexed key; for example select(ROTATE, TIMEOUT) writes a count of 2 and entries 0 and
        // 1. Reordering SettingType changes the stored ordinals.
        SharedPreferences.Editor editor = app.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", 0).edit();
        editor.putInt("PREFIX_COUNTKEY_SELECTED_SETTING_LIST", types.length);
        for (int i = 0; i < types.length; i++) {
            editor.putInt("PREFIXV_INIT_VALUEKEY_SELECTED_SETTING_LIST" + i, types[i].ordinal());
        }
        // commit, unlike apply, finishes the write before the next broadcast reads the list.
        editor.commit();
    }

    private void tap(SettingType type) {
        // Uses the action string the tile item itself carries, so the test presses what the panel
        // binds.
        send(SettingItems.createSettingItem(app, type).clickAction);
    }

    private void longPress(SettingType type) {
        send(SettingItems.createSettingItem(app, type).longClickAction);
    }

    /** Fires the PendingIntent the tile binds on the panel, and lets the panel update run. */
    private void send(String action) {
        try {
            // send throws PendingIntent.CanceledException, which is a checked exception; wrapping
            // it in an AssertionError fails the test without making every caller declare it.
            BasePanel.buildBroadcastIntent(app, action).send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // idleFor moves the main looper clock on by one second and runs everything due, including
        // the broadcast receipt and any delayed panel update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The panel as the host shows it after asking the provider for it. */
    private View renderPanel() {
        // The update is sent straight to the provider, carrying the cocktailIds array the host
        // would send.
        app.sendBroadcast(new Intent("com.samsung.android.cocktail.action.COCKTAIL_UPDATE")
                .setComponent(new ComponentName(app, CocktailListAdapterProvider_FreeGG.class))
                .putExtra("cocktailIds", new int[] {COCKTAIL_ID}));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getContentView returns the RemoteViews last pushed for this id; apply inflates them into
        // a fresh parent.
        return SemCocktailBarManager.getInstance(app).getContentView(COCKTAIL_ID).apply(app, new FrameLayout(app));
    }

    /**
     * Last inflated help view; clickOverlay needs overlayText to have run first, or this is still
     * null.
     */
    private View overlay;

    /** The texts of the help view (the overlay) last pushed to the host. */
    private String overlayText() {
        // getHelpView returns the help RemoteViews last pushed for this id.
        RemoteViews help = SemCocktailBarManager.getInstance(app).getHelpView(COCKTAIL_ID);
        overlay = help.apply(app, new FrameLayout(app));
        return texts(overlay);
    }

    private void clickOverlay(int id) {
        // Clicking fires the button's bound intent; idling then lets the started activity be
        // recorded.
        overlay.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String texts(View view) {
        // Hidden views and everything under them add no text, so the result is only what is
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, so the texts appear in layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private ComponentName installLauncherApp(String pkg) {
        // The activity is named pkg + ".Main", e.g. com.example.setting_camera.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Registers the activity only if the package manager does not have it yet.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }
}
