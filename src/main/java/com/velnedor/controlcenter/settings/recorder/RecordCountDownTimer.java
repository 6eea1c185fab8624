package com.velnedor.controlcenter.settings.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.hbisoft.hbrecorder.ScreenRecordService;

import capture.RecordSettings;
import capture.RecordingFileObserver;
import capture.RecordingListener;

import java.io.File;

/**
 * Shows the pre-recording countdown, then starts ScreenRecordService with the capture grant, then
 * closes the activity one second later.
 */
public final class RecordCountDownTimer extends CountDownTimer {
    public final RecorderActivity activity;

    public RecordCountDownTimer(RecorderActivity activity, long millisInFuture) {
        // Ticks every 1000 ms, so a 3000 ms timer gives about three ticks.
        super(millisInFuture, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (!activity.disableCountDown) {
            activity.countDownView.setText(String.format("%s", "" + activity.countDown));
        }

        // The decrement runs even when the digits are hidden.
        activity.countDown--;
    }

    @Override
    public void onFinish() {
        Intent data = activity.resultData;
        // resultData is only set after RESULT_OK, so without consent no service is started.
        if (data != null) {
            RecordSettings recordSettings = activity.recordSettings;
            recordSettings.resultCode = activity.resultCode;
            Context context = recordSettings.context;
            try {
                // Without a MediaStore uri the output directory is watched for the finished file
                if (!recordSettings.uriSet) {
                    // outputPath is only set on the pre-API-29 branch; otherwise public Movies is
                    // watched.
                    if (recordSettings.outputPath != null) {
                        String parent = new File(recordSettings.outputPath).getParent();
                        recordSettings.fileObserver = new RecordingFileObserver(parent, recordSettings);
                    } else {
                        recordSettings.fileObserver = new RecordingFileObserver(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)),
                                recordSettings);
                    }
                    recordSettings.fileObserver.startWatching();
                }
                Intent serviceIntent = recordSettings.serviceIntent = new Intent(context, ScreenRecordService.class);
                if (recordSettings.uriSet) {
                    // The uri is only passed on the MediaStore path; otherwise path and fileName
                    // locate the output.
                    serviceIntent.putExtra("mUri", recordSettings.outputUri.toString());
                }
                recordSettings.serviceIntent.putExtra("code", recordSettings.resultCode);
                recordSettings.serviceIntent.putExtra("data", data);
                recordSettings.serviceIntent.putExtra("audio", recordSettings.recordAudio);
                recordSettings.serviceIntent.putExtra("width", recordSettings.width);
                recordSettings.serviceIntent.putExtra("height", recordSettings.height);
                recordSettings.serviceIntent.putExtra("density", recordSettings.density);
                recordSettings.serviceIntent.putExtra("quality", true);
                recordSettings.serviceIntent.putExtra("path", recordSettings.outputPath);
                recordSettings.serviceIntent.putExtra("fileName", recordSettings.fileName);
                recordSettings.serviceIntent.putExtra("orientation", 0);
                recordSettings.serviceIntent.putExtra("audioBitrate", 0);
                recordSettings.serviceIntent.putExtra("audioSamplingRate", 0);
                recordSettings.serviceIntent.putExtra("notificationSmallBitmap", (byte[]) null);
                recordSettings.serviceIntent.putExtra("notificationSmallVector", 0);
                recordSettings.serviceIntent.putExtra("notificationTitle", (String) null);
                recordSettings.serviceIntent.putExtra("notificationDescription", (String) null);
                recordSettings.serviceIntent.putExtra("notificationButtonText", (String) null);
                recordSettings.serviceIntent.putExtra("enableCustomSettings", recordSettings.customSettings);
                recordSettings.serviceIntent.putExtra("audioSource", recordSettings.audioSource);
                recordSettings.serviceIntent.putExtra("videoEncoder", recordSettings.videoEncoder);
                // Frame rate and bitrate are fixed at 30 fps and 40,000,000 bit/s (40 Mbit/s). The
                // fps and bitrate settings are not read here.
                recordSettings.serviceIntent.putExtra("videoFrameRate", 30);
                recordSettings.serviceIntent.putExtra("videoBitrate", 40000000);
                recordSettings.serviceIntent.putExtra("outputFormat", recordSettings.outputFormat);
                recordSettings.serviceIntent.putExtra("listener", new RecordingListener(recordSettings, new Handler()));
                recordSettings.serviceIntent.putExtra("maxFileSize", 0L);
                context.startService(recordSettings.serviceIntent);
            } catch (Exception e) {
                Log.getStackTraceString(e);
                recordSettings.listener.onError(0);
            }
        }

        activity.countDownView.setText("");


        // The activity closes one second after the countdown, whether or not the service started.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run() {
                activity.finish();
            }
        }, 1000);
    }
}
