// Stand-in for HBRecorder's HBRecorder class (com.github.HBiSoft:HBRecorder, JitPack only, not
// served here): the settings of the next recording and the state of the running one. The caller
// fills the fields, then starts com.hbisoft.hbrecorder.ScreenRecordService with them as extras.
package capture;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hbisoft.hbrecorder.ScreenRecordService;

import recording.RecorderListener;

public class RecordSettings {
    /** Error code: the MediaRecorder refused the settings. */
    public static final int SETTINGS_ERROR = 38;
    /** Error code: any other failure. */
    public static final int GENERAL_ERROR = 100;

    public final Context context;
    public final RecorderListener listener;
    public int resultCode;
    public Intent serviceIntent;
    public RecordingFileObserver fileObserver;

    /** Output: either a MediaStore uri (uriSet) or a directory path plus file name. */
    public boolean uriSet;
    public Uri outputUri;
    public String outputPath;
    public String fileName;

    public boolean customSettings;
    public boolean recordAudio = true;
    public String audioSource = "MIC";
    public String videoEncoder = "DEFAULT";
    public String outputFormat = "DEFAULT";
    public int width;
    public int height;
    public int density;

    public RecordSettings(Context context, RecorderListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.density = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** True while ScreenRecordService runs in this app. */
    public boolean isRecording() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ScreenRecordService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
