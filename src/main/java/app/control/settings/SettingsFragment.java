/*
 * Builds the settings screen from an XML resource and connects its preferences to listeners,
 * dialogs and stored values. onCreatePreferences looks up each preference by a key string resource
 * and caches it in a field. It then reads the launching intent's EXTRA_SETTING_KEY to open one
 * picker right away: the music player, the screen timeout, the auto lock, a tile's default app, or
 * the overlay permission screen. The default-app lists come from two string arrays kept in shared
 * preferences; when they are missing or mismatched, a progress dialog is shown, defaults are
 * applied and an AppListTask runs on a single-thread executor. Fields such as hostActivity,
 * mainHandler and progressDialog are set in onCreatePreferences, so the other methods rely on it
 * having run first.
 */
package app.control.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.velnedor.controlcenter.freegg.R;
import com.velnedor.controlcenter.settings.music.MusicAppFilter;
import com.velnedor.controlcenter.view.customseekbarpreference.SeekBarPreferenceTikmark;

import analytics.Analytics;
import app.control.ai.AiTile;
import app.control.calendar.CalendarTile;
import app.control.calculator.CalculatorTile;
import app.control.camera.CameraTile;
import app.control.clock.TimerTile;
import app.control.note.NoteTile;
import app.control.translate.TranslateTile;
import app.calvovo.util.DeviceHelper;
import app.calvovo.util.ProUpgradeConfig;
import app.prefs.AppPrefs;
import app.recording.VideoSizeHelper;
import app.tiles.autolock.AutoLockTile;
import timeout.TimeoutUtil;
import settings.voice.VoiceMemoSetting;
import androidx.appcompat.view.ContextThemeWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Handler on the main looper; onPreferenceChange uses it to run updatePanelTypeDependents 20
     * ms after a panel-type change.
     */
    public Handler mainHandler;
    /**
     * Created and made non-cancelable in onCreatePreferences; until then it is null, which
     * showProgressDialog checks for.
     */
    public ProgressDialog progressDialog;
    /**
     * Its entries are filled by loadMusicPlayerPicker, with an auto-pick entry at index 0 ahead of
     * the detected players.
     */
    public ListPreference musicAppPref;
    /**
     * This and the next seven lists all receive the same label and package arrays in
     * setupDefaultAppPreferences, and setDefaultApps sets a value on each.
     */
    public ListPreference calculatorAppPref;
    public ListPreference cameraAppPref;
    public ListPreference clockAppPref;
    public ListPreference voiceAppPref;
    public ListPreference noteAppPref;
    public ListPreference calendarAppPref;
    public ListPreference aiAppPref;
    public ListPreference transAppPref;
    /**
     * Attached as the change listener of the panel style list in onCreatePreferences.
     */
    public LockedPreferenceChangeListener panelStyleListener;
    /**
     * Reset to false in onCreatePreferences; when true at onDestroy, the current panel background
     * is logged as an analytics event.
     */
    public boolean backgroundResetPending;

    public PreferenceScreen screenTimeoutPref;
    public androidx.fragment.app.FragmentActivity hostActivity;
    /**
     * Rebuilt each time the screen-timeout dialog opens, one flag per option, and handed to the
     * dialog as its initial checked state.
     */
    public boolean[]  timeoutChecked = null;
    public PreferenceScreen autoLockPref;
    public PreferenceScreen deviceIdPref;
    public PreferenceScreen appVersionPref;
    /**
     * Upper-cased secure ANDROID_ID, shown as the device-id summary and copied to the clipboard
     * when that row is tapped.
     */
    public String deviceId;
    /**
     * Same role as timeoutChecked, for the seven auto-lock options.
     */
    public boolean[]  autoLockChecked = null;
    /**
     * Disabled in onCreatePreferences when AppPrefs.isVolumeBrStyleSelect returns true, enabled
     * otherwise.
     */
    public SeekBarPreferenceTikmark volumeStepSeekBar;
    /**
     * Enabled only while the panel type is the list type, always the opposite of panelGravityPref;
     * see updatePanelTypeDependents.
     */
    public SeekBarPreferenceTikmark marginBottomSeekBar;


    /**
     * Its entries are rebuilt in onCreatePreferences from the resolutions that fit the screen
     * width.
     */
    public ListPreference videoResolutionPref;
    public ListPreference panelBackgroundColorPref;
    public ListPreference panelGravityPref;
    public ListPreference panelTypePref;
    /**
     * Number of taps on the app version row that set the premium-controls test flag.
     */
    public final int maxPremiumTaps = 5;
    /**
     * Kept only in memory, so a recreated fragment starts again from 0; reset to 0 each time the
     * limit is reached.
     */
    public int premiumTapCount = 0;


    /**
     * Does nothing until onCreatePreferences has created the dialog. Showing an already visible dialog or hiding a
     * hidden one is skipped.
     */
    public final void showProgressDialog(boolean show) {
        if (this.progressDialog == null) {
            return;
        }
        if (show) {
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        } else {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }

    /**
     * Opens a multi-choice dialog of the TimeoutUtil durations, with the ones already in the
     * stored screen-timeout list pre-checked. The OK button gets no listener here.
     * DialogShowListener receives the dialog, the value strings and mode 0 when the dialog is
     * shown.
     */
    public final void showScreenTimeoutDialog() {
        int[] timeoutOpt = TimeoutUtil.DURATIONS;
        // Both arrays and the loops use a fixed size of 11, so TimeoutUtil.DURATIONS must hold at
        // least 11 values or indexing throws.
        CharSequence[] labels = new CharSequence[11];
        CharSequence[] values = new CharSequence[11];


        // values[i] is the decimal string of the duration and labels[i] its formatted text, so
        // index i means the same option in both arrays.
        for (int optIndex = 0; optIndex < 11; optIndex++) {
            values[optIndex] = String.valueOf(timeoutOpt[optIndex]);
            String optionLabel = TimeoutUtil.formatDuration(hostActivity, timeoutOpt[optIndex]);
            labels[optIndex] = optionLabel;
        }

        // A null stored list leaves every option unchecked. Otherwise an option is checked when
        // its decimal string equals a stored item, ignoring case; an option with duration 15
        // becomes "15" and is checked if the list holds "15".
        String[] list = AppPrefs.getScreenTimeoutList(hostActivity);
        timeoutChecked = new boolean[11];
        for (int optIndex = 0; optIndex < 11; optIndex++) {
            String optionValue = String.valueOf(timeoutOpt[optIndex]);
            boolean match = false;
            if (list != null) {
                for (String item : list) {
                    if (optionValue.equalsIgnoreCase(item)) {
                        match = true;
                        break;
                    }
                }
            }
            timeoutChecked[optIndex] = match;
        }

        // The trailing 0 given to MultiChoiceListener and NoOpClickListener is where
        // showAutoLockDialog passes 1; that number is the only difference between how the two
        // dialogs set up these listener classes.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(hostActivity, R.style.DialogTheme))
                .setTitle(getString(R.string.screen_timeout_title_setting))
                .setMultiChoiceItems(labels, timeoutChecked, new MultiChoiceListener(this, 0))
                .setNegativeButton(R.string.action_cancel, new NoOpClickListener(0))
                .setPositiveButton(R.string.action_ok, null)
                .create();

        dialog.setOnShowListener(new DialogShowListener(this, dialog, values, 0));
        dialog.show();


    }

    public final void showAutoLockDialog() {
        int[] timeoutOpt = AutoLockTile.autoLockDurations;
        CharSequence[] labels = new CharSequence[7];
        CharSequence[] values = new CharSequence[7];


        // Same scheme as the screen-timeout dialog but with 7 options, so AutoLockTile.autoLockDurations
        // needs at least 7 values.
        for (int optIndex = 0; optIndex < 7; optIndex++) {
            values[optIndex] = String.valueOf(timeoutOpt[optIndex]);
            String optionLabel = AutoLockTile.formatDuration(hostActivity, timeoutOpt[optIndex]);
            labels[optIndex] = optionLabel;
        }

        // A null list from AppPrefs leaves every auto-lock option unchecked, as in the
        // screen-timeout dialog.
        String[] list = AppPrefs.getAutoLockList(hostActivity);
        autoLockChecked = new boolean[7];
        for (int optIndex = 0; optIndex < 7; optIndex++) {
            String optionValue = String.valueOf(timeoutOpt[optIndex]);
            boolean match = false;
            if (list != null) {
                for (String item : list) {
                    if (optionValue.equalsIgnoreCase(item)) {
                        match = true;
                        break;
                    }
                }
            }
            autoLockChecked[optIndex] = match;
        }

        // Built like the screen-timeout dialog, with mode 1 passed to the shared listener classes
        // instead of 0.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(hostActivity, R.style.DialogTheme))
                .setTitle(getString(R.string.title_setting_auto_lock))
                .setMultiChoiceItems(labels, autoLockChecked, new MultiChoiceListener(this, 1))
                .setNegativeButton(R.string.action_cancel, new NoOpClickListener(1))
                .setPositiveButton(R.string.action_ok, null)
                .create();

        dialog.setOnShowListener(new DialogShowListener(this, dialog, values, 1));
        dialog.show();
    }

    /**
     * Reads an array written by saveStringArray from the "ControlCenter_" preferences file: the
     * length is under key + "_size" and item i is under key + "_" + i. With no stored size the
     * result is an empty array, and a missing item becomes a null element; for key "KEY_ENTRIES"
     * with size 2 it reads KEY_ENTRIES_0 and KEY_ENTRIES_1.
     */
    public static String[] loadStringArray(Context mContext, String key) {
        SharedPreferences prefs = mContext.getSharedPreferences("ControlCenter_", Context.MODE_PRIVATE);
        int size = prefs.getInt(key + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = prefs.getString(key + "_" + i, null);
        }
        return array;
    }

    /**
     * Stores the length and every item under the key scheme loadStringArray reads. commit() writes
     * synchronously on the calling thread. Items beyond a new, shorter length stay in the file,
     * but the stored size keeps loadStringArray from reading them. A null array throws at
     * value.length.
     */
    public static void saveStringArray(Context mContext, String key, String[] value) {
        SharedPreferences prefs = mContext.getSharedPreferences("ControlCenter_", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key + "_size", value.length);
        for (int i = 0; i < value.length; i++) {
            editor.putString(key + "_" + i, value[i]);
        }
        editor.commit();
    }

    /**
     * Shows a dialog with up to three buttons. Each of the two store buttons is added only when
     * its ProUpgradeConfig flag is enabled. The neutral button has a null listener and only closes
     * the dialog. The fragment must be attached, because the builder uses its activity.
     */
    public static void showUpgradeDialog(SettingsFragment settingsFragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsFragment.getActivity());
        builder.setTitle(settingsFragment.getString(R.string.upgrade_pro_title));
        builder.setMessage(settingsFragment.getString(R.string.upgrade_pro_message));

        // The two flags are independent, so the dialog may show both store buttons, one of them,
        // or only the neutral button.
        boolean isGalaxyStoreId = ProUpgradeConfig.getInstance().isGalaxyStoreUpgradeEnabled();
        boolean isPlayStoreId = ProUpgradeConfig.getInstance().isPlayStoreUpgradeEnabled();

        if (isGalaxyStoreId) {
            builder.setPositiveButton(settingsFragment.getString(R.string.upgrade_pro_btn_name_galaxy_store), new GalaxyStoreOpenClickListener(settingsFragment));
        }

        if (isPlayStoreId) {
            builder.setNegativeButton(settingsFragment.getString(R.string.upgrade_pro_btn_name_play_store), new ExternalAppClickListener(settingsFragment));
        }

        builder.setNeutralButton(settingsFragment.getString(R.string.upgrade_pro_btn_name_got_it), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public final void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
        // Wires the whole screen. Most preferences are looked up and null-checked, but the five
        // used at the end of the method and the video resolution list are dereferenced directly,
        // so the XML must define them.
        Context mContext = getActivity().getBaseContext();
        // The saved language is applied before any resource strings are read through getString().
        DeviceHelper.applySavedLanguage(mContext);
        addPreferencesFromResource(R.xml.settings);

        // One listener instance is created per fragment and given a reference back to this
        // fragment.
        panelStyleListener = new LockedPreferenceChangeListener(SettingsFragment.this);

        hostActivity = getActivity();
        mainHandler = new Handler(Looper.getMainLooper());
        backgroundResetPending = false;

        // The dialog can't be dismissed by back or an outside touch; only
        // showProgressDialog(false) hides it.
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        PreferenceScreen settingCat = (PreferenceScreen) findPreference(hostActivity.getString(R.string.menu_settings));
        screenTimeoutPref = (PreferenceScreen) findPreference(hostActivity.getString(R.string.key_setting_timeout));
        autoLockPref = (PreferenceScreen) findPreference(hostActivity.getString(R.string.key_setting_autolock));
        musicAppPref = (ListPreference) findPreference(getString(R.string.key_music_app_default));
        // When the intent asks for the music selection, the picker is built and its dialog opened
        // at once; otherwise only the list entries are filled.
        if (getActivity().getIntent() != null && "OPEN_MUSIC_SELECTION".equalsIgnoreCase(hostActivity.getIntent().getStringExtra("EXTRA_SETTING_KEY"))) {
            loadMusicPlayerPicker(hostActivity, true);
        } else {
            loadMusicPlayerPicker(hostActivity, false);
        }
        calculatorAppPref = (ListPreference) findPreference(getString(R.string.key_default_app_calculator));
        aiAppPref = (ListPreference) findPreference(getString(R.string.key_default_app_ai));
        transAppPref = (ListPreference) findPreference(getString(R.string.key_default_app_trans));
        clockAppPref = (ListPreference) findPreference(getString(R.string.key_default_app_clock));
        voiceAppPref = (ListPreference) findPreference(getString(R.string.key_default_app_voice));
        cameraAppPref = (ListPreference) findPreference(getString(R.string.key_default_app_camera));
        noteAppPref = (ListPreference) findPreference(getString(R.string.key_default_app_note));
        calendarAppPref = (ListPreference) findPreference(getString(R.string.key_default_app_calendar));
        final Preference panelStyle = (ListPreference) findPreference(getString(R.string.key_panel_stype));
        if (panelStyle != null) {
            panelStyle.setOnPreferenceChangeListener(panelStyleListener);
        }
        panelBackgroundColorPref = (ListPreference) findPreference(getString(R.string.key_panel_background_color));
        if (panelBackgroundColorPref != null) {
            panelBackgroundColorPref.setOnPreferenceChangeListener(new BackgroundImagePreferenceListener(SettingsFragment.this));
        }

        final ListPreference accentColorPref = (ListPreference) findPreference(getString(R.string.key_panel_accent_color));
        if (accentColorPref != null) {
            accentColorPref.setOnPreferenceChangeListener(new CustomColorPreferenceListener(SettingsFragment.this));
        }
        panelGravityPref = (ListPreference) findPreference(getString(R.string.key_panel_gravity));
        final Preference language = (ListPreference) findPreference(getString(R.string.key_language));
        if (language != null) {
            language.setOnPreferenceChangeListener(new LanguagePreferenceListener(SettingsFragment.this));
        }

        volumeStepSeekBar = ((SeekBarPreferenceTikmark) findPreference(getString(R.string.key_volume_br_step)));
        if (volumeStepSeekBar != null) {
            // The step seek bar is active only when the volume/brightness style is not the select
            // style; VolumeBrStylePreferenceListener gets this fragment so it can update the bar
            // later.
            if (AppPrefs.isVolumeBrStyleSelect(getActivity())) {
                volumeStepSeekBar.setEnabled(false);
            } else {
                volumeStepSeekBar.setEnabled(true);
            }
        }
        final Preference volumeBrStyle = (ListPreference) findPreference(getString(R.string.key_volume_br_style));
        if (volumeBrStyle != null) {
            volumeBrStyle.setOnPreferenceChangeListener(new VolumeBrStylePreferenceListener(SettingsFragment.this));
        }


        marginBottomSeekBar = ((SeekBarPreferenceTikmark) findPreference(getString(R.string.key_preference_panel_margin_bottom)));
        panelTypePref = (ListPreference) findPreference(getString(R.string.key_panel_type));

        // The panel type list is always enabled here; the ProUpgradeConfig result is not used.
        if (panelTypePref != null) {
            ProUpgradeConfig.getInstance();
            panelTypePref.setEnabled(true);
        }
        // The same extra is read once more so that at most one of the timeout or auto-lock dialogs
        // opens, and the key is then passed on to the default-app setup.
        String extraSettingKey = null;
        if (hostActivity.getIntent() != null) {
            extraSettingKey = hostActivity.getIntent().getStringExtra("EXTRA_SETTING_KEY");
        }
        if ("OPEN_SCREENTIMEOUT_SELECTION".equalsIgnoreCase(extraSettingKey)) {
            showScreenTimeoutDialog();
        } else if ("OPEN_AUTOLOCK_SELECTION".equalsIgnoreCase(extraSettingKey)) {
            showAutoLockDialog();
        }

        // isInit is true, so when the cached app lists are missing this starts the background
        // app-list task with the requested key.
        setupDefaultAppPreferences(hostActivity.getApplicationContext(), extraSettingKey, true);

        // Sets the margin and gravity controls for the stored panel type before the screen is
        // shown.
        updatePanelTypeDependents();

        BaseBundle extras = hostActivity.getIntent().getExtras();
        if (extras != null && "REQUEST_PERMISSION".equalsIgnoreCase(extras.getString("EXTRA_SETTING_KEY"))) {
            // The overlay permission screen is started only when this app can't draw overlays yet;
            // request code 0 identifies the result.
            if (!Settings.canDrawOverlays(hostActivity)) {
                Intent intentSetting = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + hostActivity.getPackageName()));
                // Start the overlay permission screen for a result through the fragment manager
                if (getHost() == null) {
                    throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                }
                startActivityForResult(intentSetting, 0);
            }
        }

        appVersionPref = (PreferenceScreen) findPreference(getString(R.string.key_app_version));
        // If the package can't be found, the version summary is left unset and the trace is
        // printed.
        try {
            PackageInfo pInfo = hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0);
            String version = pInfo.versionName;
            if (appVersionPref != null) {
                appVersionPref.setSummary(version);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        deviceIdPref = (PreferenceScreen) findPreference(getString(R.string.key_device_id));

        deviceId = Settings.Secure.getString(hostActivity.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
        if (deviceIdPref != null) {
            deviceIdPref.setSummary(deviceId);
        }

        // Only resolutions no larger than the real display width that VideoSizeHelper also accepts
        // are offered, from highest to lowest.
        videoResolutionPref = (ListPreference) findPreference(getString(R.string.key_video_resolution));
        Point screenSize = DeviceHelper.getRealDisplaySize(hostActivity);

        int[] resolutions = {1440, 1080, 720, 480, 360};
        String[] resolutionLabels = {"1440p", "1080p", "720p", "480p", "360p"};

        ArrayList<String> entries = new ArrayList<>();
        ArrayList<String> entryValues = new ArrayList<>();

        for (int i = 0; i < resolutions.length; i++) {
            if (screenSize.x >= resolutions[i] && VideoSizeHelper.isResolutionSupported(hostActivity, resolutions[i])) {
                entries.add(resolutionLabels[i]);
                entryValues.add(String.valueOf(resolutions[i]));
            }
        }

        // The first kept entry is the highest resolution that fits, so it becomes both the default
        // and the ceiling. On a 1080-wide screen where every size is supported, the entries are
        // 1080p, 720p, 480p and 360p, and the default is 1080.
        // With no entry kept, the default is 720, the width the recorder itself falls back to.
        int defaultResVal = entryValues.isEmpty() ? 720 : Integer.parseInt(entryValues.get(0));
        // 1440 is used when the stored value can't be parsed, so a missing value is pushed down to
        // the default by the range check below whenever the default is lower than 1440.
        int savedResVal = 1440;
        try {
            savedResVal = Integer.parseInt(videoResolutionPref.getValue());
            // With the KEY_REMOVE_480P flag set, a stored 480 is moved to 360, and any failure to
            // write that value is ignored.
            if (savedResVal == 480 && AppPrefs.getSharedBoolean(hostActivity, "KEY_REMOVE_480P")) {
                savedResVal = 360;
                try {
                    videoResolutionPref.setValue(String.valueOf(360));
                } catch (Exception ignored){}
            }
        } catch (Exception e) {
        }

        // The stored value must lie between 360 and the default. For example, a stored 1440 on a
        // 1080-wide screen is reset to 1080, and a stored value below 360 is raised to the
        // default.
        if (savedResVal > defaultResVal || savedResVal < 360) {
            videoResolutionPref.setValue(String.valueOf(defaultResVal));
        }

        // The lists are copied into arrays because ListPreference takes arrays for its entries and
        // entry values.
        String entryArray[] = new String[entries.size()];
        entryArray = entries.toArray(entryArray);
        String entryValueArray[] = new String[entryValues.size()];
        entryValueArray = entryValues.toArray(entryValueArray);

        videoResolutionPref.setEntries(entryArray);
        videoResolutionPref.setEntryValues(entryValueArray);
        videoResolutionPref.setDefaultValue(String.valueOf(defaultResVal));

        // These listeners are set last, after every field they read in their handlers has been
        // assigned.
        panelTypePref.setOnPreferenceChangeListener(this);
        screenTimeoutPref.setOnPreferenceClickListener(this);
        autoLockPref.setOnPreferenceClickListener(this);
        deviceIdPref.setOnPreferenceClickListener(this);
        appVersionPref.setOnPreferenceClickListener(this);
    }

    /**
     * Fills the eight default-app lists from the cached label and package arrays and, when key
     * names a tile, opens that tile's picker. isInit controls whether the app-list task is
     * started.
     */
    public final void setupDefaultAppPreferences(Context mContext, String key, boolean isInit) {
        final String[] appLabels = loadStringArray(mContext, "KEY_ENTRIES");
        final String[] appPackages = loadStringArray(mContext, "KEY_ENTRIES_VALUES");

        // The two arrays are parallel, so empty or unequal lengths count as no cache. On init the
        // progress dialog is shown, defaults are applied and the task runs with the requested key.
        // On any call the method then returns without filling the lists.
        if (appLabels.length == 0 || appPackages.length == 0 || appLabels.length != appPackages.length) {
            if (isInit) {
                showProgressDialog(true);
                setDefaultApps(mContext);
                Executors.newSingleThreadExecutor().execute(new AppListTask(SettingsFragment.this, key, 0));
            }
            return;
        }

        // Unlike the first-run path above, the requested key is not passed to the task.
        if (isInit) {
            // Refresh the cached app list in the background
            Executors.newSingleThreadExecutor().execute(new AppListTask(SettingsFragment.this, "", 0));
        }
        // Hides the progress dialog that the first-run path may have shown.
        showProgressDialog(false);

        // setDefaultApps resets all eight preferences, not just these two, when either of them has
        // a null value.
        if (aiAppPref != null && transAppPref != null) {
            // Fallback: If app list cache missed these, manually set defaults
            if (aiAppPref.getValue() == null || transAppPref.getValue() == null) {
                setDefaultApps(mContext);
            }
        }
        // A summary of "%s" makes the ListPreference show the label of its selected entry. Each
        // list is filled only if the XML defines it.
        if (cameraAppPref != null) {
            cameraAppPref.setEntries(appLabels);
            cameraAppPref.setEntryValues(appPackages);
            cameraAppPref.setSummary("%s");
        }
        if (calculatorAppPref != null) {
            calculatorAppPref.setEntries(appLabels);
            calculatorAppPref.setEntryValues(appPackages);
            calculatorAppPref.setSummary("%s");
        }
        if (clockAppPref != null) {
            clockAppPref.setEntries(appLabels);
            clockAppPref.setEntryValues(appPackages);
            clockAppPref.setSummary("%s");
        }
        if (voiceAppPref != null) {
            voiceAppPref.setEntries(appLabels);
            voiceAppPref.setEntryValues(appPackages);
            voiceAppPref.setSummary("%s");
        }
        if (noteAppPref != null) {
            noteAppPref.setEntries(appLabels);
            noteAppPref.setEntryValues(appPackages);
            noteAppPref.setSummary("%s");
        }
        if (calendarAppPref != null) {
            calendarAppPref.setEntries(appLabels);
            calendarAppPref.setEntryValues(appPackages);
            calendarAppPref.setSummary("%s");
        }
        if (aiAppPref != null) {
            aiAppPref.setEntries(appLabels);
            aiAppPref.setEntryValues(appPackages);
            aiAppPref.setSummary("%s");
        }
        if (transAppPref != null) {
            transAppPref.setEntries(appLabels);
            transAppPref.setEntryValues(appPackages);
            transAppPref.setSummary("%s");
        }

        // These stay null when the key matches none of the cases, and then no dialog opens.
        String defaultPackage = null;
        String prefKey = null;
        String dialogTitle = null;
        Preference appPref = null;
        if (key != null && key.length() > 0) {
            switch (key) {
                case "OPEN_CLOCK_SELECTION":
                    prefKey = mContext.getString(R.string.key_default_app_clock);
                    appPref = clockAppPref;
                    // The tile's default package is preselected only when it is installed;
                    // otherwise defaultPackage stays null.
                    if (DeviceHelper.isPackageInstalled(mContext, TimerTile.getDefaultPackage(mContext))) {
                        defaultPackage = TimerTile.getDefaultPackage(mContext);
                    }
                    dialogTitle = mContext.getString(R.string.title_setting_timer);
                    break;
                case "OPEN_CAMERA_SELECTION":
                    prefKey = mContext.getString(R.string.key_default_app_camera);
                    appPref = cameraAppPref;
                    if (DeviceHelper.isPackageInstalled(mContext, CameraTile.getDefaultPackage(mContext))) {
                        defaultPackage = CameraTile.getDefaultPackage(mContext);
                    }
                    dialogTitle = mContext.getString(R.string.title_setting_camera);
                    break;
                case "OPEN_VOICE_SELECTION":
                    prefKey = mContext.getString(R.string.key_default_app_voice);
                    appPref = voiceAppPref;
                    if (DeviceHelper.isPackageInstalled(mContext, VoiceMemoSetting.getDefaultVoiceApp(mContext))) {
                        defaultPackage = VoiceMemoSetting.getDefaultVoiceApp(mContext);
                    }
                    dialogTitle = mContext.getString(R.string.title_setting_voice);
                    break;
                case "OPEN_CALCULATOR_SELECTION":
                    prefKey = mContext.getString(R.string.key_default_app_calculator);
                    appPref = calculatorAppPref;
                    if (DeviceHelper.isPackageInstalled(mContext, CalculatorTile.getDefaultPackage(mContext))) {
                        defaultPackage = CalculatorTile.getDefaultPackage(mContext);
                    }
                    dialogTitle = mContext.getString(R.string.title_setting_calculator);
                    break;
                case "OPEN_NOTE_SELECTION":
                    prefKey = mContext.getString(R.string.key_default_app_note);
                    appPref = noteAppPref;
                    if (DeviceHelper.isPackageInstalled(mContext, NoteTile.getDefaultPackage(mContext))) {
                        defaultPackage = NoteTile.getDefaultPackage(mContext);
                    }
                    dialogTitle = mContext.getString(R.string.title_setting_note);
                    break;
                case "OPEN_CALENDAR_SELECTION":
                    prefKey = mContext.getString(R.string.key_default_app_calendar);
                    appPref = calendarAppPref;
                    if (DeviceHelper.isPackageInstalled(mContext, CalendarTile.getDefaultPackage(mContext))) {
                        defaultPackage = CalendarTile.getDefaultPackage(mContext);
                    }
                    dialogTitle = mContext.getString(R.string.title_setting_calendar);
                    break;
                case "OPEN_AI_SELECTION":
                    prefKey = mContext.getString(R.string.key_default_app_ai);
                    appPref = aiAppPref;
                    if (DeviceHelper.isPackageInstalled(mContext, AiTile.getDefaultPackage(mContext))) {
                        defaultPackage = AiTile.getDefaultPackage(mContext);
                    }
                    dialogTitle = mContext.getString(R.string.title_setting_ai);
                    break;
                case "OPEN_TRANS_SELECTION":
                    prefKey = mContext.getString(R.string.key_default_app_trans);
                    appPref = transAppPref;
                    if (DeviceHelper.isPackageInstalled(mContext, TranslateTile.getDefaultPackage(mContext))) {
                        defaultPackage = TranslateTile.getDefaultPackage(mContext);
                    }
                    dialogTitle = mContext.getString(R.string.title_setting_trans);
                    break;
            }

            // index -1 leaves nothing preselected. It becomes the position of the tile's default
            // package in appPackages, compared ignoring case; a match at appPackages[3] preselects
            // row 3.
            if (appPref != null) {
                final ListPreference listPreference = (ListPreference) appPref;

                int index = -1;
                if (defaultPackage != null) {
                    for (int i = 0; i < appPackages.length; i++) {
                        if (defaultPackage.equalsIgnoreCase(String.valueOf(appPackages[i]))) {
                            index = i;
                            break;
                        }
                    }
                }

                // The chosen row is handled by ListPreferenceSelectClickListener, which gets the
                // parallel arrays, the preference key and the list to update.
                new AlertDialog.Builder(hostActivity)
                        .setTitle(dialogTitle)
                        .setSingleChoiceItems(appLabels, index, new ListPreferenceSelectClickListener(SettingsFragment.this, appPackages, appLabels, prefKey, listPreference))
                        .setNegativeButton(R.string.action_cancel, new DismissDialogClickListener())
                        .show();
            }
        }
    }

    /**
     * Reads the stored panel type: the list type enables the bottom-margin bar and disables
     * gravity, and any other type does the reverse. Both preferences are used without a null
     * check.
     */
    public final void updatePanelTypeDependents() {
        Context mContext = hostActivity.getApplicationContext();
        if (AppPrefs.isPanelTypeList(mContext)) {
            marginBottomSeekBar.setEnabled(true);
            panelGravityPref.setEnabled(false);
        } else {
            marginBottomSeekBar.setEnabled(false);
            panelGravityPref.setEnabled(true);
        }

    }

    @Override
    public final void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        super.setPreferenceScreen(preferenceScreen);
        clearIconSpace(preferenceScreen);
    }

    /**
     * Walks the preference tree depth first, turning off reserved icon space on every preference
     * and recursing into each group's children.
     */
    public static void clearIconSpace(Preference preference) {
        if (preference.isIconSpaceReserved()) {
            preference.setIconSpaceReserved(false);
        }
        if (preference instanceof PreferenceGroup) {
            final PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            for (int i = 0, count = preferenceGroup.getPreferenceCount(); i < count; i++) {
                clearIconSpace(preferenceGroup.getPreference(i));
            }
        }
    }

    @Override
    public final androidx.preference.PreferenceGroupAdapter onCreateAdapter(PreferenceScreen preferenceScreen) {
         clearIconSpace(preferenceScreen);
        return new androidx.preference.PreferenceGroupAdapter(preferenceScreen);
    }

    @Override
    public final boolean onPreferenceChange(Preference paramPreference, Object  newValue) {
        Context mContext = hostActivity.getApplicationContext();
        final String key = paramPreference.getKey();
        newValue.toString();
        if (key == null) {
            return false;
        }

        if (key.equals(panelTypePref.getKey())) {
            // The change listener runs before the new value is persisted, so this reads the panel
            // type in effect before the change.
            if (AppPrefs.isPanelTypeList(mContext)) {
                AppPrefs.putSharedValue(hostActivity.getApplicationContext(), "KEY_LIST_GUIDE", true);

            }
            // The 20 ms delay lets the new value be saved first, so updatePanelTypeDependents
            // reads the type just chosen.
            mainHandler.postDelayed(this::updatePanelTypeDependents, 20);
        }

        return true;
    }

    /**
     * Lists the apps with a MEDIA_BUTTON broadcast receiver, sorted by display name, as the music
     * player choices, with an auto-pick entry first. When init is true, it also opens a selection
     * dialog with the saved player preselected.
     */
    public final void loadMusicPlayerPicker(Activity activity, boolean init) {
        final List<ResolveInfo> receivers = hostActivity.getPackageManager().queryBroadcastReceivers(new Intent("android.intent.action.MEDIA_BUTTON"),
                PackageManager.GET_SIGNATURES);
        Collections.sort(receivers, new ResolveInfo.DisplayNameComparator(activity.getPackageManager()));

        if (receivers != null) {
            List<String> packages = new ArrayList<String>();
            // A receiver is dropped when its package is null, excluded by MusicAppFilter, or
            // already listed. i-- recheck the index that the next receiver has just shifted into,
            // so the first receiver of each package in sort order is kept.
            for (int i = 0; i < receivers.size(); i++) {
                String packageName = receivers.get(i).activityInfo.packageName;
                if (packageName != null && !MusicAppFilter.isExcluded(packageName) && !packages.contains(packageName)) {
                    packages.add(packageName);
                } else {
                    receivers.remove(i);
                    i--;
                }
            }
        }

        // One extra slot holds the auto-pick entry, so receiver i lands at index i + 1. Two
        // players A and B give the labels [auto-pick, A, B].
        CharSequence[] labels = new CharSequence[receivers.size() + 1];
        CharSequence[] values = new CharSequence[receivers.size() + 1];

        labels[0] = activity.getString(R.string.music_auto_pick_app);
        values[0] = activity.getString(R.string.pref_music_auto_pick_app);
        int i = 0;
        while (i < receivers.size()) {
            labels[i + 1] = receivers.get(i).loadLabel(activity.getPackageManager());
            values[i + 1] = receivers.get(i).activityInfo.packageName;
            i++;

        }
        musicAppPref.setEntries(labels);
        musicAppPref.setEntryValues(values);
        if (init) {
            // The saved package is matched ignoring case against all values, including the
            // auto-pick value at index 0; with no match, index stays -1 and nothing is
            // preselected.
            String savedPackage = AppPrefs.getInstalledMusicApp(hostActivity);
            int index = -1;
            if (savedPackage != null) {
                for (int j = 0; j < values.length; j++) {
                    if (savedPackage.equalsIgnoreCase(String.valueOf(values[j]))) {
                        index = j;
                        break;
                    }
                }
            }

            new AlertDialog.Builder(hostActivity).setTitle(getString(R.string.title_dialog_select_music_player))
                    .setSingleChoiceItems(labels, index, new MusicAppSelectClickListener(SettingsFragment.this, values, labels)).setNegativeButton(R.string.action_cancel, new DismissDialogClickListener())
                    .show();
        }

    }

    @Override
    public final boolean onPreferenceClick(Preference paramPreference) {
        final String key = paramPreference.getKey();

        if (key.equals(screenTimeoutPref.getKey())) {
            showScreenTimeoutDialog();
            return true;
        } else if (key.equals(autoLockPref.getKey())) {
            showAutoLockDialog();
            return true;
        } else if (key.equals(deviceIdPref.getKey())) {
            ClipboardManager clipboard = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.app_device_id), deviceId);
            clipboard.setPrimaryClip(clip);
            // The toast is shown only below API level 31 (Android 12).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                Toast.makeText(hostActivity.getApplicationContext(), getString(R.string.copied), Toast.LENGTH_LONG).show();
            }

            return true;
        } else if (key.equals(appVersionPref.getKey())) {
            // Every fifth tap sets the KEY_ENABLE_PREMIUM_CONTROLS_FOR_TEST flag and starts the
            // count again.
            premiumTapCount++;
            if (premiumTapCount >= maxPremiumTaps) {
                AppPrefs.putSharedValue(hostActivity, "KEY_ENABLE_PREMIUM_CONTROLS_FOR_TEST", true);
                premiumTapCount = 0;
            }

            return true;
        }

        return false;
    }

    /**
     * Logs the selected panel background when a background change is pending.
     */
    @Override
    public final void onDestroy() {
        if (backgroundResetPending) {
            // The two arrays are parallel: if the stored background equals the string of
            // panelBackgrounds[i], eventNames[i] is logged. A light background logs
            // "event_bg_light", and a value matching none of them logs nothing.
            int[] panelBackgrounds = {R.string.pref_panel_background_auto, R.string.pref_panel_background_dark,R.string.pref_panel_background_light, R.string.pref_panel_background_trans, R.string.pref_panel_background_image};
            String[] eventNames  = {"event_bg_auto", "event_bg_dark","event_bg_light", "event_bg_trans", "event_bg_pics"};

            // Returning here also skips super.onDestroy().
            if (getActivity() == null) {
                return;
            }
            Context mContext = getActivity().getApplicationContext();


            String panelBackground =  AppPrefs.getPanelBackgroundColor(mContext);
            for (int i = 0, stylesCount = panelBackgrounds.length; i < stylesCount; i++) {
                String style = mContext.getString(panelBackgrounds[i]);
                if (style.equals(panelBackground)) {
                    Analytics.logEvent(getActivity().getApplicationContext(), eventNames[i]);
                    break;
                }
            }

        }
        // Marks the lifecycle callback as handled
        super.onDestroy();
    }


    /**
     * Selects each tile's default app and shows its label as the summary.
     */
    public final void setDefaultApps(Context mContext) {
            // Writes a value and a label summary to all eight lists without null checks, so each
            // of them must exist. setupDefaultAppPreferences later replaces these summaries with
            // "%s" when the cached lists are present.
            String packageName = CameraTile.getDefaultPackage(mContext);
            String appLabel = DeviceHelper.getAppLabel(mContext, packageName);
            cameraAppPref.setValue(packageName);
            cameraAppPref.setSummary(appLabel);

            packageName = CalculatorTile.getDefaultPackage(mContext);
            appLabel = DeviceHelper.getAppLabel(mContext, packageName);
            calculatorAppPref.setValue(packageName);
            calculatorAppPref.setSummary(appLabel);

            packageName = TimerTile.getDefaultPackage(mContext);
            appLabel = DeviceHelper.getAppLabel(mContext, packageName);
            clockAppPref.setValue(packageName);
            clockAppPref.setSummary(appLabel);

            packageName = VoiceMemoSetting.getDefaultVoiceApp(mContext);
            appLabel = DeviceHelper.getAppLabel(mContext, packageName);
            voiceAppPref.setValue(packageName);
            voiceAppPref.setSummary(appLabel);

            packageName = NoteTile.getDefaultPackage(mContext);
            appLabel = DeviceHelper.getAppLabel(mContext, packageName);
            noteAppPref.setValue(packageName);
            noteAppPref.setSummary(appLabel);

            packageName = CalendarTile.getDefaultPackage(mContext);
            appLabel = DeviceHelper.getAppLabel(mContext, packageName);
            calendarAppPref.setValue(packageName);
            calendarAppPref.setSummary(appLabel);

            packageName = AiTile.getDefaultPackage(mContext);
            appLabel = DeviceHelper.getAppLabel(mContext, packageName);
            aiAppPref.setValue(packageName);
            aiAppPref.setSummary(appLabel);

            packageName = TranslateTile.getDefaultPackage(mContext);
            appLabel = DeviceHelper.getAppLabel(mContext, packageName);
            transAppPref.setValue(packageName);
            transAppPref.setSummary(appLabel);

    }

}
