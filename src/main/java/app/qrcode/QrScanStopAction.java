package app.qrcode;

import com.blikoon.qrcodescanner.QrCodeActivity;

import scanner.ScanHandler;
import scanner.ScanView;

/**
 * Same behaviour as QrScanStopListener: stops the activity's scanner only when one is set.
 */
public final /* synthetic */ class QrScanStopAction implements ScanView.StopListener {
    public final /* synthetic */ QrCodeActivity activity;

    public QrScanStopAction(QrCodeActivity activity) {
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
