/*
 * Robolectric tests that open each small dialog activity the way the app itself starts it. A tile
 * helper, panel call or runnable queues an intent on the shadow application, and the test builds
 * the activity from that intent. It then runs the main looper, clicks a row or button of the
 * latest dialog, and checks the settings, preferences, alarms, toasts, started intents and
 * finishing state that result. The helpers act on whatever ShadowDialog last showed, so each click
 * must come after the open call that put its dialog on screen.
 */
package com.velnedor.controlcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.screenshot.tile.PermissionCheckRunnable;
import app.tiles.BluetoothTile;
import panel2.PanelViews;
import timeout.TimeoutUtil;

/** The small dialog screens the tiles and the panel open, each used as its dialog offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class DialogScreensTest {
    /**
     * Robolectric gives each test a new application, so system settings, preferences, alarms and
     * the queue of started intents never carry over from one test to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeoutChoiceWritesTheScreenTimeoutAndFinishes() throws Exception {
        TimeoutSelectActivity activity = openTimeoutSelection();
        // Rows are counted from zero, so this clicks the fourth choice. The assertions show that
        // it maps to 120000 ms, which the toast words as 2 minutes (2 × 60000 ms).
        clickRow(3);
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("Screen timeout: 2 minutes", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeoutSettingsButtonOpensTheTimeoutListInSettings() {
        openTimeoutSelection();
        // The neutral button leaves the list for the settings screen. Its intent names the list to
        // open through the EXTRA_SETTING_KEY string extra.
        button(AlertDialog.BUTTON_NEUTRAL);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("OPEN_SCREENTIMEOUT_SELECTION", settings.getStringExtra("EXTRA_SETTING_KEY"));
        // Replaying that intent into SettingActivity must show the matching options dialog
        // straight away, with no tap in between.
        openSettings(settings);
        assertTrue(showsDialog("Screen timeout options"));
    }

    @Test
    public void autoLockChoiceSavesTheTimeSchedulesTheLockAndFinishes() {
        AutoLockSelectActivity activity = openAutoLockSelection();
        // The time is taken before the click, so the lower bound on the alarm's trigger holds
        // however long the click itself takes.
        long now = System.currentTimeMillis();
        // The third row (index 2) is 3 minutes, stored as 180000 ms both in the preference and in
        // the alarm's offset from now.
        clickRow(2);
        assertEquals(180000, app.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", 0)
                .getInt("KEY_AUTO_LOCK_TIME_SELECTED", 0));
        // peekNextScheduledAlarm reads the earliest alarm without removing it from the shadow's
        // queue.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= now + 180000);
        assertEquals("Auto lock: 3 minutes", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoLockSettingsButtonOpensTheAutoLockListInSettings() {
        openAutoLockSelection();
        button(AlertDialog.BUTTON_NEUTRAL);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("OPEN_AUTOLOCK_SELECTION", settings.getStringExtra("EXTRA_SETTING_KEY"));
        openSettings(settings);
        assertTrue(showsDialog(app.getString(R.string.title_setting_auto_lock)));
    }

    /** From Android 13, BluetoothAdapter.enable() always refuses an app that targets 33 or more. */
    @Implements(BluetoothAdapter.class)
    public static class RefusingBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean enable() {
            // Because enable() always reports failure here, the tile cannot switch Bluetooth on
            // directly and has to start an activity instead, which the test then picks up.
            return false;
        }
    }

    @Test
    @Config(shadows = RefusingBluetoothAdapter.class)
    public void bluetoothDialogAsksTheSystemAndFinishesWithItsAnswer() {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothTile.setBluetoothEnabled(app, adapter, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The tile's own intent is replayed, so the activity sees the same extras the tile gave
        // it.
        BluetoothDialogActivity activity = Robolectric.buildActivity(BluetoothDialogActivity.class, intent).setup().get();
        // The activity asks the system itself, with ACTION_REQUEST_ENABLE, for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Delivering RESULT_OK runs the activity's result handling, after which it must be
        // finishing.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionScreenAsksForBluetoothAndFinishesWhenGranted() throws Exception {
        PermissionActivity activity = openPermissionRequest();
        // The request is made while the activity is being created, with BLUETOOTH_CONNECT as the
        // first requested name.
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // No system permission dialog appears under Robolectric, so the answer is delivered by
        // calling onRequestPermissionsResult directly with request code 1110.
        activity.onRequestPermissionsResult(1110, new String[] {Manifest.permission.BLUETOOTH_CONNECT},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionScreenFinishesAtOnceWhenThePermissionIsAlreadyGranted() throws Exception {
        // Granting the permission before the open means the activity must finish without making
        // any request at all.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        PermissionActivity activity = openPermissionRequest();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPermanentlyRefusedPermissionOpensTheAppDetails() throws Exception {
        PermissionActivity activity = openPermissionRequest();
        // Here a plain denial is enough to send the user on to the app's details page, and the
        // activity finishes either way.
        activity.onRequestPermissionsResult(1110, new String[] {Manifest.permission.BLUETOOTH_CONNECT},
                new int[] {PackageManager.PERMISSION_DENIED});
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is addressed by a package: URI built from the app's own package name.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accessibilityDialogOpensTheAccessibilitySettingsAndFinishes() {
        // Running the check starts AccessibilityPermissionActivity. Its intent is taken from the
        // shadow application and replayed.
        new PermissionCheckRunnable(app).run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        AccessibilityPermissionActivity activity = Robolectric.buildActivity(AccessibilityPermissionActivity.class, intent).setup().get();
        // The dialog is shown by posted work, so the looper must run before the latest dialog can
        // be read.
        idle();
        // This dialog is the AppCompat AlertDialog, which does not extend the platform class, so
        // it is cast differently from the one in clickRow and button.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // The fragment-args extra carries the service's flattened component name in the form
        // package/class.
        assertEquals(app.getPackageName() + "/" + ScreenshotAccessibilityService.class.getName(),
                settings.getStringExtra(":settings:fragment_args_key"));
        assertTrue(activity.isFinishing());
    }

    private static void idle() {
        // Runs every main-looper task that is due now. Dialog shows and click handlers post work,
        // so the helpers below call this after each step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The long-press of the screen-timeout tile, with the write-settings permission given. */
    private TimeoutSelectActivity openTimeoutSelection() {
        // The write-settings app op is allowed before the tile state is created, so the later
        // write to SCREEN_OFF_TIMEOUT has permission to go through.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // createHiddenState starts the selection activity. The next started intent is the one
        // replayed into it.
        new TimeoutUtil().createHiddenState(app);
        TimeoutSelectActivity activity = Robolectric.buildActivity(TimeoutSelectActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /** Started as the auto-lock tile's long-press starts it. */
    private AutoLockSelectActivity openAutoLockSelection() {
        // These are the flags the tile uses. NEW_TASK is needed because the start comes from a
        // context that is not an activity.
        Intent intent = new Intent(app, AutoLockSelectActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AutoLockSelectActivity activity = Robolectric.buildActivity(AutoLockSelectActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The "allow" button of the panel's Bluetooth permission view. */
    private PermissionActivity openPermissionRequest() throws Exception {
        // createPermissionIntent returns a pending intent. Sending it and idling lets it run and
        // queue the PermissionActivity start.
        PanelViews.createPermissionIntent(app, "com.velnedor.controlcenter.freegg.INTENT_ACTION_PERMISSION",
                app.getString(R.string.permission_bluetooth)).send();
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    private void openSettings(Intent intent) {
        // ANDROID_ID is given a fixed value in the settings provider before SettingActivity is
        // built.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // setup() runs create, start and resume, which is where the requested selection dialog
        // gets opened.
        Robolectric.buildActivity(SettingActivity.class, intent).setup();
        idle();
    }

    private static void clickRow(int row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The shadow's performItemClick fires the list's item listener for the zero-based row,
        // just as a tap on that row would.
        shadowOf(dialog.getListView()).performItemClick(row);
        idle();
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static boolean showsDialog(String title) {
        // getShownDialogs keeps every dialog shown in this test, closed ones included. The
        // isShowing check therefore skips the selection dialogs that were already dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return true;
            }
        }
        // AppCompat dialogs never match the instanceof check, so only platform AlertDialogs can
        // make this return true.
        return false;
    }
}
