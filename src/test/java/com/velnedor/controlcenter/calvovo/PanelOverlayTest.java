/*
 * Checks each overlay the panel draws over or in place of its tiles: the permission request, the
 * pro upgrade offer, the flash level picker, the search download offer, the update prompt, the
 * licence screen, a pushed notification card and the first-run guides. Every test gets a fresh
 * PanelHost, puts values into the remote config held by the ProUpgradeConfig singleton, selects
 * tiles, draws the panel and clicks through it. Results are read from the redrawn tree, from
 * settings and preferences the app wrote, and from the queue of activities the app started.
 */
package com.velnedor.controlcenter.calvovo;

import static com.velnedor.controlcenter.calvovo.PanelHost.find;
import static com.velnedor.controlcenter.calvovo.PanelHost.shown;
import static com.velnedor.controlcenter.calvovo.PanelHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.velnedor.controlcenter.activity.MainActivity;
import com.velnedor.controlcenter.activity.PermissionActivity;
import com.velnedor.controlcenter.freegg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import app.calvovo.util.ProUpgradeConfig;
import app.notification.NotificationData;
import app.notification.NotificationHelper;
import app.panel.BasePanel.SettingType;
import app.prefs.AppPrefs;
import remoteconfig.ConfigValues;

/** The panel's own overlays and their buttons, each reached the way the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PanelOverlayTest {
    private static final String GALAXY_PRO =
            "https://apps.samsung.com/appquery/appDetail.as?appId=com.velnedor.controlcenter";
    private static final String PLAY_PRO =
            "https://play.google.com/store/apps/details?id=com.velnedor.controlcenter";

    /**
     * JUnit builds a new instance for each test method, so each test gets its own host and its own
     * reset controller state.
     */
    private final PanelHost host = new PanelHost();

    /** The remote side of the remote config, as a fetch would set it. */
    private static ConfigValues remote() {
        // Setting values here acts as if a fetch had delivered them, and each test sets only the
        // keys it depends on.
        return ProUpgradeConfig.getInstance().remoteConfig;
    }

    /**
     * Pops the next activity the app started, in start order, and returns null when none is left.
     * Each call therefore checks exactly one start.
     */
    private Intent started() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    /**
     * Every store or web link is expected as an ACTION_VIEW intent, and the returned data string
     * is the link itself.
     */
    private String startedUrl() {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Reads the auto-rotate setting, or 0 when it is unset. The rotate tile flips it between 0 and
     * 1, so 0 after a tap shows the tap was held back.
     */
    private int rotation() {
        return Settings.System.getInt(host.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    @Test
    public void permissionOverlayAsksForTheTilePermissionAndCancelRedrawsWithoutIt() {
        // With WRITE_SETTINGS refused, the rotate tap shows the permission overlay instead of
        // changing the setting. Rotation staying 0 proves nothing was written.
        shadowOf(host.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        View panel = host.click(find(host.select(SettingType.SETTING_ROTATE).update(), "img_bg"));
        assertEquals("Please allow Modify system settings so that Auto rotate can work.",
                text(panel, "txtPermissionDes"));
        assertEquals(0, rotation());

        // The grant button opens MainActivity, with an extra naming which request it should
        // handle.
        host.click(find(panel, "btn_permission"));
        Intent request = started();
        assertEquals(new ComponentName(host.app, MainActivity.class), request.getComponent());
        assertEquals("SETTING_PERMISSION_REQUEST", request.getStringExtra("extradata"));

        assertEquals("Cancel", text(panel, "btn_cancel"));
        // Cancel is clicked in the earlier tree, whose click actions are still attached. It
        // returns a drawing without the overlay.
        assertNull(find(host.click(find(panel, "btn_cancel")), "txtPermissionDes"));
    }

    @Test
    public void eachPermissionOpensTheScreenTheCodeNames() {
        host.select(SettingType.SETTING_ROTATE).update();
        // askFor sends the displayed permission name, so each case depends on the app mapping that
        // string resource text to a screen. Write settings and device admin go through
        // MainActivity, Bluetooth goes through PermissionActivity with the runtime permission to
        // request, and the rest open system settings screens directly.
        Intent write = askFor(R.string.permission_change_system_setting);
        assertEquals(MainActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("SETTING_PERMISSION_REQUEST", write.getStringExtra("extradata"));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                askFor(R.string.permission_notification_access).getAction());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                askFor(R.string.permission_do_not_disturb).getAction());
        Intent admin = askFor(R.string.permission_device_admin);
        assertEquals(MainActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals("DEVICE_ADMIN_REQUEST", admin.getStringExtra("extradata"));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                askFor(R.string.permission_accessibility_service).getAction());
        Intent bluetooth = askFor(R.string.permission_bluetooth);
        assertEquals(PermissionActivity.class.getName(), bluetooth.getComponent().getClassName());
        assertArrayEquals(new String[] {"android.permission.BLUETOOTH_CONNECT"},
                bluetooth.getStringArrayExtra(PanelHost.PKG + "KEY_PERMISSION"));
    }

    /**
     * The permission is named by its localised string, not by a key. The started intent is popped
     * only after the broadcast has been handled.
     */
    private Intent askFor(int permission) {
        host.send(new Intent(PanelHost.PKG + "INTENT_ACTION_PERMISSION").putExtra(
                PanelHost.PKG + "INTENT_EXTRA_PERMISSION_NAME", host.app.getString(permission)));
        return started();
    }

    @Test
    public void premiumTileShowsTheUpgradeOverlayWithBothStores() {
        // pro_controls is a JSON array of SettingType names. Listing rotate makes that tile
        // premium, so its tap offers the upgrade and rotation stays 0.
        remote().setValue("pro_controls", "[\"SETTING_ROTATE\"]");
        View panel = host.click(find(host.select(SettingType.SETTING_ROTATE).update(), "img_bg"));
        assertEquals(0, rotation());
        assertEquals("Upgrade to Pro", text(panel, "txt_panel_upgrade_pro_title"));
        assertTrue(shown(panel, "btn_panel_upgrade_pro_galaxy_store"));
        assertTrue(shown(panel, "btn_panel_upgrade_pro_play_store"));

        // Each store button starts its own view intent. The overlay stays open between them, so
        // the same tree is clicked again.
        host.click(find(panel, "btn_panel_upgrade_pro_galaxy_store"));
        assertEquals(GALAXY_PRO, startedUrl());
        host.click(find(panel, "btn_panel_upgrade_pro_play_store"));
        assertEquals(PLAY_PRO, startedUrl());
        assertEquals("Got it", text(panel, "btn_panel_upgrade_pro_got_it"));
        // Got it only closes the overlay. Rotation is still 0 afterwards, so closing never
        // performs the held-back tap.
        View after = host.click(find(panel, "btn_panel_upgrade_pro_got_it"));
        assertNull(find(after, "txt_panel_upgrade_pro_title"));
        assertEquals(0, rotation());
    }

    @Test
    public void upgradeOverlayFollowsTheStoreFlagsAndSaysDoneWhenProIsInstalled() {
        remote().setValue("pro_controls", "[\"SETTING_ROTATE\"]");
        // With the Play Store flag off, only the Galaxy Store button is shown. The Play button
        // stays in the tree but hidden, which is why shown is used rather than find.
        remote().setValue("enable_upgrade_pro_play_store", "false");
        View panel = host.click(find(host.select(SettingType.SETTING_ROTATE).update(), "img_bg"));
        assertTrue(shown(panel, "btn_panel_upgrade_pro_galaxy_store"));
        assertFalse(shown(panel, "btn_panel_upgrade_pro_play_store"));

        // Installing the pro package changes what the next locked tap brings up: the title and
        // body say pro is installed, and both store buttons are hidden.
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.velnedor.controlcenter";
        shadowOf(host.app.getPackageManager()).installPackage(pro);
        panel = host.click(find(panel, "img_bg"));
        assertEquals("Pro version installed", text(panel, "txt_panel_upgrade_pro_title"));
        assertTrue(text(panel, "txt_panel_upgrade_pro_body").startsWith(
                host.app.getString(R.string.list_cocktail_name_pro) + " is installed."));
        assertFalse(shown(panel, "btn_panel_upgrade_pro_galaxy_store"));
        assertFalse(shown(panel, "btn_panel_upgrade_pro_play_store"));
        assertEquals("Got it", text(panel, "btn_panel_upgrade_pro_got_it"));

        // Where the host's Edge panel settings can be opened, the button leads there.
        ComponentName edgePanels = new ComponentName("com.samsung.android.app.cocktailbarservice",
                "com.samsung.android.app.cocktailbarservice.cocktailsettings.EdgePanels");
        // Once an exported EdgePanels activity exists, the same button reads Settings and starts
        // that activity instead of only closing.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(edgePanels).exported = true;
        panel = host.click(find(panel, "img_bg"));
        assertEquals("Settings", text(panel, "btn_panel_upgrade_pro_got_it"));
        host.click(find(panel, "btn_panel_upgrade_pro_got_it"));
        assertEquals(edgePanels, started().getComponent());
    }

    /** The platform's torch strength call, which Robolectric's camera service does not have. */
    @Implements(CameraManager.class)
    public static class ShadowTorchStrength extends ShadowCameraManager {
        /**
         * The shadow records the last requested level in a static and switches the torch on
         * through setTorchMode, so getTorchMode reports it as on. Being static, the value can
         * linger from an earlier test, so it is read only after this test's tap has set it.
         */
        static int strength;

        @Implementation
        protected void turnOnTorchWithStrengthLevel(String cameraId, int level) {
            strength = level;
            setTorchMode(cameraId, true);
        }
    }

    @Test
    @Config(shadows = ShadowTorchStrength.class)
    public void flashLevelOverlaySetsTheLevelTogglesAndGoesBack() {
        // Camera 0 is a back camera with a flash and a maximum strength level of 10, which is what
        // the flash tile needs to find a torch and offer levels.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(camera);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        characteristics.set(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL, 10);
        CameraManager cameras = (CameraManager) host.app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera);
        host.select(SettingType.SETTING_FLASH).update();

        // A long press on the flash tile opens the level overlay with five level images, and the
        // torch is still off.
        View panel = host.send("INTENT_ACTION_LONGPRESS_FLASH");
        for (int level = 1; level <= 5; level++) {
            assertTrue(shown(panel, "img_level_" + level));
        }
        assertEquals("Turn on", text(panel, "btn_flash_toggle"));

        // With a maximum of 10, tapping the third of five images turns the torch on at strength 6
        // and saves 2 under KEY_FLASH_STRENG, as the assertions pin. The toggle then reads Turn
        // off.
        panel = host.click(find(panel, "img_level_3"));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(6, ShadowTorchStrength.strength);
        assertEquals(2, AppPrefs.getSharedInt(host.app, "KEY_FLASH_STRENG"));
        assertEquals("Turn off", text(panel, "btn_flash_toggle"));

        // The toggle turns the torch off while the overlay stays open, and only Back removes the
        // overlay.
        panel = host.click(find(panel, "btn_flash_toggle"));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals("Turn on", text(panel, "btn_flash_toggle"));
        assertNull(find(host.click(find(panel, "btn_back")), "img_level_1"));
    }

    @Test
    public void searchWithoutGoogleOffersItsDownload() {
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException. The search tap therefore finds no app to open, and the
        // download offer appears.
        shadowOf(host.app).checkActivities(true);
        View panel = host.click(find(host.select(SettingType.SETTING_SEARCH).update(), "img_bg"));
        assertEquals("Please download Google to use Search.", text(panel, "txtPermissionDes"));
        assertEquals("Download", text(panel, "btn_permission"));

        // Turned off again so the market intent is recorded even though no store app resolves it.
        shadowOf(host.app).checkActivities(false);
        host.click(find(panel, "btn_permission"));
        assertEquals("market://details?id=com.google.android.googlequicksearchbox", startedUrl());
    }

    @Test
    public void updatePromptOffersUpdateLaterAndDontAsk() {
        // update_app_info lists versions as JSON, and the test relies on 999 being newer than the
        // installed build. forceUpdate false draws the prompt over the panel, whose root stays
        // shown.
        remote().setValue("update_app_info", "[{\"versionCode\":999,\"forceUpdate\":false}]");
        View panel = host.select(SettingType.SETTING_ROTATE).update();
        assertEquals("Update available", text(panel, "txt_updatetitle"));
        assertTrue(shown(panel, "layoutRoot"));

        host.click(find(panel, "btn_update"));
        assertTrue(startedUrl().startsWith("https://play.google.com/store/apps/details?id="));
        // Later stores the current time under KEY_TIME_LATER__0 and closes the prompt. The Don't
        // ask button is still clicked in the earlier tree and stores KEY_NEVER_ASK_AGAIN__0.
        View after = host.click(find(panel, "btn_later"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getLong("KEY_TIME_LATER__0", 0) > 0);
        assertNull(find(after, "txt_updatetitle"));
        host.click(find(panel, "btn_dont_ask"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("KEY_NEVER_ASK_AGAIN__0", false));
    }

    @Test
    public void forcedUpdateReplacesThePanel() {
        // With forceUpdate true, the update screen replaces the panel, so the panel root is absent
        // rather than covered.
        remote().setValue("update_app_info", "[{\"versionCode\":999,\"forceUpdate\":true}]");
        View panel = host.select(SettingType.SETTING_ROTATE).update();
        assertNull(find(panel, "layoutRoot"));
        assertEquals("Update", text(panel, "btn_update"));
        host.click(find(panel, "btn_update"));
        assertTrue(startedUrl().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void licenceScreenReplacesThePanelAndOffersStoresAndContact() {
        // With the check on, the device is not in serial_valid and no listed installer is set, so
        // the licence screen replaces the panel.
        remote().setValue("enable_check_license", "true");
        remote().setValue("check_license_info",
                "{\"serial_valid\":[\"0123456789abcdef\"],\"package_valid_contains\":[\"com.android.vending\"]}");
        // A mail app on the device, for the contact button.
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        // Implicit activity resolution only matches filters that include CATEGORY_DEFAULT, so both
        // filters add it.
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(mailApp, mail);
        // Robolectric resolves the send intent itself, not its mailto selector.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(mailApp, send);
        View panel = host.select(SettingType.SETTING_ROTATE).update();
        assertEquals(host.app.getString(R.string.license_force_detail),
                text(find(panel, "layoutHelpview"), "txt_messages"));
        assertTrue(shown(panel, "txt_messages"));

        // The licence screen offers the same two store pages as the upgrade overlay. Its help
        // button starts a send intent addressed to a single support recipient.
        host.click(find(panel, "btn_galaxy"));
        assertEquals(GALAXY_PRO, startedUrl());
        host.click(find(panel, "btn_play_store"));
        assertEquals(PLAY_PRO, startedUrl());
        host.click(find(panel, "btn_help"));
        Intent mailIntent = started();
        assertEquals(Intent.ACTION_SEND, mailIntent.getAction());
        assertArrayEquals(new String[] {"support@team.example"}, mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void pushedNotificationCardOpensItsButtonsAndGotItClearsIt() {
        // With this flag on, the saved card is drawn. It has only one button, so the second action
        // button is hidden.
        remote().setValue("enable_firebase_notification", "true");
        NotificationData card = new NotificationData();
        card.id = "1";
        card.title = "New panel styles";
        card.body = "Try them now.";
        card.button1 = new NotificationData.NotificationButton("Details", "https://example.com/styles");
        // Saved before the first draw so that update picks it up.
        NotificationHelper.saveNotification(host.app, card);
        View panel = host.select(SettingType.SETTING_ROTATE).update();
        assertEquals("New panel styles", text(panel, "txt_panel_notification_title"));
        assertEquals("Details", text(panel, "btn_panel_notification_action_1"));
        assertFalse(shown(panel, "btn_panel_notification_action_2"));

        host.click(find(panel, "btn_panel_notification_action_1"));
        assertEquals("https://example.com/styles", startedUrl());
        // Got it deletes the saved card, so loadSavedNotification returns null and the redraw has
        // no card.
        View after = host.click(find(panel, "btn_panel_notification_got_it"));
        assertNull(NotificationHelper.loadSavedNotification(host.app));
        assertNull(find(after, "txt_panel_notification_title"));
    }

    @Test
    public void listGuideThenLongPressGuideThenNoGuide() {
        // With nothing stored yet, the first draw shows the list guide. Both guides reuse the
        // btn_permission id for their button.
        View panel = host.select(SettingType.SETTING_ROTATE).update();
        assertEquals(host.app.getString(R.string.helpview_list_guide), text(panel, "txt_listguide"));
        // The button marks the list guide as seen and moves on to the long-press guide.
        panel = host.click(find(panel, "btn_permission"));
        assertTrue(AppPrefs.getSharedBoolean(host.app, "KEY_LIST_GUIDE"));
        assertEquals(host.app.getString(R.string.helpview_longpress_guide), text(panel, "txt_longpressguide"));
        // Closing the second guide sets the long-press count to 6, as asserted, and hides the help
        // view.
        panel = host.click(find(panel, "btn_permission"));
        assertEquals(6, AppPrefs.getSharedInt(host.app, "KEY_COUNT_LONGPRESS"));
        assertFalse(shown(panel, "layoutHelpview"));
    }

    @Test
    public void batteryAndTimeTapsOpenTheirSettings() {
        // The status parts of the panel each open a settings screen; the battery text and the
        // battery icon lead to the same one.
        View panel = host.select(SettingType.SETTING_ROTATE).update();
        host.click(find(panel, "txt_battery"));
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, started().getAction());
        host.click(find(panel, "img_battery_layout"));
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, started().getAction());
        host.click(find(panel, "txt_time"));
        assertEquals(Settings.ACTION_DATE_SETTINGS, started().getAction());
    }
}
