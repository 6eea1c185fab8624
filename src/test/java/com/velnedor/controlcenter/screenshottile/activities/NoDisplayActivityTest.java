/*
 * Robolectric tests of the floating screenshot button: NoDisplayActivity started with the
 * floating-button action flips a saved preference, and ScreenshotAccessibilityService, once
 * connected, adds or removes a Button on its WindowManager to match. connectService plays the
 * system enabling and binding the service, floatingButton finds the button by its text among the
 * added windows, and advance moves the main looper's clock. The service's static instance is
 * cleared before each test and its controller destroyed after, so no connected service carries
 * over.
 */
package com.velnedor.controlcenter.screenshottile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;

/** NoDisplayActivity's floating-button switch and the button the accessibility service shows. */
@RunWith(RobolectricTestRunner.class)
public class NoDisplayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ScreenshotAccessibilityService> service;

    /**
     * The static field outlives a test in the JVM; a stale value would make the service look
     * connected.
     */
    @Before
    public void setUp() {
        // A new process has no service connected.
        ScreenshotAccessibilityService.instance = null;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void floatingButtonActionTurnsTheButtonOnAndOffAndSavesTheChoice() throws Exception {
        // Connected with nothing saved, the service shows no button.
        connectService();
        assertNull(floatingButton());

        // With the service already connected, the toggle shows the button at once as well as
        // saving the choice.
        toggleFloatingButton();
        assertTrue(floatingButtonSaved());
        assertNotNull(floatingButton());

        toggleFloatingButton();
        assertFalse(floatingButtonSaved());
        assertNull(floatingButton());
    }

    @Test
    public void floatingButtonWithTheServiceOffOpensAccessibilitySettingsAndShowsOnceConnected() throws Exception {
        // With no service, the choice is still saved and the user is sent to the accessibility
        // settings.
        toggleFloatingButton();
        assertTrue(floatingButtonSaved());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Connecting later shows the button from the saved choice.
        connectService();
        assertNotNull(floatingButton());
    }

    @Test
    public void floatingButtonHidesForTheSystemScreenshotAndComesBack() throws Exception {
        // Both the floating button and the use-native preference are on before connecting, so the
        // button exists and a tap takes the system screenshot.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_floating_button), true)
                .putBoolean(app.getString(R.string.pref_key_use_native), true).commit();
        connectService();
        Button button = floatingButton();

        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        // At 200 ms the global screenshot action has run while the button is still gone, and the
        // button is back after another second.
        advance(200);
        assertEquals(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT,
                (int) shadowOf(service.get()).getGlobalActionsPerformed().get(0));
        assertEquals(View.GONE, button.getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    private void toggleFloatingButton() {
        Intent intent = new Intent(app, NoDisplayActivity.class).setAction(NoDisplayActivity.EXTRA_FLOATING_BUTTON);
        // The activity is already finishing after setup; advance(0) runs whatever it posted.
        assertTrue(Robolectric.buildActivity(NoDisplayActivity.class, intent).setup().get().isFinishing());
        advance(0);
    }

    /** The user turns the service on in the accessibility settings; the system binds it. */
    private void connectService() throws Exception {
        // Marking the service enabled in both secure settings matches what the system writes when
        // the user turns it on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ScreenshotAccessibilityService.class).flattenToString());
        service = Robolectric.buildService(ScreenshotAccessibilityService.class).create();
        // The service controller never calls onServiceConnected, and the method is protected, so
        // it is invoked by reflection.
        Method connected = ScreenshotAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service.get());
        advance(0);
    }

    private boolean floatingButtonSaved() {
        return PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.pref_key_floating_button), false);
    }

    /** The floating button among the windows on screen, or null. */
    private Button floatingButton() {
        // Without a connected service, no window can hold the button.
        if (service == null) {
            return null;
        }
        WindowManager windowManager = service.get().getSystemService(WindowManager.class);
        Button found = null;
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            // Matching on the button's text picks it out among other windows; a second match fails
            // the test.
            if (view instanceof Button && app.getString(R.string.floating_button_text).equals(((Button) view).getText().toString())) {
                assertNull("one floating button", found);
                found = (Button) view;
            }
        }
        return found;
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
