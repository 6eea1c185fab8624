/*
 * A two-span group tile holding the wifi, airplane mode, hotspot and Bluetooth tiles as children.
 * buildViews picks the layout by panel style and sets the group background. applyClick and
 * applyLongClick then bind each child's action strings to its icon, and bind the group's own
 * long-click action to the background. The group's default state takes no action, and its hidden
 * state opens a system connectivity screen.
 */
package app.tiles;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import app.cocktail.RemoteViewsHelper;
import app.panel.GroupPanel;
import app.prefs.AppPrefs;

import com.velnedor.controlcenter.freegg.R;

public final class ConnectionsTile extends GroupPanel {

    /**
     * These instances are the ones registered with addChild in the constructor. Their action
     * strings are the ones read by applyClick and applyLongClick.
     */
    public final WifiTile wifiTile = new WifiTile();
    public final AirplaneModeTile airplaneTile = new AirplaneModeTile();
    public final HotspotTile hotspotTile = new HotspotTile();
    public final BluetoothTile bluetoothTile = new BluetoothTile();

    @Override
    public final PanelState createDefaultState(Context context) {
        return new PanelState(this, false);
    }

    @Override
    public final PanelState createHiddenState(Context context) {
        boolean isOpenSuccess = false;
        // On Android 10 and later, the internet connectivity panel is tried first. The wireless
        // settings screen is started only when that panel did not start or the version is older.
        // Failures of either start are swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                final Intent i = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
                isOpenSuccess = true;
            } catch (Exception e) {
            }
        }
        if (!isOpenSuccess) {
            try {
                final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
        return new PanelState(this, true);
    }

    @Override
    public final void applyLongClick(Context context, RemoteViews remoteViews) {
        // Airplane mode gets no long-click binding here. The group background carries the group's
        // own long-click action.
        RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(remoteViews, R.id.img_wifiap, buildBroadcastIntent(context, hotspotTile.longClickAction));
        RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(remoteViews, R.id.img_wifi, buildBroadcastIntent(context, wifiTile.longClickAction));
        RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(remoteViews, R.id.img_bluetooth, buildBroadcastIntent(context, bluetoothTile.longClickAction));
        RemoteViewsHelper.getInstance(context).setLongClickPendingIntent(remoteViews, R.id.bg_connections, buildBroadcastIntent(context, longClickAction));
    }

    @Override
    public final void applyClick(Context context, RemoteViews remoteViews) {
        final boolean isStyleList = AppPrefs.isPanelTypeList(context);
        // List style sets fill-in intents, which Android merges into the collection's pending
        // intent template. Other styles bind a broadcast pending intent to each icon.
        if (isStyleList) {
            remoteViews.setOnClickFillInIntent(R.id.img_airplanemode, buildActionIntent(airplaneTile.clickAction));
            remoteViews.setOnClickFillInIntent(R.id.img_wifiap, buildActionIntent(hotspotTile.clickAction));
            remoteViews.setOnClickFillInIntent(R.id.img_wifi, buildActionIntent(wifiTile.clickAction));
            remoteViews.setOnClickFillInIntent(R.id.img_bluetooth, buildActionIntent(bluetoothTile.clickAction));
        } else {
            remoteViews.setOnClickPendingIntent(R.id.img_airplanemode, buildBroadcastIntent(context, airplaneTile.clickAction));
            remoteViews.setOnClickPendingIntent(R.id.img_wifiap, buildBroadcastIntent(context, hotspotTile.clickAction));
            remoteViews.setOnClickPendingIntent(R.id.img_wifi, buildBroadcastIntent(context, wifiTile.clickAction));
            remoteViews.setOnClickPendingIntent(R.id.img_bluetooth, buildBroadcastIntent(context, bluetoothTile.clickAction));
        }
    }

    @Override
    public final RemoteViews buildViews(Context context) {
        final RemoteViews remoteViews;
        // Both layouts must contain every view id bound in applyClick and applyLongClick, because
        // those bindings do not check the style.
        if (panelStyle == 1) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.panel_dynamic_item_connections_ios);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.panel_dynamic_item_connections_oneui);
        }
        // The background drawable comes from getGroupBackground and is applied to bg_connections
        // in either layout.
        remoteViews.setInt(R.id.bg_connections, "setBackgroundResource", getGroupBackground(context));
        return remoteViews;
    }
    /**
     * The group spans two cells at full width, unlike its half-width children. The constructor
     * sets only a long-click action for the group itself.
     */
    public ConnectionsTile() {
        type = SettingType.SETTING_CONNECTION;
        titleRes = R.string.title_setting_connection;
        iconRes = 2131231076;
        iconResOneUi = 2131231076;
        longClickAction = "com.velnedor.controlcenter.freegg.INTENT_ACTION_OPEN_CONNECTION";
        halfWidth = false;
        span = 2;
        addChild(wifiTile);
        addChild(airplaneTile);
        addChild(hotspotTile);
        addChild(bluetoothTile);
    }
}
