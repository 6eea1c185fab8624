/*
 * Pins the rules behind three panel states: which tiles are locked as premium, when the update
 * prompt may show, and when the licence screen replaces the panel. Helpers turn each state into a
 * yes or no. tapIsLocked taps the rotate tile and reports whether the upgrade offer came instead
 * of a change. prompted makes the update check due and looks for the prompt. licenceScreen redraws
 * and looks for a store button. Each test changes one remote value or local preference between
 * such checks.
 */
package com.velnedor.controlcenter.calvovo;

import static com.velnedor.controlcenter.calvovo.PanelHost.find;
import static com.velnedor.controlcenter.calvovo.PanelHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calvovo.util.ProUpgradeConfig;
import app.panel.BasePanel.SettingType;
import app.prefs.AppPrefs;
import remoteconfig.ConfigValues;

/** The rules the panel rests on: premium lock, update-prompt timing and the licence check. */
@RunWith(RobolectricTestRunner.class)
public class PanelRulesTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final PanelHost host = new PanelHost();

    private static ConfigValues remote() {
        return ProUpgradeConfig.getInstance().remoteConfig;
    }

    private int rotation() {
        return Settings.System.getInt(host.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /** Taps the rotate tile; true when it was locked (the upgrade overlay came instead). */
    private boolean tapIsLocked() {
        int before = rotation();
        View panel = host.click(find(host.panel(), "img_bg"));
        boolean locked = find(panel, "txt_panel_upgrade_pro_title") != null;
        assertEquals(locked, before == rotation());
        host.send("INTENT_ACTION_UPGRADE_PRO_GOT_IT");
        return locked;
    }

    @Test
    public void premiumLockFollowsTheRemoteListAndSwitch() {
        // The unknown name in the middle does not stop the later entry from applying, so rotate is
        // still locked.
        remote().setValue("pro_controls", "[\"SETTING_DND\",\"NO_SUCH_TILE\",\"SETTING_ROTATE\"]");
        host.select(SettingType.SETTING_ROTATE).update();
        assertTrue(tapIsLocked());
        // A long-press on a locked tile offers the upgrade too, and opens no settings.
        assertTrue(find(host.send("INTENT_ACTION_LONGPRESS_ROTATE"), "txt_panel_upgrade_pro_title") != null);
        // Nothing started means the long press offered the upgrade instead of opening display
        // settings.
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // With the remote switch off, rotate is unlocked even though it is still listed.
        remote().setValue("enable_locking_premium_controls", "false");
        assertFalse(tapIsLocked());
    }

    @Test
    public void testingOverrideNeedsBothTheRemoteFlagAndTheLocalSwitch() {
        remote().setValue("pro_controls", "[\"SETTING_ROTATE\"]");
        host.select(SettingType.SETTING_ROTATE).update();
        // The local test switch alone changes nothing. The remote flag together with the switch
        // unlocks, and clearing the switch locks again.
        AppPrefs.putSharedValue(host.app, "KEY_ENABLE_PREMIUM_CONTROLS_FOR_TEST", true);
        assertTrue(tapIsLocked());
        remote().setValue("enable_testing_premium_controls", "true");
        assertFalse(tapIsLocked());
        AppPrefs.putSharedValue(host.app, "KEY_ENABLE_PREMIUM_CONTROLS_FOR_TEST", false);
        assertTrue(tapIsLocked());
    }

    /**
     * Offers versionCode 999, which the tests treat as newer than the installed build. force
     * chooses between the prompt and the full update screen.
     */
    private void offer(boolean force) {
        remote().setValue("update_app_info", "[{\"versionCode\":999,\"forceUpdate\":" + force + "}]");
    }

    /** The panel drawn when the update check is due again (no check in the last two days). */
    private View dueRedraw() {
        // Removing the last-check time from the same preference file that select writes makes the
        // check due again before the redraw.
        host.app.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME",
                Context.MODE_PRIVATE).edit().remove("KEY_LAST_TIME_CHECKING_UPDATE").commit();
        return host.update();
    }

    private boolean prompted() {
        return find(dueRedraw(), "txt_updatetitle") != null;
    }

    @Test
    public void updatePromptIsCheckedAtMostOnceInTwoDays() {
        offer(false);
        host.select(SettingType.SETTING_ROTATE);
        // The first draw checks and prompts. The second comes right after, inside the wait, so it
        // shows no prompt; a last check one day ago is still inside the wait too.
        assertTrue(find(host.update(), "txt_updatetitle") != null);
        assertNull(find(host.update(), "txt_updatetitle"));
        AppPrefs.putSharedValue(host.app, "KEY_LAST_TIME_CHECKING_UPDATE", System.currentTimeMillis() - DAY);
        assertNull(find(host.update(), "txt_updatetitle"));
    }

    @Test
    public void laterHidesThePromptForTheRemoteNumberOfDaysAndNeverAskForGood() {
        offer(false);
        host.select(SettingType.SETTING_ROTATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // A Later pressed one day ago hides the prompt under the default wait. Setting
        // later_day_update to 1 shortens the wait to one day, so the prompt returns.
        prefs.edit().putLong("KEY_TIME_LATER__0", System.currentTimeMillis() - DAY).commit();
        assertFalse(prompted());
        remote().setValue("later_day_update", "1");
        assertTrue(prompted());

        // Never ask silences the optional prompt, but a forced update still replaces the panel.
        prefs.edit().putBoolean("KEY_NEVER_ASK_AGAIN__0", true).commit();
        assertFalse(prompted());
        offer(true);
        View forced = dueRedraw();
        assertNull(find(forced, "layoutRoot"));
        assertTrue(shown(forced, "btn_update"));
    }

    @Test
    public void noPromptForAVersionThatIsNotNewer() throws Exception {
        // Offering exactly the installed versionCode, even as forced, draws no prompt and leaves
        // the panel root shown.
        long installed = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).getLongVersionCode();
        remote().setValue("update_app_info", "[{\"versionCode\":" + installed + ",\"forceUpdate\":true}]");
        host.select(SettingType.SETTING_ROTATE);
        assertFalse(prompted());
        assertTrue(shown(host.panel(), "layoutRoot"));
    }

    private boolean licenceScreen() {
        // btn_galaxy marks the licence screen, and each call redraws with the current config.
        return find(host.update(), "btn_galaxy") != null;
    }

    @Test
    public void licencePassesForAListedDeviceOrInstallerOnly() {
        host.select(SettingType.SETTING_ROTATE);
        // The device id is stored in lower case and listed in upper case, so passing here needs a
        // match that ignores case.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0dd1ce");
        remote().setValue("check_license_info",
                "{\"serial_valid\":[\"5A1E0DD1CE\"],\"package_valid_contains\":[\"com.android.vending\"]}");
        // With the check off, the device passes. With it on, the listed id passes.
        assertFalse(licenceScreen());
        remote().setValue("enable_check_license", "true");
        assertFalse(licenceScreen());

        remote().setValue("check_license_info",
                "{\"serial_valid\":[\"ffff\"],\"package_valid_contains\":[\"com.android.vending\"]}");
        // An unlisted id fails until the installer is the package named in package_valid_contains,
        // and a different installer fails again.
        assertTrue(licenceScreen());
        shadowOf(host.app.getPackageManager()).setInstallSourceInfo(host.app.getPackageName(),
                "com.android.vending", "com.android.vending");
        assertFalse(licenceScreen());
        shadowOf(host.app.getPackageManager()).setInstallSourceInfo(host.app.getPackageName(),
                "com.example.sideload", "com.example.sideload");
        assertTrue(licenceScreen());
    }
}
