/*
 * Robolectric tests of screen-capture screenshots from the request to the saved PNG, with the
 * system's side played by CaptureHost and the shadows below. Each test starts the app's flow, then
 * runs by hand every activity and service the app starts, through startNext and
 * runStartedServices. It answers the consent request with answerConsent and posts a frame with
 * captureScreen before touching the selector. Static state links the parts: App's consent and
 * capture fields, the two service and controller instances, the shadows' fields and
 * MediaStoreHost's lists. setUp and tearDown reset the ones that would leak between tests.
 */
package com.velnedor.controlcenter.screenshottile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.screenshottile.App;
import com.velnedor.controlcenter.screenshottile.services.BasicForegroundService;
import com.velnedor.controlcenter.screenshottile.services.ScreenshotAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.calvovo.util.PanelController;
import app.panel.BasePanel;

/**
 * Screenshots by screen capture, started as the app starts them. The system's part is played here:
 * the consent screen answers with a projection token, the projection mirrors the screen into the
 * app's virtual display, whose surface then receives a frame, and the media store keeps what the
 * app saves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TakeScreenshotActivityTest.ShadowMirroredDisplay.class,
        TakeScreenshotActivityTest.ShadowScreenImage.class})
public class TakeScreenshotActivityTest {
    private Application app;
    // The real size of the display: the expected full-screen size and the edges the crop window is
    // kept inside.
    private int screenWidth, screenHeight;
    private final CaptureHost host = new CaptureHost();
    // Created from the first started service and reused for later starts; destroyed in tearDown.
    private ServiceController<BasicForegroundService> foregroundService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DisplayMetrics screen = new DisplayMetrics();
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(screen);
        screenWidth = screen.widthPixels;
        screenHeight = screen.heightPixels;
        PanelController.instance = null;
        ScreenshotAccessibilityService.instance = null;
        forgetCaptureState();
        // Registering the provider under the media store's authority sends the app's inserts to
        // MediaStoreHost; creating it clears its static lists.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        if (foregroundService != null) {
            foregroundService.destroy();
        }
        forgetCaptureState();
        // Only the full-screen test pads rows; resetting keeps the padding out of later tests.
        ShadowScreenImage.rowPadding = 0;
    }

    /** A new process keeps no consent and no capture state. */
    private static void forgetCaptureState() {
        App.screenshotPermission = null;
        App.permissionPending = false;
        App.pendingCapture = App.PENDING_NONE;
        App.mediaProjection = null;
    }

    @Test
    public void portionTileSavesTheChosenPartOfTheScreen() throws Exception {
        // The portion action goes through the panel's broadcast, which leads to a settings dialog,
        // then NoDisplayActivity, then the capture activity, each started in that order.
        BasePanel.buildBroadcastIntent(app, "com.velnedor.controlcenter.freegg.INTENT_ACTION_SCREENSHOT_PORTION").send();
        idle();
        startNext(SettingDialogActivity.class);
        startNext(NoDisplayActivity.class);
        TakeScreenshotActivity activity = startNext(TakeScreenshotActivity.class);
        answerConsent(activity, Activity.RESULT_OK);
        captureScreen();

        // The user drags out 40,60-200,300, then widens it by 30 px at the crop window's right edge.
        drag(activity.findViewById(R.id.selector_view), 40, 60, 200, 300);
        RectF window = activity.cropOverlayView.getCropWindowRect();
        // The press on the window's right edge at mid height grabs that edge, so only the right
        // side moves.
        drag(activity.cropOverlayView, window.right, window.centerY(), window.right + 30, window.centerY());
        activity.findViewById(R.id.btn_save).performClick();

        // 160 by 240 from the first drag, plus 30 px of width, gives 190 by 240.
        Bitmap saved = savedImage();
        assertEquals(190, saved.getWidth());
        assertEquals(240, saved.getHeight());
        assertTrue(activity.isFinishing());
        // host.stopped is set when the app calls stop on the projection.
        assertTrue("the projection was stopped", host.stopped);
    }

    @Test
    public void fullScreenshotSavesTheWholeScreenWithoutRowPadding() throws Exception {
        // Display buffers are often wider than the screen: the padding is not part of the picture.
        ShadowScreenImage.rowPadding = 16;
        app.startActivity(NoDisplayActivity.createIntent(app, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        startNext(NoDisplayActivity.class);
        TakeScreenshotActivity activity = startNext(TakeScreenshotActivity.class);
        answerConsent(activity, Activity.RESULT_OK);
        captureScreen();

        // Each buffer row is 16 px wider than the screen; only the first screenWidth pixels of a
        // row belong in the image.
        Bitmap saved = savedImage();
        assertEquals(screenWidth, saved.getWidth());
        assertEquals(screenHeight, saved.getHeight());
        assertTrue(activity.isFinishing());
        // Android 14 and up allow one capture per consent.
        assertNotNull("the next capture asks again",
                shadowOf(startCapture(false)).getNextStartedActivityForResult());
    }

    @Test
    public void refusedConsentSavesNothingAndIsAskedAgain() throws Exception {
        TakeScreenshotActivity activity = startCapture(true);
        // Refusal returns RESULT_CANCELED with no data, as the consent screen does.
        answerConsent(activity, Activity.RESULT_CANCELED);

        assertEquals(app.getString(R.string.screenshot_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // No row means the app never inserted into the media store.
        assertTrue(MediaStoreHost.rows.isEmpty());
        // A new activity asking for consent again shows the refusal was not kept.
        assertNotNull("the next capture asks again",
                shadowOf(startCapture(true)).getNextStartedActivityForResult());
    }

    @Test
    public void refusedConsentLeavesNoCaptureInTheForeground() throws Exception {
        BasePanel.buildBroadcastIntent(app, "com.velnedor.controlcenter.freegg.INTENT_ACTION_SCREENSHOT_PORTION").send();
        idle();
        startNext(SettingDialogActivity.class);
        startNext(NoDisplayActivity.class);
        answerConsent(startNext(TakeScreenshotActivity.class), Activity.RESULT_CANCELED);

        // foregroundService exists because startNext ran the services the panel flow started;
        // after the refusal the service has left the foreground, and no notification remains.
        assertTrue("the capture service left the foreground", shadowOf(foregroundService.get()).isForegroundStopped());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // A later accepted capture from a fresh activity still saves exactly one image.
        answerConsent(startCapture(false), Activity.RESULT_OK);
        captureScreen();
        savedImage();
    }

    @Test
    public void selectAndSaveSavesTheNextSelectionWithoutTheCropWindow() throws Exception {
        TakeScreenshotActivity activity = startCapture(true);
        answerConsent(activity, Activity.RESULT_OK);
        captureScreen();
        View selector = activity.findViewById(R.id.selector_view);
        drag(selector, 10, 10, 100, 100);
        // A finished selection brings up the button bar with its save choices.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_bar).getVisibility());

        activity.findViewById(R.id.btn_select_and_save).performClick();
        // Select-and-save returns to the selector without the crop window, so the next drag saves
        // straight away.
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertEquals(View.GONE, activity.cropOverlayView.getVisibility());
        drag(selector, 50, 100, 250, 160);

        Bitmap saved = savedImage();
        assertEquals(200, saved.getWidth());
        // 50,100 to 250,160 is 200 by 60, saved as is.
        assertEquals(60, saved.getHeight());
    }

    @Test
    public void cropWindowKeepsItsSmallestSizeAndStaysOnThePicture() throws Exception {
        TakeScreenshotActivity activity = startCapture(true);
        answerConsent(activity, Activity.RESULT_OK);
        captureScreen();
        drag(activity.findViewById(R.id.selector_view), 100, 100, 200, 200);
        View overlay = activity.cropOverlayView;
        // 42 dp in pixels, the smallest crop side this test expects.
        float minSize = 42 * app.getResources().getDisplayMetrics().density;

        // The left edge dragged past the right one stops at the smallest width.
        drag(overlay, 100, 150, 290, 150);
        // The first drag made a 100 by 100 window at 100,100; pulling its left edge to 290 leaves
        // the right edge at 200 and the width at minSize.
        RectF window = activity.cropOverlayView.getCropWindowRect();
        assertEquals(200f, window.right, 0.01f);
        assertEquals(minSize, window.width(), 0.01f);

        // The bottom-right corner dragged off the screen stops at the picture's edges.
        drag(overlay, 200, 200, screenWidth + 80, screenHeight + 80);
        window = activity.cropOverlayView.getCropWindowRect();
        // The corner at 200,200 is pulled 80 px past both screen edges and stops on them.
        assertEquals(screenWidth, window.right, 0.01f);
        assertEquals(screenHeight, window.bottom, 0.01f);

        // The whole window dragged off the top-left corner stays on the picture, same size.
        float width = window.width(), height = window.height();
        // Pulling the centre to -200,-200 moves the whole window, which stops at the top-left
        // corner with its size unchanged.
        drag(overlay, window.centerX(), window.centerY(), -200, -200);
        window = activity.cropOverlayView.getCropWindowRect();
        assertEquals(0f, window.left, 0.01f);
        assertEquals(0f, window.top, 0.01f);
        assertEquals(width, window.width(), 0.01f);
        assertEquals(height, window.height(), 0.01f);

        activity.findViewById(R.id.btn_save).performClick();
        Bitmap saved = savedImage();
        // The saved size is the window's, rounded to whole pixels.
        assertEquals(Math.round(width), saved.getWidth());
        assertEquals(Math.round(height), saved.getHeight());
    }

    // ---- the app's side, as the system runs it ----

    /** Starts the activity the app asked for last, as the system does, and the services it started. */
    private <T extends Activity> T startNext(Class<T> type) {
        // The started intent is consumed, so each call moves one step along the chain; a different
        // class fails the check.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the activity's starting work, including any
        // service starts, has happened before those services run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        runStartedServices();
        return activity;
    }

    // Built directly, without the panel or NoDisplayActivity; partial true gives the selection
    // screen the drag tests use.
    private TakeScreenshotActivity startCapture(boolean partial) {
        Intent intent = new Intent(app, TakeScreenshotActivity.class).putExtra(TakeScreenshotActivity.EXTRA_PARTIAL, partial);
        return Robolectric.buildActivity(TakeScreenshotActivity.class, intent).setup().get();
    }

    /** The system creates the foreground service once and hands it every start. */
    private void runStartedServices() {
        Intent started;
        // Drains every queued start; each is delivered with the same start id 1 and flags 0.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (foregroundService == null) {
                foregroundService = Robolectric.buildService(BasicForegroundService.class, started).create();
            }
            foregroundService.withIntent(started).startCommand(0, 1);
        }
    }

    /** The consent screen returns its answer to the activity that asked. */
    private void answerConsent(Activity activity, int resultCode) {
        // The request comes from this activity's own shadow, so it must be the activity that
        // asked; acceptance hands back the token intent, and refusal hands back null data.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("consent was asked for", request);
        shadowOf(activity).receiveResult(request.intent, resultCode,
                resultCode == Activity.RESULT_OK ? host.consent() : null);
        // Services the app starts in response run before the test goes on.
        runStartedServices();
    }

    /** After the app's capture delay the screen, a colour pattern, is mirrored into its display. */
    private void captureScreen() {
        // Waiting out the app's delay lets it make its mirroring display first; showFrame asserts
        // that the surface exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Bitmap screen = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        new Canvas(screen).drawColor(Color.rgb(21, 129, 238));
        host.showFrame(screen);
        // The frame is handled through posted work, so the looper runs before the test reads the
        // result.
        idle();
    }

    private static Bitmap savedImage() {
        // Exactly one insert, of a PNG; decodeFile returns null for a file that is not an image.
        assertEquals("one image saved", 1, MediaStoreHost.files.size());
        assertEquals("image/png", MediaStoreHost.rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap saved = BitmapFactory.decodeFile(MediaStoreHost.files.get(0).getPath());
        assertNotNull("the saved file is an image", saved);
        return saved;
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Down, a move to the midpoint, a move to the end, then up, 10 ms apart; the posted work
        // then runs, so views that track movement see a real drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the system's side ----

    /** The consent screen's answer and the projection service behind the token it hands out. */
    static final class CaptureHost {
        /**
         * The binder that travels in the consent result; attaching the proxy to it makes
         * asInterface on the app's side return the proxy itself.
         */
        final Binder token = new Binder();
        /**
         * Kept from start so that stop can report the end back to the app.
         */
        IMediaProjectionCallback callback;
        boolean stopped;

        CaptureHost() {
            IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                    IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
                    (proxy, method, args) -> {
                        // The projection is always valid and can mirror video but not audio or
                        // secure video; applyVirtualDisplayFlags passes the flags through, and
                        // getTaskId reports no task.
                        switch (method.getName()) {
                            case "asBinder":
                                return token;
                            case "start":
                                callback = (IMediaProjectionCallback) args[0];
                                return null;
                            case "stop":
                                stopped = true;
                                // Calling onStop tells the app the projection ended, as the system
                                // does after a stop.
                                callback.onStop();
                                return null;
                            case "isValid":
                            case "canProjectVideo":
                                return true;
                            case "canProjectAudio":
                            case "canProjectSecureVideo":
                                return false;
                            case "applyVirtualDisplayFlags":
                                return args[0];
                            case "getTaskId":
                                return -1;
                            default:
                                return null;
                        }
                    });
            // After this, queryLocalInterface on the token finds the proxy, so no parcels are
            // made.
            token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        }

        /** The result data of an accepted consent screen. */
        Intent consent() {
            Bundle extras = new Bundle();
            // The token goes into the extra that MediaProjectionManager reads to build the
            // projection.
            extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
            return new Intent().putExtras(extras);
        }

        /** Posts the screen's content into the surface of the app's mirroring display. */
        void showFrame(Bitmap screen) {
            Surface surface = ShadowMirroredDisplay.surface;
            assertNotNull("the app made a mirroring display", surface);
            // The image shadow reads screen when the app acquires the frame, so it is set before
            // posting.
            ShadowScreenImage.screen = screen;
            // Posting a drawn canvas to the surface is what queues the frame for the app's image
            // reader.
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawBitmap(screen, 0, 0, null);
            surface.unlockCanvasAndPost(canvas);
        }
    }

    /** The display service's record of the surface each virtual display draws into. */
    @Implements(VirtualDisplay.class)
    public static class ShadowMirroredDisplay {
        /**
         * Static so showFrame can reach it; holds the last virtual display's surface.
         */
        static Surface surface;
        @RealObject VirtualDisplay real;

        @Implementation
        protected void __constructor__(DisplayManagerGlobal global, Display display,
                IVirtualDisplayCallback token, Surface surface) {
            // The surface is recorded, then the real constructor runs so the display still works
            // for the app.
            ShadowMirroredDisplay.surface = surface;
            Shadow.invokeConstructor(VirtualDisplay.class, real,
                    ClassParameter.from(DisplayManagerGlobal.class, global),
                    ClassParameter.from(Display.class, display),
                    ClassParameter.from(IVirtualDisplayCallback.class, token),
                    ClassParameter.from(Surface.class, surface));
        }
    }

    /**
     * The image buffer of a frame: one RGBA plane holding the screen, each row padded by
     * rowPadding pixels, as the graphics driver lays it out.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowScreenImage extends ShadowImageReader.ShadowSurfaceImage {
        static Bitmap screen;
        /**
         * Extra pixels at the end of each row; 0 leaves rows exactly as wide as the screen.
         */
        static int rowPadding;
        @RealObject Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            // A 320-px-wide screen with rowPadding 16 gives 336-pixel rows of 1344 bytes, of which
            // 1280 hold the picture.
            Bitmap padded = Bitmap.createBitmap(screen.getWidth() + rowPadding, screen.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(padded).drawBitmap(screen, 0, 0, null);
            ByteBuffer buffer = ByteBuffer.allocateDirect(padded.getByteCount());
            padded.copyPixelsToBuffer(buffer);
            // Rewound so the app's reads start at the first pixel.
            buffer.rewind();
            // The plane class and its constructor are not public, so reflection builds one.
            Class<?> planeType = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane",
                    true, image.getClass().getClassLoader());
            Constructor<?> plane = planeType.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(planeType, 1);
            // Row stride is the padded row's bytes and pixel stride is 4, one byte per RGBA
            // channel.
            Array.set(planes, 0, plane.newInstance(image, padded.getRowBytes(), 4, buffer));
            return planes;
        }
    }

    /** The system's media store: each inserted row gets a file the app writes. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Static so the tests can read what the provider instance received; onCreate clears them.
         */
        static final List<File> files = new ArrayList<>();
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            files.clear();
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied so later changes by the caller don't alter the record.
            rows.add(new ContentValues(values));
            files.add(new File(getContext().getCacheDir(), "media-" + rows.size()));
            // The id is the row's 1-based position: the first insert returns id 1, which openFile
            // maps to files[0].
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = files.get((int) ContentUris.parseId(uri) - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
