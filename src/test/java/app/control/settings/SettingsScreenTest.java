/*
 * Drives the settings screen end to end under Robolectric. Each test builds SettingActivity from
 * an intent, which may carry an EXTRA_SETTING_KEY that makes the screen act as soon as it opens,
 * and then taps preferences and dialog rows as a user would. Results are read back from the
 * default shared preferences, from AppPrefs, and from the activities, dialogs, toasts and
 * clipboard that the shadows record. Background work, such as building the installed-app list, is
 * awaited by polling with waitFor, which keeps the main looper running between checks. Tests that
 * need premium choices call unlock first.
 */
package app.control.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.velnedor.controlcenter.activity.MainActivity;
import com.velnedor.controlcenter.activity.SelectBackgroundActivity;
import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.freegg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.calvovo.util.ProUpgradeConfig;
import app.control.ai.AiTile;
import app.control.calculator.CalculatorTile;
import app.control.calendar.CalendarTile;
import app.control.camera.CameraTile;
import app.control.clock.TimerTile;
import app.control.note.NoteTile;
import app.control.translate.TranslateTile;
import app.panel.BasePanel;
import app.prefs.AppPrefs;
import settings.voice.VoiceMemoSetting;

/** The settings screen, opened as the app opens it, on a 1080 x 2400 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class SettingsScreenTest {
    /**
     * This is the one application that every opened screen and preference store goes through, so
     * values written through it are what the screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceId() {
        // Runs before each test so the device ID row has a fixed value. The screen shows and
        // copies it upper-cased: 9774d56d682e549c becomes 9774D56D682E549C.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void overflowMenuOpensTheSettingsScreen() {
        // setup takes MainActivity through create, start and resume. The idle that follows lets
        // posted main-thread work finish before the menu is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Invokes the menu item directly without showing the popup. The activity it starts is only
        // recorded by the shadow, so the test opens it by hand with open.
        main.popupMenu.menu.performIdentifierAction(R.id.menu_setting, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        SettingsFragment fragment = open(started);
        assertTrue(fragment.isAdded());
        assertEquals("9774D56D682E549C", fragment.deviceIdPref.getSummary().toString());
    }

    @Test
    public void lockedChoicesShowTheUpgradeDialogAndKeepTheirValues() {
        // There is no unlock call here, so the remote config keeps the premium choices locked.
        SettingsFragment fragment = open(settings(null));

        choose(fragment, R.string.key_panel_stype, "oneui");
        // A locked choice shows the upgrade dialog instead of applying, and the stored value keeps
        // its default: ios here, then auto and default for the two choices below.
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Upgrade to Pro", shadowOf(upgrade).getTitle().toString());
        assertEquals("ios", value(fragment, R.string.key_panel_stype));

        choose(fragment, R.string.key_panel_background_color, "image");
        // A locked image choice starts no background picker.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("auto", value(fragment, R.string.key_panel_background_color));

        choose(fragment, R.string.key_panel_accent_color, "custom");
        // A locked custom accent never adds the colour picker fragment.
        assertNull(fragment.getParentFragmentManager().findFragmentByTag("color-picker-dialog"));
        assertEquals("default", value(fragment, R.string.key_panel_accent_color));

        // The Galaxy Store button opens the store page the remote config names.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's click handler, whose intent then becomes the next
        // started activity.
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://apps.samsung.com/appquery/appDetail.as?appId=com.velnedor.controlcenter", store.getDataString());
    }

    @Test
    public void backgroundImageOpensTheBackgroundPicker() {
        // Unlocked before the screen opens, so the image choice applies instead of showing the
        // upgrade dialog.
        unlock();
        SettingsFragment fragment = open(settings(null));
        choose(fragment, R.string.key_panel_background_color, "image");
        // With premium unlocked, choosing image both starts SelectBackgroundActivity and saves the
        // value.
        assertEquals(SelectBackgroundActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("image", value(fragment, R.string.key_panel_background_color));
    }

    @Test
    public void customAccentOpensTheColourPickerAndSavesThePickedColour() {
        unlock();
        SettingsFragment fragment = open(settings(null));
        choose(fragment, R.string.key_panel_accent_color, "custom");
        // The picker is a DialogFragment found by its tag in the settings fragment's parent
        // manager. Its dialog holds the grid of preset swatches.
        ColorPickerDialog picker = (ColorPickerDialog) fragment.getParentFragmentManager().findFragmentByTag("color-picker-dialog");
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) picker.getDialog();
        android.view.ViewGroup palette = dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        // This takes the third swatch of the grid. Its colour is read from the view rather than
        // written into the test, so the test follows whatever preset order the library uses.
        ColorPanelView swatch = palette.getChildAt(2).findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view);
        swatch.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing OK stores the picked colour as an int under KEY_CUSTOM_ACCENT_COLOR, while the
        // list value itself stays custom.
        assertEquals(swatch.getColor(), AppPrefs.getSharedInt(app, "KEY_CUSTOM_ACCENT_COLOR"));
        assertEquals("custom", value(fragment, R.string.key_panel_accent_color));
    }

    @Test
    public void languageChoiceRestartsTheScreenInThatLocale() {
        SettingsFragment fragment = open(settings(null));
        // Choosing a language finishes this activity and starts a fresh SettingActivity. The
        // finishing activity's configuration already reports the chosen locale.
        choose(fragment, R.string.key_language, "en");
        assertTrue(fragment.requireActivity().isFinishing());
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new Locale("en"), fragment.requireActivity().getResources().getConfiguration().getLocales().get(0));
        assertEquals("en", value(fragment, R.string.key_language));
    }

    @Test
    public void stepStyleEnablesTheStepBar() {
        SettingsFragment fragment = open(settings(null));
        // With the default volume style the step bar starts disabled; choosing the step style is
        // what enables it.
        assertFalse(fragment.volumeStepSeekBar.isEnabled());
        choose(fragment, R.string.key_volume_br_style, "step");
        assertTrue(fragment.volumeStepSeekBar.isEnabled());
    }

    @Test
    public void listPanelTypeSwitchesGravityForMargin() {
        SettingsFragment fragment = open(settings(null));
        assertTrue(fragment.panelGravityPref.isEnabled());
        assertFalse(fragment.marginBottomSeekBar.isEnabled());
        choose(fragment, R.string.key_panel_type, "list");
        // idleFor also moves the looper clock 20 ms forward, so work the change posts with a delay
        // up to that length runs. The list panel type then disables gravity and enables the bottom
        // margin bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(fragment.panelGravityPref.isEnabled());
        assertTrue(fragment.marginBottomSeekBar.isEnabled());
    }

    @Test
    public void deviceIdTapCopiesIt() {
        SettingsFragment fragment = open(settings(null));
        // A tap copies the upper-cased ID, exactly as shown in the summary, to the clipboard.
        fragment.deviceIdPref.performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("9774D56D682E549C", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void fiveVersionTapsSetThePremiumTestFlag() {
        SettingsFragment fragment = open(settings(null));
        // Four taps leave the flag unset and the fifth sets it, so the count has to reach five.
        for (int i = 0; i < 4; i++) {
            fragment.appVersionPref.performClick();
        }
        assertFalse(AppPrefs.getSharedBoolean(app, "KEY_ENABLE_PREMIUM_CONTROLS_FOR_TEST"));
        fragment.appVersionPref.performClick();
        assertTrue(AppPrefs.getSharedBoolean(app, "KEY_ENABLE_PREMIUM_CONTROLS_FOR_TEST"));
    }

    @Test
    public void requestPermissionOpensTheOverlayPermissionScreen() {
        // The REQUEST_PERMISSION key sends the user to the overlay permission page for this
        // package as soon as the screen opens. The page is addressed by a package: URI.
        open(settings("REQUEST_PERMISSION"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
        assertEquals("package:" + app.getPackageName(), started.getDataString());

        // Other extras without a setting key open the screen as it is.
        assertTrue(open(new Intent(app, SettingActivity.class).putExtra("extradata", "x")).isAdded());
        // An extra the screen does not recognise starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void musicPickerOpensAtOnceAndSavesThePlayer() {
        // The package has only a media-button receiver and no launcher activity, yet it appears as
        // a music player row.
        install("org.example.player", "Player", true);
        SettingsFragment fragment = open(settings("OPEN_MUSIC_SELECTION"));
        // OPEN_MUSIC_SELECTION opens the player picker at once. Picking a row saves the package
        // name as the value and shows the label as the summary.
        clickRow(dialogTitled(app.getString(R.string.title_dialog_select_music_player)), "Player");
        assertEquals("org.example.player", value(fragment, R.string.key_music_app_default));
        assertEquals("Player", fragment.musicAppPref.getSummary().toString());
    }

    @Test
    public void eachAppTileOpensItsPickerAndTheChosenAppIsSaved() {
        // A launcher package, so it is listed in every default-app picker below.
        install("org.example.app", "Example", false);
        // tiles and keys are parallel arrays: the long-press state of tiles[i] must open the
        // picker that saves under keys[i].
        BasePanel[] tiles = {new CameraTile(), new CalculatorTile(), new TimerTile(), new VoiceMemoSetting(),
                new NoteTile(), new CalendarTile(), new AiTile(), new TranslateTile()};
        int[] keys = {R.string.key_default_app_camera, R.string.key_default_app_calculator, R.string.key_default_app_clock,
                R.string.key_default_app_voice, R.string.key_default_app_note, R.string.key_default_app_calendar,
                R.string.key_default_app_ai, R.string.key_default_app_trans};
        for (int i = 0; i < tiles.length; i++) {
            // The hidden state starts an activity that the shadow records. The next line takes
            // that intent and opens it, so each pass consumes exactly one started activity.
            tiles[i].createHiddenState(app);
            SettingsFragment fragment = open(shadowOf(app).getNextStartedActivity());
            // The picker's title is the tile's own title. waitForDialog is needed because the app
            // list is built on a background thread.
            clickRow(waitForDialog(app.getString(tiles[i].titleRes)), "Example");
            assertEquals("org.example.app", value(fragment, keys[i]));
        }
    }

    @Test
    public void screenTimeoutChoicesAreSavedAsAList() {
        SettingsFragment fragment = open(settings(null));
        fragment.screenTimeoutPref.performClick();
        AlertDialog dialog = dialogTitled("Screen timeout options");
        // The four clicks leave two rows ticked. OK then saves their values joined by a comma, as
        // 15000,3600000, and closes the dialog.
        for (int row : new int[] {1, 2, 3, 10}) {
            clickRow(dialog, row);
        }
        ok(dialog);
        assertEquals("15000,3600000", AppPrefs.getSharedString(app, "KEY_SCREEN_TIMEOUT"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void autoLockChoicesAreSavedAsAList() {
        SettingsFragment fragment = open(settings(null));
        fragment.autoLockPref.performClick();
        AlertDialog dialog = dialogTitled(app.getString(R.string.title_setting_auto_lock));
        // Rows 0, 2 and 3 leave a single value ticked, which is saved alone without a comma.
        for (int row : new int[] {0, 2, 3}) {
            clickRow(dialog, row);
        }
        ok(dialog);
        assertEquals("900000", AppPrefs.getSharedString(app, "KEY_AUTO_LOCK_LIST"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timeoutListRefusesFewerThanTwoAndAutoLockListNone() {
        SettingsFragment fragment = open(settings(null));
        fragment.screenTimeoutPref.performClick();
        AlertDialog timeout = dialogTitled("Screen timeout options");
        // Rows 1, 2 and 3 leave fewer than two timeouts ticked. OK then shows a toast, keeps the
        // dialog open and saves nothing.
        for (int row : new int[] {1, 2, 3}) {
            clickRow(timeout, row);
        }
        ok(timeout);
        assertEquals("Select at least two items", ShadowToast.getTextOfLatestToast());
        assertTrue(timeout.isShowing());
        assertNull(AppPrefs.getSharedString(app, "KEY_SCREEN_TIMEOUT"));
        // Closed by hand, because the refused OK left it showing.
        timeout.dismiss();

        fragment.autoLockPref.performClick();
        AlertDialog autoLock = dialogTitled(app.getString(R.string.title_setting_auto_lock));
        // Row 4, added to the rows that left one auto-lock value ticked before, leaves none
        // ticked, and the list refuses that in the same way.
        for (int row : new int[] {0, 2, 3, 4}) {
            clickRow(autoLock, row);
        }
        ok(autoLock);
        assertEquals("Select at least one item", ShadowToast.getTextOfLatestToast());
        assertTrue(autoLock.isShowing());
        assertNull(AppPrefs.getSharedString(app, "KEY_AUTO_LOCK_LIST"));
    }

    @Test
    public void videoResolutionsFitTheScreenAndASavedOneAboveIsLowered() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the value is stored before the screen opens and reads
        // it.
        prefs.edit().putString(app.getString(R.string.key_video_resolution), "1440").commit();
        SettingsFragment fragment = open(settings(null));
        // The screen is 1080 px wide, so 1080 is the largest value offered and 1440 is left out.
        assertArrayEquals(new CharSequence[] {"1080", "720", "480", "360"}, fragment.videoResolutionPref.getEntryValues());
        assertArrayEquals(new CharSequence[] {"1080p", "720p", "480p", "360p"}, fragment.videoResolutionPref.getEntries());
        // A saved 1440, above anything offered, is lowered to the largest value offered, 1080.
        assertEquals("1080", value(fragment, R.string.key_video_resolution));

        prefs.edit().putString(app.getString(R.string.key_video_resolution), "720").commit();
        fragment = open(settings(null));
        // A saved value that the list still offers is kept unchanged.
        assertEquals("720", value(fragment, R.string.key_video_resolution));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void aScreenNarrowerThanEveryResolutionOpensWithTheRecordersFallback() {
        // At mdpi, 320dp is 320 px wide, narrower than even 360, so the entry list comes out
        // empty.
        SettingsFragment fragment = open(settings(null));
        assertEquals(0, fragment.videoResolutionPref.getEntryValues().length);
        // With no entries to choose from, the stored value falls back to 720.
        assertEquals("720", value(fragment, R.string.key_video_resolution));
    }

    @Test
    public void removed480pIsNotOfferedAndASaved480pBecomes360p() {
        // KEY_REMOVE_480P drops 480 from the offered list, and a saved 480 becomes the next value
        // below it, 360.
        AppPrefs.putSharedValue(app, "KEY_REMOVE_480P", true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_video_resolution), "480").commit();
        SettingsFragment fragment = open(settings(null));
        assertArrayEquals(new CharSequence[] {"1080", "720", "360"}, fragment.videoResolutionPref.getEntryValues());
        assertEquals("360", value(fragment, R.string.key_video_resolution));
    }

    @Test
    public void aCachedAppListOpensThePickerAtOnceAndABrokenOneIsRebuilt() {
        install("org.example.app", "Example", false);
        // The app-list cache is a separate prefs file. Labels and package names are stored as
        // indexed strings, with a size entry for each of the two lists.
        SharedPreferences cache = app.getSharedPreferences("ControlCenter_", 0);
        cache.edit().putInt("KEY_ENTRIES_size", 1).putString("KEY_ENTRIES_0", "Cached")
                .putInt("KEY_ENTRIES_VALUES_size", 1).putString("KEY_ENTRIES_VALUES_0", "org.example.cached").commit();
        // A cache whose two sizes match is used at once. The camera picker therefore shows without
        // the progress dialog and offers the cached row, not the installed app.
        SettingsFragment fragment = open(settings("OPEN_CAMERA_SELECTION"));
        assertFalse(ShadowDialog.getShownDialogs().contains(fragment.progressDialog));
        clickRow(dialogTitled(app.getString(R.string.title_setting_camera)), "Cached");
        assertEquals("org.example.cached", value(fragment, R.string.key_default_app_camera));

        // The cache is refreshed from the launcher apps in the background.
        waitFor(() -> !"Cached".equals(cache.getString("KEY_ENTRIES_0", null)));
        // Raising only the label count makes the two sizes disagree, and the next picker treats
        // that cache as unusable.
        cache.edit().putInt("KEY_ENTRIES_size", cache.getInt("KEY_ENTRIES_size", 0) + 1).commit();
        fragment = open(settings("OPEN_NOTE_SELECTION"));
        // The mismatched cache brings up the progress dialog while the list is rebuilt from
        // launcher apps. The picker then replaces the progress dialog.
        assertTrue(ShadowDialog.getShownDialogs().contains(fragment.progressDialog));
        clickRow(waitForDialog(app.getString(R.string.title_setting_note)), "Example");
        assertFalse(fragment.progressDialog.isShowing());
        assertEquals("org.example.app", value(fragment, R.string.key_default_app_note));
        // After the rebuild, the two stored sizes match again.
        assertEquals(cache.getInt("KEY_ENTRIES_size", 0), cache.getInt("KEY_ENTRIES_VALUES_size", 0));
    }

    /**
     * Runs all main-looper work that is already due, without advancing the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent settings(String key) {
        Intent intent = new Intent(app, SettingActivity.class);
        // With no key, the screen opens plain. With a key, the screen acts on it as soon as it
        // opens.
        if (key != null) {
            intent.putExtra("EXTRA_SETTING_KEY", key);
        }
        return intent;
    }

    /** A package with a launcher activity, or with a media-button receiver when player is true. */
    private void install(String pkg, String label, boolean player) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The pickers show nonLocalizedLabel as the row text, which is what clickRow matches
        // against.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        if (player) {
            pm.addReceiverIfNotPresent(component);
            pm.addIntentFilterForReceiver(component, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        } else {
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * Idles first so a dialog that was just requested is showing. It then returns the first
     * showing framework AlertDialog with exactly this title, or null. AppCompat dialogs are a
     * different class and never match.
     */
    static AlertDialog dialogTitled(String title) {
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The app list is built on a background thread; its picker shows once the list is saved. */
    static AlertDialog waitForDialog(String title) {
        // waitFor only reports that the condition holds, so the dialog is looked up once more to
        // return it.
        waitFor(() -> dialogTitled(title) != null);
        return dialogTitled(title);
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Runs at most 500 rounds of a 10 ms sleep followed by an idle, about five seconds of real
        // time, before the final assertion fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void clickRow(AlertDialog dialog, int row) {
        // performItemClick goes through the list's item click listener as a tap would, and idling
        // lets the dialog's handler finish.
        shadowOf(dialog.getListView()).performItemClick(row);
        idle();
    }

    static void clickRow(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        // Rows are matched by the string form of each adapter item, so an item's toString must
        // equal the shown label.
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                clickRow(dialog, i);
                return;
            }
        }
        // Fails the test outright when no row carries the text.
        fail("no row " + text);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void unlock() {
        // Changes the remote config value for this test only. It has to run before the action
        // whose lock is being checked.
        ProUpgradeConfig.getInstance().remoteConfig.setValue("enable_locking_premium_controls", false);
    }

    static SettingsFragment open(Intent intent) {
        // Idles so the activity's posted setup work has run, then returns the fragment the
        // activity keeps in settingsFragment.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle();
        return activity.settingsFragment;
    }

    /** Taps the list preference and the row of the value in its dialog, as the user does. */
    static void choose(SettingsFragment fragment, int key, String value) {
        // The cast means the key has to belong to a ListPreference.
        ListPreference preference = fragment.findPreference(fragment.getString(key));
        preference.performClick();
        idle();
        // A ListPreference dialog is AppCompat's AlertDialog, which dialogTitled cannot find, so
        // the latest shown dialog is taken instead.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // findIndexOfValue maps the value to its row, so tests name values rather than positions.
        shadowOf(dialog.getListView()).performItemClick(preference.findIndexOfValue(value));
        idle();
    }

    private String value(SettingsFragment fragment, int key) {
        // Reads what was written to the default preferences under the key, or null when nothing is
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(fragment.getString(key), null);
    }
}
