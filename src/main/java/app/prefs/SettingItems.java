/*
 * Turns the user's saved tile selection into live panel objects. createSettingItems calls
 * loadSettingList for an ordered list of SettingType values, then createSettingItem for each,
 * dropping types with no class or whose item reports itself unsupported. The selection sits in the
 * named private preferences file as a count key plus one int key per position; loadSettingList
 * tries those ints first as enum ordinals, then as numeric ids from 101 upward, then falls back to
 * a fixed default list. isSettingSelectable rejects six types, which are never returned by
 * getAllSettingTypes or kept by the ordinal pass.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.panel.BasePanel;
import app.tiles.ConnectionsTile;
import app.panel.music.MusicPanelItem;
import app.tiles.soundmode.SoundModeTile;
import app.tiles.autolock.AutoLockTile;
import app.control.calculator.CalculatorTile;
import app.control.clock.TimerTile;
import app.quicksettings.SettingsQuickTile;
import app.recording.ScreenRecordingSetting;
import app.screenshot.tile.EntireScreenshotTile;
import app.screenshot.tile.PortionScreenshotTile;
import app.tile.MobileDataTile;
import app.tile2.NfcTile;
import control.panel.VolumeBrightnessControl;
import controls.notification.NotificationTile;
import settings.flash.FlashSetting;
import settings.voice.VoiceMemoSetting;
import tile.LocationTile;
import tile.dnd.DndTile;
import tile.search.SearchTile;
import rotate.RotateSetting;
import smartview.SmartViewSetting;
import sync.SyncSetting;
import app.control.camera.CameraTile;
import lockscreen.LockScreenSetting;
import recent.RecentTile;
import home.HomeTile;
import back.BackTile;
import voiceassist.VoiceAssistTile;
import timeout.TimeoutUtil;
import voicecommand.VoiceCommandTile;
import systemsetting.SystemSettingTile;
import powersaving.PowerSavingTile;
import qrcode.QrCodeTile;
import app.control.note.NoteTile;
import app.control.calendar.CalendarTile;
import app.control.ai.AiTile;
import app.control.translate.TranslateTile;

import java.util.ArrayList;

public final class SettingItems {

    /**
     * Returns the types in stored order; duplicate stored ids give duplicate entries, since
     * nothing removes them.
     */
    public static ArrayList<BasePanel.SettingType> loadSettingList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
        // A missing count reads 0, which leaves both passes below empty and yields the default
        // list.
        int prefCount = sharedPreferences.getInt("PREFIX_COUNTKEY_SELECTED_SETTING_LIST", 0);

        // One slot per saved position; a count of 3 reads the keys ending in 0, 1 and 2.
        int[] storedIds = new int[prefCount];

        for (int i = 0; i < prefCount; i++) {
            // A missing position key defaults to its own index, so position 3 with no value reads
            // as ordinal 3.
            storedIds[i] = sharedPreferences.getInt("PREFIXV_INIT_VALUEKEY_SELECTED_SETTING_LIST" + i, i);
        }
        ArrayList<BasePanel.SettingType> loadedTypes = new ArrayList<>();
        // Fetched once so each stored id can be looked up by array index.
        BasePanel.SettingType[] settingTypes = BasePanel.SettingType.values();
        for (int i = 0; i < prefCount; i++) {
            // Only ids that index into values() and name a selectable type survive. Example: ids
            // [5, 200, 3] keep ordinals 5 and 3, if selectable, and drop 200 when the enum has
            // fewer than 201 constants.
            if (storedIds[i] < settingTypes.length && isSettingSelectable(settingTypes[storedIds[i]])) {
                loadedTypes.add(settingTypes[storedIds[i]]);
            }
        }
        // This is the size after the ordinal pass only; the numeric-id pass below replaces
        // loadedTypes without updating it.
        final int sizeOfSettingItems = loadedTypes.size();
        // The numeric-id pass runs only when the ordinal pass kept nothing, so a list mixing valid
        // selectable ordinals with ids such as 101 keeps just the ordinals.
        if (sizeOfSettingItems == 0) {
            // Older versions stored legacy ids starting at 101
            loadedTypes = new ArrayList<BasePanel.SettingType>();
            // Reuses the storedIds read above, so every position is tried again as a numeric id.
            for (int i = 0; i < prefCount; i++) {
                int legacyId = storedIds[i];
                // DIV_ID serves as the no-match marker; ids 111, 113, 115 to 117, 131 and anything
                // above 138 hit no case and are skipped.
                BasePanel.SettingType type = BasePanel.SettingType.DIV_ID;
                // Ids below 101 are ignored in this pass. Example: ids [101, 106] give
                // SETTING_MUSIC then SETTING_ROTATE.
                if (legacyId >= 101) {
                    switch (legacyId) {
                        case 101:
                            type = BasePanel.SettingType.SETTING_MUSIC;
                            break;
                        case 102:
                            type = BasePanel.SettingType.SETTING_VOLUME_BR;
                            break;
                        case 103:
                            type = BasePanel.SettingType.SETTING_CONNECTION;
                            break;
                        case 104:
                            type = BasePanel.SettingType.SETTING_FLASH;
                            break;
                        case 105:
                            type = BasePanel.SettingType.SETTING_DND;
                            break;
                        case 106:
                            type = BasePanel.SettingType.SETTING_ROTATE;
                            break;
                        case 107:
                            type = BasePanel.SettingType.SETTING_SYNC;
                            break;
                        case 108:
                            type = BasePanel.SettingType.SETTING_SMART_VIEW;
                            break;
                        case 109:
                            type = BasePanel.SettingType.SETTING_SOUND_MODE;
                            break;
                        case 110:
                            type = BasePanel.SettingType.SETTING_CALCULATOR;
                            break;
                        case 122:
                            type = BasePanel.SettingType.SETTING_SCREENSHOT_ENTIRE;
                            break;
                        case 123:
                            type = BasePanel.SettingType.SETTING_SCREENSHOT_PORTION;
                            break;
                        case 124:
                            type = BasePanel.SettingType.SETTING_OPEN_QUICKSETTING;
                            break;
                        case 121:
                            type = BasePanel.SettingType.SETTING_OPEN_NOTIFICATION;
                            break;
                        case 120:
                            type = BasePanel.SettingType.SETTING_LOCKSCREEN;
                            break;
                        case 119:
                            type = BasePanel.SettingType.SETTING_CAMERA;
                            break;
                        case 118:
                            type = BasePanel.SettingType.SETTING_SCREEN_RECORDING;
                            break;
                        case 126:
                            type = BasePanel.SettingType.SETTING_HOME;
                            break;
                        case 125:
                            type = BasePanel.SettingType.SETTING_BACK;
                            break;
                        case 127:
                            type = BasePanel.SettingType.SETTING_RECENT;
                            break;
                        case 114:
                            type = BasePanel.SettingType.SETTING_TIMER;
                            break;
                        case 112:
                            type = BasePanel.SettingType.SETTING_VOICE_MEMO;
                            break;
                        case 128:
                            type = BasePanel.SettingType.SETTING_QRCODE;
                            break;
                        case 129:
                            type = BasePanel.SettingType.SETTING_LOCATION;
                            break;
                        case 130:
                            type = BasePanel.SettingType.SETTING_TIMEOUT;
                            break;
                        case 133:
                            type = BasePanel.SettingType.SETTING_VOICE_COMMAND;
                            break;
                        case 132:
                            type = BasePanel.SettingType.SETTING_VOICE_ASSIST;
                            break;
                        case 134:
                            type = BasePanel.SettingType.SETTING_MOBILE_DATA;
                            break;
                        case 135:
                            type = BasePanel.SettingType.SETTING_SEARCH;
                            break;
                        case 136:
                            type = BasePanel.SettingType.SETTING_SYSTEM_SETTING;
                            break;
                        case 137:
                            type = BasePanel.SettingType.SETTING_NFC;
                            break;
                        case 138:
                            type = BasePanel.SettingType.SETTING_POWERSAVING;
                            break;
                    }
                    // Only mapped ids are added, keeping unknown ids out of the list.
                    if (type != BasePanel.SettingType.DIV_ID) {
                        loadedTypes.add(type);
                    }
                }
            }
        }
        // Reached when neither pass produced a type; this fixed list of 25 types becomes the
        // initial order and is not passed through isSettingSelectable.
        if (loadedTypes.size() == 0) {
            loadedTypes = new ArrayList<BasePanel.SettingType>();
            // Example: with no saved count, the returned list starts SETTING_MUSIC,
            // SETTING_ROTATE, SETTING_DND and ends with SETTING_SMART_VIEW.
            loadedTypes.add(BasePanel.SettingType.SETTING_MUSIC);
            loadedTypes.add(BasePanel.SettingType.SETTING_ROTATE);
            loadedTypes.add(BasePanel.SettingType.SETTING_DND);
            loadedTypes.add(BasePanel.SettingType.SETTING_SYNC);
            loadedTypes.add(BasePanel.SettingType.SETTING_SOUND_MODE);
            loadedTypes.add(BasePanel.SettingType.SETTING_CONNECTION);
            loadedTypes.add(BasePanel.SettingType.SETTING_FLASH);
            loadedTypes.add(BasePanel.SettingType.SETTING_LOCKSCREEN);
            loadedTypes.add(BasePanel.SettingType.SETTING_VOLUME_BR);
            loadedTypes.add(BasePanel.SettingType.SETTING_TIMEOUT);
            loadedTypes.add(BasePanel.SettingType.SETTING_LOCATION);
            loadedTypes.add(BasePanel.SettingType.SETTING_HOME);
            loadedTypes.add(BasePanel.SettingType.SETTING_BACK);
            loadedTypes.add(BasePanel.SettingType.SETTING_RECENT);
            loadedTypes.add(BasePanel.SettingType.SETTING_CALCULATOR);
            loadedTypes.add(BasePanel.SettingType.SETTING_TIMER);
            loadedTypes.add(BasePanel.SettingType.SETTING_VOICE_MEMO);
            loadedTypes.add(BasePanel.SettingType.SETTING_CAMERA);
            loadedTypes.add(BasePanel.SettingType.SETTING_NOTE);
            loadedTypes.add(BasePanel.SettingType.SETTING_SCREEN_RECORDING);
            loadedTypes.add(BasePanel.SettingType.SETTING_SCREENSHOT_ENTIRE);
            loadedTypes.add(BasePanel.SettingType.SETTING_SCREENSHOT_PORTION);
            loadedTypes.add(BasePanel.SettingType.SETTING_OPEN_NOTIFICATION);
            loadedTypes.add(BasePanel.SettingType.SETTING_OPEN_QUICKSETTING);
            loadedTypes.add(BasePanel.SettingType.SETTING_SMART_VIEW);

        }
        // Every path returns at least one entry, because an empty result after both passes is
        // replaced by the defaults.
        return loadedTypes;
    }

    /**
     * Builds a new item on each call, or returns null when the ordinal has no case or the item's
     * isSupported check fails for this context, so callers must handle null.
     */
    public static BasePanel createSettingItem(Context context, BasePanel.SettingType settingType) {
        BasePanel item = null;
        // Indexed by the SettingType ordinal; unlisted ordinals have no item
        switch (settingType.ordinal()) {
            case 1:
                item = new MusicPanelItem();
                break;
            case 2:
                item = new VolumeBrightnessControl();
                break;
            case 3:
                item = new ConnectionsTile();
                break;
            case 4:
                item = new FlashSetting();
                break;
            case 5:
                item = new DndTile();
                break;
            case 6:
                item = new RotateSetting();
                break;
            case 7:
                item = new SyncSetting();
                break;
            case 8:
                item = new SmartViewSetting();
                break;
            case 9:
                item = new SoundModeTile();
                break;
            case 10:
                item = new CalculatorTile();
                break;
            case 11:
                item = new TimerTile();
                break;
            case 12:
                item = new VoiceMemoSetting();
                break;
            case 13:
                item = new ScreenRecordingSetting();
                break;
            case 14:
                item = new CameraTile();
                break;
            case 15:
                item = new LockScreenSetting();
                break;
            case 16:
                item = new NotificationTile();
                break;
            case 17:
                item = new EntireScreenshotTile();
                break;
            case 18:
                item = new PortionScreenshotTile();
                break;
            case 19:
                item = new SettingsQuickTile();
                break;
            case 20:
                item = new BackTile();
                break;
            case 21:
                item = new HomeTile();
                break;
            case 22:
                item = new RecentTile();
                break;
            case 23:
                item = new QrCodeTile();
                break;
            case 24:
                item = new LocationTile();
                break;
            case 25:
                // Ordinal 25 builds TimeoutUtil, the same class whose DURATIONS array supplies the
                // default screen timeout list in AppPrefs.
                item = new TimeoutUtil();
                break;
            case 26:
                item = new VoiceAssistTile();
                break;
            case 27:
                item = new VoiceCommandTile();
                break;
            case 28:
                item = new MobileDataTile();
                break;
            case 29:
                item = new SearchTile();
                break;
            case 30:
                item = new SystemSettingTile();
                break;
            case 31:
                item = new NfcTile();
                break;
            case 32:
                item = new PowerSavingTile();
                break;
            // Ordinals 39 to 43 resume after the gap at 33 to 38.
            case 39:
                item = new NoteTile();
                break;
            case 40:
                item = new CalendarTile();
                break;
            case 41:
                // AutoLockTile likewise supplies the default auto-lock durations in AppPrefs.
                item = new AutoLockTile();
                break;
            case 42:
                item = new AiTile();
                break;
            case 43:
                item = new TranslateTile();
                break;
        }

        // isSupported is asked only after construction, so each constructor runs even for a type
        // the device cannot use.
        if (item != null) {
            if (!item.isSupported(context)) {
                item = null;
            }
        }
        return item;

    }

    /**
     * Returns all selectable types in declaration order; getEnumConstants gives the same constants
     * as values().
     */
    public static ArrayList<BasePanel.SettingType> getAllSettingTypes() {
        ArrayList<BasePanel.SettingType> list = new ArrayList<BasePanel.SettingType>();
        BasePanel.SettingType[] types = BasePanel.SettingType.class.getEnumConstants();

        for (int i = 0; i < types.length; i++) {
            if (isSettingSelectable(types[i])) {
                list.add(types[i]);
            }
        }
        return list;
    }

    /**
     * Keeps the order of loadSettingList and drops null items, so the result can be shorter than
     * the loaded list, and empty if no type is supported.
     */
    public static ArrayList<BasePanel> createSettingItems(Context context) {
        ArrayList<BasePanel.SettingType> tiles = loadSettingList(context);
        ArrayList<BasePanel> list = new ArrayList<BasePanel>();
        for (int i = 0; i < tiles.size(); i++) {
            // Each type gets a fresh instance; no items are shared between calls.
            BasePanel setting = createSettingItem(context, tiles.get(i));
            if (setting != null) {
                list.add(setting);
            }
        }
        return list;
    }

    /**
     * Returns false only for the six listed types and true for every other constant; the array is
     * rebuilt on each call and scanned linearly with ==, which is exact for enum constants.
     */
    public static boolean isSettingSelectable(BasePanel.SettingType type) {
        BasePanel.SettingType[] commonTypes = new BasePanel.SettingType[]{
                BasePanel.SettingType.SETTING_WIFI,
                BasePanel.SettingType.SETTING_BLUETOOTH,
                BasePanel.SettingType.SETTING_AIRPLANE_MODE,
                BasePanel.SettingType.DIV_ID,
                BasePanel.SettingType.SETTING_VOLUME, BasePanel.SettingType.SETTING_BR,
        };
        boolean isCommon = false;
        // Stops at the first match, so at most six comparisons are made.
        for (int i = 0; i < commonTypes.length; i++) {
            if (commonTypes[i] == type) {
                isCommon = true;
                break;
            }
        }
        // This is the negation of the membership found above: a listed type is not selectable.
        if (isCommon) {
            return false;
        } else {
            return true;
        }

    }

}
