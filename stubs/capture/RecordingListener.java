// Stand-in for HBRecorder's result receiver (com.github.HBiSoft:HBRecorder, JitPack only, not
// served here): ScreenRecordService reports through it, and it passes errors and, for a MediaStore
// output, the finished recording on to the app's RecorderListener.
package capture;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.hbisoft.hbrecorder.ScreenRecordService;

public class RecordingListener extends ResultReceiver {
    public final RecordSettings settings;

    public RecordingListener(RecordSettings settings, Handler handler) {
        super(handler);
        this.settings = settings;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultData == null) {
            return;
        }
        if (resultData.containsKey(ScreenRecordService.KEY_ERROR)) {
            if (settings.fileObserver != null) {
                settings.fileObserver.stopWatching();
            }
            settings.context.stopService(new Intent(settings.context, ScreenRecordService.class));
            settings.listener.onError(resultData.getInt(ScreenRecordService.KEY_ERROR));
        } else if (resultData.containsKey(ScreenRecordService.KEY_COMPLETE)) {
            // A file output is reported by the file observer once the file is closed.
            if (settings.uriSet) {
                settings.listener.onRecordingSaved();
            }
        }
    }
}
