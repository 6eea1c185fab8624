// Stand-in for HBRecorder's HBRecorderListener (com.github.HBiSoft:HBRecorder, JitPack only, not
// served here): what a recording reports back to the app.
package recording;

/**
 * HBRecorder's listener also reports start, pause and resume and passes an error reason; this one
 * does neither.
 */
public interface RecorderListener {

    /** The recording is finished and its file is complete. */
    void onRecordingSaved();

    /** The recording failed; errorCode is RecordSettings.SETTINGS_ERROR or GENERAL_ERROR. */
    void onError(int errorCode);
}
