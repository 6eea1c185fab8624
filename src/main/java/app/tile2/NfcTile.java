/*
 * Defines the NFC tile on top of BasePanel. The constructor fills the panel fields.
 * updateRemoteViews paints the tile from the NFC adapter's current on/off state.
 * createDefaultState builds the tile's state and also tries to open the system NFC settings
 * screen. In both places a device without an NFC adapter counts as off, while isSupported still
 * reports true.
 */
package app.tile2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.velnedor.controlcenter.freegg.R;

import java.util.List;

import app.panel.BasePanel;
import app.prefs.AppPrefs;

public final class NfcTile extends BasePanel {

    public NfcTile() {
        this.type = SettingType.SETTING_NFC;
        this.titleRes = R.string.title_setting_nfc;
        this.iconRes = 2131230975;
        this.iconResOneUi = 2131230976;
        this.halfWidth = true;
        this.span = 1;
        this.clickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_NFC";
        this.cachedViews = null;
    }

    @Override
    public PanelState createDefaultState(Context context) {
        // When a lock-screen state exists and NFC is off, that state is returned and no settings
        // screen is opened. When NFC is on, the lock state is ignored and the normal path below
        // runs.
        PanelState lockState = getLockScreenState(context);
        if (lockState != null) {
            NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
            NfcAdapter adapter = nfcManager.getDefaultAdapter();
            // A null adapter, meaning no NFC hardware, is treated the same as a disabled one.
            boolean isOn = adapter != null && adapter.isEnabled();
            if (!isOn) return lockState;
        }

        PanelState state = new PanelState(this, true);
        Intent intent = new Intent("android.settings.NFC_SETTINGS");
        PackageManager pm = context.getPackageManager();
        // Settings are launched only if some activity resolves the NFC settings action; with an
        // empty list the method just returns the new state.
        List<?> list = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        boolean resolved = !list.isEmpty();
        if (resolved) {
            // On Android 10 (Q) and later the NFC settings panel is tried first and the method
            // returns as soon as it starts. If that launch throws, the full settings screen below
            // is tried instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    context.startActivity(new Intent("android.settings.panel.action.NFC")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    return state;
                } catch (Exception ignored) {
                }
            }
            try {
                // NEW_TASK lets the launch work from a non-Activity context. Exceptions from this
                // launch are swallowed, so the state is returned whether or not any screen opened.
                context.startActivity(new Intent("android.settings.NFC_SETTINGS")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception ignored) {
            }
        }
        return state;
    }

    @Override
    public PanelState createHiddenState(Context context) {
        return new PanelState(this, true);
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public void updateRemoteViews(Context context, RemoteViews rv) {
        NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = nfcManager.getDefaultAdapter();
        boolean isEnabled = adapter != null && adapter.isEnabled();

        // These defaults, a circle background and a white icon, stay in place whenever NFC is off.
        int backgroundRes = getCircleBackground(context);

        int iconTintColor = Color.WHITE;

        // In style 1 an enabled tile gets a fixed blue tint or the stored custom accent, plus the
        // panel background. The background view's padding is zeroed whether NFC is on or off.
        if (this.panelStyle == 1) {
            if (isEnabled) {
                if (!AppPrefs.isPanelColorCustom(context)) {
                    iconTintColor = Color.parseColor("#1581ee");
                } else {
                    iconTintColor = AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR");
                }
                backgroundRes = getPanelBackground(context);
            }

            int bgId = getBackgroundId();
            rv.setViewPadding(bgId, 0, 0, 0, 0);
            rv.setInt(bgId, "setBackgroundResource", backgroundRes);
        } else {
            // In other styles the tint stays white. setCustomBackground gets the custom color only
            // when custom colors are on and NFC is enabled.
            boolean shouldUseCustomColor = AppPrefs.isPanelColorCustom(context) && isEnabled;
            if (isEnabled) {
                backgroundRes = R.drawable.bg_circle_blue;
            }
            setCustomBackground(context, rv, shouldUseCustomColor, backgroundRes);
        }

        // The tint is set after both branches, so every style gets it.
        rv.setInt(R.id.img_icon, "setColorFilter", iconTintColor);
    }
}
