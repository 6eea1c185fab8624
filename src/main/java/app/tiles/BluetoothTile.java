/*
 * A Bluetooth tile whose tap flips the adapter to the opposite of its current state, and whose
 * hidden state opens the Bluetooth settings screen. createDefaultState picks the adapter and
 * checks the connect permission on Android 12 and later. It then hands the target state to
 * setBluetoothEnabled, which falls back to BluetoothDialogActivity when the adapter refuses.
 * updateRemoteViews reads the same adapter to pick the icon background and routes it through
 * setCustomBackground.
 */
package app.tiles;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import app.panel.BasePanel;
import app.prefs.AppPrefs;

import com.velnedor.controlcenter.activity.BluetoothDialogActivity;
import com.velnedor.controlcenter.freegg.R;

public final class BluetoothTile extends BasePanel {
    /**
     * enable true requests on, false off. The requested direction is passed to the dialog as
     * KEY_IS_ENABLE_BLUETOOTH, so the dialog asks for the same change.
     */
    public static void setBluetoothEnabled(Context context, final BluetoothAdapter bluetoothAdapter, boolean enable) {
        // The returned flag says only whether the adapter accepted the request. On acceptance the
        // method returns without showing any UI.
        final boolean accepted = enable ? bluetoothAdapter.enable() : bluetoothAdapter.disable();

        Log.d("e", "enableBluetooth() isEnable: " + enable + ", isSuccess: " + accepted);
        if (accepted) return;
        // the adapter refused the change, let the dialog activity ask the user
        final Intent intent = new Intent(context, BluetoothDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("KEY_IS_ENABLE_BLUETOOTH", enable);
        context.startActivity(intent);
    }

    @Override
    public final PanelState createDefaultState(Context context) {

        final PanelState lockScreenState = getLockScreenState(context);
        if (lockScreenState != null) return lockScreenState;

        final PanelState ps = new PanelState(this, true);
        // On Android 12 and later without BLUETOOTH_CONNECT, the adapter is not touched and the
        // state only carries the permission label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED)
            ps.label = context.getString(R.string.permission_bluetooth);
        else {
            ps.refresh = true;
            try {
                // The adapter comes from BluetoothManager on Android 12 and later, and from the
                // default adapter on older versions. The target passed on is the opposite of
                // isEnabled, so an enabled adapter is asked to disable. Any exception from the
                // lookup or the toggle is logged, and the state is still returned.
                final BluetoothAdapter bluetoothAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() : BluetoothAdapter.getDefaultAdapter();
                setBluetoothEnabled(context, bluetoothAdapter, !bluetoothAdapter.isEnabled());
            } catch (Exception e) {
                Log.d("e", "switchBluetooth exp: " + e.toString());
                e.printStackTrace();
            }
            ps.message = null;
        }
        return ps;
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        try {
            // Starts the Bluetooth settings screen. A failure to start it is swallowed, and a new
            // state is returned either way.
            final Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
        return new PanelState(this, true);
    }


    @Override
    public final void updateRemoteViews(Context context, RemoteViews remoteViews) {
        final BluetoothAdapter bluetoothAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() : BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter and is drawn as off.
        final boolean isEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        // Style 1 uses the translucent blue circle for on and other styles use the solid blue one.
        // Off is the translucent gray circle, and the accent colour applies only while the adapter
        // is enabled.
        if (panelStyle == 1) {
            final int bgIconBluetoothRes = isEnabled ? R.drawable.bg_circle_blue_trans : R.drawable.bg_circle_gray_trans;
            final boolean isApplyCustomColor = AppPrefs.isPanelColorCustom(context) && isEnabled;
            setCustomBackground(context, remoteViews, isApplyCustomColor, bgIconBluetoothRes);

        } else {
            final int bgIconBluetoothRes = isEnabled ? R.drawable.bg_circle_blue : R.drawable.bg_circle_gray_trans;
            // This sets the background before setCustomBackground runs. That call then either sets
            // the same resource again or, when the custom colour applies, replaces it with
            // transparent.
            remoteViews.setInt(R.id.img_bluetooth, "setBackgroundResource", bgIconBluetoothRes);
            final boolean isApplyCustomColor = AppPrefs.isPanelColorCustom(context) && isEnabled;
            setCustomBackground(context, remoteViews, isApplyCustomColor, bgIconBluetoothRes);
        }
    }

    @Override
    public final void setCustomBackground(Context context, RemoteViews remoteViews, boolean isCustom, int bg) {
        // The accent overlay is visible only when isCustom, and then the icon background is
        // cleared so the tinted overlay shows. Otherwise the overlay is gone and bg becomes the
        // icon background.
        remoteViews.setViewVisibility(R.id.img_bg_custom_bluetooth, isCustom ? View.VISIBLE : View.GONE);
        if (isCustom) {
            remoteViews.setInt(R.id.img_bg_custom_bluetooth, "setColorFilter", AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR"));
            remoteViews.setInt(R.id.img_bluetooth, "setBackgroundColor", Color.TRANSPARENT);
        } else {
            remoteViews.setInt(R.id.img_bluetooth, "setBackgroundResource", bg);
        }
    }

    /**
     * The click and long-click action strings are the broadcast actions that ConnectionsTile binds
     * to the Bluetooth icon.
     */
    public BluetoothTile() {
        type = SettingType.SETTING_BLUETOOTH;
        titleRes = R.string.title_setting_bluetooth;
        iconRes = 2131230942;
        iconResOneUi = 2131230942;
        clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_BLUETOOTH";
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_BLUETOOTH";
        halfWidth = true;
        span = 1;
        cachedViews = null;
    }

}
