package com.velnedor.controlcenter.settings.recorder;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.velnedor.controlcenter.freegg.R;

import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PanelController;
import app.calvovo.util.RecordingResultHandler;
import app.prefs.AppPrefs;
import app.recording.VideoSizeHelper;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import com.hbisoft.hbrecorder.ScreenRecordService;

import capture.RecordSettings;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Flow: check storage permission (below API 33), then audio permission if audio is on, then
 * screen-capture consent (request 777), then the countdown timer starts the service. If a
 * recording is already running, the same path stops it instead.
 */
public class RecorderActivity extends AppCompatActivity {
    public final String tag = "RecorderActivity";
    public boolean hasStoragePermission = false;
    public boolean hasAudioPermission = false;
    public boolean recordAudio = true;
    public int countDown = 0;
    public int resultCode;
    public Intent resultData = null;
    public TextView countDownView;
    public boolean disableCountDown;
    public RecordSettings recordSettings;

    public PanelController panelController;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this extra is set, onActivityResult sets countDown to 1 and the timer hides the
        // digits. The timer still runs 3000 ms.
        disableCountDown = getIntent().getBooleanExtra("DISABLE_COUNT_DOWN_EXTRA", false);
        DeviceHelper.applySavedLanguage(getBaseContext());

        setContentView(R.layout.activity_recorder);
        // Portrait is requested on every release except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        countDownView = findViewById(R.id.txtCountDown);
        panelController = PanelController.getInstance(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        recordAudio = sharedPreferences.getBoolean("key_record_audio", true);

        RecordingResultHandler store = panelController.recordingResultHandler;
        recordSettings = store.recorder;

        // From API 33 no storage permission is requested; perm stays null and counts as granted.
        String perm = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        hasStoragePermission = perm == null || ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
        if (!hasStoragePermission) {
            int rc = ContextCompat.checkSelfPermission(this, perm);
            if (rc != PackageManager.PERMISSION_GRANTED) {
                // Request code 23 is handled in onRequestPermissionsResult; a denial there
                // finishes the activity.
                ActivityCompat.requestPermissions(this, new String[]{perm}, 23);
            }
        } else {
            prepareRecording();
        }
    }

    public void prepareRecording() {
        // Audio permission is only asked for when audio is enabled and nothing is recording. A
        // running recording goes straight to startRecording, which stops it.
        if (recordAudio && !recordSettings.isRecording()) {
            hasAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (!hasAudioPermission) {
                int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (rc != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 22);
                }
                // The flow resumes in onRequestPermissionsResult under code 22.
                return;
            }
        }
        startRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 22: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasAudioPermission = true;
                } else {
                    hasAudioPermission = false;
                }
                // A denied audio permission still starts recording, just without sound, because
                // recordAudio is ANDed with hasAudioPermission.
                startRecording();
                break;
            }

            case 23: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasStoragePermission = true;
                    // Storage granted, so the flow continues with the audio check.
                    prepareRecording();
                } else {
                    hasStoragePermission = false;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.no_permission_write_storage),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int sdkInt = Build.VERSION.SDK_INT;
        if (requestCode == 777) {
            if (resultCode == RESULT_OK) {
                RecordingResultHandler store = panelController.recordingResultHandler;
                // The name has one-second resolution, so two recordings started in the same second
                // get the same name.
                String videoName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
                        .format(new Date(System.currentTimeMillis())).replace(" ", "");
                RecordSettings recorder = store.recorder;
                // From API 29 the file goes through MediaStore into Movies/ScreenRecorder. uriSet
                // tells the timer to pass the uri instead of watching a directory.
                if (sdkInt >= Build.VERSION_CODES.Q) {
                    store.contentResolver = store.context.getContentResolver();
                    store.contentValues = new ContentValues();
                    store.contentValues.put("relative_path", "Movies/ScreenRecorder");
                    store.contentValues.put("title", videoName);
                    store.contentValues.put("_display_name", videoName);
                    store.contentValues.put("mime_type", "video/mp4");
                    Uri uri = store.videoUri = store.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, store.contentValues);
                    recorder.fileName = videoName;
                    recorder.uriSet = true;
                    recorder.outputUri = uri;
                } else {
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                            "ScreenRecorder");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    recorder.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                            + "/ScreenRecorder";
                }
                this.resultCode = resultCode;
                this.resultData = data;
                // countDown 3 with a 3000 ms timer and 1000 ms ticks shows the digits 3, 2, 1. The
                // start delay is the same whether or not the countdown is disabled.
                this.countDown = 3;
                if (disableCountDown) {
                    countDown = 1;
                }
                // Start the count down
                new RecordCountDownTimer(this, 3000).start();


                // The user is told that recording goes ahead without audio.
                if(recordAudio && !hasAudioPermission)
                {
                    String message = getString(R.string.recog_without_audio);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }else{
                // Screen-capture consent was declined, so nothing is recorded.
                finish();
            }
        }
    }

    public void startRecording()
    {
        // Without storage permission this returns silently. That matters because code 22 calls it
        // directly.
        if (!hasStoragePermission) {
            return;
        }

        // If a recording is running, this call stops the service and closes, which is what makes a
        // second tap a stop.
        if (recordSettings.isRecording()) {
            Context context = recordSettings.context;
            context.stopService(new Intent(context, ScreenRecordService.class));
            finish();
            return;
        }


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        recordSettings.customSettings = true;

        recordSettings.recordAudio = recordAudio && hasAudioPermission;
        recordSettings.audioSource = "MIC";

        Point display = DeviceHelper.getRealDisplaySize(this);

        // Display metrics are the fallback when the real display size reports 0.
        int width = display.x > 0 ? display.x : this.getResources().getDisplayMetrics().widthPixels;
        int height = display.y > 0 ? display.y : this.getResources().getDisplayMetrics().heightPixels;

        String videoResolution = sharedPreferences.getString(getString(R.string.key_video_resolution), "1440");
        if (videoResolution != null){
            // With KEY_REMOVE_480P set, a 480 choice becomes 360.
            if (videoResolution.equals("480") && AppPrefs.getSharedBoolean(getApplicationContext(), "KEY_REMOVE_480P")) videoResolution = "360";

            try {
                int pxRes = Integer.parseInt(videoResolution);

                // The width is clamped to the screen; for example, 1440 on a 1080-wide screen
                // becomes 1080.
                if (pxRes > width) pxRes = width;

                // If there is no hardware support, the first listed width that fits the screen and
                // is supported is used; 720 if none qualifies.
                if (!VideoSizeHelper.isResolutionSupported(this, pxRes)){
                    int[] resolutions = {1440, 1080, 720, 480, 360};
                    Point point = DeviceHelper.getRealDisplaySize(this);

                    pxRes = 720;
                    for (int i = 0; i < resolutions.length; i++) {
                        if (point.x >= resolutions[i] && VideoSizeHelper.isResolutionSupported(this, resolutions[i])){
                            pxRes = resolutions[i];
                            break;
                        }
                    }
                }

                int newWidth = pxRes;
                // The height keeps the screen aspect with integer division. Example: on a
                // 1080x2400 screen, pxRes 720 gives 720*2400/1080 = 1600 before fitVideoSize
                // adjusts it.
                height = VideoSizeHelper.fitVideoSize(this, newWidth, newWidth * height / width).y;
                width = newWidth;

            } catch (Exception e){
                // Any failure here leaves the full screen size unchanged.
                Log.e(tag, "customSettings() exp: " + e.toString());
                e.printStackTrace();
            }
        }

        recordSettings.width = width;
        recordSettings.height = height;

        int encoder = MediaRecorder.VideoEncoder.DEFAULT;
        // HEVC is preferred, then AVC, otherwise DEFAULT. HEVC also needs API 24.
        if (isEncoderSupported("video/hevc", width, height)) encoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? MediaRecorder.VideoEncoder.HEVC : MediaRecorder.VideoEncoder.DEFAULT;
        else if (isEncoderSupported("video/avc", width, height)) encoder = MediaRecorder.VideoEncoder.H264;
        // encoder is only ever DEFAULT, H264 or HEVC here; the string is what the service receives as
        // videoEncoder.
        recordSettings.videoEncoder = encoder == MediaRecorder.VideoEncoder.H263 ? "H263"
                : encoder == MediaRecorder.VideoEncoder.H264 ? "H264"
                : encoder == MediaRecorder.VideoEncoder.MPEG_4_SP ? "MPEG_4_SP"
                : encoder == MediaRecorder.VideoEncoder.VP8 ? "VP8"
                : encoder == MediaRecorder.VideoEncoder.HEVC ? "HEVC" : "DEFAULT";
        recordSettings.outputFormat = "MPEG_4";

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = null;
        if (mediaProjectionManager != null) {
            permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
        }

        // The consent result arrives in onActivityResult under 777.
        startActivityForResult(permissionIntent, 777);
    }


    /**
     * True only if a non-software encoder exists for this exact mime type and size; null means no
     * encoder at all.
     */
    public  static  boolean isEncoderSupported(String mimeType, int width, int height){
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        String name = codecList.findEncoderForFormat(format);
        if (name == null) {
            Log.d("Null Encoder: ",mimeType);
            return false;
        }
        else{
            Log.d("Encoder",name);
            // Reject software encoders (OMX.google.*), they run on the CPU
            return !name.startsWith("OMX.google");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recorder, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, RecorderSettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
