// Stand-in for HBRecorder's ScreenRecordService (com.github.HBiSoft:HBRecorder, JitPack only, not
// served here): a foreground service that records the screen. It takes the MediaProjection grant
// and the settings as extras (see capture.RecordSettings), mirrors the screen into a virtual display
// whose surface feeds a MediaRecorder, and stops recording when it is stopped. Start, finish and
// errors go to the ResultReceiver passed as "listener".
package com.hbisoft.hbrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenRecordService extends Service {
    private static final String TAG = "ScreenRecordService";
    private static final String CHANNEL_ID = "ScreenRecordService";
    private static final String ACTION_STOP = "com.hbisoft.hbrecorder.ACTION_STOP";
    private static final int NOTIFICATION_ID = 101;

    /** Result keys sent to the "listener" ResultReceiver. */
    public static final String KEY_START = "onStart";
    public static final String KEY_COMPLETE = "onComplete";
    public static final String KEY_ERROR = "error";

    /** Error codes, as capture.RecordSettings names them. */
    private static final int SETTINGS_ERROR = 38;
    private static final int GENERAL_ERROR = 100;

    /** Path of the last recording: output directory + "/" + name + ".mp4" ("null/..." for a uri output). */
    public static String filePath;
    /** File name of the last recording: name + ".mp4". */
    public static String fileName;

    private ResultReceiver receiver;
    private MediaRecorder recorder;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private ParcelFileDescriptor outputDescriptor;
    private boolean started;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (recorder != null) {
            // Already recording: a second start changes nothing.
            return START_NOT_STICKY;
        }
        receiver = intent.getParcelableExtra("listener");
        String uri = intent.getStringExtra("mUri");
        int resultCode = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");
        boolean audio = intent.getBooleanExtra("audio", false);
        int width = intent.getIntExtra("width", 0);
        int height = intent.getIntExtra("height", 0);
        int density = intent.getIntExtra("density", 1);
        boolean quality = intent.getBooleanExtra("quality", true);
        String path = intent.getStringExtra("path");
        String name = intent.getStringExtra("fileName");
        int orientation = intent.getIntExtra("orientation", 0);
        int audioBitrate = intent.getIntExtra("audioBitrate", 0);
        int audioSamplingRate = intent.getIntExtra("audioSamplingRate", 0);
        boolean custom = intent.getBooleanExtra("enableCustomSettings", false);
        String audioSource = custom ? intent.getStringExtra("audioSource") : null;
        String videoEncoder = custom ? intent.getStringExtra("videoEncoder") : null;
        int frameRate = custom ? intent.getIntExtra("videoFrameRate", 30) : 30;
        int videoBitrate = custom ? intent.getIntExtra("videoBitrate", 0) : 0;
        String outputFormat = custom ? intent.getStringExtra("outputFormat") : null;
        long maxFileSize = intent.getLongExtra("maxFileSize", 0L);

        startForeground(intent);

        if (name == null) {
            name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis())).replace(" ", "");
        }
        filePath = path + "/" + name + ".mp4";
        fileName = name + ".mp4";

        try {
            recorder = new MediaRecorder();
            if (audio) {
                recorder.setAudioSource(audioSource(audioSource));
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(outputFormat(outputFormat));
            recorder.setOrientationHint(orientation);
            if (audio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioEncodingBitRate(audioBitrate > 0 ? audioBitrate : 128000);
                recorder.setAudioSamplingRate(audioSamplingRate > 0 ? audioSamplingRate : 44100);
            }
            recorder.setVideoEncoder(videoEncoder(videoEncoder));
            recorder.setVideoEncodingBitRate(videoBitrate > 0 ? videoBitrate : (quality ? 12000000 : 4000000));
            recorder.setVideoFrameRate(frameRate);
            recorder.setVideoSize(width, height);
            if (uri != null) {
                outputDescriptor = getContentResolver().openFileDescriptor(Uri.parse(uri), "rw");
                recorder.setOutputFile(outputDescriptor.getFileDescriptor());
            } else {
                String dir = path != null ? path
                        : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
                filePath = dir + "/" + name + ".mp4";
                recorder.setOutputFile(filePath);
            }
            if (maxFileSize > 0) {
                recorder.setMaxFileSize(maxFileSize);
                recorder.setOnInfoListener((mr, what, extra) -> {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        stopSelf();
                    }
                });
            }
            recorder.prepare();
        } catch (Exception e) {
            Log.e(TAG, "prepare: " + e);
            sendError(SETTINGS_ERROR);
            return START_NOT_STICKY;
        }

        try {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopSelf();
                }
            }, new Handler(Looper.getMainLooper()));
            virtualDisplay = projection.createVirtualDisplay(TAG, width, height, density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            started = true;
            send(KEY_START, 0);
        } catch (Exception e) {
            Log.e(TAG, "start: " + e);
            sendError(GENERAL_ERROR);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        boolean complete = false;
        if (recorder != null) {
            try {
                if (started) {
                    recorder.stop();
                    complete = true;
                }
            } catch (RuntimeException e) {
                // stop() throws when no frame was recorded; the file is then unusable.
                Log.e(TAG, "stop: " + e);
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        if (outputDescriptor != null) {
            try {
                outputDescriptor.close();
            } catch (Exception ignored) {
            }
            outputDescriptor = null;
        }
        started = false;
        if (complete) {
            send(KEY_COMPLETE, 0);
        }
        stopForeground(true);
        super.onDestroy();
    }

    private void startForeground(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen recording",
                    NotificationManager.IMPORTANCE_LOW));
        }
        String title = intent.getStringExtra("notificationTitle");
        String description = intent.getStringExtra("notificationDescription");
        String buttonText = intent.getStringExtra("notificationButtonText");
        byte[] smallBitmap = intent.getByteArrayExtra("notificationSmallBitmap");
        int smallVector = intent.getIntExtra("notificationSmallVector", 0);

        PendingIntent stopIntent = PendingIntent.getService(this, 0,
                new Intent(this, ScreenRecordService.class).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        if (smallBitmap != null) {
            builder.setSmallIcon(Icon.createWithBitmap(BitmapFactory.decodeByteArray(smallBitmap, 0, smallBitmap.length)));
        } else {
            builder.setSmallIcon(smallVector != 0 ? smallVector : android.R.drawable.presence_video_online);
        }
        builder.setContentTitle(title != null ? title : "Recording your screen")
                .setContentText(description != null ? description : "Tap Stop to end the recording")
                .setOngoing(true)
                .addAction(new Notification.Action.Builder(null, buttonText != null ? buttonText : "Stop recording",
                        stopIntent).build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    private void sendError(int code) {
        send(KEY_ERROR, code);
        stopSelf();
    }

    private void send(String key, int value) {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(key, value);
            receiver.send(0, bundle);
        }
    }

    private static int audioSource(String name) {
        if (name == null) {
            return MediaRecorder.AudioSource.MIC;
        }
        switch (name) {
            case "DEFAULT": return MediaRecorder.AudioSource.DEFAULT;
            case "CAMCORDER": return MediaRecorder.AudioSource.CAMCORDER;
            case "VOICE_CALL": return MediaRecorder.AudioSource.VOICE_CALL;
            case "VOICE_COMMUNICATION": return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            case "VOICE_DOWNLINK": return MediaRecorder.AudioSource.VOICE_DOWNLINK;
            case "VOICE_PERFORMANCE": return MediaRecorder.AudioSource.VOICE_PERFORMANCE;
            case "VOICE_RECOGNITION": return MediaRecorder.AudioSource.VOICE_RECOGNITION;
            case "VOICE_UPLINK": return MediaRecorder.AudioSource.VOICE_UPLINK;
            case "UNPROCESSED": return MediaRecorder.AudioSource.UNPROCESSED;
            case "REMOTE_SUBMIX": return MediaRecorder.AudioSource.REMOTE_SUBMIX;
            default: return MediaRecorder.AudioSource.MIC;
        }
    }

    private static int videoEncoder(String name) {
        if (name == null) {
            return MediaRecorder.VideoEncoder.DEFAULT;
        }
        switch (name) {
            case "H264": return MediaRecorder.VideoEncoder.H264;
            case "H263": return MediaRecorder.VideoEncoder.H263;
            case "HEVC": return MediaRecorder.VideoEncoder.HEVC;
            case "MPEG_4_SP": return MediaRecorder.VideoEncoder.MPEG_4_SP;
            case "VP8": return MediaRecorder.VideoEncoder.VP8;
            default: return MediaRecorder.VideoEncoder.DEFAULT;
        }
    }

    private static int outputFormat(String name) {
        if (name == null) {
            return MediaRecorder.OutputFormat.DEFAULT;
        }
        switch (name) {
            case "MPEG_4": return MediaRecorder.OutputFormat.MPEG_4;
            case "THREE_GPP": return MediaRecorder.OutputFormat.THREE_GPP;
            case "WEBM": return MediaRecorder.OutputFormat.WEBM;
            default: return MediaRecorder.OutputFormat.DEFAULT;
        }
    }
}
