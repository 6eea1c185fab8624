/*
 * Robolectric tests of the panel view built on each update: a test picks tiles and preferences,
 * calls update() on a PanelHost to get the panel, and reads it by view-id name through PanelHost's
 * find, all, shown and text helpers. A tap goes through host.click, which hands back the panel
 * shown afterwards, so paging follows btnDown on each returned view. The host's app context and
 * its preferences persist between calls within a test, and the tests depend on that: the saved
 * page, the panel type and the style are all read on the next update.
 */
package com.velnedor.controlcenter.calvovo;

import static com.velnedor.controlcenter.calvovo.PanelHost.all;
import static com.velnedor.controlcenter.calvovo.PanelHost.find;
import static com.velnedor.controlcenter.calvovo.PanelHost.shown;
import static com.velnedor.controlcenter.calvovo.PanelHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.velnedor.controlcenter.freegg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothManager;

import app.panel.BasePanel.SettingType;
import app.prefs.AppPrefs;

/** The panel the host gets for COCKTAIL_UPDATE: paged and list panels, and the status bar. */
@RunWith(RobolectricTestRunner.class)
public class PanelUpdateTest {
    /** Two double-width tiles, then twelve single ones, which stack two to a column. */
    private static final SettingType[] FOURTEEN = {
            SettingType.SETTING_MUSIC, SettingType.SETTING_CONNECTION,
            SettingType.SETTING_ROTATE, SettingType.SETTING_DND, SettingType.SETTING_SYNC,
            SettingType.SETTING_SOUND_MODE, SettingType.SETTING_FLASH, SettingType.SETTING_CALCULATOR,
            SettingType.SETTING_TIMER, SettingType.SETTING_CAMERA, SettingType.SETTING_LOCKSCREEN,
            SettingType.SETTING_BACK, SettingType.SETTING_HOME, SettingType.SETTING_RECENT};

    /**
     * JUnit makes a new test instance per method, so each test gets its own host; the landscape
     * test makes a second one to act as a restarted process.
     */
    private final PanelHost host = new PanelHost();

    /** Single tiles drawn in the visible tile area, and whether the double ones are there. */
    private static String tiles(View panel) {
        // Counting only under layoutRoot leaves out views outside the tile area, and left and
        // right singles carry different ids, so both are added. Ten singles with both groups read
        // "10 single, music, connections".
        View root = find(panel, "layoutRoot");
        return (all(root, "img_bg").size() + all(root, "img_bg_right").size()) + " single"
                + (find(root, "bg_group") != null ? ", music" : "")
                + (find(root, "bg_connections") != null ? ", connections" : "");
    }

    @Test
    public void pagedPanelShowsTheSavedTilesOnTwoPagesWithTheArrow() {
        View page1 = host.select(FOURTEEN).update();

        assertTrue(shown(page1, "layoutRoot"));
        // Twelve singles in all: ten share page one with the two double tiles and the other two go
        // to page two.
        assertEquals("10 single, music, connections", tiles(page1));
        assertTrue(shown(page1, "btnDown"));
        View page2 = host.click(find(page1, "btnDown"));
        assertEquals("2 single", tiles(page2));
        // The arrow stays on the last page because tapping it there wraps to page one, as the last
        // assertion shows.
        assertTrue(shown(page2, "btnDown"));
        // The page moved to is saved in the shared preferences, which is what a later update reads
        // back.
        assertEquals(2, AppPrefs.getSharedInt(host.app, "KEY_LAST_PANEL_PAGE"));
        assertEquals("10 single, music, connections", tiles(host.click(find(page2, "btnDown"))));
    }

    @Test
    public void landscapeHasSevenColumnsAndAFewTilesNeedNoArrow() {
        WindowManager windowManager = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
        // A 90-degree rotation makes the panel landscape; the same twelve singles then split six
        // and six.
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        View page1 = host.select(FOURTEEN).update();
        assertEquals("6 single, music, connections", tiles(page1));
        assertEquals("6 single", tiles(host.click(find(page1, "btnDown"))));

        // Started again (a new process) with fewer tiles: the remembered page 2 falls back to 1.
        View few = new PanelHost().select(SettingType.SETTING_ROTATE, SettingType.SETTING_MUSIC).update();
        // The new host shares the app's preferences, so page 2 is still saved; with two tiles
        // there is only one page, and the panel shows it.
        assertEquals(2, AppPrefs.getSharedInt(host.app, "KEY_LAST_PANEL_PAGE"));
        assertEquals("1 single, music", tiles(few));
        // One page means no arrow.
        assertFalse(shown(few, "btnDown"));
    }

    @Test
    public void listPanelRowsComeFromTheAdapterServiceAndARowTapReachesItsTile() throws Exception {
        // The panel type preference picks the list layout; commit writes it before update reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(host.app.getString(R.string.key_panel_type), "list").commit();
        AppPrefs.putSharedValue(host.app, "KEY_LIST_GUIDE", true);
        AppPrefs.putSharedValue(host.app, "KEY_COUNT_LONGPRESS", 6);
        View panel = host.select(SettingType.SETTING_ROTATE, SettingType.SETTING_MUSIC,
                SettingType.SETTING_DND, SettingType.SETTING_SYNC).update();
        assertTrue(shown(panel, "layoutList"));
        assertFalse(shown(panel, "layoutRoot"));

        // The host binds the list's adapter service and shows the rows its factory gives in the list.
        Intent bind = new Intent(host.app, CocktailListAdapterService_FreeGG.class);
        // Creating the service and wrapping its onBind binder gives the same factory a binding
        // would.
        IRemoteViewsFactory rows = IRemoteViewsFactory.Stub.asInterface(Robolectric
                .buildService(CocktailListAdapterService_FreeGG.class, bind).create().get().onBind(bind));
        // The refresh comes before getCount so the count reflects the tiles selected above.
        rows.onDataSetChanged();
        // Four tiles give three rows: rotate's row, the music row, and a row with sync on its
        // right, as the taps below show.
        assertEquals(3, rows.getCount());
        ListView list = find(panel, "layoutList");
        View[] drawn = new View[3];
        for (int i = 0; i < 3; i++) {
            // Each row's RemoteViews is inflated with the list as its parent.
            drawn[i] = rows.getViewAt(i).apply(host.app, list);
        }
        // Resource id 0 is never inflated because getView hands back the ready row views.
        list.setAdapter(new ArrayAdapter<View>(host.app, 0, drawn) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        // Laying the list out makes it add the rows as its children, so a tap inside a row has the
        // list above it.
        list.layout(0, 0, 1000, 3000);
        assertEquals("Music", text(drawn[1], "txtSongName"));

        // Row taps: the host fills the tapped tile's action into the list's click template.
        host.click(find(drawn[0], "img_bg"));
        // The rotate tile in row 0 turned auto-rotation on; 0 is the default if the setting was
        // never written.
        assertEquals(1, Settings.System.getInt(host.app.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0));
        // Sync is read first because the tile flips it, whatever it was.
        boolean sync = ContentResolver.getMasterSyncAutomatically();
        host.click(find(drawn[2], "img_bg_right"));
        assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());
        // The tap also led to an update of the list view under the panel's id.
        assertTrue(host.bar.getChangedViewIds(PanelHost.ID).contains(R.id.layoutList));
    }

    @Test
    public void statusBarShowsBatteryAndTimeOnlyWhenSwitchedOn() {
        BatteryManager battery = (BatteryManager) host.app.getSystemService(Context.BATTERY_SERVICE);
        // The shadowed capacity 57 shows as "57%", and the time is on by default.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        View panel = host.select(SettingType.SETTING_ROTATE).update();
        assertEquals("57%", text(panel, "txt_battery"));
        assertTrue(shown(panel, "txt_time"));

        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putBoolean(host.app.getString(R.string.key_show_battery_time), false).commit();
        // With the preference off, the status bar is left empty rather than hidden: it has no
        // children at all.
        ViewGroup bar = find(host.update(), "statusbar_rootlayout");
        assertEquals(0, bar.getChildCount());
    }

    @Test
    public void panelTakesTheChosenStyleBackgroundAndTextColours() {
        host.select(SettingType.SETTING_ROTATE);
        // The ios style's light background is panel_bg_light_oneui4, and its battery icon is
        // tinted with the text colour; oneui tints it with an outline colour instead.
        style("ios", "light");
        View panel = host.update();
        assertEquals(color(R.color.panel_bg_light_oneui4), background(panel));
        assertEquals(color(R.color.panel_text_black_ios), textColor(panel, "txt_battery"));
        assertEquals(color(R.color.panel_text_black_ios), tint(panel, "img_battery_bg"));

        style("oneui", "light");
        panel = host.update();
        assertEquals(color(R.color.panel_text_black_oneui), textColor(panel, "txt_battery"));
        assertEquals(color(R.color.panel_battery_outline_on_light), tint(panel, "img_battery_bg"));

        style("oneui", "dark");
        panel = host.update();
        assertEquals(color(R.color.panel_bg_dark_oneui4), background(panel));
        assertEquals(color(R.color.panel_text_on_dark), textColor(panel, "txt_battery"));
    }

    @Test
    @Config(shadows = NoBluetooth.class)
    public void aDeviceWithoutBluetoothStillGetsTheConnectionsGroup() {
        // Without an adapter, the connections group is still drawn next to the single rotate tile,
        // but its Bluetooth image is hidden.
        View panel = host.select(SettingType.SETTING_CONNECTION, SettingType.SETTING_ROTATE).update();
        assertEquals("1 single, connections", tiles(panel));
        assertFalse(shown(panel, "img_bg_custom_bluetooth"));
    }

    /** A device without Bluetooth: the Bluetooth service has no adapter. */
    @Implements(BluetoothManager.class)
    public static class NoBluetooth extends ShadowBluetoothManager {
        @Implementation
        protected BluetoothAdapter getAdapter() {
            // A null adapter is how BluetoothManager reports that the device has no Bluetooth.
            return null;
        }
    }

    /**
     * commit writes synchronously, so the next update sees both values.
     */
    private void style(String style, String background) {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString(host.app.getString(R.string.key_panel_stype), style)
                .putString(host.app.getString(R.string.key_panel_background_color), background)
                .commit();
    }

    private int color(int res) {
        return host.app.getColor(res);
    }

    private static int background(View panel) {
        // The cast also checks that the background is a plain colour.
        return ((ColorDrawable) find(panel, "layoutPanel").getBackground()).getColor();
    }

    private static int textColor(View panel, String id) {
        return ((TextView) find(panel, id)).getCurrentTextColor();
    }

    private static int tint(View panel, String id) {
        // The cast also checks that the tint is a PorterDuff colour filter.
        return ((PorterDuffColorFilter) ((ImageView) find(panel, id)).getColorFilter()).getColor();
    }
}
