package app.qrcode;

import com.blikoon.qrcodescanner.QrCodeActivity;

import scanner.ScanHandler;
import scanner.ScanView;

/**
 * Stops the activity's scanner when asked; does nothing while no scanner is set.
 */
public final /* synthetic */ class QrScanStopListener implements ScanView.StopListener {
    public final /* synthetic */ QrCodeActivity activity;

    public QrScanStopListener(QrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void stopScanner() {
        ScanHandler scanner = activity.J;
        if (scanner != null) {
            scanner.stop();
        }
    }
}
