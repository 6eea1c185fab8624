/*
 * Keeps one shared controller that turns system broadcasts and panel click actions into panel
 * redraws, toasts, activity launches and delayed widget updates. getInstance stores the
 * application context in a static field and then creates the singleton, whose constructor builds
 * one BasePanel per setting type into panelMap and picks the active ones with loadPanels.
 * handleIntent, reached through receiver, lets the active panels claim the action, builds an
 * optional RemoteViews overlay (flash levels, upgrade prompt, permission or download view) and
 * decides whether to redraw. scheduleUpdate then posts an UpdateCheckTask, keeping only the latest
 * one. The torch, content-observer and tethering callbacks re-enter this path by broadcasting the
 * panel update action.
 */
package app.calvovo.util;

import app.notification.NotificationData;
import app.notification.NotificationHelper;
import app.notification.NotificationUtil;
import app.notification.VibrationUtils;

import app.panel.BasePanel;
import app.panel.ItemModel;

import app.prefs.AppPrefs;
import app.prefs.SettingItems;

import app.tiles.HotspotTile;
import app.tiles.TetheringCallback;

import settings.flash.FlashSetting;

import panel2.PanelViews;

import app.permission.PermissionUtils;

import app.cocktail.RemoteViewsHelper;

import remoteconfig.ConfigValues;

import analytics.Analytics;

import compat.CocktailCompat;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import android.preference.PreferenceManager;

import com.velnedor.controlcenter.activity.MainActivity;
import com.velnedor.controlcenter.activity.PermissionActivity;
import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;
import com.velnedor.controlcenter.freegg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A single shared instance is meant to be obtained through getInstance, which must run before the
 * constructor because the constructor reads the static appContext that getInstance sets.
 */
public final class PanelController {
    /**
     * Created lazily inside the synchronized getInstance and never reset in this class, so every
     * caller after the first gets the same object and the same panels.
     */
    public static PanelController instance;
    /**
     * Overwritten with the application context on every getInstance call. The constructor, the
     * torch callback, refreshPanel and isPremiumControl all read it, so it is null until
     * getInstance has run once.
     */
    public static Context appContext;
    /**
     * Holds the last toast shown by handleIntent so that the next message can cancel it before a
     * new one appears.
     */
    public static Toast toast;
    /**
     * Taken from the remote config key "enable_cache" in the constructor; it becomes true when the
     * config object is null or reading it throws.
     */
    public boolean cacheEnabled = false;
    /**
     * Active panels in the order returned by SettingItems.loadSettingList. The objects are shared
     * with panelMap, and the list is rebuilt by loadPanels whenever it is found null or empty.
     */
    public ArrayList<BasePanel> panels;
    /**
     * Holds one panel per setting type for which createSettingItem returned non-null. It is filled
     * once in the constructor, so state kept on a panel, such as FlashSetting.flashOn, survives
     * later calls to loadPanels.
     */
    public final HashMap<BasePanel.SettingType, BasePanel> panelMap;
    /**
     * Last battery status seen by handleIntent. It is static, so it is shared by all calls; the
     * initial -1 matches the default that handleIntent uses when the status extra is missing.
     */
    public static int lastBatteryStatus = -1;
    /**
     * Last battery capacity percentage read from BatteryManager, compared against the new reading
     * when the charging status has not changed.
     */
    public static int lastBatteryLevel = 0;
    /**
     * Main-looper handler on which scheduleUpdate posts UpdateCheckTask and from which it removes
     * the previous task.
     */
    public final Handler delayHandler;
    public final Handler handler;
    /**
     * Mirrors the torch state that torchCallback reports for the chosen flash camera. handleIntent
     * uses it, not FlashSetting.flashOn, to pick the flash icon and the toggle label.
     */
    public boolean torchOn;
    public final CameraManager.TorchCallback torchCallback;
    public final TetheringCallback tetheringCallback;
    /**
     * Any change it is notified of only requests a redraw through refreshPanel.
     */
    public final ContentObserver observer;
    public boolean supportsEdgePanels;
    public final Handler mainHandler;
    /**
     * Built in the constructor with the appContext current at that moment.
     */
    public final RecordingResultHandler recordingResultHandler;
    /**
     * Setting types that count as premium. It may be null after construction, and isPremiumControl
     * fetches it again in that case.
     */
    public ArrayList<BasePanel.SettingType> premiumTypes;
    /**
     * The task last posted by scheduleUpdate, kept so that the next call can remove it from
     * delayHandler before posting a new one.
     */
    public UpdateCheckTask pendingUpdate;

    /**
     * Forwards every broadcast it receives to handleIntent on the owning controller; the actions
     * it is meant to hear are those built by createFilter.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            PanelController.this.handleIntent(context, intent);
        }
    };

    /**
     * Requires appContext to be set already, which getInstance does before calling it. panelMap
     * must be filled before loadPanels runs, because loadPanels only looks panels up in that map
     * and would otherwise produce an empty list.
     */
    public PanelController() {
        this.torchOn = false;
        this.supportsEdgePanels = false;
        this.torchCallback =
                new CameraManager.TorchCallback() {
                    @Override
                    public final void onTorchModeChanged(String cameraId, boolean torchOn) {
                        super.onTorchModeChanged(cameraId, torchOn);
                        // The camera list is scanned again on every torch event, so a camera found
                        // at one event is not cached for the next.
                        CameraManager cameraManager =
                                (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
                        // Prefer a back camera with flash, otherwise fall back to a front one
                        String flashCameraId = null;
                        if (cameraManager != null) {
                            try {
                                // The loop stops at the first back camera that has a flash. A
                                // front camera with a flash is only kept as a candidate, and later
                                // front cameras overwrite it. Example: ids "0" and "1" front with
                                // flash and "2" back with flash gives "2"; without "2" it gives
                                // "1".
                                for (String id : cameraManager.getCameraIdList()) {
                                    CameraCharacteristics characteristics =
                                            cameraManager.getCameraCharacteristics(id);
                                    int facing =
                                            characteristics.get(CameraCharacteristics.LENS_FACING)
                                                    .intValue();
                                    if (facing == CameraCharacteristics.LENS_FACING_BACK
                                            && characteristics
                                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                                            .booleanValue()) {
                                        flashCameraId = id;
                                        break;
                                    }
                                    if (facing == CameraCharacteristics.LENS_FACING_FRONT
                                            && characteristics
                                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                                            .booleanValue()) {
                                        flashCameraId = id;
                                    }
                                }
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        // Torch events for any other camera, or events when no camera with a flash
                        // was found, change nothing and do not redraw. The id comparison ignores
                        // case.
                        if (flashCameraId != null && flashCameraId.equalsIgnoreCase(cameraId)) {
                            PanelController.this.torchOn = torchOn;
                            // The list can be empty here, so it is reloaded first; the loop below
                            // would otherwise find no FlashSetting to update.
                            if ((PanelController.this.panels == null)
                                    || (PanelController.this.panels.size() == 0)) {
                                PanelController.this.loadPanels(appContext);
                            }
                            // Only the first FlashSetting in the active list gets the new state;
                            // the loop stops there.
                            for (int i = 0; i < PanelController.this.panels.size(); i++) {
                                if (PanelController.this.panels.get(i)
                                        instanceof FlashSetting) {
                                    ((FlashSetting) PanelController.this.panels.get(i))
                                            .flashOn = torchOn;
                                    break;
                                }
                            }
                            // The redraw is requested by broadcast, so it goes through receiver
                            // and handleIntent like any other update.
                            refreshPanel(PanelController.this);
                        }
                    }

                    @Override
                    public final void onTorchModeUnavailable(String cameraId) {
                        super.onTorchModeUnavailable(cameraId);
                    }
                };
        this.tetheringCallback =
                new TetheringCallback() {
                    @Override
                    public final void onStarted() {
                        // Polls HotspotTile.isHotspotEnabled every 500 ms and stops once it
                        // reports enabled or more than 3000 ms have passed, then redraws either
                        // way. The wait sleeps on the calling thread; because the check comes
                        // before each sleep, it can last up to about 3.5 seconds. Example: enabled
                        // after 1.2 s gives checks at 0, 0.5, 1.0 and 1.5 s and a redraw at about
                        // 1.5 s.
                        long current = System.currentTimeMillis();
                        while (!HotspotTile.isHotspotEnabled((Context) source)
                                && System.currentTimeMillis() - current <= 3000L) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        refreshPanel(PanelController.this);
                    }

                    @Override
                    public final void onFailed() {}
                };
        final Looper mainLooper = Looper.getMainLooper();
        this.observer =
                new ContentObserver(new Handler(mainLooper)) {
                    @Override
                    public final void onChange(boolean selfChange) {
                        PanelController.refreshPanel(PanelController.this);
                    }
                };
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.recordingResultHandler = new RecordingResultHandler(appContext);
        Context context = appContext;
        this.panelMap = new HashMap<>();
        // createSettingItem may return null for a type; that type is skipped, so panelMap can hold
        // fewer entries than the full type list and loadPanels will drop it too.
        ArrayList<BasePanel.SettingType> allSettingTypeList = SettingItems.getAllSettingTypes();
        for (int i = 0; i < allSettingTypeList.size(); i++) {
            BasePanel item = SettingItems.createSettingItem(context, allSettingTypeList.get(i));
            if (item != null) {
                this.panelMap.put(allSettingTypeList.get(i), item);
            }
        }
        loadPanels(appContext);
        this.delayHandler = new Handler(mainLooper);
        this.handler = new Handler(mainLooper);
        // ensureConfigured is called before remoteConfig is read; remoteConfig can still be null
        // afterwards, which the ternary below treats as true.
        ProUpgradeConfig upgradeConfig = ProUpgradeConfig.getInstance();
        try {
            upgradeConfig.ensureConfigured();
            ConfigValues config = upgradeConfig.remoteConfig;
            cacheEnabled = config != null ? config.getBoolean("enable_cache") : true;
        } catch (Exception e) {
            e.printStackTrace();
            cacheEnabled = true;
        }
        // supportsEdgePanels is read once here. It chooses the "_4" drawables in the flash level
        // view.
        supportsEdgePanels = DeviceHelper.supportsEdgePanels(appContext);
        // May return null; isPremiumControl reads it again lazily in that case.
        premiumTypes = ProUpgradeConfig.getInstance().getProControls();
    }

    /**
     * The controller argument is not used. A broadcast is sent with the static appContext, so
     * nothing is drawn directly here, and nothing is sent while appContext is still null.
     */
    public static void refreshPanel(PanelController controller) {
        sendUpdateBroadcast(appContext);
    }

    /**
     * Builds the filter for receiver from the system and app actions that handleIntent handles.
     * The battery action is added only when the key_show_battery_time preference is true, which is
     * its default.
     */
    public static IntentFilter createFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.RINGER_MODE_CHANGED");
        filter.addAction("android.intent.action.MEDIA_BUTTON");
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.intent.action.AIRPLANE_MODE");
        filter.addAction("android.nfc.action.ADAPTER_STATE_CHANGED");
        filter.addAction("android.app.action.INTERRUPTION_FILTER_CHANGED");
        filter.addAction("com.velnedor.controlcenter.freegg.UPDATE_PANEL");
        filter.addAction("com.velnedor.controlcenter.freegg.UPDATE_MUSIC");
        filter.addAction("com.velnedor.controlcenter.freegg.INTENT_ACTION_MUSIC_BUTTON");
        // Any exception while reading the preference is swallowed, and the filter is returned
        // without the battery action.
        try {
            if (context.getSharedPreferences(
                    PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
                    .getBoolean(context.getString(
                            R.string.key_show_battery_time), true)) {
                filter.addAction("android.intent.action.BATTERY_CHANGED");
            }
        } catch (Exception e) {
        }
        return filter;
    }

    /**
     * Returns true unless the remote config exists and its "enable_locking_premium_controls" flag
     * is false; a null config or an exception both give true, so locking stays on by default.
     */
    public static boolean isLockingEnabled() {
        ProUpgradeConfig upgradeConfig = ProUpgradeConfig.getInstance();
        try {
            upgradeConfig.ensureConfigured();
            ConfigValues config = upgradeConfig.remoteConfig;
            if (config != null) {
                return config.getBoolean("enable_locking_premium_controls");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the stored intensity step with a default of 1 and multiplies by 20, so step 0 gives 0
     * and no vibration, and step 3 gives 60.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator =
                (Vibrator)
                        context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SharedPreferences prefs =
                context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        String key = context.getString(R.string.key_preference_vibration_intensity);
        int intensity = prefs.getInt(key, 1) * 20;
        if (intensity > 0) {
            // On Android O and later the pattern is built from twice the intensity, for example
            // step 3 gives 120, and plays with alarm usage. Older versions vibrate for a fixed 10
            // ms whatever the step, as long as it is above zero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                        VibrationUtils.createVibrationPattern(intensity * 2),
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .build());
            } else {
                vibrator.vibrate(10L);
            }
        }
    }

    /**
     * Checks in a fixed order: a testing override unlocks everything, then locking being disabled
     * unlocks everything, and only after that is the type looked up in premiumTypes. A null
     * premium list also counts as not premium.
     */
    public final boolean isPremiumControl(BasePanel.SettingType type) {
        boolean enableTestingMode;
        ProUpgradeConfig upgradeConfig = ProUpgradeConfig.getInstance();
        try {
            upgradeConfig.ensureConfigured();
            ConfigValues config = upgradeConfig.remoteConfig;
            enableTestingMode =
                    config != null ? config.getBoolean("enable_testing_premium_controls")
                            : false;
        } catch (Exception e) {
            e.printStackTrace();
            enableTestingMode = false;
        }
        // The override needs both the remote "enable_testing_premium_controls" flag and the local
        // KEY_ENABLE_PREMIUM_CONTROLS_FOR_TEST preference. Either one alone has no effect.
        if (enableTestingMode
                && AppPrefs.getSharedBoolean(
                appContext,
                "KEY_ENABLE_PREMIUM_CONTROLS_FOR_TEST")) {
            return false;
        }
        if (!isLockingEnabled()) {
            return false;
        }
        // Retries the lookup done in the constructor, because that one may have returned null.
        if (premiumTypes == null) {
            premiumTypes = ProUpgradeConfig.getInstance().getProControls();
        }
        if (premiumTypes == null) {
            return false;
        }
        // Compares with ==, so a type matches only when it is the same object as one of the list
        // entries.
        Iterator<BasePanel.SettingType> it = premiumTypes.iterator();
        while (it.hasNext()) {
            if (type == it.next()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles one broadcast or click. It lets the active panels claim the action, builds at most
     * one overlay RemoteViews, picks the refresh, toast, delay and update flags, and hands them to
     * scheduleUpdate. A null intent or a null action returns before anything else happens.
     */
    public final void handleIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // The saved language is applied to both contexts because getString is called on each
        // further down, and the texts should come out in that language.
        DeviceHelper.applySavedLanguage(context);
        DeviceHelper.applySavedLanguage(applicationContext);
        // Every action is sent to analytics except the long-press volume action.
        if (!"com.velnedor.controlcenter.freegg.INTENT_ACTION_LONGPRESS_VOLUME"
                .equals(action)) {
            Analytics.trackAction(applicationContext, action);
        }
        // A stored -1 means no page has been saved yet, so page 1 is used. The NEXT_PAGE and
        // PRE_PAGE branches below replace it with 2 and 1.
        int targetPage = AppPrefs.getSharedInt(context, "KEY_LAST_PANEL_PAGE");
        if (targetPage == -1) {
            targetPage = 1;
        }
        // A list-adapter click carries the real action in an extra. When that extra is missing,
        // the wrapper action is kept and dispatched as it is.
        if (action.equalsIgnoreCase(
                "com.velnedor.controlcenter.freegg.COCKTAIL_LIST_ADAPTER_CLICK_ACTION")) {
            String extraAction =
                    intent.getStringExtra("com.velnedor.controlcenter.freegg.EXTRA_ACTION");
            if (extraAction != null) {
                action = extraAction;
            }
        }
        // Reloading here guarantees the panel loop below has panels to ask, unless loadSettingList
        // itself returns nothing.
        if ((panels == null) || (panels.size() == 0)) {
            loadPanels(context);
        }
        // The first panel whose resolveAction reports enabled claims the action, and its state is
        // kept. If no panel claims it, state holds the last panel's result, or the freshly built
        // PanelState when the list is empty.
        BasePanel.PanelState state = new BasePanel.PanelState();
        int i = 0;
        while (i < panels.size()) {
            state = panels.get(i).resolveAction(context, action);
            if (state.enabled) {
                break;
            }
            i++;
        }
        // The flash level view is built only when a flash tile qualifies for it
        boolean showFlashControls = false;
        // On edge-panel devices the flash view is shown whenever a FlashSetting is active and the
        // KEY_SHOW_FLASH_LEVEL preference is set. On other devices it needs the flash to be on.
        // Both also need Android 13 or later, or a true flashStrengthResult.
        if (DeviceHelper.supportsEdgePanels(context)) {
            Iterator<BasePanel> iterator = panels.iterator();
            while (iterator.hasNext()) {
                BasePanel panel = iterator.next();
                if ((panel instanceof FlashSetting)
                        && AppPrefs.getSharedBoolean(context, "KEY_SHOW_FLASH_LEVEL")
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                || ((FlashSetting) panel).flashStrengthResult)) {
                    showFlashControls = true;
                    break;
                }
            }
        } else {
            if ((panels == null)
                    || (panels.size() == 0)) {
                loadPanels(context);
            }
            Iterator<BasePanel> it = panels.iterator();
            while (it.hasNext()) {
                BasePanel panel = it.next();
                if ((panel instanceof FlashSetting)
                        && ((FlashSetting) panel).flashOn
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                || ((FlashSetting) panel).flashStrengthResult)) {
                    showFlashControls = true;
                    break;
                }
            }
        }
        RemoteViews remoteViews;
        if (showFlashControls) {
            // Uses the controller's torchOn rather than the panel's flashOn, so the icon follows
            // the last torch callback for the chosen camera.
            boolean flashOn = torchOn;
            boolean isIosStyle = AppPrefs.isPanelStyleIos(context);
            boolean hasCalvoVo = DeviceHelper.supportsEdgePanels(context);
            // The layout depends only on the panel style, and both choices are the dark variants.
            int layoutResId =
                    AppPrefs.isPanelStyleIos(context) ? R.layout.helpview_flash_light_ios_4_dark
                            : R.layout.helpview_flash_light_oneui_4_dark;
            remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
            int iconRes;
            if (flashOn) {
                iconRes =
                        isIosStyle ? R.drawable.ic_flashlight_on_ios
                                : R.drawable.ic_flashlight_on_oneui;
            } else {
                iconRes =
                        isIosStyle ? R.drawable.ic_flashlight_off_ios
                                : R.drawable.ic_flashlight_off_oneui;
            }
            remoteViews.setImageViewResource(R.id.flash_icon, iconRes);
            boolean isCustomColor = AppPrefs.isPanelColorCustom(context);
            int accentColor =
                    AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR");
            // Values outside 0 to 4, for example -1 or 7, become 4, which shows every level as
            // filled.
            int strength =
                    AppPrefs.getSharedInt(context, "KEY_FLASH_STRENG");
            if ((strength < 0) || (strength > 4)) {
                strength = 4;
            }
            int level = 0;
            // Each of the five cells gets its own click action from FLASH_LEVEL_ACTIONS. Cell 0 is
            // always drawn filled as the rounded bottom. Cells 1 to strength are filled, and
            // higher cells are drawn empty. Cell 4 is the rounded top. Example: strength 2 fills
            // cells 0, 1 and 2 and leaves cells 3 and 4 empty.
            while (level < 5) {
                int[] levelViews = PanelViews.levelImageIds;
                int view = levelViews[level];
                PendingIntent pending =
                        PanelViews.createActionIntent(
                                context, FlashSetting.FLASH_LEVEL_ACTIONS[level]);
                remoteViews.setOnClickPendingIntent(view, pending);
                if (level > 0) {
                    int bgRes;
                    // An empty cell's background depends on the panel background preference and on
                    // system dark mode; only edge-panel devices use the "_4" variants.
                    if (level > strength) {
                        if (level == 4) {
                            if (hasCalvoVo) {
                                boolean iosStyle = AppPrefs.isPanelStyleIos(context);
                                String bgColor =
                                        AppPrefs.getPanelBackgroundColor(context);
                                String darkColor =
                                        context.getString(
                                                R.string.pref_panel_background_dark);
                                String autoColor =
                                        context.getString(
                                                R.string.panel_background_auto);
                                // Treated as dark when the background preference equals the dark
                                // value, or when the system is in dark mode and the preference is
                                // the auto value.
                                boolean isDark =
                                        (bgColor
                                                                .equalsIgnoreCase(
                                                                        darkColor))
                                                        || (DeviceHelper.isDarkMode(
                                                                        context)
                                                                && bgColor
                                                                        .equalsIgnoreCase(
                                                                                autoColor));
                                // Order matters here: dark wins first, then a transparent
                                // background in system dark mode, then the plain transparent top
                                // piece for the current style.
                                if (isDark) {
                                    if (iosStyle) {
                                        bgRes = R.drawable.bg_round_top_dark_flash_ios_4;
                                    } else {
                                        bgRes =
                                                R.drawable.bg_round_top_dark_flash_oneui_4;
                                    }
                                } else if (DeviceHelper.isDarkMode(context)
                                        && bgColor.equalsIgnoreCase(
                                        context.getString(
                                                R.string
                                                        .panel_background_trans))) {
                                    if (iosStyle) {
                                        bgRes =
                                                R.drawable.bg_round_top_trans_flash_ios_4;
                                    } else {
                                        bgRes =
                                                R.drawable
                                                        .bg_round_top_trans_flash_oneui_4;
                                    }
                                } else if (iosStyle) {
                                    bgRes =
                                            R.drawable.bg_round_top_trans_flash_ios;
                                } else {
                                    bgRes =
                                            R.drawable.bg_round_top_trans_flash_oneui;
                                }
                            } else {
                                if (isIosStyle) {
                                    bgRes = R.drawable.bg_round_top_trans_flash_ios;
                                } else {
                                    bgRes =
                                            R.drawable.bg_round_top_trans_flash_oneui;
                                }
                            }
                        } else {
                            if (hasCalvoVo) {
                                String bgColor =
                                        AppPrefs.getPanelBackgroundColor(context);
                                String darkColor =
                                        context.getString(
                                                R.string.pref_panel_background_dark);
                                String autoColor =
                                        context.getString(
                                                R.string.panel_background_auto);
                                boolean isDark =
                                        (bgColor
                                                                .equalsIgnoreCase(
                                                                        darkColor))
                                                        || (DeviceHelper.isDarkMode(
                                                                        context)
                                                                && bgColor
                                                                        .equalsIgnoreCase(
                                                                                autoColor));
                                if (isDark) {
                                    bgRes = R.drawable.bg_rect_dark_oneui_4;
                                } else if (DeviceHelper.isDarkMode(context)
                                        && bgColor.equalsIgnoreCase(
                                        context.getString(
                                                R.string.panel_background_trans))) {
                                    bgRes = R.drawable.bg_rect_trans_oneui_4;
                                } else {
                                    bgRes = R.drawable.bg_rect_trans;
                                }
                            } else {
                                bgRes = R.drawable.bg_rect_trans;
                            }
                        }
                        // On a custom color scheme, empty cells get filter 0 so that no accent
                        // tint is left from an earlier draw.
                        if (isCustomColor) {
                            remoteViews.setInt(levelViews[level], "setColorFilter", 0);
                        }
                    } else {
                        if (level == 4) {
                            boolean iosStyle = AppPrefs.isPanelStyleIos(context);
                            if (iosStyle) {
                                bgRes = R.drawable.bg_round_top_white_flash_ios;
                            } else {
                                bgRes = R.drawable.bg_round_top_white_flash_oneui;
                            }
                            // Filled cells use the singleton's supportsEdgePanels, read once at
                            // construction, while empty cells use hasCalvoVo, queried on this
                            // call. getInstance also refreshes the static appContext.
                            if (getInstance(context).supportsEdgePanels) {
                                if (iosStyle) {
                                    bgRes =
                                            R.drawable.bg_round_top_white_flash_ios_4;
                                } else {
                                    bgRes =
                                            R.drawable
                                                    .bg_round_top_white_flash_oneui_4;
                                }
                            }
                        } else {
                            if (getInstance(context).supportsEdgePanels) {
                                bgRes = R.drawable.bg_rect_white_4;
                            } else {
                                bgRes = R.drawable.bg_rect_white;
                            }
                        }
                        // Filled cells take the accent color on a custom scheme and otherwise get
                        // filter 0, which clears any tint.
                        if (isCustomColor) {
                            remoteViews.setInt(
                                    levelViews[level], "setColorFilter", accentColor);
                        } else {
                            remoteViews.setInt(levelViews[level], "setColorFilter", 0);
                        }
                    }
                    remoteViews.setImageViewResource(
                            levelViews[level], bgRes);
                } else if (level == 0) {
                    // Cell 0 ignores the strength value, so it is always drawn filled with the
                    // bottom piece for the current style.
                    boolean iosStyle = AppPrefs.isPanelStyleIos(context);
                    int bgRes;
                    if (iosStyle) {
                        bgRes = R.drawable.bg_round_bottom_white_flash_ios;
                    } else {
                        bgRes = R.drawable.bg_round_bottom_white_flash_oneui;
                    }
                    if (getInstance(context).supportsEdgePanels) {
                        if (iosStyle) {
                            bgRes =
                                    R.drawable.bg_round_bottom_white_flash_ios_4;
                        } else {
                            bgRes =
                                    R.drawable.bg_round_bottom_white_flash_oneui_4;
                        }
                    }
                    remoteViews.setImageViewResource(
                                    levelViews[level], bgRes);
                    if (isCustomColor) {
                        remoteViews.setInt(levelViews[level], "setColorFilter", accentColor);
                    } else {
                        remoteViews.setInt(levelViews[level], "setColorFilter", 0);
                    }
                }
                level++;
            }
            // The toggle and back buttons exist only on edge-panel devices.
            if (hasCalvoVo) {
                remoteViews.setViewVisibility(R.id.btn_flash_toggle, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.btn_back, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.btn_flash_toggle, View.GONE);
                remoteViews.setViewVisibility(R.id.btn_back, View.GONE);
            }
            // The toggle is labelled with the state it will switch to, so it reads "off" while the
            // flash is on.
            if (hasCalvoVo) {
                String buttonText =
                        context.getString(
                                flashOn ? R.string.off : R.string.on);
                remoteViews.setTextViewText(R.id.btn_flash_toggle, buttonText);
                int textColor = PanelViews.getTextColor(context);
                remoteViews.setTextColor(R.id.btn_flash_toggle, textColor);
                remoteViews.setTextColor(R.id.btn_back, textColor);
                remoteViews.setTextViewText(
                        R.id.btn_back,
                        context.getResources()
                                .getString(R.string.title_setting_back));
                int buttonBg = PanelViews.getButtonBackground(context);
                remoteViews.setInt(
                        R.id.btn_flash_toggle, "setBackgroundResource", buttonBg);
                remoteViews.setInt(R.id.btn_back, "setBackgroundResource", buttonBg);
                // When the flash is on, the icon takes the accent color on a custom scheme and a
                // fixed parsed color otherwise. When it is off, it takes the panel text color.
                if (flashOn) {
                    if (isCustomColor) {
                        remoteViews.setInt(
                                R.id.flash_icon, "setColorFilter", accentColor);
                    } else {
                        remoteViews.setInt(
                                R.id.flash_icon, "setColorFilter", Color.parseColor("#1581ee"));
                    }
                } else {
                    remoteViews.setInt(R.id.flash_icon, "setColorFilter", textColor);
                }
                PendingIntent flashIntent =
                        PanelViews.createActionIntent(
                                context,
                                "com.velnedor.controlcenter.freegg.INTENT_ACTION_FLASH");
                remoteViews.setOnClickPendingIntent(
                        R.id.btn_flash_toggle, flashIntent);
                PendingIntent closeIntent =
                        PanelViews.createActionIntent(
                                context,
                                "com.velnedor.controlcenter.freegg.INTENT_ACTION_CLOSE_FLASH");
                remoteViews.setOnClickPendingIntent(R.id.btn_back, closeIntent);
            }
        } else {
            // Null means no overlay, unless a later branch builds one.
            remoteViews = null;
        }
        String message;
        boolean notifyRefresh;
        boolean refresh;
        int delayMs;
        boolean hasUpdate;
        // Actions that no panel claimed are handled by this chain of action checks instead.
        if (!state.enabled) {
            // The permission name extra is matched, ignoring case, against the localized
            // permission names. Each match opens its own settings or request screen, and the
            // method then returns without any redraw or toast.
            if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_PERMISSION")) {
                String permissionName =
                        intent.getStringExtra("com.velnedor.controlcenter.freegg.INTENT_EXTRA_PERMISSION_NAME");
                if (permissionName.equalsIgnoreCase(context.getString(R.string.permission_change_system_setting))) {
                    Context settingContext = context.getApplicationContext();
                    try {
                        Intent settingIntent = new Intent(settingContext, MainActivity.class);
                        settingIntent.putExtra("extradata", "SETTING_PERMISSION_REQUEST");
                        // NEW_TASK is required when starting an activity from a non-activity context.
                        settingContext.startActivity(settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } catch (Exception e) {
                        Log.e("b", "requestSettingPermission() exp: " + e.toString());
                        e.printStackTrace();
                    }
                } else if (permissionName.equalsIgnoreCase(context.getString(R.string.permission_notification_access))) {
                    context.getApplicationContext()
                            .startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else if (permissionName.equalsIgnoreCase(context.getString(R.string.permission_do_not_disturb))) {
                    // The N version constant is passed as an argument to PermissionUtils; how it
                    // is used is left to that helper.
                    PermissionUtils.openNotificationPolicySettings(context, Build.VERSION_CODES.N);
                } else if (permissionName.equalsIgnoreCase(context.getString(R.string.permission_device_admin))) {
                    try {
                        Intent adminIntent = new Intent(context, MainActivity.class);
                        adminIntent.putExtra("extradata", "DEVICE_ADMIN_REQUEST");
                        context.startActivity(adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } catch (Exception e) {
                        Log.e("b", "requestSettingPermission() exp: " + e.toString());
                        e.printStackTrace();
                    }
                } else if (permissionName.equalsIgnoreCase(context.getString(R.string.permission_accessibility_service))) {
                    PermissionUtils.openAccessibilityInstallService(context);
                } else if (permissionName.equalsIgnoreCase(context.getString(R.string.permission_bluetooth))) {
                    try {
                        // The runtime permission to request is passed to PermissionActivity as a
                        // one-element string array under the KEY_PERMISSION extra.
                        Bundle bundle = new Bundle();
                        bundle.putStringArray(
                                "com.velnedor.controlcenter.freegg.KEY_PERMISSION",
                                new String[]{"android.permission.BLUETOOTH_CONNECT"});
                        Intent permActivity =
                                new Intent(context, PermissionActivity.class);
                        permActivity.putExtras(bundle);
                        permActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        permActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(permActivity);
                    } catch (Exception e) {
                        Log.e("b", "requestBluetoothPermission: " + e.toString());
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Defaults for unclaimed actions are a redraw after 100 ms with hasUpdate on. The
            // branches below change single values, and the final else turns redraw off unless its
            // sub-branch turns it back on.
            notifyRefresh = true;
            message = null;
            delayMs = 100;
            hasUpdate = true;
            refresh = true;
            if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_CANCEL_PERMISSION")) {
                // Redraw the panel without the permission view
                refresh = true;
            } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_DOWNLOAD")) {
                // Tries the market URI first and falls back to the web store URL only on
                // ActivityNotFoundException. It returns early, so no redraw is scheduled.
                String appName =
                        intent.getStringExtra("com.velnedor.controlcenter.freegg.INTENT_EXTRA_APP_DOWNLOAD_NAME");
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + appName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appName))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return;
            } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                // A missing state extra yields Integer.MIN_VALUE, which matches neither settled
                // state, so nothing is redrawn.
                int btState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE",
                        Integer.MIN_VALUE);
                // Redraws only for the settled states STATE_ON and STATE_OFF, not for
                // the turning-on/off transitions.
                refresh = btState == BluetoothAdapter.STATE_ON || btState == BluetoothAdapter.STATE_OFF;
            } else if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                // A missing extra defaults to WIFI_STATE_UNKNOWN, which does not redraw. Only
                // enabled and disabled do.
                int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
                refresh = wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_DISABLED;
            } else if (action.equals("android.nfc.action.ADAPTER_STATE_CHANGED")) {
                // A missing extra counts as STATE_OFF, so a broadcast without the extra still
                // redraws.
                int nfcState = intent.getIntExtra("android.nfc.extra.ADAPTER_STATE", NfcAdapter.STATE_OFF);
                refresh = nfcState == NfcAdapter.STATE_OFF || nfcState == NfcAdapter.STATE_ON;
            } else if (action.equals("android.intent.action.AIRPLANE_MODE")
                    || action.equals("com.velnedor.controlcenter.freegg.UPDATE_PANEL")
                    || action.equals("android.app.action.INTERRUPTION_FILTER_CHANGED")
                    || action.equals("com.android.music.playbackcomplete")
                    || action.equals("com.android.music.playstatechanged")
                    || action.equals("android.media.VOLUME_CHANGED_ACTION")
                    || action.equals("android.media.RINGER_MODE_CHANGED")) {
                refresh = true;
            } else if (action.equals("com.velnedor.controlcenter.freegg.UPDATE_MUSIC")) {
                // Only the delay changes; redraw stays on from the defaults, so music updates wait
                // 300 ms instead of 100 ms.
                delayMs = 300;
            } else if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                int status = intent.getIntExtra("status", -1);
                // When the charging status is unchanged, the panel redraws only if the battery
                // percentage has moved. Any status
                // change always redraws. Both values are kept in static fields, so they are shared
                // by every instance and every call.
                if (status == lastBatteryStatus) {
                    // Example: status unchanged and capacity going from 57 to 58 redraws and
                    // stores 58; a second broadcast still at 58 does not redraw.
                    int level = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    refresh = level != lastBatteryLevel;
                    lastBatteryLevel = level;
                } else {
                    refresh = true;
                }
                // The status is stored after the comparison so that the next broadcast compares
                // against this one.
                lastBatteryStatus = status;
                // Battery redraws are scheduled with hasUpdate off, unlike the other branches.
                hasUpdate = false;
            } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_HIDE_GUIDE")) {
                // Writing 6 lifts the counter past the limit of 5 used in the long-press branch,
                // so it is never incremented again.
                AppPrefs.putSharedValue(context, "KEY_COUNT_LONGPRESS", 6);
            } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_LIST_GUIDE")) {
                AppPrefs.putSharedValue(context, "KEY_LIST_GUIDE", Boolean.TRUE);
            } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_NEXT_PAGE")) {
                // Page changes vibrate and then redraw on the chosen page through the default
                // refresh.
                vibrate(context);
                targetPage = 2;
            } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_PRE_PAGE")) {
                vibrate(context);
                targetPage = 1;
            } else {
                // Actions in this group launch something instead of redrawing. Only LATER,
                // DONT_ASK and UPGRADE_PRO_GOT_IT set refresh back to true.
                refresh = false;
                if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_UPDATE_NORMAL")) {
                    Analytics.logEvent(context, "EVENT_UPDATE_APP_UPDATE_NORMAL");
                    DeviceHelper.openStore(context);
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_UPDATE_FORCE")) {
                    Analytics.logEvent(context, "EVENT_UPDATE_APP_FORCE_UPDATE");
                    DeviceHelper.openStore(context);
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_LICENSE_CONTACT_US")) {
                    DeviceHelper.sendFeedbackEmail(context);
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_LICENSE_GALAXY_APP")
                        || action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO_GALAXY_STORE")) {
                    Analytics.logEvent(context, "event_upgrade_pro_ss");
                    ProUpgradeConfig upgradeConfig = ProUpgradeConfig.getInstance();
                    String galaxyUrl;
                    // The fallback URL is used when the config object is null or reading it
                    // throws; otherwise the configured value is opened as it is.
                    try {
                        upgradeConfig.ensureConfigured();
                        ConfigValues config = upgradeConfig.remoteConfig;
                        if (config != null) {
                            galaxyUrl = config.getString("galaxy_store_pro_url");
                        } else {
                            galaxyUrl = "https://apps.samsung.com/appquery/appDetail.as?appId=com.velnedor.controlcenter";
                        }
                    } catch (Exception e) {
                        galaxyUrl = "https://apps.samsung.com/appquery/appDetail.as?appId=com.velnedor.controlcenter";
                    }
                    DeviceHelper.openUrl(context, galaxyUrl);
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_LICENSE_PLAY_STORE")
                        || action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO_PLAY_STORE")) {
                    Analytics.logEvent(context, "event_upgrade_pro_gg");
                    DeviceHelper.openPlayStore(context);
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO")) {
                    Analytics.logEvent(context, "event_upgrade_pro");
                    DeviceHelper.openStore(context);
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_LATER")) {
                    ArrayList<UpdatePrefs.AppUpdateInfo> entries = UpdatePrefs.getUpdateInfoList();
                    if (entries != null && entries.size() > 0) {
                        UpdatePrefs.AppUpdateInfo lastEntry = entries.get(entries.size() - 1);
                    }
                    // Both LATER and DONT_ASK store 0L through UpdatePrefs and then redraw.
                    UpdatePrefs.setRemindLater(context, 0L);
                    refresh = true;
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_DONT_ASK")) {
                    ArrayList<UpdatePrefs.AppUpdateInfo> entries = UpdatePrefs.getUpdateInfoList();
                    if (entries != null && entries.size() > 0) {
                        UpdatePrefs.AppUpdateInfo lastEntry = entries.get(entries.size() - 1);
                    }
                    UpdatePrefs.setNeverAskAgain(context, 0L);
                    refresh = true;
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO_GOT_IT")) {
                    refresh = true;
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO_OPEN_SETTING")) {
                    DeviceHelper.openCalvoVoSettings(context);
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_OPEN_BATTERY")) {
                    // vibrate runs only after startActivity returns, so a failed launch is
                    // swallowed silently and gives no vibration.
                    try {
                        context.startActivity(new Intent("android.intent.action.POWER_USAGE_SUMMARY")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        vibrate(context);
                    } catch (Exception e) {
                    }
                } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_OPEN_TIME_SETTING")) {
                    try {
                        context.startActivity(new Intent("android.settings.DATE_SETTINGS")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        vibrate(context);
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // A selected state shows the upgrade prompt, unless locking is disabled, in which case
            // no overlay is built.
            if (state.selected) {
                ItemModel info = state.owner;
                context.getString(info != null ? info.titleRes : R.string.app_name);
                // The returned instance is not kept; the call only updates the static appContext.
                getInstance(context);
                if (!isLockingEnabled()) {
                    remoteViews = null;
                } else {
                    RemoteViews upgradeView =
                            new RemoteViews(
                                    context.getPackageName(),
                                    R.layout.panel_layout_upgrade_pro);
                    int textColor = PanelViews.getOverlayTextColor(context);
                    int buttonBg = PanelViews.getButtonBackground(context);
                    PendingIntent gotItIntent;
                    // When the package named here is installed, the store buttons are hidden and a
                    // done message is shown instead of the upgrade offer.
                    if (DeviceHelper.isPackageInstalled(
                            context, "com.velnedor.controlcenter")) {
                        upgradeView.setViewVisibility(R.id.btn_panel_upgrade_pro_play_store, View.GONE);
                        upgradeView.setViewVisibility(R.id.btn_panel_upgrade_pro_galaxy_store, View.GONE);
                        String titleText =
                                context.getString(R.string.upgrade_pro_title_done);
                        String newCocktail =
                                context.getResources()
                                        .getString(R.string.list_cocktail_name);
                        String proCocktail =
                                context.getResources()
                                        .getString(R.string.list_cocktail_name_pro);
                        // The pro name is passed as the first format argument and the other name
                        // as the second, so the format string decides where each one appears.
                        String bodyText =
                                String.format(
                                        context.getResources()
                                                .getString(R.string.upgrade_pro_message_done),
                                        proCocktail, newCocktail);
                        SpannableString spanned =
                                new SpannableString(bodyText);
                        // Bolds every occurrence of each name. Each search restarts after the end
                        // of the previous match, so matches never overlap.
                        for (int idx = bodyText.indexOf(newCocktail);
                                idx != -1;
                                idx =
                                        bodyText.indexOf(newCocktail, idx
                                                + newCocktail.length())) {
                            int end = idx + newCocktail.length();
                            spanned.setSpan(
                                    new StyleSpan(Typeface.BOLD), idx, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        for (int idx = bodyText.indexOf(proCocktail);
                                idx != -1;
                                idx =
                                        bodyText.indexOf(proCocktail, idx
                                                + proCocktail.length())) {
                            int end = idx + proCocktail.length();
                            spanned.setSpan(
                                    new StyleSpan(Typeface.BOLD), idx, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        upgradeView.setTextViewText(R.id.txt_panel_upgrade_pro_title,
                                titleText);
                        upgradeView.setTextViewText(R.id.txt_panel_upgrade_pro_body, spanned);
                        // Where edge panels are available, the button opens settings; otherwise it
                        // sends the GOT_IT action, which only redraws.
                        if (DeviceHelper.isEdgePanelsAvailable(context)) {
                            upgradeView.setTextViewText(R.id.btn_panel_upgrade_pro_got_it,
                                    context.getString(R.string.action_settings));
                            gotItIntent =
                                    PanelViews.createActionIntent(
                                            context,
                                            "com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO_OPEN_SETTING");
                        } else {
                            upgradeView.setTextViewText(R.id.btn_panel_upgrade_pro_got_it,
                                    context.getString(R.string.helpview_gotit));
                            gotItIntent =
                                    PanelViews.createActionIntent(
                                            context,
                                            "com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO_GOT_IT");
                        }
                    } else {
                        String titleText =
                                context.getString(R.string.upgrade_pro_title);
                        String bodyText =
                                context.getString(R.string.upgrade_pro_message);
                        upgradeView.setTextViewText(R.id.txt_panel_upgrade_pro_title,
                                titleText);
                        upgradeView.setTextViewText(R.id.txt_panel_upgrade_pro_body, bodyText);
                        // Each store button is shown, styled and wired only when its config flag
                        // is on; a hidden button gets no click intent.
                        boolean galaxyEnabled =
                                ProUpgradeConfig.getInstance().isGalaxyStoreUpgradeEnabled();
                        ProUpgradeConfig galaxyConfig = ProUpgradeConfig.getInstance();
                        try {
                            galaxyConfig.ensureConfigured();
                            ConfigValues config = galaxyConfig.remoteConfig;
                            if (config != null) {
                                config.getString("galaxy_store_pro_url");
                            }
                        } catch (Exception e) {
                        }
                        boolean playEnabled =
                                ProUpgradeConfig.getInstance().isPlayStoreUpgradeEnabled();
                        ProUpgradeConfig playConfig = ProUpgradeConfig.getInstance();
                        try {
                            playConfig.ensureConfigured();
                            ConfigValues config = playConfig.remoteConfig;
                            if (config != null) {
                                config.getString("play_store_pro_url");
                            }
                        } catch (Exception e) {
                        }
                        if (galaxyEnabled) {
                            upgradeView.setViewVisibility(R.id.btn_panel_upgrade_pro_galaxy_store, View.VISIBLE);
                            upgradeView.setTextViewText(R.id.btn_panel_upgrade_pro_galaxy_store,
                                    context.getString(R.string.upgrade_pro_btn_name_galaxy_store));
                            upgradeView.setTextColor(R.id.btn_panel_upgrade_pro_galaxy_store, textColor);
                            upgradeView.setInt(R.id.btn_panel_upgrade_pro_galaxy_store, "setBackgroundResource", buttonBg);
                            PendingIntent galaxyIntent =
                                    PanelViews.createActionIntent(
                                            context,
                                            "com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO_GALAXY_STORE");
                            upgradeView.setOnClickPendingIntent(R.id.btn_panel_upgrade_pro_galaxy_store, galaxyIntent);
                        } else {
                            upgradeView.setViewVisibility(R.id.btn_panel_upgrade_pro_galaxy_store, View.GONE);
                        }
                        if (playEnabled) {
                            upgradeView.setViewVisibility(R.id.btn_panel_upgrade_pro_play_store, View.VISIBLE);
                            upgradeView.setTextViewText(R.id.btn_panel_upgrade_pro_play_store,
                                    context.getString(R.string.upgrade_pro_btn_name_play_store));
                            upgradeView.setTextColor(R.id.btn_panel_upgrade_pro_play_store, textColor);
                            upgradeView.setInt(R.id.btn_panel_upgrade_pro_play_store, "setBackgroundResource", buttonBg);
                            PendingIntent playIntent =
                                    PanelViews.createActionIntent(
                                            context,
                                            "com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO_PLAY_STORE");
                            upgradeView.setOnClickPendingIntent(R.id.btn_panel_upgrade_pro_play_store, playIntent);
                        } else {
                            upgradeView.setViewVisibility(R.id.btn_panel_upgrade_pro_play_store, View.GONE);
                        }
                        upgradeView.setTextViewText(R.id.btn_panel_upgrade_pro_got_it,
                                context.getString(R.string.helpview_gotit));
                        gotItIntent =
                                PanelViews.createActionIntent(
                                        context,
                                        "com.velnedor.controlcenter.freegg.INTENT_ACTION_UPGRADE_PRO_GOT_IT");
                    }
                    // Text color and button background are applied the same way in both the
                    // installed and not-installed variants.
                    upgradeView.setOnClickPendingIntent(R.id.btn_panel_upgrade_pro_got_it, gotItIntent);
                    upgradeView.setTextColor(
                            R.id.txt_panel_upgrade_pro_title, textColor);
                    upgradeView.setTextColor(
                            R.id.txt_panel_upgrade_pro_body, textColor);
                    upgradeView.setTextColor(
                            R.id.btn_panel_upgrade_pro_got_it, textColor);
                    upgradeView.setInt(
                            R.id.btn_panel_upgrade_pro_got_it, "setBackgroundResource",
                            buttonBg);
                    remoteViews = upgradeView;
                }
            } else if (state.label != null) {
                // A pending label shows a permission view, localized when the language allows it.
                // A non-pending label goes straight to buildPermissionRequest.
                if (state.pending) {
                    ItemModel info = state.owner;
                    int labelRes =
                            info != null ? info.titleRes : R.string.app_name;
                    String labelStr = context.getString(labelRes);
                    String title = state.label;
                    String langValue =
                            context.getSharedPreferences(
                                    PreferenceManager.getDefaultSharedPreferencesName(
                                            context),
                                    Context.MODE_PRIVATE)
                                    .getString(
                                            context.getString(R.string.key_language),
                                            context.getString(R.string.language_value_auto));
                    // The auto setting, or a missing value, is replaced by the system language
                    // before the check below.
                    if ((langValue == null)
                            || langValue.equals(context.getString(R.string.language_value_auto))) {
                        langValue = DeviceHelper.getSystemLanguage();
                    }
                    // Translated permission views exist only for listed non-English languages
                    boolean localized = false;
                    // English never counts as localized. Any other language counts only when it
                    // appears in pref_languages_values; a null language fails every equals check
                    // and stays unlocalized.
                    if ((langValue == null)
                            || !langValue.equals(context.getResources()
                                    .getString(R.string.language_value_english))) {
                        ArrayList<String> langArray =
                                new ArrayList<>(
                                                Arrays.asList(
                                                        context.getResources().getStringArray(
                                                                R.array.pref_languages_values)));
                        for (int j = 0; j < langArray.size(); j++) {
                            if (langArray.get(j).equals(langValue)) {
                                localized = true;
                                break;
                            }
                        }
                    }
                    if (localized) {
                        remoteViews =
                                PanelViews.buildPermissionRequest(
                                        context, title, labelStr);
                    } else {
                        // The generic view always shows the accessibility text, whatever
                        // permission it is for; the label travels only in the click intent, and
                        // the permission branch above matches on it.
                        RemoteViews permView =
                                new RemoteViews(
                                        context.getPackageName(),
                                        R.layout.helpview_permission);
                        permView.setTextViewText(
                                R.id.txtPermissionDes, context.getResources().getString(
                                                R.string.please_allow_accessibility_permission));
                        permView.setTextViewText(
                                R.id.btn_permission, context.getString(
                                                R.string.permission_allow));
                        PendingIntent permIntent =
                                PanelViews.createPermissionIntent(
                                        context,
                                        "com.velnedor.controlcenter.freegg.INTENT_ACTION_PERMISSION",
                                        title);
                        permView.setOnClickPendingIntent(
                                R.id.btn_permission, permIntent);
                        int overlayColor =
                                PanelViews.getOverlayTextColor(context);
                        int bgRes =
                                PanelViews.getButtonBackground(context);
                        permView.setTextColor(R.id.txtPermissionDes, overlayColor);
                        permView.setTextColor(R.id.btn_permission, overlayColor);
                        permView.setInt(
                                R.id.btn_permission, "setBackgroundResource", bgRes);
                        // The cancel button appears only on edge-panel devices; there it sends
                        // CANCEL_PERMISSION, which only redraws.
                        if (DeviceHelper.supportsEdgePanels(context)) {
                            permView.setViewVisibility(
                                    R.id.btn_cancel,
                                    View.VISIBLE);
                            permView.setTextColor(
                                    R.id.btn_cancel, overlayColor);
                            permView.setInt(
                                    R.id.btn_cancel, "setBackgroundResource", bgRes);
                            PendingIntent cancelIntent =
                                            PanelViews
                                                    .createPermissionIntent(
                                                            context,
                                                            "com.velnedor.controlcenter.freegg.INTENT_ACTION_CANCEL_PERMISSION",
                                                            title);
                            permView.setOnClickPendingIntent(
                                    R.id.btn_cancel, cancelIntent);
                        } else {
                            permView.setViewVisibility(
                                    R.id.btn_cancel, View.GONE);
                        }
                        remoteViews = permView;
                    }
                } else {
                    ItemModel info = state.owner;
                    int labelRes =
                            info != null ? info.titleRes : R.string.app_name;
                    String labelStr = context.getString(labelRes);
                    remoteViews =
                            PanelViews.buildPermissionRequest(
                                    context, state.label, labelStr);
                }
            } else if (state.subtitle != null) {
                // A subtitle with no label builds the download prompt, which reuses the permission
                // layout.
                ItemModel info = state.owner;
                int labelRes =
                        info != null ? info.titleRes : R.string.app_name;
                String labelStr = context.getString(labelRes);
                RemoteViews downloadView =
                        new RemoteViews(
                                context.getPackageName(),
                                R.layout.helpview_permission);
                String googleStr = context.getString(R.string.google);
                String bodyStr =
                        String.format(
                                context.getResources()
                                        .getString(R.string.please_download_google),
                                googleStr, labelStr);
                SpannableStringBuilder spannableBuilder =
                        new SpannableStringBuilder(
                                bodyStr);
                // A name is bolded only when its index is greater than 0, so a name at the very
                // start (index 0) or missing (-1) stays plain. Only the first occurrence of each
                // name is bolded.
                int startIndex = bodyStr.indexOf(googleStr);
                int endIndex = startIndex + googleStr.length();
                if (startIndex > 0) {
                    spannableBuilder.setSpan(
                            new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                            0);
                }
                startIndex = bodyStr.indexOf(labelStr);
                endIndex = startIndex + labelStr.length();
                if (startIndex > 0) {
                    spannableBuilder.setSpan(
                            new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                            0);
                }
                downloadView.setTextViewText(
                        R.id.txtPermissionDes, spannableBuilder);
                downloadView.setTextViewText(
                        R.id.btn_permission,
                        context.getString(R.string.download));
                // The button sends a broadcast to the list provider with the DOWNLOAD action and a
                // package extra, which the DOWNLOAD branch above turns into a store page launch.
                Intent downloadIntent =
                        new Intent(
                                context, CocktailListAdapterProvider_FreeGG.class);
                downloadIntent.setAction(
                        "com.velnedor.controlcenter.freegg.INTENT_ACTION_DOWNLOAD");
                downloadIntent.putExtra(
                        "com.velnedor.controlcenter.freegg.INTENT_EXTRA_APP_DOWNLOAD_NAME",
                        "com.google.android.googlequicksearchbox");
                // Request code 0 is shared by all download intents, and FLAG_UPDATE_CURRENT lets
                // the latest extras replace earlier ones.
                PendingIntent downloadPending =
                                PendingIntent.getBroadcast(
                                        context, 0,
                                        downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                downloadView.setOnClickPendingIntent(
                        R.id.btn_permission, downloadPending);
                int overlayColor =
                        PanelViews.getOverlayTextColor(context);
                int bgRes = PanelViews.getButtonBackground(context);
                downloadView.setTextColor(R.id.txtPermissionDes, overlayColor);
                downloadView.setTextColor(R.id.btn_permission, overlayColor);
                downloadView.setInt(R.id.btn_permission, "setBackgroundResource", bgRes);
                if (DeviceHelper.supportsEdgePanels(context)) {
                    downloadView.setViewVisibility(
                                    R.id.btn_cancel,
                                    View.VISIBLE);
                    downloadView.setTextColor(R.id.btn_cancel, overlayColor);
                    downloadView.setInt(R.id.btn_cancel, "setBackgroundResource", bgRes);
                    // Unlike the permission view, the cancel intent here carries the item's label
                    // string as its name.
                    PendingIntent cancelIntent =
                                    PanelViews.createPermissionIntent(
                                            context,
                                            "com.velnedor.controlcenter.freegg.INTENT_ACTION_CANCEL_PERMISSION",
                                            labelStr);
                    downloadView.setOnClickPendingIntent(
                            R.id.btn_cancel,
                            cancelIntent);
                } else {
                    downloadView.setViewVisibility(
                            R.id.btn_cancel, View.GONE);
                }
                remoteViews = downloadView;
            }
            // Claimed actions take their redraw and toast message from the panel state, with a 100
            // ms delay and hasUpdate on.
            refresh = state.refresh;
            message = state.message;
            // Only a plain tap with vibrate set vibrates. Any other case, including a plain tap
            // without vibrate, counts toward KEY_COUNT_LONGPRESS. Example: -1 is read as 0 and 1
            // is stored; 5 becomes 6; from 6 on nothing changes.
            if (!state.longPressed && state.vibrate) {
                vibrate(context);
            } else {
                int longPressCount = AppPrefs.getSharedInt(context, "KEY_COUNT_LONGPRESS");
                if (longPressCount == -1) {
                    longPressCount = 0;
                }
                if (longPressCount <= 5) {
                    AppPrefs.putSharedValue(context, "KEY_COUNT_LONGPRESS", longPressCount + 1);
                }
            }
            notifyRefresh = true;
            delayMs = 100;
            hasUpdate = true;
        }
        // The GOT_IT action clears the saved notification and keeps notifyRefresh, so it forces a
        // redraw. Every other action runs the matching button URL, if any, and clears
        // notifyRefresh, leaving refresh as it was. When notifications are disabled, none of this
        // runs.
        if (NotificationHelper.isNotificationEnabled()) {
            if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_FIREBASE_NOTIFICATION_GOT_IT")) {
                NotificationHelper.saveNotification(context, null);
            } else {
                NotificationData savedNotif = NotificationHelper.loadSavedNotification(context);
                if (savedNotif != null) {
                    if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_FIREBASE_NOTIFICATION_BUTTON_1")) {
                        NotificationData.NotificationButton button1 = savedNotif.button1;
                        if (button1 != null && button1.url != null) {
                            NotificationUtil.openUrl(context, button1.url);
                        }
                    } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_FIREBASE_NOTIFICATION_BUTTON_2")) {
                        NotificationData.NotificationButton button2 = savedNotif.button2;
                        if (button2 != null && button2.url != null) {
                            NotificationUtil.openUrl(context, button2.url);
                        }
                    } else if (action.equals("com.velnedor.controlcenter.freegg.INTENT_ACTION_FIREBASE_NOTIFICATION_BUTTON_3")) {
                        NotificationData.NotificationButton button3 = savedNotif.button3;
                        if (button3 != null && button3.url != null) {
                            NotificationUtil.openUrl(context, button3.url);
                        }
                    }
                }
                notifyRefresh = false;
            }
            refresh |= notifyRefresh;
        }
        // The whole message gets an absolute size from toast_text_size, so it shows at that
        // dimension whatever the platform's default toast text size is.
        if (message != null) {
            // The previous toast is cancelled so that rapid taps do not queue messages.
            Toast previousToast = toast;
            if (previousToast != null) {
                previousToast.cancel();
            }
            int textSizePx =
                    context.getResources()
                            .getDimensionPixelSize(R.dimen.toast_text_size);
            SpannableStringBuilder styledText =
                    new SpannableStringBuilder(message);
            styledText.setSpan(
                    new AbsoluteSizeSpan(textSizePx), 0, styledText.length(), 0);
            toast =
                    Toast.makeText(context, styledText, Toast.LENGTH_SHORT);
            toast.show();
        }
        // An update is scheduled when a redraw was asked for or an overlay was built; otherwise
        // handleIntent ends without touching the panel.
        if (refresh
                        || (remoteViews != null)) {
            RemoteViewsHelper helper =
                    RemoteViewsHelper.getInstance(context);
            ComponentName cocktailComponent =
                    new ComponentName(
                            context, CocktailListAdapterProvider_FreeGG.class);
            // The cocktail ids are requested only where CocktailCompat reports support; elsewhere
            // an empty array is passed on.
            int[] widgetIds =
                    CocktailCompat.isSupported()
                            ? helper.manager.getCocktailIds(cocktailComponent)
                            : new int[0];
            scheduleUpdate(
                    context, remoteViews, targetPage,
                    widgetIds, delayMs, hasUpdate);
        }
    }

    /**
     * Synchronized, so only one instance is created even with concurrent callers. appContext is
     * set on every call, before construction, because the constructor reads it.
     */
    public static synchronized PanelController getInstance(Context context) {
        Context appCtx = context.getApplicationContext();
        appContext = appCtx;
        if (instance == null) {
            instance = new PanelController();
        }
        return instance;
    }

    /**
     * Sends an implicit broadcast with the UPDATE_PANEL action; a null context sends nothing.
     */
    public static void sendUpdateBroadcast(Context context) {
        if (context != null) {
            Intent updateIntent = new Intent();
            updateIntent.setAction("com.velnedor.controlcenter.freegg.UPDATE_PANEL");
            context.sendBroadcast(updateIntent);
        }
    }

    /**
     * Replaces the list instead of clearing it, then adds the mapped panel for each saved type in
     * order. Types missing from panelMap are skipped, and a type listed twice adds the same panel
     * object twice.
     */
    public final void loadPanels(Context context) {
        this.panels = new ArrayList<BasePanel>();
        ArrayList<BasePanel.SettingType> typeList = SettingItems.loadSettingList(context);
        for (int i = 0; i < typeList.size(); i++) {
            BasePanel panel = this.panelMap.get(typeList.get(i));
            if (panel != null) {
                this.panels.add(panel);
            }
        }
    }

    /**
     * Debounces updates: the previously posted task is removed before the new one is posted, so of
     * several calls within the delay only the last one runs. Example: three broadcasts 30 ms apart
     * with a 100 ms delay run one task, 100 ms after the third.
     */
    public final void scheduleUpdate(
                final Context context, final RemoteViews state,
                final int targetPage, final int[] widgetIds, int delay, final boolean hasUpdate) {
        UpdateCheckTask pending = this.pendingUpdate;
        Handler handler = this.delayHandler;
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        UpdateCheckTask updateTask =
                        new UpdateCheckTask(
                                targetPage, state, context,
                                widgetIds, hasUpdate);
        // The new task is stored before posting so that the next call can cancel it.
        this.pendingUpdate = updateTask;
        handler.postDelayed(updateTask, delay);
    }

}
