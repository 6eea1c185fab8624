// Stand-in for HBRecorder's FileObserver (com.github.HBiSoft:HBRecorder, JitPack only, not served
// here): when the recording goes to a file path, the directory is watched, and the first file
// closed after writing there is the finished recording.
package capture;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

public class RecordingFileObserver extends FileObserver {
    public final RecordSettings settings;

    public RecordingFileObserver(String path, RecordSettings settings) {
        super(path, FileObserver.CLOSE_WRITE);
        this.settings = settings;
    }

    @Override
    public void onEvent(int event, String path) {
        if ((event & FileObserver.CLOSE_WRITE) != 0) {
            stopWatching();
            new Handler(Looper.getMainLooper()).post(() -> settings.listener.onRecordingSaved());
        }
    }
}
