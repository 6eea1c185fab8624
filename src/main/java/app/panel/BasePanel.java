/*
 * Builds and caches the RemoteViews for one control-center tile, and turns tile actions into
 * PanelState results. getRemoteViews is the entry point: it reads style, list mode, dark
 * background and layout direction. It reuses cachedViews when those inputs match the last build;
 * otherwise it stores them in the cached fields, calls buildViews, and wires click and long-click
 * intents. getBackgroundId and the background helpers read cachedPosition and panelStyle, so those
 * fields must be set before buildViews runs. Each call ends with the subclass's updateRemoteViews,
 * so live state is redrawn even on cached views.
 */
package app.panel;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;


import app.cocktail.RemoteViewsHelper;
import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PanelController;
import app.prefs.AppPrefs;
import app.restricted.RestrictedPanel;

import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;
import com.velnedor.controlcenter.freegg.R;

public abstract class BasePanel extends ItemModel {
    /**
     * The cached fields record the inputs used for the last build of cachedViews. getRemoteViews
     * compares them with the current values to decide between reuse and rebuild.
     */
    public boolean cachedDarkBackground = false;
    public RemoteViews cachedViews;
    public boolean cachedFillInMode = false;
    public int cachedPosition = 0;
    /**
     * Set by getRemoteViews to 1 for the iOS-style preference and 2 otherwise; it stays 0 until
     * the first build. Every branch that tests only for 1 treats any other value as the One UI
     * look.
     */
    public int panelStyle = 0;
    public boolean cachedRtl = false;


    /**
     * Only the SETTING_VOLUME_BR tile uses these. With the defaults, a first call that reads
     * style-select true and step 1 counts as unchanged and may use the cache.
     */
    public boolean lastVolumeBrStyleSelect = true;
    public int lastVolumeBrStep = 1;

    /**
     * Returns null when the tile may act normally. When the keyguard is locked, a RestrictedPanel
     * is always blocked. Other panels are blocked only if the lock-screen preference is on, and it
     * defaults to false. The returned state is built enabled and carries the lock-screen message.
     */
    public final PanelState getLockScreenState(Context context) {
        PanelState panelState = null;

        if (this instanceof RestrictedPanel) {
            if (((KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked()) {
                panelState = new PanelState(this, true);
                panelState.message = context.getResources().getString(R.string.message_disable_setting_in_lock_screen);
            }
        } else {
            if (((KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked() && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_disable_connection_when_lock), false)) {
                panelState = new PanelState(this, true);
                panelState.message = context.getResources().getString(R.string.message_disable_setting_in_lock_screen);
            }
        }
        return panelState;
    }

    /**
     * Nothing is wired when longClickAction is null. The target view comes from getBackgroundId,
     * so cachedPosition must already hold this tile's position.
     */
    public void applyLongClick(Context context, RemoteViews remoteViews) {
        if (this.longClickAction != null) {
            RemoteViewsHelper remoteViewsHelper = RemoteViewsHelper.getInstance(context);
            remoteViewsHelper.setLongClickPendingIntent(remoteViews, getBackgroundId(), buildBroadcastIntent(context, this.longClickAction));
        }
    }

    /**
     * The list-type preference is read again here. In list mode a fill-in intent is set, which has
     * to merge with a collection's template. Otherwise a broadcast PendingIntent is attached
     * directly.
     */
    public void applyClick(Context context, RemoteViews remoteViews) {
        if (AppPrefs.isPanelTypeList(context)) {
            remoteViews.setOnClickFillInIntent(getBackgroundId(), buildActionIntent(this.clickAction));
        } else {
            remoteViews.setOnClickPendingIntent(getBackgroundId(), buildBroadcastIntent(context, this.clickAction));
        }
    }

    /**
     * Every action uses request code 0, so these PendingIntents differ only by action.
     * FLAG_UPDATE_CURRENT refreshes an existing match rather than creating a second one.
     */
    public static PendingIntent buildBroadcastIntent(Context context, String action) {
        Intent intent = new Intent(context, CocktailListAdapterProvider_FreeGG.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The action travels only as this extra, and the intent has no component. It is meant as a
     * fill-in for the template intent it is merged with.
     */
    public static Intent buildActionIntent(String action) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putString("com.velnedor.controlcenter.freegg.EXTRA_ACTION", action);
        intent.putExtras(bundle);
        return intent;
    }


    /**
     * When useAccent is true, the custom layer is shown and tinted with the accent color. The base
     * background is reset, to the circle, only for panelStyle 2. When useAccent is false, the layer is
     * hidden and the base background becomes resource backgroundRes.
     */
    public void setCustomBackground(Context context, RemoteViews remoteViews, boolean useAccent, int backgroundRes) {
        remoteViews.setViewVisibility(R.id.img_bg_custom, useAccent ? View.VISIBLE : View.GONE);
        if (useAccent) {
            // The accent comes from the shared int preference and is applied as a colour filter on
            // the custom layer, which draws above the base background.
            remoteViews.setInt(R.id.img_bg_custom, "setColorFilter", AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR"));
            // For any style other than 2, the accent branch returns without touching the base
            // background, so the previous background stays under the layer.
            if (this.panelStyle == 2) {
                remoteViews.setInt(getBackgroundId(), "setBackgroundResource", getCircleBackground(context));
                return;
            }
            return;
        }
        remoteViews.setInt(getBackgroundId(), "setBackgroundResource", backgroundRes);
    }

    public enum SettingType {
        DIV_ID,
        SETTING_MUSIC,
        SETTING_VOLUME_BR,
        SETTING_CONNECTION,
        SETTING_FLASH,
        SETTING_DND,
        SETTING_ROTATE,
        SETTING_SYNC,
        SETTING_SMART_VIEW,
        SETTING_SOUND_MODE,
        SETTING_CALCULATOR,
        SETTING_TIMER,
        SETTING_VOICE_MEMO,
        SETTING_SCREEN_RECORDING,
        SETTING_CAMERA,
        SETTING_LOCKSCREEN,
        SETTING_OPEN_NOTIFICATION,
        SETTING_SCREENSHOT_ENTIRE,
        SETTING_SCREENSHOT_PORTION,
        SETTING_OPEN_QUICKSETTING,
        SETTING_BACK,
        SETTING_HOME,
        SETTING_RECENT,
        SETTING_QRCODE,
        SETTING_LOCATION,
        SETTING_TIMEOUT,
        SETTING_VOICE_ASSIST,
        SETTING_VOICE_COMMAND,
        SETTING_MOBILE_DATA,
        SETTING_SEARCH,
        SETTING_SYSTEM_SETTING,
        SETTING_NFC,
        SETTING_POWERSAVING,
        SETTING_WIFI,
        SETTING_BLUETOOTH,
        SETTING_AIRPLANE_MODE,
        SETTING_HOTSPOT,
        SETTING_VOLUME,
        SETTING_BR,
        SETTING_NOTE,
        SETTING_CALENDAR,
        SETTING_AUTOLOCK,
        SETTING_AI,
        SETTING_TRANSLATE
    }

    /**
     * Devices that report edge-panel support get the _4 variant of the translucent white
     * background.
     */
    public static int getPanelBackground(Context context) {
        return PanelController.getInstance(context).supportsEdgePanels ? R.drawable.bg_ios_white_trans_4 : R.drawable.bg_ios_white_trans;
    }

    /**
     * Returns the value stored under that key. If none is stored, the first installed package in
     * packages order is stored and returned. If none is installed, null is returned and nothing is
     * stored, so the next call scans again.
     */
    public static String readOrCacheSetting(Context context, String key, String[] packages) {
        // The default preferences file is opened by name, so this matches what PreferenceManager's
        // default preferences hold.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        String stored = sharedPreferences.getString(key, null);
        if (stored == null) {
            // The first installed package in array order wins. An empty array, or one with no
            // installed package, leaves stored as null.
            for (String packageName : packages) {
                if (DeviceHelper.isPackageInstalled(context, packageName)) {
                    SharedPreferences.Editor edit = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE).edit();
                    edit.putString(key, packageName);
                    // commit writes synchronously, so a call made right after this one reads the
                    // stored package instead of scanning again.
                    edit.commit();
                    return packageName;
                }
            }
            return stored;
        }
        return stored;
    }

    /**
     * Result of resolving an action for a panel. The no-arg form is disabled and has no owner;
     * both forms start with vibrate set.
     */
    public static final class PanelState {
        public boolean enabled;
        public String message;
        public String label;
        public boolean refresh;
        public String subtitle;
        public boolean longPressed;
        public BasePanel owner;
        public boolean vibrate;
        public boolean pending;
        public boolean selected;

        /**
         * vibrate is the only field that starts true, so callers must clear it to suppress
         * feedback.
         */
        public PanelState() {
            this.enabled = false;
            this.message = null;
            this.label = null;
            this.refresh = false;
            this.subtitle = null;
            this.longPressed = false;
            this.owner = null;
            this.vibrate = true;
            this.pending = false;
            this.selected = false;
        }

        public PanelState(BasePanel owner, boolean enabled) {
            this.enabled = enabled;
            this.message = null;
            this.label = null;
            this.refresh = false;
            this.subtitle = null;
            this.longPressed = false;
            this.owner = owner;
            this.vibrate = true;
            this.pending = false;
            this.selected = false;
        }
    }


    /**
     * Opens the intent's screen in a new task, as a tile tap does; a screen that can't be started
     * is ignored. Returns the enabled state the tile shows afterwards.
     */
    protected final PanelState openScreen(Context context, Intent intent) {
        try {
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK
            // replaces any existing task for that activity. Any failure, such as the screen not
            // being found, is swallowed.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (Exception ignored) {
        }
        // The tile reports enabled whether or not the start succeeded.
        return new PanelState(this, true);
    }

    /**
     * The background is dark when the preference is "dark", or when it is "auto" and the system is
     * in dark mode. A dark background gets the gray drawable and a light one the black drawable.
     * For example, "auto" in light mode with panelStyle 1 returns bg_rect_round_group_black_ios.
     */
    public final int getGroupBackground(Context context) {
        boolean dark = false;
        String panelBackgroundColor = AppPrefs.getPanelBackgroundColor(context);
        if (panelBackgroundColor.equalsIgnoreCase(context.getString(R.string.pref_panel_background_dark)) || ((DeviceHelper.isDarkMode(context) && panelBackgroundColor.equalsIgnoreCase(context.getString(R.string.panel_background_auto))))) {
            dark = true;
        }
        if (this.panelStyle == 1) {
            return dark ? R.drawable.bg_rect_round_group_gray_ios : R.drawable.bg_rect_round_group_black_ios;
        }
        return dark ? R.drawable.bg_rect_round_group_gray_oneui : R.drawable.bg_rect_round_group_black_oneui;
    }

    public final RemoteViews getRemoteViews(Context context, int position) {
        RemoteViews remoteViews = null;

        // Any preference other than iOS style maps to 2, so the One UI layouts are the fallback.
        int style = AppPrefs.isPanelStyleIos(context) ? 1 : 2;
        boolean listMode = AppPrefs.isPanelTypeList(context);
        String color = AppPrefs.getPanelBackgroundColor(context);
        // This is the same dark test the background helpers use; it is kept as a cache key so a
        // theme switch forces a rebuild.
        boolean dark = color.equalsIgnoreCase(context.getString(R.string.pref_panel_background_dark)) || (DeviceHelper.isDarkMode(context) && color.equalsIgnoreCase(context.getString(R.string.panel_background_auto)));
        boolean rtl;
        // Falls back to left-to-right if the system configuration cannot be read.
        try {
            rtl = Resources.getSystem().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception e) {
            rtl = false;
        }
        if (this.type == SettingType.SETTING_VOLUME_BR) {
            boolean isVolumeBrStyleSelect = AppPrefs.isVolumeBrStyleSelect(context);
            int volumeBrStep = AppPrefs.getVolumeBrStep(context);

            // A change of the volume/brightness style settings forces a rebuild
            boolean styleChanged = (isVolumeBrStyleSelect != this.lastVolumeBrStyleSelect) || (isVolumeBrStyleSelect && volumeBrStep != lastVolumeBrStep);

            // The last values are updated before the cache decision, so a change forces exactly
            // one rebuild and later calls can hit the cache again.
            this.lastVolumeBrStyleSelect = isVolumeBrStyleSelect;
            this.lastVolumeBrStep = volumeBrStep;

            if (styleChanged) {
                remoteViews = null;
            } else if (PanelController.getInstance(context).cacheEnabled && style == panelStyle && dark == this.cachedDarkBackground && position == this.cachedPosition && this.cachedFillInMode == listMode && this.cachedRtl == rtl) {
                remoteViews = this.cachedViews;
            }
        } else if (PanelController.getInstance(context).cacheEnabled && style == panelStyle && dark == this.cachedDarkBackground && position == this.cachedPosition && this.cachedFillInMode == listMode && this.cachedRtl == rtl) {
            remoteViews = this.cachedViews;
        }
        if (remoteViews == null) {
            // These are stored before buildViews because buildViews and getBackgroundId read
            // panelStyle, cachedPosition and cachedRtl rather than the locals.
            this.panelStyle = style;
            this.cachedDarkBackground = dark;
            this.cachedPosition = position;
            this.cachedFillInMode = listMode;
            this.cachedRtl = rtl;
            remoteViews = buildViews(context);
            // In list mode no click is wired here; only the long click is attached below.
            if (!this.cachedFillInMode) {
                applyClick(context, remoteViews);
            }
            applyLongClick(context, remoteViews);
            this.cachedViews = remoteViews;
        }
        // This runs on cache hits too, so the subclass redraws its current state onto reused views
        // every time.
        updateRemoteViews(context, remoteViews);
        return remoteViews;
    }

    /**
     * Long-press handling in resolveAction calls this for controls that are not premium, then sets
     * longPressed on the result.
     */
    public abstract PanelState createHiddenState(Context context);

    public PanelState createDefaultState(Context context) {
        return new PanelState(this, true);
    }

    /**
     * Subclasses draw live state here; getRemoteViews calls it after every build or cache hit.
     */
    public abstract void updateRemoteViews(Context context, RemoteViews remoteViews);

    /**
     * Single tiles use a left layout for position 1 and a right layout for every other position.
     * Double tiles choose by layout direction. The icon follows panelStyle: iconRes for 1,
     * iconResOneUi otherwise.
     */
    public RemoteViews buildViews(Context context) {
        boolean left;
        boolean rtl = this.cachedRtl;
        RemoteViews remoteViews = null;
        // For half-width tiles, position 1 takes the left layout. Positions such as 0 or 2 take
        // the right layout, whatever the layout direction.
        if (this.halfWidth) {
            if (this.panelStyle == 1) {
                left = this.cachedPosition == 1;

                remoteViews = new RemoteViews(context.getPackageName(), !left ? R.layout.panel_dynamic_item_single_ios_right : R.layout.panel_dynamic_item_single_ios_left);
            } else {
                left = this.cachedPosition == 1;
                remoteViews = new RemoteViews(context.getPackageName(), !left ? R.layout.panel_dynamic_item_single_oneui_right : R.layout.panel_dynamic_item_single_oneui_left);
            }
            // This tests the preference, not panelStyle. Both come from the same setting when
            // getRemoteViews has just run, and non-iOS styles get a light grey icon tint.
            if (!AppPrefs.isPanelStyleIos(context))
                remoteViews.setInt(R.id.img_icon, "setColorFilter", Color.parseColor("#ebebeb"));

            remoteViews.setInt(getBackgroundId(), "setBackgroundResource", getCircleBackground(context));
        } else {
            if (this.panelStyle == 1) {
                remoteViews = new RemoteViews(context.getPackageName(), rtl ? R.layout.panel_dynamic_item_double_rtl : R.layout.panel_dynamic_item_double_ios);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), rtl ? R.layout.panel_dynamic_item_double_oneui_rtl : R.layout.panel_dynamic_item_double_oneui);
            }
            // Full-width tiles use the rounded-rectangle background instead of the circle.
            remoteViews.setInt(getBackgroundId(), "setBackgroundResource", getRoundBackground(context));
        }
        remoteViews.setImageViewResource(R.id.img_icon, this.panelStyle == 1 ? this.iconRes : this.iconResOneUi);
        return remoteViews;
    }

    /**
     * Uses the same dark rule and style split as getGroupBackground, but picks the single-tile
     * rounded-rectangle drawables.
     */
    public final int getRoundBackground(Context context) {
        boolean dark = false;
        String panelBackgroundColor = AppPrefs.getPanelBackgroundColor(context);
        if (panelBackgroundColor.equalsIgnoreCase(context.getString(R.string.pref_panel_background_dark)) || ((DeviceHelper.isDarkMode(context) && panelBackgroundColor.equalsIgnoreCase(context.getString(R.string.panel_background_auto))))) {
            dark = true;
        }
        if (this.panelStyle == 1) {
            return dark ? R.drawable.bg_rect_round_gray_ios : R.drawable.bg_rect_round_black_trans_ios;
        }
        return dark ? R.drawable.bg_rect_round_gray_oneui : R.drawable.bg_rect_round_black_trans_oneui;
    }

    /**
     * Picks the track drawable for progress-style tiles by style and dark background.
     */
    public final int getProgressBackground(Context context) {
        boolean dark = false;
        String panelBackgroundColor = AppPrefs.getPanelBackgroundColor(context);
        if (panelBackgroundColor.equalsIgnoreCase(context.getString(R.string.pref_panel_background_dark)) || ((DeviceHelper.isDarkMode(context) && panelBackgroundColor.equalsIgnoreCase(context.getString(R.string.panel_background_auto))))) {
            dark = true;
        }
        if (this.panelStyle == 1) {
            return dark ? R.drawable.ic_progess_bg_ios_gray : R.drawable.ic_progess_bg_ios_black;
        }
        return dark ? R.drawable.ic_progress_bg_oneui_gray : R.drawable.ic_progress_bg_oneui_black;
    }

    /**
     * Position 1 maps to img_bg and 2 to img_bg_right. Any other value, including 0 and negatives,
     * maps to img_bg_center.
     */
    public final int getBackgroundId() {
        int position = this.cachedPosition;
        if (position == 1) {
            return R.id.img_bg;
        }
        if (position != 2) {
            return R.id.img_bg_center;
        }
        return R.id.img_bg_right;
    }

    /**
     * The circle drawable backs half-width tiles, and off states in showSwitchState.
     */
    public final int getCircleBackground(Context context) {
        boolean dark = false;
        String panelBackgroundColor = AppPrefs.getPanelBackgroundColor(context);
        if (panelBackgroundColor.equalsIgnoreCase(context.getString(R.string.pref_panel_background_dark)) || ((DeviceHelper.isDarkMode(context) && panelBackgroundColor.equalsIgnoreCase(context.getString(R.string.panel_background_auto))))) {
            dark = true;
        }
        if (this.panelStyle == 1) {
            return dark ? R.drawable.bg_ios_gray : R.drawable.bg_ios_black_trans;
        }
        return dark ? R.drawable.bg_circle_gray : R.drawable.bg_circle_black_trans;
    }

    /**
     * Actions are compared ignoring case. For the click action, an unselected setting gets
     * createDefaultState and a selected one an enabled state. For the long-click action, an
     * unselected setting gets a hidden state marked longPressed. Any other action yields a disabled state,
     * which GroupPanel treats as "keep searching".
     */
    public PanelState resolveAction(Context context, String action) {
        PanelState panelState;
        // The click action is checked before the long-click action, so if both strings are equal
        // ignoring case, the click branch always wins.
        if (action.equalsIgnoreCase(this.clickAction)) {
            if (!PanelController.getInstance(context).isPremiumControl(this.type)) {
                return createDefaultState(context);
            }
            panelState = new PanelState(this, true);
        } else {
            // An unknown action returns a disabled state owned by this panel, with no label or
            // message.
            if (!action.equalsIgnoreCase(this.longClickAction)) {
                return new PanelState(this, false);
            }
            if (!PanelController.getInstance(context).isPremiumControl(this.type)) {
                PanelState hiddenState = createHiddenState(context);
                hiddenState.longPressed = true;
                return hiddenState;
            }
            panelState = new PanelState(this, true);
        }
        // PanelController is asked again here; selected mirrors that answer for the premium paths
        // that reach this line.
        panelState.selected = PanelController.getInstance(context).isPremiumControl(this.type);
        return panelState;
    }

    /**
     * Draws an on/off tile the way the switch tiles do. iOS style: when on, the light background
     * with the icon in the accent colour (custom, or blue); when off, the circle with a white icon.
     * One UI style: a white icon on the blue circle when on (or the custom accent layer), on the
     * plain circle when off.
     */
    public final void showSwitchState(Context context, RemoteViews remoteViews, boolean on) {
        // In iOS style, the background and icon tint swap between on and off. The plain circle is
        // restored when off, so the views never keep the on look.
        if (this.panelStyle == 1) {
            int background = getCircleBackground(context);
            int tint = Color.WHITE;
            if (on) {
                background = getPanelBackground(context);
                // The blue is used only when the custom-colour preference is off.
                tint = AppPrefs.isPanelColorCustom(context) ? AppPrefs.getSharedInt(context, "KEY_CUSTOM_ACCENT_COLOR") : Color.parseColor("#1581ee");
            }
            remoteViews.setInt(getBackgroundId(), "setBackgroundResource", background);
            remoteViews.setInt(R.id.img_icon, "setColorFilter", tint);
        } else {
            remoteViews.setInt(R.id.img_icon, "setColorFilter", Color.WHITE);
            // When custom colour is off and the tile is on, the custom layer is hidden and the
            // base becomes the blue circle. When off, the layer is hidden over the plain circle.
            setCustomBackground(context, remoteViews, AppPrefs.isPanelColorCustom(context) && on, on ? R.drawable.bg_circle_blue : getCircleBackground(context));
        }
    }

    /**
     * Returns true by default; subclasses can override it to hide controls the device lacks.
     */
    public boolean isSupported(Context context) {
        return true;
    }


}
