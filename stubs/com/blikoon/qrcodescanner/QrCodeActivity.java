/*
 * Stand-in for the QR code scanner library's QrCodeActivity (com.blikoon:QRCodeScanner), which is
 * not served here. It is a plain activity: the camera scan itself needs a device.
 */
package com.blikoon.qrcodescanner;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The scanner screen. Opened by the QR code tile; it returns no result.
 */
public class QrCodeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        // A fixed label, where the library's activity shows its camera preview.
        textView.setText("QR code scanner");
        setContentView(textView);
    }
}
