/*
 * Half-width tile that starts the scanner library's activity on tap and long-press. It makes no
 * lock-screen check and has no state to draw.
 */
package qrcode;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.velnedor.controlcenter.freegg.R;

import app.panel.BasePanel;

/**
 * Opens the QR code scanner. A tap and a long-press do the same.
 */
public final class QrCodeTile extends BasePanel {
    public QrCodeTile() {
        type = SettingType.SETTING_QRCODE;
        titleRes = R.string.title_setting_qrcode;
        iconRes = R.drawable.ic_qrcode_ios;
        iconResOneUi = R.drawable.ic_qrcode_oneui;
        // halfWidth with span 1 lets the list panel pair it with an adjacent half-width tile.
        halfWidth = true;
        span = 1;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_QRCODE";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_QRCODE";
        cachedViews = null;
    }

    @Override
    public final PanelState createDefaultState(Context context) {
        // The explicit intent names the library's activity, and unlike most tiles here no
        // lock-screen state is checked first.
        return openScreen(context, new Intent(context, QrCodeActivity.class));
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        // Long-press delegates to the tap state.
        return createDefaultState(context);
    }

    /**
     * Does nothing; this tile leaves the RemoteViews unchanged.
     */
    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
    }
}
