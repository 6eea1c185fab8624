/*
 * Tests for SettingItems cover how a saved tile selection loads and which tiles can be selected
 * and built. save() clears the app's named preferences and writes a count key plus one indexed
 * value per entry, which is the layout loadSettingList reads back. The saved values are read
 * either as ordinals or as legacy ids, and anything unknown or unselectable is dropped. If nothing
 * usable is left, the default list is returned.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.panel.BasePanel;
import app.panel.BasePanel.SettingType;

/** The rules the tile list rests on: what a saved selection loads as, and which tiles exist. */
@RunWith(RobolectricTestRunner.class)
public class SettingItemsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedOrdinalsLoadInOrderWithoutUnknownOrUnselectableOnes() {
        // WIFI is dropped because it cannot be selected, and 60 because it is unknown, which
        // leaves TIMER and MUSIC in their saved order.
        save(SettingType.SETTING_TIMER.ordinal(), SettingType.SETTING_WIFI.ordinal(), 60,
                SettingType.SETTING_MUSIC.ordinal());
        assertEquals(Arrays.asList(SettingType.SETTING_TIMER, SettingType.SETTING_MUSIC),
                SettingItems.loadSettingList(app));

        // A missing value reads as its own index: 0 is the divider, 1 is music.
        prefs().edit().clear().putInt("PREFIX_COUNTKEY_SELECTED_SETTING_LIST", 2).commit();
        // Count 2 with no values loads as indexes 0 and 1; the divider is dropped, so only music
        // is left.
        assertEquals(Arrays.asList(SettingType.SETTING_MUSIC), SettingItems.loadSettingList(app));
    }

    @Test
    public void legacyIdsLoadOnlyWhenNoSavedValueIsAnOrdinal() {
        // No value here is an ordinal, so the list is read as legacy ids; five values yield four
        // types, so one id maps to nothing.
        save(101, 111, 133, 138, 125);
        assertEquals(Arrays.asList(SettingType.SETTING_MUSIC, SettingType.SETTING_VOICE_COMMAND,
                SettingType.SETTING_POWERSAVING, SettingType.SETTING_BACK), SettingItems.loadSettingList(app));

        // A single ordinal makes the whole list read as ordinals, so 101 is dropped instead of
        // being mapped.
        save(101, SettingType.SETTING_NFC.ordinal());
        assertEquals(Arrays.asList(SettingType.SETTING_NFC), SettingItems.loadSettingList(app));
    }

    @Test
    public void nothingUsableSavedGivesTheDefaultList() {
        List<SettingType> defaults = SettingItems.loadSettingList(app);
        assertEquals(25, defaults.size());
        assertEquals(Arrays.asList(SettingType.SETTING_MUSIC, SettingType.SETTING_ROTATE, SettingType.SETTING_DND),
                defaults.subList(0, 3));
        assertEquals(SettingType.SETTING_SMART_VIEW, defaults.get(24));

        // BLUETOOTH is an ordinal, so the list is read as ordinals; BLUETOOTH is unselectable, and
        // 111 and 99 are unknown, so the list ends up empty and the defaults apply.
        save(SettingType.SETTING_BLUETOOTH.ordinal(), 111, 99);
        assertEquals(defaults, SettingItems.loadSettingList(app));
    }

    @Test
    public void radiosVolumeBrightnessAndTheDividerCannotBeSelected() {
        List<SettingType> all = SettingItems.getAllSettingTypes();
        for (SettingType type : Arrays.asList(SettingType.DIV_ID, SettingType.SETTING_WIFI,
                SettingType.SETTING_BLUETOOTH, SettingType.SETTING_AIRPLANE_MODE, SettingType.SETTING_VOLUME,
                SettingType.SETTING_BR)) {
            assertFalse(type.name(), SettingItems.isSettingSelectable(type));
            assertFalse(all.contains(type));
        }
        // Exactly the six types above are left out of the selectable list, and music comes first.
        assertEquals(SettingType.values().length - 6, all.size());
        assertEquals(SettingType.SETTING_MUSIC, all.get(0));
        assertTrue(SettingItems.isSettingSelectable(SettingType.SETTING_HOTSPOT));
    }

    @Test
    public void everySelectableTypeMakesATileOfThatTypeExceptTheHotspot() {
        // Every selectable type except the hotspot must build a tile of its own type with a title
        // and both icon resources set; the hotspot, like any unselectable type, builds null.
        for (SettingType type : SettingItems.getAllSettingTypes()) {
            BasePanel tile = SettingItems.createSettingItem(app, type);
            if (type == SettingType.SETTING_HOTSPOT) {
                assertNull(tile);
                continue;
            }
            assertEquals(type, tile.type);
            assertNotEquals(type.name(), 0, tile.titleRes);
            assertNotEquals(type.name(), 0, tile.iconRes);
            assertNotEquals(type.name(), 0, tile.iconResOneUi);
        }
        assertNull(SettingItems.createSettingItem(app, SettingType.SETTING_WIFI));
    }

    private void save(int... values) {
        SharedPreferences.Editor editor = prefs().edit().clear()
                .putInt("PREFIX_COUNTKEY_SELECTED_SETTING_LIST", values.length);
        for (int i = 0; i < values.length; i++) {
            editor.putInt("PREFIXV_INIT_VALUEKEY_SELECTED_SETTING_LIST" + i, values[i]);
        }
        editor.commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
    }
}
