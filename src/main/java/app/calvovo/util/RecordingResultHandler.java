/*
 * Handles screen-recording results. When a recording is saved, it shows a toast with the file's
 * location and then publishes the file: if the settings report a content URI, it clears that
 * entry's pending flag, and otherwise it asks the media scanner to index the path. On an error, it
 * relaunches the recorder once after a 480p failure and otherwise shows a message. Every toast
 * goes through showToast, which keeps a single toast in PanelController.toast.
 */
package app.calvovo.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.widget.Toast;

import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.settings.recorder.RecorderActivity;
import com.hbisoft.hbrecorder.ScreenRecordService;

import recording.RecorderListener;
import capture.RecordSettings;

public final class RecordingResultHandler implements RecorderListener {
    public final Context context;
    public final RecordSettings recorder;
    public Uri videoUri;
    public ContentResolver contentResolver;
    public ContentValues contentValues;

    public RecordingResultHandler(Context context) {
        this.context = context;
        // The settings object receives this handler as its listener, so its callbacks arrive here.
        recorder = new RecordSettings(context, this);
    }

    @Override
    public final void onRecordingSaved() {
        final Context context = this.context;
        RecordSettings recorder = this.recorder;
        try {
            String savedPath = ScreenRecordService.filePath;
            if (savedPath == null) {
                savedPath = ScreenRecordService.fileName;
            }
            // With neither a path nor a name, a generic toast is shown and the method returns
            // before the publish step below.
            if (savedPath == null) {
                showToast(context.getString(R.string.video_saved));
                return;
            }
            // Trims prefixes for display; for example, "/storage/emulated/0/Movies/rec.mp4" shows
            // as "Movies/rec.mp4".
            String displayPath = savedPath.replace("/storage/emulated/0/", "").replace("null/", "");
            showToast(String.format(context.getResources().getString(R.string.video_saved_to_path, displayPath)));
        } catch (Exception e) {
        }
        // Also runs after an exception in the toast step, since that catch swallows it. videoUri
        // and contentValues must already be set for this branch, and a failed update is ignored.
        if (recorder.uriSet) {
            try {
                this.contentValues.clear();
                this.contentValues.put("is_pending", Integer.valueOf(0));
                context.getContentResolver().update(this.videoUri, this.contentValues, null, null);
            } catch (Exception ignored) {
            }
        } else {
            // The location the toast named is scanned: the first, or the second when the first is null.
            MediaScannerConnection.scanFile(context, new String[]{ScreenRecordService.filePath != null ? ScreenRecordService.filePath : ScreenRecordService.fileName}, null, new MediaScanListener());
        }
    }

    @Override
    public final void onError(int errorCode) {
        Context context = this.context;
        String videoResolution = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_video_resolution), "1440");
        // Only the first 480p error relaunches. The flag is written before the restart, so a later
        // 480p error falls through to the toast instead of looping.
        if ("480".equals(videoResolution) && !AppPrefs.getSharedBoolean(context, "KEY_REMOVE_480P")) {
            AppPrefs.putSharedValue(context, "KEY_REMOVE_480P", true);
            Intent intent = new Intent(context, RecorderActivity.class);
            try {
                // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK replaces
                // the recorder's existing task.
                intent.putExtra("DISABLE_COUNT_DOWN_EXTRA", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            showToast(errorCode == RecordSettings.SETTINGS_ERROR
                    ? context.getString(R.string.recog_error)
                    : "Error");
        }
    }

    public final void showToast(String message) {
        Context context = this.context;
        PanelController panelController = PanelController.getInstance(context);
        panelController.getClass();
        Toast toast = PanelController.toast;
        // Cancels the toast from any earlier call so that messages do not queue behind it.
        if (toast != null) {
            toast.cancel();
        }
        int textSizePx = context.getResources().getDimensionPixelSize(R.dimen.toast_text_size);
        SpannableStringBuilder stylizedMessage = new SpannableStringBuilder(message);
        // The span covers the whole text and sets its size from the dimension resource.
        stylizedMessage.setSpan(new AbsoluteSizeSpan(textSizePx), 0, stylizedMessage.length(), 0);
        Toast resultToast = Toast.makeText(context, stylizedMessage, Toast.LENGTH_LONG);
        PanelController.toast = resultToast;
        resultToast.show();
    }
}
