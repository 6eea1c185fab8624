/*
 * Robolectric tests of DelayScreenshotActivity's countdown: the delay extra sets the first number,
 * 3 when it is absent, and the main looper's clock is moved on by hand. At zero, or at once on a
 * tap, the countdown view is hidden, the activity finishes and NoDisplayActivity is started with
 * the screenshot action.
 */
package com.velnedor.controlcenter.screenshottile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DelayScreenshotActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void countsDownFromTheDelayThenHidesAndTakesAScreenshot() {
        DelayScreenshotActivity activity = start(new Intent(app, DelayScreenshotActivity.class).putExtra("delay", 2)).get();
        TextView countdown = countdown(activity);
        assertEquals("2", countdown.getText().toString());
        // Each second lowers the number by one: 2, then 1, then the capture.
        advance(1000);
        assertEquals("1", countdown.getText().toString());
        assertFalse(activity.isFinishing());

        advance(1000);
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(activity.isFinishing());
        assertScreenshotStarted();
    }

    @Test
    public void tapSkipsTheRestOfTheCountdownAndCapturesOnce() {
        ActivityController<DelayScreenshotActivity> controller = start(new Intent(app, DelayScreenshotActivity.class));
        TextView countdown = countdown(controller.get());
        assertEquals("3", countdown.getText().toString());

        countdown.performClick();
        // advance(0) runs posted work without moving the clock, so the tap captures at once.
        advance(0);
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(controller.get().isFinishing());
        assertScreenshotStarted();

        // Destroying the activity and letting the three remaining seconds pass checks that no
        // pending tick starts another capture.
        controller.pause().stop().destroy();
        advance(5000);
        assertNull("no second screenshot", shadowOf(app).getNextStartedActivity());
    }

    private static ActivityController<DelayScreenshotActivity> start(Intent intent) {
        ActivityController<DelayScreenshotActivity> controller = Robolectric.buildActivity(DelayScreenshotActivity.class, intent).setup();
        // Runs what setup posted, so the first number is on screen when the test reads it.
        advance(0);
        return controller;
    }

    private static TextView countdown(DelayScreenshotActivity activity) {
        // The countdown is the first view under the content root.
        return (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void assertScreenshotStarted() {
        // getNextStartedActivity consumes the intent, so the later null check sees only new
        // starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NoDisplayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NoDisplayActivity.EXTRA_SCREENSHOT, next.getAction());
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
