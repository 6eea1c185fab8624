/*
 * Completion callback for MediaScannerConnection.scanFile; it turns the scanned file's URI into a
 * string and keeps nothing.
 */
package app.calvovo.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.Objects;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Objects.toString(uri);
    }
}
