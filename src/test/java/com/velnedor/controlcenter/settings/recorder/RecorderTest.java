/*
 * Drives the screen recorder end to end under Robolectric. It covers a Quick Settings tile opening
 * the recorder activity, the microphone-permission and capture-consent answers, the three-second
 * countdown, and the ScreenRecordService intent that carries the fitted size, encoder and audio
 * flag. The helpers at the bottom act as the system. hardwareEncoder installs a single AVC encoder
 * whose alignment and size limits decide the fitted resolution, grantAudio and consent answer the
 * activity's requests under codes 22 and 777, and recordingServiceRunning fakes the
 * running-services list. Time moves only when a test idles the main looper, so each countdown
 * second and each posted callback runs at an explicit idle call.
 */
package com.velnedor.controlcenter.settings.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.IQSTileService;
import android.service.quicksettings.Tile;
import android.view.Display;

import androidx.appcompat.app.AlertDialog;

import com.hbisoft.hbrecorder.ScreenRecordService;
import com.velnedor.controlcenter.freegg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.calvovo.util.PanelController;
import app.calvovo.util.RecordingResultHandler;

/**
 * The screen recorder, started as the Quick Settings host and the recorder's intents start it (the
 * panel tile's tap is in app.tiles.TileJobsTest). The test plays the system: the permission and
 * screen-capture consent answers, a hardware AVC encoder, and the running-services list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi") // a 1080 x 2340 screen
public class RecorderTest {
    /**
     * The Robolectric application for the current test; service starts and stops, toasts and
     * content-resolver writes are all read back through its shadow.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PanelController.instance = null; // it would keep an earlier test's application
        // Every test starts from a 16-aligned encoder; a test that needs another alignment calls
        // hardwareEncoder again, which resets the codec list first.
        hardwareEncoder("16x16");
    }

    @Test
    public void quickSettingsTileOpensTheRecorderAndIsActiveWhileRecording() throws Exception {
        // A fresh host per test, so started begins null and refuse false.
        QsHost host = new QsHost();
        // TileService's onBind reads the host binder and the tile token from these two extras;
        // without them the tile has no host to ask to start the activity.
        Intent bind = new Intent().putExtra("service", host.asBinder()).putExtra("token", new Binder());
        ServiceController<QuickRecordTile> controller = Robolectric.buildService(QuickRecordTile.class, bind).create();
        // Calls below go through the binder interface the system would use, not the service's own
        // callbacks.
        IQSTileService tileService = IQSTileService.Stub.asInterface(controller.get().onBind(bind));

        tileService.onStartListening();
        tileService.onClick(null);
        // The tile service hands binder calls to the main looper, so nothing reaches the host
        // until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        // The tile gives the host a PendingIntent rather than starting the activity itself; its
        // saved intent shows which activity it targets.
        assertEquals(RecorderActivity.class.getName(),
                shadowOf(host.started).getSavedIntent().getComponent().getClassName());

        recordingServiceRunning(true);
        // The running-services list is changed before a stop-and-start cycle, and the start is
        // where the tile's state is refreshed here.
        tileService.onStopListening();
        tileService.onStartListening();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_ACTIVE, controller.get().getQsTile().getState());

        recordingServiceRunning(false);
        tileService.onStopListening();
        tileService.onStartListening();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_INACTIVE, controller.get().getQsTile().getState());
    }

    @Test
    public void aTileTapThatTheSystemRefusesLeavesTheTileInactive() throws Exception {
        QsHost host = new QsHost();
        // The host then throws SecurityException from startActivity, as a system that forbids the
        // launch would.
        host.refuse = true;
        Intent bind = new Intent().putExtra("service", host.asBinder()).putExtra("token", new Binder());
        ServiceController<QuickRecordTile> controller = Robolectric.buildService(QuickRecordTile.class, bind).create();
        IQSTileService tileService = IQSTileService.Stub.asInterface(controller.get().onBind(bind));

        tileService.onStartListening();
        tileService.onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        // started stays null because the throw comes before the assignment, and the refused click
        // must not leave the tile marked active.
        assertNull(host.started);
        assertEquals(Tile.STATE_INACTIVE, controller.get().getQsTile().getState());
    }

    @Test
    public void recordingStartsAfterPermissionConsentAndCountdownAtTheFittedResolution() {
        // Stored as a string, as the list preference writes it; 720 is the requested width.
        setPref(R.string.key_video_resolution, "720");
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, new Intent(app, RecorderActivity.class)).setup().get();
        // Opening the recorder asks for the microphone first, under request code 22, which
        // grantAudio and the denial test reuse when answering.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantAudio(activity);
        // Consent is answered only after the permission; consent() asserts that the pending
        // request is the capture one.
        consent(activity, Activity.RESULT_OK, true);

        List<String> digits = new ArrayList<>();
        // Each pass reads the digit shown after idling, checks no service has started yet, then
        // moves the clock one second; three passes cover the whole countdown.
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idle();
            digits.add(activity.countDownView.getText().toString());
            // peek leaves the queue untouched, so the later getNextStartedService still sees the
            // recording intent.
            assertNull(shadowOf(app).peekNextStartedService());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(List.of("3", "2", "1"), digits);

        // 720 wide on a 1080 x 2340 screen keeps the screen's shape (1560), aligned to 16: 1552.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), service.getComponent().getClassName());
        assertEquals(720, service.getIntExtra("width", 0));
        // The 1560 is 720 × 2340 / 1080; rounding down to a multiple of 16 gives 97 × 16 = 1552.
        assertEquals(1552, service.getIntExtra("height", 0));
        // H264 follows from the only installed encoder being an AVC one.
        assertEquals("H264", service.getStringExtra("videoEncoder"));
        // Audio is on because the permission was granted and the audio preference was left
        // unchanged.
        assertTrue(service.getBooleanExtra("audio", false));

        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        // The output entry is inserted before the service starts: under the video collection, in a
        // ScreenRecorder folder, named by six dash-separated numeric groups with no extension.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("Movies/ScreenRecorder", insert.getContentValues().getAsString("relative_path"));
        assertTrue(insert.getContentValues().getAsString("_display_name").matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
        // The service writes to exactly the entry the activity created, passed as the mUri extra
        // string.
        assertEquals(service.getStringExtra("mUri"), activity.recordSettings.outputUri.toString());

        // Running the service builds the capture from the intent's extras and the projection token
        // given with consent.
        ServiceController<ScreenRecordService> recording = runService(service);
        Display display = virtualDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // The virtual display's real size shows the fitted 720 x 1552 reached the capture itself,
        // not just the intent.
        assertEquals(new Point(720, 1552), size);
        // A foreground notification shows the service went to the foreground while recording.
        assertNotNull(shadowOf(recording.get()).getLastForegroundNotification());

        // The activity stays up one more second after the service starts, then finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenShapedSizeBeyondTheEncoderLimitKeepsTheClampedHeight() {
        // 1080 is aligned for this encoder; the screen's shape would need 2340 rows, above its 1920.
        hardwareEncoder("8x8");
        startRecording(new Intent(app, RecorderActivity.class));

        Intent service = shadowOf(app).getNextStartedService();
        // No resolution is set here and the width comes out as the screen's 1080; the height is
        // clamped to the encoder's 1920 while the width stays put.
        assertEquals(1080, service.getIntExtra("width", 0));
        assertEquals(1920, service.getIntExtra("height", 0));
        assertEquals("H264", service.getStringExtra("videoEncoder"));
    }

    @Test
    public void secondTapWhileRecordingStopsTheService() {
        // Set before the activity opens, so its first check already sees a recording in progress.
        recordingServiceRunning(true);
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, new Intent(app, RecorderActivity.class)).setup().get();

        // The activity stops the service, finishes, and starts no consent request, so a second tap
        // ends the recording instead of beginning another.
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void savedRecordingIsAnnouncedAndMadeVisibleInTheMediaStore() {
        RecorderActivity activity = startRecording(new Intent(app, RecorderActivity.class));
        ServiceController<ScreenRecordService> recording = runService(shadowOf(app).getNextStartedService());

        // Destroying the service is the point where the recording counts as saved.
        recording.destroy();
        // The save callbacks are posted, so the toast and the update appear only after idling.
        shadowOf(Looper.getMainLooper()).idle();

        String name = activity.recordSettings.fileName;
        // The toast names the file with .mp4 added to the stored name.
        assertEquals(app.getString(R.string.video_saved_to_path, name + ".mp4"), ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.UpdateStatement update = shadowOf(app.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(activity.recordSettings.outputUri, update.getUri());
        // Clearing is_pending is the MediaStore step that makes an entry written while pending
        // visible to other apps.
        assertEquals(Integer.valueOf(0), update.getContentValues().getAsInteger("is_pending"));
        // The capture's virtual display is released once the service ends.
        assertNull(virtualDisplay());
    }

    @Test
    public void aRecordingSavedUnderItsSecondLocationIsTheOneScanned() {
        // Built fresh on this test's application because setUp cleared the shared instance.
        RecordingResultHandler handler = PanelController.getInstance(app).recordingResultHandler;
        // With filePath null the handler falls back to the bare fileName, and both the toast and
        // the scanner get that name unchanged.
        ScreenRecordService.filePath = null;
        ScreenRecordService.fileName = "2026-12-16-10-00-00.mp4";
        handler.onRecordingSaved();
        assertEquals(app.getString(R.string.video_saved_to_path, "2026-12-16-10-00-00.mp4"), ShadowToast.getTextOfLatestToast());
        // Exactly one path is scanned.
        assertEquals(Set.of("2026-12-16-10-00-00.mp4"), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void countdownDigitsAreHiddenWithTheDisableCountdownExtra() {
        RecorderActivity activity = startRecording(new Intent(app, RecorderActivity.class).putExtra("DISABLE_COUNT_DOWN_EXTRA", true));
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The countdown still runs for three seconds; only its text is blank.
            assertEquals("", activity.countDownView.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void failureAt480pRetriesOnceAt360WithoutCountdownThenShowsAnError() {
        // With an 8 alignment, 360 is a valid width (45 × 8, though not a multiple of 16), so the
        // retry width reads back as exactly 360.
        hardwareEncoder("8x8");
        setPref(R.string.key_video_resolution, "480");
        // validGrant false answers consent without the projection token, so the service cannot
        // capture and reports failure.
        RecorderActivity first = startRecording(new Intent(app, RecorderActivity.class), false);
        assertEquals(480, first.recordSettings.width);
        // Clears what was started so far, so the next started activity read afterwards is the one
        // the failure launches.
        shadowOf(app).clearNextStartedActivities();
        runService(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();

        // On failure the service is stopped and the recorder relaunched with the countdown
        // disabled.
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent retry = shadowOf(app).getNextStartedActivity();
        assertEquals(RecorderActivity.class.getName(), retry.getComponent().getClassName());
        assertTrue(retry.getBooleanExtra("DISABLE_COUNT_DOWN_EXTRA", false));

        RecorderActivity second = startRecording(retry, false);
        // The retry steps down from 480 to 360.
        assertEquals(360, second.recordSettings.width);
        shadowOf(app).clearNextStartedActivities();
        runService(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        // No third launch: after the single retry fails, an Error toast is shown instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declinedAudioRecordsWithoutSoundAndDeclinedConsentRecordsNothing() {
        RecorderActivity silent = Robolectric.buildActivity(RecorderActivity.class, new Intent(app, RecorderActivity.class)).setup().get();
        // -1 is PERMISSION_DENIED; the activity then records without sound rather than giving up.
        silent.onRequestPermissionsResult(22, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {-1});
        consent(silent, Activity.RESULT_OK, true);
        // The no-audio toast appears once consent is given.
        assertEquals(app.getString(R.string.recog_without_audio), ShadowToast.getTextOfLatestToast());
        // Three seconds cover the countdown, so the service intent exists when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("audio", true));

        RecorderActivity declined = Robolectric.buildActivity(RecorderActivity.class, new Intent(app, RecorderActivity.class)).setup().get();
        grantAudio(declined);
        // A cancelled consent carries no token.
        consent(declined, Activity.RESULT_CANCELED, false);
        // Four seconds is longer than the countdown, so a service would have started by now if a
        // declined consent still led to one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void settingsFromTheMenuShowEachChoiceAndTheAudioSwitchTurnsSoundOff() {
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, new Intent(app, RecorderActivity.class)).setup().get();
        // The action bar must be showing for its settings item to be clickable.
        assertTrue(recorder.getSupportActionBar().isShowing());
        assertTrue(shadowOf(recorder).clickMenuItem(R.id.action_settings));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(RecorderSettingsActivity.class.getName(), settings.getComponent().getClassName());

        RecorderSettingsActivity activity = Robolectric.buildActivity(RecorderSettingsActivity.class, settings).setup().get();
        RecorderSettingsActivity.RecorderSettingsFragment fragment = (RecorderSettingsActivity.RecorderSettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The summaries before any change show each preference's default choice.
        assertEquals("1440p", fragment.resolutionPref.getSummary().toString());
        assertEquals("Microphone", fragment.audioSourcePref.getSummary().toString());
        assertEquals("30 fps", fragment.fpsPref.getSummary().toString());
        assertEquals("MPEG-4", fragment.outputFormatPref.getSummary().toString());

        // Choosing an entry in the list dialog.
        fragment.resolutionPref.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 in the list is the 720p entry; the click updates both the summary and the
        // stored value.
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("720p", fragment.resolutionPref.getSummary().toString());
        // The stored value is the bare number, while the summary shows the entry's label.
        assertEquals("720", prefs().getString("key_video_resolution", null));

        // One click turns the audio switch off, written straight to preferences.
        fragment.recordAudioPref.performClick();
        assertFalse(prefs().getBoolean("key_record_audio", true));
        RecorderActivity silent = Robolectric.buildActivity(RecorderActivity.class, new Intent(app, RecorderActivity.class)).setup().get();
        // With audio off the new recorder asks for no microphone permission, and it keeps the 720
        // width chosen above.
        assertNull(shadowOf(silent).getLastRequestedPermission());
        assertEquals(720, silent.recordSettings.width);
        assertFalse(silent.recordSettings.recordAudio);
    }

    // --- the system's part, played by the test ---

    /** A hardware H.264 encoder with the given alignment; each side up to 1920. */
    private static void hardwareEncoder(String alignment) {
        // Reset first so this is the only encoder listed.
        ShadowMediaCodecList.reset();
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // Each side runs from 64 to 1920; this cap is what clamps the screen-shaped height in the
        // clamp test.
        format.setString("size-range", "64x64-1920x1920");
        // Width and height are rounded to multiples of this: 16x16 turns 1560 into 1552, while 8x8
        // leaves 1080 as it is.
        format.setString("alignment", alignment);
        format.setString("block-size", "16x16");
        // 14400 blocks of 16x16 is 120 × 120, the full 1920 x 1920, so the block count never
        // limits below the size range; 864000 per second is 14400 × 60, the top frame rate.
        format.setString("block-count-range", "1-14400");
        format.setString("blocks-per-second-range", "1-864000");
        format.setString("bitrate-range", "1-100000000");
        format.setString("frame-rate-range", "1-60");
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("OMX.vendor.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
    }

    private RecorderActivity startRecording(Intent launch) {
        // Defaults to a consent that carries a valid projection token.
        return startRecording(launch, true);
    }

    /** Opens the recorder with audio allowed and answers the consent with a grant (or a broken one). */
    private RecorderActivity startRecording(Intent launch, boolean validGrant) {
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, launch).setup().get();
        grantAudio(activity);
        consent(activity, Activity.RESULT_OK, validGrant);
        // Three seconds of clock covers the countdown, so the service intent has been sent by the
        // time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private void grantAudio(RecorderActivity activity) {
        // Both steps are needed: the shadow grant makes permission checks pass, and the callback
        // tells the activity its request was answered; 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(22, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
    }

    /** The screen-capture consent dialog's answer, with the projection token when one is granted. */
    private static void consent(RecorderActivity activity, int result, boolean withToken) {
        // The pending request must be the capture-consent one, code 777; reading it also removes
        // it from the shadow's queue.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(777, request.requestCode);
        Intent data = new Intent();
        if (withToken) {
            // Without this extra the grant is broken, which the failure test relies on.
            data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Projection().asBinder());
        }
        // Delivers the answer through the activity's result callback, as the system does after the
        // consent dialog closes.
        shadowOf(activity).receiveResult(request.intent, result, data);
    }

    private static ServiceController<ScreenRecordService> runService(Intent intent) {
        // startCommand(0, 1) means no flags and start id 1, so onStartCommand runs with the
        // recorder's intent after onCreate.
        return Robolectric.buildService(ScreenRecordService.class, intent).create().startCommand(0, 1);
    }

    private void recordingServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ScreenRecordService.class);
        // An empty list means nothing is recording; a one-entry list names the recording service's
        // component.
        shadowOf(app.getSystemService(ActivityManager.class))
                .setServices(running ? List.of(info) : Collections.emptyList());
    }

    private Display virtualDisplay() {
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays()) {
            // The capture's virtual display is found by the name ScreenRecordService; null means
            // none is open.
            if ("ScreenRecordService".equals(display.getName())) {
                return display;
            }
        }
        return null;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void setPref(int key, String value) {
        // commit rather than apply, so the value is written before the activity reads it.
        prefs().edit().putString(app.getString(key), value).commit();
    }

    /** The projection the system grants with the consent. */
    static final class Projection extends IMediaProjection.Stub {
        @Override public void start(IMediaProjectionCallback callback) {}
        @Override public void stop() {}
        @Override public boolean canProjectAudio() { return true; }
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(IMediaProjectionCallback callback) {}
        @Override public void unregisterCallback(IMediaProjectionCallback callback) {}
        @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {}
        @Override public void setTaskId(int taskId) {}
        @Override public boolean isValid() { return true; }
        @Override public void notifyVirtualDisplayCreated(int displayId) {}
    }

    /** The Quick Settings host that binds the tile; it keeps the activity the tile asks it to start. */
    static final class QsHost extends IQSService.Stub {
        /**
         * Set only by startActivity; stays null when the host refuses.
         */
        PendingIntent started;
        boolean refuse;
        @Override public Tile getTile(IBinder token) { return null; }
        @Override public void updateQsTile(Tile tile, IBinder token) {}
        @Override public void updateStatusIcon(IBinder token, Icon icon, String description) {}
        @Override public void onShowDialog(IBinder token) {}
        @Override public void onStartActivity(IBinder token) {}
        @Override public void startActivity(IBinder token, PendingIntent pendingIntent) {
            if (refuse) {
                // Thrown before started is set, so a refused tap leaves no PendingIntent behind.
                throw new SecurityException("not allowed to start activities from the tile");
            }
            started = pendingIntent;
        }
        @Override public boolean isLocked() { return false; }
        @Override public boolean isSecure() { return false; }
        @Override public void startUnlockAndRun(IBinder token) {}
        @Override public void onDialogHidden(IBinder token) {}
        @Override public void onStartSuccessful(IBinder token) {}
    }
}
