/*
 * Tests check the first-launch decision of InstallCheckActivity to use the system screenshot, and
 * how the screenshot entry point reads that decision back. setUp enables the app's accessibility
 * service and connects it, so that a full capture can be done as a global action. A fresh install
 * turns on pref_key_use_native. An updated install, or one whose launch count is already saved,
 * leaves that preference off, so the app's own TakeScreenshotActivity handles the capture.
 */
package app.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.activities.NoDisplayActivity;
import com.velnedor.controlcenter.screenshottile.activities.TakeScreenshotActivity;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;

/** The first-run choice of the system screenshot, and the capture path reading it back. */
@RunWith(RobolectricTestRunner.class)
public class InstallCheckActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ServiceController<ScreenshotAccessibilityService> service;

    @Before
    public void setUp() throws Exception {
        // Accessibility has to be on, with this service listed as enabled, before the service is
        // connected.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ScreenshotAccessibilityService.class).flattenToString());
        service = Robolectric.buildService(ScreenshotAccessibilityService.class).create();
        // onServiceConnected is invoked by reflection because it is not public; the connected
        // service is what performs the global screenshot action.
        Method connected = ScreenshotAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service.get());
    }

    @After
    public void tearDown() {
        // The service is destroyed after each test so that the next test starts with a new
        // connected service.
        service.destroy();
    }

    @Test
    public void freshInstallChoosesTheSystemScreenshotForFullCaptures() {
        // On a fresh install the launch count becomes 1 and the system screenshot is chosen.
        Robolectric.buildActivity(InstallCheckActivity.class).setup();
        assertEquals(1, prefs.getInt(app.getString(R.string.pref_key_launch_count), 0));
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_key_use_native), false));

        takeFullScreenshot();
        // The full capture becomes a single global screenshot action, and no capture activity of
        // the app is started.
        assertEquals(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT,
                (int) shadowOf(service.get()).getGlobalActionsPerformed().get(0));
        assertNull("no capture by the app", shadowOf(app).getNextStartedActivity());

        // The system screenshot cannot take a part of the screen: a portion is still the app's.
        Robolectric.buildActivity(NoDisplayActivity.class,
                new Intent(app, NoDisplayActivity.class).putExtra(NoDisplayActivity.EXTRA_PARTIAL, true)).setup();
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(TakeScreenshotActivity.class.getName(), capture.getComponent().getClassName());
        assertTrue(capture.getBooleanExtra(TakeScreenshotActivity.EXTRA_PARTIAL, false));
        assertEquals(1, shadowOf(service.get()).getGlobalActionsPerformed().size());
    }

    @Test
    public void updatedOrCountedInstallKeepsTheAppsOwnCapture() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // An update time one minute after the install makes this run count as an update, so no
        // launch count is written.
        info.lastUpdateTime = info.firstInstallTime + 60_000;
        Robolectric.buildActivity(InstallCheckActivity.class).setup();
        assertEquals(0, prefs.getInt(app.getString(R.string.pref_key_launch_count), 0));

        info.lastUpdateTime = info.firstInstallTime;
        // A saved count of 3 is kept as it is, and the system screenshot stays off.
        prefs.edit().putInt(app.getString(R.string.pref_key_launch_count), 3).commit();
        Robolectric.buildActivity(InstallCheckActivity.class).setup();
        assertEquals(3, prefs.getInt(app.getString(R.string.pref_key_launch_count), 0));
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_use_native), false));

        // With the preference off, the full capture goes to TakeScreenshotActivity without the
        // partial flag, and no global action is performed.
        takeFullScreenshot();
        assertTrue(shadowOf(service.get()).getGlobalActionsPerformed().isEmpty());
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(TakeScreenshotActivity.class.getName(), capture.getComponent().getClassName());
        assertFalse(capture.getBooleanExtra(TakeScreenshotActivity.EXTRA_PARTIAL, true));
    }

    /** A full screenshot as the delay screen and the screenshot tile start it. */
    private void takeFullScreenshot() {
        Robolectric.buildActivity(NoDisplayActivity.class, NoDisplayActivity.createIntent(app, true)).setup();
        // Idling the main looper runs the work the activity posts before the capture is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
