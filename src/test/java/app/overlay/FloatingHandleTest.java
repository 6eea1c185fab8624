/*
 * Starts FloatingHandleService through a ServiceController with a command extra. It then checks
 * the service's foreground notification, its preference flags and the overlay windows it adds
 * through WindowManager. Touches are built in screen coordinates and shifted into the handle
 * window's current frame before dispatch, so when the window moves, later offsets follow it as
 * they would on a device. idle advances the main looper clock by a whole second, which lets
 * long-press timeouts and posted steps run. A shadow replaces the system wallpaper drawable with a
 * blank bitmap.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;

import app.overlay2.OverlayController;

import com.velnedor.controlcenter.activity.FloatingHandleActivity;
import com.velnedor.controlcenter.freegg.R;

import floating.FloatingPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The floating handle: its service started by intent, its settings screen, and the handle and
 * sidebar windows driven by the touches a user makes. The screen is 1080 x 2340 px (xxhdpi), so
 * the handle is 96 x 300 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = FloatingHandleTest.SystemWallpaper.class)
public class FloatingHandleTest {
    private static final String PREFS = "com.velnedor.controlcenter.freegg.FLOATING_SHARED_PREFERENCE_NAME";
    /**
     * These keys are read back through FloatingPreferences: the enabled flag, the saved side and
     * the saved vertical position.
     */
    private static final String ENABLED = "com.velnedor.controlcenter.freegg.IS_FLOATING_HANDLE_ENABLE";
    /**
     * Side 2 is the right edge: a handle saved or snapped there sits at x 1080 - 96 = 984 and
     * shows the right-hand icon.
     */
    private static final String SIDE = "com.velnedor.controlcenter.freegg.FLOATING_HANDLE_POSITION";
    /**
     * Read with a default of -1, which awaitSnap treats as not yet saved.
     */
    private static final String HEIGHT = "com.velnedor.controlcenter.freegg.Y_AXIS_FLOATING_POSITION";

    /**
     * The system's wallpaper: a plain picture. Robolectric 4.18.1's own WallpaperManager shadow
     * cannot load on SDK 35 (it names a class of SDK 36), so this one stands in for it.
     */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        @Implementation
        protected Drawable getDrawable() {
            // A blank ARGB_8888 bitmap that is half the screen in each dimension.
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                    Bitmap.createBitmap(540, 1170, Bitmap.Config.ARGB_8888));
        }
    }

    private Application app;
    /**
     * Kept between touch calls so every event of one gesture carries the time of its ACTION_DOWN.
     */
    private long downTime;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void commandOneShowsTheHandleOnTheEdgeInTheForeground() {
        // Command 1 turns the handle on: the flag is saved, the service enters the foreground with
        // notification id 2022, and tapping the notification opens FloatingHandleActivity.
        FloatingHandleService service = start(1).get();

        assertTrue(FloatingPreferences.isFloatingHandleEnabled(app));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2022, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(FloatingHandleActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        OverlayController overlay = service.overlay;
        // Two windows are added, the handle and the sidebar, and only the handle is visible. x 0
        // and the left icon mean the default side is the left edge.
        assertEquals(2, windows().size());
        assertEquals(View.VISIBLE, overlay.handle.mRootView.getVisibility());
        assertEquals(View.GONE, overlay.sidebar.background.getVisibility());
        assertEquals(0, overlay.handle.mWindowParams.x);
        assertEquals(R.drawable.fw_ic_sidebar_handle_left, handleIcon(overlay));
    }

    @Test
    public void commandZeroTurnsTheHandleOffAndStopsTheService() {
        ServiceController<FloatingHandleService> controller = start(1);

        // A second start, with startId 2, delivers command 0 to the running service. The service
        // clears the flag, leaves the foreground and stops itself.
        controller.withIntent(command(0)).startCommand(0, 2);

        FloatingHandleService service = controller.get();
        assertFalse(FloatingPreferences.isFloatingHandleEnabled(app));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The windows are checked after destroy, the step Android takes once a service has stopped
        // itself.
        controller.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void theSwitchShowsTheSavedStateAndTurningItOffSendsCommandZero() {
        // Saved as enabled before the activity is built, so the switch starts checked.
        FloatingPreferences.putValue(app, ENABLED, true);
        FloatingHandleActivity activity = Robolectric.buildActivity(FloatingHandleActivity.class).setup().get();
        SwitchCompat enable = activity.findViewById(R.id.sw_enable_floating_handle);
        assertTrue(enable.isChecked());

        // Unchecking the switch starts the service with command 0.
        enable.performClick();

        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(FloatingHandleService.class.getName(), sent.getComponent().getClassName());
        assertEquals(0, sent.getIntExtra("ControlCenter_KEY_SERVICE_COMMAND", -1));
    }

    @Test
    public void anOkResultOfRequest1003TurnsTheSwitchOn() {
        ActivityController<FloatingHandleActivity> controller = Robolectric.buildActivity(FloatingHandleActivity.class).setup();
        SwitchCompat enable = controller.get().findViewById(R.id.sw_enable_floating_handle);
        assertFalse(enable.isChecked());

        // An OK result for request 1003 only checks the switch; no service start is queued.
        shadowOf(controller.get()).callOnActivityResult(1003, Activity.RESULT_OK, null);

        assertTrue(enable.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFlingAwayFromTheEdgeOpensTheSidebarAndHidesTheHandle() {
        OverlayController overlay = start(1).get().overlay;

        // Moves from x 48 to x 800 at nearly the same height: 752 px away from the left edge in
        // about 30 ms.
        fling(overlay.handle.mRootView, overlay.handle.mWindowParams, 48, 150, 800, 170);

        assertEquals(View.VISIBLE, overlay.sidebar.background.getVisibility());
        assertEquals(View.GONE, overlay.handle.mRootView.getVisibility());
    }

    @Test
    public void aLongPressThenADragMovesTheHandleAndItSnapsToTheNearerEdge() throws Exception {
        OverlayController overlay = start(1).get().overlay;
        View handle = overlay.handle.mRootView;
        WindowManager.LayoutParams frame = overlay.handle.mWindowParams;

        // A press at (48, 150) falls inside the 96 x 300 handle at the left edge. The one-second
        // idle lets the long-press fire, which vibrates for 50 ms.
        touch(handle, frame, MotionEvent.ACTION_DOWN, 48, 150, true);
        idle();
        assertEquals(50L, shadowOf(overlay.vibrator).getMilliseconds());
        // The window follows the finger's travel: 500 - 48 = 452 and 700 - 150 = 550.
        touch(handle, frame, MotionEvent.ACTION_MOVE, 500, 700, false);
        assertEquals(452, frame.x);
        assertEquals(550, frame.y);
        // The second move leaves the frame at (852, 1050). On release, x 852 is far nearer the
        // right edge than the left, so the handle snaps to 984 and keeps y 1050.
        touch(handle, frame, MotionEvent.ACTION_MOVE, 900, 1200, false);
        touch(handle, frame, MotionEvent.ACTION_UP, 900, 1200, false);
        awaitSnap();

        assertEquals(1080 - 96, frame.x);
        assertEquals(1050, frame.y);
        // The finished snap saves side 2 and the final height, and swaps in the right-hand icon.
        assertEquals(2, FloatingPreferences.getValue(app, SIDE, 0));
        assertEquals(1050, FloatingPreferences.getValue(app, HEIGHT, -1));
        assertEquals(R.drawable.fw_ic_sidebar_handle_right, handleIcon(overlay));
        assertEquals(View.VISIBLE, handle.getVisibility());
    }

    @Test
    public void aTapOnTheSidebarClosesItAndShowsTheHandle() {
        OverlayController overlay = start(1).get().overlay;
        fling(overlay.handle.mRootView, overlay.handle.mWindowParams, 48, 150, 800, 170);
        View sidebar = overlay.sidebar.background;

        // A null frame means the sidebar fills the screen, so screen coordinates are already
        // window coordinates. A down and an up at one point make a tap.
        touch(sidebar, null, MotionEvent.ACTION_DOWN, 500, 1000, true);
        touch(sidebar, null, MotionEvent.ACTION_UP, 500, 1000, false);

        assertEquals(View.GONE, sidebar.getVisibility());
        assertEquals(View.VISIBLE, overlay.handle.mRootView.getVisibility());
    }

    @Test
    public void aLongVerticalFlingClosesTheSidebar() {
        OverlayController overlay = start(1).get().overlay;
        fling(overlay.handle.mRootView, overlay.handle.mWindowParams, 48, 150, 800, 170);
        View sidebar = overlay.sidebar.background;

        // A 1000 px vertical swipe, from 300 to 1300, closes the sidebar. The 400 px swipe in the
        // short-swipe test does not.
        fling(sidebar, null, 540, 300, 560, 1300);

        assertEquals(View.GONE, sidebar.getVisibility());
        assertEquals(View.VISIBLE, overlay.handle.mRootView.getVisibility());
    }

    // Rules the jobs rest on.

    @Test
    public void theHandleStartsOnTheSavedSide() {
        // Saved before the service starts, so the handle is placed on side 2 from the outset.
        FloatingPreferences.putValue(app, SIDE, 2);

        OverlayController overlay = start(1).get().overlay;

        assertEquals(1080 - 96, overlay.handle.mWindowParams.x);
        assertEquals(R.drawable.fw_ic_sidebar_handle_right, handleIcon(overlay));
    }

    @Test
    public void aShortFlingOnTheHandleOrAShortSwipeOnTheSidebarChangesNothing() {
        OverlayController overlay = start(1).get().overlay;

        // Only 32 px sideways, from 48 to 80, which is too short to open the sidebar.
        fling(overlay.handle.mRootView, overlay.handle.mWindowParams, 48, 150, 80, 160);
        assertEquals(View.VISIBLE, overlay.handle.mRootView.getVisibility());
        assertEquals(View.GONE, overlay.sidebar.background.getVisibility());

        fling(overlay.handle.mRootView, overlay.handle.mWindowParams, 48, 150, 800, 170);
        // A 400 px swipe down on the open sidebar is too short to close it.
        fling(overlay.sidebar.background, null, 540, 300, 560, 700);
        assertEquals(View.VISIBLE, overlay.sidebar.background.getVisibility());
        assertEquals(View.GONE, overlay.handle.mRootView.getVisibility());
    }

    @Test
    public void theSystemDestroyingTheServiceClearsTheSavedState() {
        ServiceController<FloatingHandleService> controller = start(1);

        // Destroy arrives without command 0, yet the enabled flag is still cleared and the windows
        // are removed.
        controller.destroy();

        assertFalse(FloatingPreferences.isFloatingHandleEnabled(app));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(windows().isEmpty());
    }

    // The service as Android starts it for a caller.

    private Intent command(int command) {
        // The service reads its command from this int extra.
        return new Intent(app, FloatingHandleService.class).putExtra("ControlCenter_KEY_SERVICE_COMMAND", command);
    }

    private ServiceController<FloatingHandleService> start(int command) {
        // Runs create and then startCommand with flags 0 and startId 1. A one-second idle follows
        // so the work the start posts has run.
        ServiceController<FloatingHandleService> controller =
                Robolectric.buildService(FloatingHandleService.class, command(command)).create().startCommand(0, 1);
        idle();
        return controller;
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists the views currently added through WindowManager.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static int handleIcon(OverlayController overlay) {
        // The resource id the handle image's drawable was created from, which tells the left icon
        // from the right.
        return shadowOf(overlay.handle.handleView.getDrawable()).getCreatedFromResId();
    }

    // A finger on a window: screen coordinates, delivered in the window's own coordinates (a null
    // frame is a full-screen window).

    private void touch(View window, WindowManager.LayoutParams frame, int action, float x, float y, boolean down) {
        // fling's SystemClock.sleep advances this clock by 10 ms per step, which gives each
        // gesture a measurable speed.
        long now = SystemClock.uptimeMillis();
        if (down) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        if (frame != null) {
            // Converts screen coordinates into the window's own by subtracting the frame's
            // position. The position is read at each event, so a window that has moved is
            // followed.
            event.offsetLocation(-frame.x, -frame.y);
        }
        window.dispatchTouchEvent(event);
        // The event is returned to the pool once it has been dispatched.
        event.recycle();
    }

    /** Down, two moves and up, 10 ms apart. */
    private void fling(View window, WindowManager.LayoutParams frame, float x1, float y1, float x2, float y2) {
        touch(window, frame, MotionEvent.ACTION_DOWN, x1, y1, true);
        // Step 1 moves halfway, step 2 reaches the end, and step 3 lifts the finger there. From 48
        // to 800, the x values are 424, 800 and 800.
        for (int step = 1; step <= 3; step++) {
            SystemClock.sleep(10);
            touch(window, frame, step < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x1 + (x2 - x1) * Math.min(step, 2) / 2, y1 + (y2 - y1) * Math.min(step, 2) / 2, false);
        }
        // A single idle afterwards runs any work the gesture posted.
        idle();
    }

    /** The snap runs on a timer every 30 ms and ends by saving the height. */
    private void awaitSnap() throws InterruptedException {
        // Polls for at most 100 ticks of 30 ms. If the height is never saved it simply returns,
        // and the assertions that follow then fail.
        for (int tick = 0; tick < 100 && FloatingPreferences.getValue(app, HEIGHT, -1).equals(-1); tick++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void idle() {
        // Advances the looper clock a full second, longer than the default long-press timeout, so
        // delayed callbacks run as well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
