/*
 * Builds the RemoteViews shown in an edge panel. These are a time and battery status bar, a grid
 * of setting items split over two pages, a list variant fed by a remote adapter, and overlay
 * screens for notifications, guides, permission requests, updates and licensing. Both panel
 * builders follow one sequence: pick a layout by whether a background image is active, paint the
 * background with applyPanelBackground, then insert the status bar before adding content. Text
 * colors and button drawables come from the stored panel background preference combined with
 * DeviceHelper's device checks and system dark mode. Each clickable view fires a broadcast
 * PendingIntent to CocktailListAdapterProvider_FreeGG, and only the action string tells them
 * apart. The battery level is written into PanelController, and the charging state and cached
 * panel list are read from it.
 */
package panel2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;


import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PanelBackgroundManager;
import app.calvovo.util.PanelController;
import app.calvovo.util.ProUpgradeConfig;
import app.notification.NotificationData;
import app.notification.NotificationHelper;
import app.panel.BasePanel;
import app.prefs.AppPrefs;
import app.prefs.SettingItems;

import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;
import com.velnedor.controlcenter.calvovo.CocktailListAdapterService_FreeGG;
import com.velnedor.controlcenter.freegg.R;

import java.util.ArrayList;

/**
 * Holds only static members and no instance state. Each build method creates new RemoteViews on
 * every call, so callers can rebuild at any time without clearing earlier results.
 */
public class PanelViews {

    /**
     * Eleven drawables indexed by battery level rounded up to the next tenth: index 0 for 0
     * percent, index 10 for 100 percent. buildStatusbar picks from this array when
     * AppPrefs.isPanelStyleIos is true.
     */
    public static final int[] batteryIcons = new int[] {
            R.drawable.ic_battery_0, R.drawable.ic_battery_10, R.drawable.ic_battery_20,
            R.drawable.ic_battery_30, R.drawable.ic_battery_40, R.drawable.ic_battery_50,
            R.drawable.ic_battery_60, R.drawable.ic_battery_70, R.drawable.ic_battery_80,
            R.drawable.ic_battery_90, R.drawable.ic_battery_100
    };

    /**
     * Uses the same eleven-step layout as batteryIcons and is used by buildStatusbar when
     * isPanelStyleIos is false. Both arrays must keep eleven entries, because the computed index
     * is clamped to 10 for both.
     */
    public static final int[] batteryIconsOneui = new int[] {
            R.drawable.ic_battery_0_oneui, R.drawable.ic_battery_10_oneui, R.drawable.ic_battery_20_oneui,
            R.drawable.ic_battery_30_oneui, R.drawable.ic_battery_40_oneui, R.drawable.ic_battery_50_oneui,
            R.drawable.ic_battery_60_oneui, R.drawable.ic_battery_70_oneui, R.drawable.ic_battery_80_oneui,
            R.drawable.ic_battery_90_oneui, R.drawable.ic_battery_100_oneui
    };

    public static final int[] levelImageIds = new int[] {
            R.id.img_level_1, R.id.img_level_2, R.id.img_level_3, R.id.img_level_4, R.id.img_level_5
    };

    /**
     * Replaces the contents of statusbar_rootlayout in views with a freshly inflated status bar,
     * or leaves it empty when the time and battery preference is off. That preference defaults to
     * true, so a missing key shows the bar. As a side effect it stores the current capacity in
     * PanelController.lastBatteryLevel. It also reads PanelController.lastBatteryStatus, which is
     * set elsewhere, to decide the charging state.
     */
    public static void buildStatusbar(Context context, RemoteViews views) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        boolean showTimeBattery = prefs.getBoolean(context.getString(R.string.key_show_battery_time), true);
        // Clearing first matters because the caller's layout may already hold children in this
        // container. Without it, repeated builds into the same views would stack status bars.
        views.removeAllViews(R.id.statusbar_rootlayout);
        if (showTimeBattery) {
            boolean isIos = AppPrefs.isPanelStyleIos(context);
            int layoutId = isIos ? R.layout.panel_layout_statusbar : R.layout.panel_layout_statusbar_oneui;
            final RemoteViews statusbarViews = new RemoteViews(context.getPackageName(), layoutId);
            statusbarViews.setViewVisibility(R.id.layout_statusbar, View.VISIBLE);
            if (!isIos) {
                // Capacity is read straight from BatteryManager on every build and written to
                // PanelController, so other code sees the level that was last drawn.
                int batteryLevel = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                PanelController.lastBatteryLevel = batteryLevel;
                // Rounds up to the next tenth. For 47, division gives 4 with remainder 7, so step
                // becomes 5 and icon index 5 is used. 40 stays at 4, and 100 gives 10 with no
                // remainder. A negative reading clamps to 0 just below.
                int step = batteryLevel / 10;
                if (batteryLevel % 10 > 0) {
                    step++;
                }
                if (step < 0) {
                    step = 0;
                }
                // Caps the index at the last array slot, so any reading above 100 still maps to a
                // valid icon instead of overrunning the array.
                int iconIndex = step > 10 ? 10 : step;
                int batteryIconRes = batteryIconsOneui[iconIndex];
                statusbarViews.setTextViewText(R.id.txt_battery, batteryLevel + "%");

                int outlineGrey = Color.parseColor("#515151");
                int textColor = getTextColor(context);
                // On a light background the battery outline gets its own tint colour; otherwise it
                // uses a fixed grey.
                statusbarViews.setInt(R.id.img_battery_bg, "setColorFilter", isLightBackground(context) ? context.getColor(R.color.panel_battery_outline_on_light) : outlineGrey);
                // The charging icon is visible only when lastBatteryStatus equals
                // BATTERY_STATUS_CHARGING. INVISIBLE, unlike GONE, keeps the icon's space in the
                // layout when it is hidden.
                if (PanelController.lastBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    statusbarViews.setViewVisibility(R.id.img_charging, View.VISIBLE);
                    statusbarViews.setInt(R.id.img_charging, "setColorFilter", textColor);
                } else {
                    statusbarViews.setViewVisibility(R.id.img_charging, View.INVISIBLE);
                }
                // Tint priority: a level of 15 or less always gets Color.RED, even while charging.
                // Otherwise charging gets the fixed parsed color, and anything else gets the panel
                // text color. So 12 percent while charging is red, and 60 percent while charging
                // takes the charging color.
                statusbarViews.setInt(R.id.img_battery, "setColorFilter", batteryLevel <= 15 ? Color.RED : PanelController.lastBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ? Color.parseColor("#84c441") : textColor);
                statusbarViews.setImageViewResource(R.id.img_battery, batteryIconRes);
            } else {
                // Applies the same rounding, clamping, text and tint rules as the other branch;
                // only the icon array and the outline tint differ. Here the outline takes the text
                // color instead of a background-dependent value. A change to one branch's rules
                // usually needs mirroring in the other.
                int batteryLevel = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                PanelController.lastBatteryLevel = batteryLevel;
                int step = batteryLevel / 10;
                if (batteryLevel % 10 > 0) {
                    step++;
                }
                if (step < 0) {
                    step = 0;
                }
                int iconIndex = step > 10 ? 10 : step;
                int batteryIconRes = batteryIcons[iconIndex];
                statusbarViews.setTextViewText(R.id.txt_battery, batteryLevel + "%");
                int textColor = getTextColor(context);
                statusbarViews.setInt(R.id.img_battery_bg, "setColorFilter", textColor);
                if (PanelController.lastBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    statusbarViews.setViewVisibility(R.id.img_charging, View.VISIBLE);
                    statusbarViews.setInt(R.id.img_charging, "setColorFilter", textColor);
                } else {
                    statusbarViews.setViewVisibility(R.id.img_charging, View.INVISIBLE);
                }
                statusbarViews.setInt(R.id.img_battery, "setColorFilter", batteryLevel <= 15 ? Color.RED : PanelController.lastBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ? Color.parseColor("#84c441") : textColor);
                statusbarViews.setImageViewResource(R.id.img_battery, batteryIconRes);
            }
            int textColor = getTextColor(context);
            statusbarViews.setOnClickPendingIntent(R.id.txt_time, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_OPEN_TIME_SETTING"));
            // Both the battery percentage and the battery image layout send the same action, so
            // either one works as a tap target. The action string is the only thing distinguishing
            // these intents from the time intent above.
            statusbarViews.setOnClickPendingIntent(R.id.txt_battery, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_OPEN_BATTERY"));
            statusbarViews.setOnClickPendingIntent(R.id.img_battery_layout, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_OPEN_BATTERY"));
            statusbarViews.setTextColor(R.id.txt_time, textColor);
            statusbarViews.setTextColor(R.id.txt_battery, textColor);
            views.addView(R.id.statusbar_rootlayout, statusbarViews);
        }
    }

    /**
     * Returns null in three cases: notifications disabled in NotificationHelper, nothing saved, or
     * a saved entry without a title. Callers must treat null as no notification card. A non-null
     * result always has the title, body and got-it button filled in.
     */
    public static RemoteViews buildNotification(Context context) {
        if (!NotificationHelper.isNotificationEnabled()) {
            return null;
        }
        NotificationData notification = NotificationHelper.loadSavedNotification(context);
        if (notification == null || notification.title == null) {
            return null;
        }
        notification.getBodyText();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.panel_layout_notification);
        views.setTextViewText(R.id.txt_panel_notification_title, notification.title);
        views.setTextViewText(R.id.txt_panel_notification_body, notification.getBodyText());
        // Each of the three action buttons appears only when the button object, its name and its
        // url are all non-null; otherwise it is GONE. The url itself is not put into the intent;
        // only the button's number travels, encoded in the action string.
        if (notification.button1 != null && notification.button1.name != null && notification.button1.url != null) {
            views.setViewVisibility(R.id.btn_panel_notification_action_1, View.VISIBLE);
            views.setTextViewText(R.id.btn_panel_notification_action_1, notification.button1.name);
            views.setOnClickPendingIntent(R.id.btn_panel_notification_action_1,
                    createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_FIREBASE_NOTIFICATION_BUTTON_1"));
        } else {
            views.setViewVisibility(R.id.btn_panel_notification_action_1, View.GONE);
        }
        if (notification.button2 != null && notification.button2.name != null && notification.button2.url != null) {
            views.setViewVisibility(R.id.btn_panel_notification_action_2, View.VISIBLE);
            views.setTextViewText(R.id.btn_panel_notification_action_2, notification.button2.name);
            views.setOnClickPendingIntent(R.id.btn_panel_notification_action_2,
                    createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_FIREBASE_NOTIFICATION_BUTTON_2"));
        } else {
            views.setViewVisibility(R.id.btn_panel_notification_action_2, View.GONE);
        }
        if (notification.button3 != null && notification.button3.name != null && notification.button3.url != null) {
            views.setViewVisibility(R.id.btn_panel_notification_action_3, View.VISIBLE);
            views.setTextViewText(R.id.btn_panel_notification_action_3, notification.button3.name);
            views.setOnClickPendingIntent(R.id.btn_panel_notification_action_3,
                    createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_FIREBASE_NOTIFICATION_BUTTON_3"));
        } else {
            views.setViewVisibility(R.id.btn_panel_notification_action_3, View.GONE);
        }
        // The got-it button is set unconditionally, so it always has a label and click intent even
        // when no action button qualifies.
        views.setTextViewText(R.id.btn_panel_notification_got_it, context.getString(R.string.firebase_notification_btn_name_got_it));
        views.setOnClickPendingIntent(R.id.btn_panel_notification_got_it,
                createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_FIREBASE_NOTIFICATION_GOT_IT"));
        // Colors come from getTextColor and getButtonBackground, the same sources as the main
        // panel, not from getOverlayTextColor like the help overlays.
        int textColor = getTextColor(context);
        int buttonBackground = getButtonBackground(context);
        views.setTextColor(R.id.txt_panel_notification_title, textColor);
        views.setTextColor(R.id.txt_panel_notification_body, textColor);
        views.setTextColor(R.id.btn_panel_notification_action_1, textColor);
        views.setTextColor(R.id.btn_panel_notification_action_2, textColor);
        views.setTextColor(R.id.btn_panel_notification_action_3, textColor);
        views.setTextColor(R.id.btn_panel_notification_got_it, textColor);
        views.setInt(R.id.btn_panel_notification_action_1, "setBackgroundResource", buttonBackground);
        views.setInt(R.id.btn_panel_notification_action_2, "setBackgroundResource", buttonBackground);
        views.setInt(R.id.btn_panel_notification_action_3, "setBackgroundResource", buttonBackground);
        views.setInt(R.id.btn_panel_notification_got_it, "setBackgroundResource", buttonBackground);
        return views;
    }

    /**
     * Maps the panel size preference to one of five dimension resources and returns its pixel
     * size. A missing key and an out-of-range value both fall back to index 2. For example, a
     * stored 7 or -1 returns panel_horizontal_padding_2.
     */
    public static int getHorizontalPadding(Context context) {
        int[] paddingSizes = new int[] {
                R.dimen.panel_horizontal_padding_0,
                R.dimen.panel_horizontal_padding_1,
                R.dimen.panel_horizontal_padding_2,
                R.dimen.panel_horizontal_padding_3,
                R.dimen.panel_horizontal_padding_4
        };
        int[] paddings = new int[5];
        for (int i = 0; i < 5; i++) {
            paddings[i] = context.getResources().getDimensionPixelSize(paddingSizes[i]);
        }
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        int panelSize = prefs.getInt(context.getString(R.string.key_preference_panel_size), 2);
        return paddings[(panelSize < 0 || panelSize >= 5) ? 2 : panelSize];
    }

    /**
     * page is the requested page, 1 or 2. It is not a flag for the list layout, which
     * buildListPanel builds.
     */
    public static RemoteViews buildPagedPanel(final Context context, int page) {
        // hasBackgroundImage decides the layout, and the same flag is handed to
        // applyPanelBackground. The bitmap is therefore drawn only into the layout that was chosen
        // for it.
        boolean hasBackgroundImage = hasBackgroundImage(context);
        int layoutId = hasBackgroundImage ? R.layout.panel_total_layout_background : R.layout.panel_total_layout;
        final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        applyPanelBackground(context, views, hasBackgroundImage);
        buildStatusbar(context, views);
        int horizontalPadding = getHorizontalPadding(context);
        int[] rootLayoutIds = {R.id.layoutRootTop, R.id.layoutRoot, R.id.layoutRootBottom};
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Gravity stays at index 1 (layoutRoot) when the stored string does not parse as an
        // integer. The parsed value picks which of the three root containers is visible and
        // receives the items. For example, "0" shows layoutRootTop and hides the other two.
        int gravityIndex = 1;
        String gravityValue = defaultPrefs.getString(context.getString(R.string.key_panel_gravity), context.getString(R.string.panel_gravity_center));
        try {
            gravityIndex = Integer.parseInt(gravityValue);
        } catch (Exception e) {}
        // Only the container whose index equals gravityIndex stays VISIBLE. The others are GONE,
        // so they take no space.
        for (int i = 0; i < rootLayoutIds.length; i++) {
            if (gravityIndex == i) {
                views.setViewVisibility(rootLayoutIds[i], View.VISIBLE);
            } else {
                views.setViewVisibility(rootLayoutIds[i], View.GONE);
            }
        }
        int rootLayoutId = rootLayoutIds[gravityIndex];
        // Removes any children the layout declares in the chosen container before items are added,
        // so only the items below appear there.
        views.removeAllViews(rootLayoutId);
        views.setViewPadding(rootLayoutId, horizontalPadding, 0, horizontalPadding, 0);
        // With caching on, the list held by PanelController is reused, and loaded only when it is
        // still null, so successive builds share one list. With caching off, SettingItems creates
        // a new list on every call.
        PanelController controller = PanelController.getInstance(context);
        final ArrayList<BasePanel> panels;
        if (!controller.cacheEnabled) {
            panels = SettingItems.createSettingItems(context);
        } else {
            if (controller.panels == null) {
                controller.loadPanels(context);
            }
            panels = controller.panels;
        }
        int startIndex = 0;
        if (page == 2) {
            // The second page starts after the items that fit on the first one
            int panelSlots = getPanelSlots(context);
            int widthAccumulator = 0;
            // Mirrors the fitting rule of the render loop below, so page 2 begins where page 1
            // stops. Example with 9 slots and spans 3, 3, 3, 3: the totals run 3, 6, 9, then 12
            // exceeds 9 and the loop breaks, leaving startIndex at 3.
            for (int i = 0; i < panels.size(); i++) {
                widthAccumulator += panels.get(i).span;
                if (widthAccumulator > panelSlots) {
                    break;
                }
                // Two consecutive half-width items share one cell. The second is skipped here, and
                // only the first one's span is counted.
                if (panels.get(i).halfWidth && i + 1 < panels.size() && panels.get(i + 1).halfWidth) {
                    i++;
                }
                startIndex = i + 1;
            }
        }
        // When page 2 would start past the end, for example when every item already fits on page
        // 1, the builder falls back to page 1 from index 0.
        int currentPage;
        if (startIndex >= panels.size()) {
            currentPage = 1;
            startIndex = 0;
        } else {
            currentPage = page;
        }
        // The slot count depends on the display rotation at the moment of the call. A page laid
        // out in portrait can therefore hold different items when rebuilt in landscape.
        int panelSlots = getPanelSlots(context);
        int widthAccumulator = 0;
        int lastIndex = 0;
        for (int i = startIndex; i < panels.size(); i++) {
            widthAccumulator += panels.get(i).span;
            // An item whose span would overflow the remaining slots ends the page. It is not
            // squeezed in, and it is where page 2 starts.
            if (widthAccumulator > panelSlots) {
                break;
            }
            RemoteViews panelViews = null;
            // Full-width items render themselves with argument 3. A half-width item is wrapped in
            // panel_item_double_setting, built with argument 1, and paired with either its
            // half-width neighbour (argument 2) or an empty placeholder. A vertical margin always
            // separates the two halves.
            if (!panels.get(i).halfWidth) {
                panelViews = panels.get(i).getRemoteViews(context, 3);
            } else {
                panelViews = new RemoteViews(context.getPackageName(), R.layout.panel_item_double_setting);
                panelViews.removeAllViews(R.id.double_layout);
                panelViews.addView(R.id.double_layout, panels.get(i).getRemoteViews(context, 1));
                RemoteViews marginViews = new RemoteViews(context.getPackageName(), R.layout.panel_item_margin_vertical);
                // The neighbour is consumed here, so i advances past it. The later lastIndex then
                // points at the pair's second item.
                if (i + 1 < panels.size() && panels.get(i + 1).halfWidth) {
                    panelViews.addView(R.id.double_layout, marginViews);
                    panelViews.addView(R.id.double_layout, panels.get(i + 1).getRemoteViews(context, 2));
                    i++;
                } else {
                    // A lone half-width item still gets the margin and an empty filler, so its
                    // cell has the same structure as a full pair.
                    panelViews.addView(R.id.double_layout, marginViews);
                    RemoteViews blankViews = new RemoteViews(context.getPackageName(), R.layout.panel_dynamic_item_single_empty);
                    panelViews.addView(R.id.double_layout, blankViews);
                }
            }
            views.addView(rootLayoutId, panelViews);
            // Looks ahead before adding a horizontal margin. If the next item would overflow, the
            // loop stops with lastIndex on this item, so no trailing margin follows the last
            // visible item.
            if (i + 1 < panels.size()) {
                if (panels.get(i + 1).span + widthAccumulator > panelSlots) {
                    lastIndex = i;
                    break;
                }
                RemoteViews marginViews = new RemoteViews(context.getPackageName(), R.layout.panel_item_margin_horizontal);
                views.addView(rootLayoutId, marginViews);
            }
            // lastIndex stays 0 when the loop adds nothing, for example when the span at
            // startIndex alone exceeds the slots.
            lastIndex = i;
        }
        // On page 1 the arrow shows as a down arrow only while items remain after lastIndex. On
        // any other page it always shows as an up arrow. The tint is applied only when the arrow
        // is visible.
        boolean showArrow;
        if (currentPage == 1) {
            if (lastIndex + 1 >= panels.size()) {
                views.setViewVisibility(R.id.btnDown, View.GONE);
                showArrow = false;
            } else {
                views.setImageViewResource(R.id.btnDown, R.drawable.downarrow);
                views.setViewVisibility(R.id.btnDown, View.VISIBLE);
                showArrow = true;
            }
        } else {
            views.setViewVisibility(R.id.btnDown, View.VISIBLE);
            views.setImageViewResource(R.id.btnDown, R.drawable.uparrow);
            showArrow = true;
        }
        if (showArrow) {
            views.setInt(R.id.btnDown, "setColorFilter", getTextColor(context));
        }
        // The click action follows the page argument as passed, not currentPage. Page 1 sends
        // NEXT_PAGE, and any other value sends PRE_PAGE.
        views.setOnClickPendingIntent(R.id.btnDown, createActionIntent(context, page == 1
                ? "com.velnedor.controlcenter.freegg.INTENT_ACTION_NEXT_PAGE"
                : "com.velnedor.controlcenter.freegg.INTENT_ACTION_PRE_PAGE"));
        return views;
    }

    /**
     * Builds the scrolling variant. The item rows come from CocktailListAdapterService_FreeGG
     * through setRemoteAdapter, and row taps reach CocktailListAdapterProvider_FreeGG through one
     * broadcast template. The background and status bar are set up with the same steps as in
     * buildPagedPanel.
     */
    public static RemoteViews buildListPanel(Context context) {
        boolean hasBackgroundImage = hasBackgroundImage(context);
        int layoutId = hasBackgroundImage ? R.layout.panel_total_layout_list_background : R.layout.panel_total_layout_list;
        final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        applyPanelBackground(context, views, hasBackgroundImage);
        buildStatusbar(context, views);
        int horizontalPadding = getHorizontalPadding(context);
        int[] marginSizes = {
                R.dimen.panel_vertical_margin_0, R.dimen.panel_vertical_margin_1, R.dimen.panel_vertical_margin_2,
                R.dimen.panel_vertical_margin_3, R.dimen.panel_vertical_margin_4, R.dimen.panel_vertical_margin_5,
                R.dimen.panel_vertical_margin_6, R.dimen.panel_vertical_margin_7, R.dimen.panel_vertical_margin_8,
                R.dimen.panel_vertical_margin_9
        };
        int[] marginValues = new int[marginSizes.length];
        for (int i = 0; i < marginSizes.length; i++) {
            marginValues[i] = context.getResources().getDimensionPixelSize(marginSizes[i]);
        }
        SharedPreferences prefs = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        // The bottom margin preference picks one of ten dimensions. A missing key, or an index
        // outside 0 to 9, uses index 0.
        int marginIndex = prefs.getInt(context.getString(R.string.key_preference_panel_margin_bottom), 0);
        if (marginIndex < 0 || marginIndex >= marginSizes.length) {
            marginIndex = 0;
        }
        // Half of the chosen margin goes on top and half on the bottom. A 24 px margin gives 12 on
        // each side; an odd 25 px also gives 12 each, because of integer division.
        int verticalPadding = marginValues[marginIndex] / 2;
        views.setViewPadding(R.id.layoutParent, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        final Intent listIntent = new Intent(context, CocktailListAdapterService_FreeGG.class);
        // Sets the intent's data to its own intent-scheme URI. This is the common way to give an
        // adapter intent a distinct identity, since Intent equality compares data but not extras.
        listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.layoutList, listIntent);
        // The template carries only a fixed action. Each row supplies its own fill-in intent,
        // which is merged in when the row is tapped.
        final Intent actionIntent = new Intent(context, CocktailListAdapterProvider_FreeGG.class);
        actionIntent.setAction("com.velnedor.controlcenter.freegg.COCKTAIL_LIST_ADAPTER_CLICK_ACTION");
        // From Build.VERSION_CODES.S on, a PendingIntent must declare its mutability. The template
        // is FLAG_MUTABLE because fill-in intents from list rows must be merged into it, and an
        // immutable one would ignore them.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        views.setPendingIntentTemplate(R.id.layoutList, PendingIntent.getBroadcast(context, 0, actionIntent, flags));
        return views;
    }

    /**
     * Returns how many span units a page holds: 7 when the default display is rotated by 90 or 270
     * degrees, and 9 at 0 or 180 degrees.
     */
    public static int getPanelSlots(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) ? 7 : 9;
    }

    /**
     * Text color for help and dialog overlays. Unlike getTextColor, an image background is honored
     * only on edge-panel devices. Legacy devices follow system dark mode alone. Anything else
     * keeps panel_text_on_dark.
     */
    public static int getOverlayTextColor(Context context) {
        int textColor = context.getColor(R.color.panel_text_on_dark);
        boolean isIos = AppPrefs.isPanelStyleIos(context);
        // Order matters in the edge-panel branch. An image background is decided first. Then a
        // dark background, or transparent in dark mode, wins before the light checks. When no
        // branch matches, as with an unrecognized preference string, the initial
        // panel_text_on_dark stays.
        if (DeviceHelper.supportsEdgePanels(context)) {
            String bgPref = AppPrefs.getPanelBackgroundColor(context);
            if (bgPref.equals(context.getString(R.string.pref_panel_background_image))) {
                // KEY_TEXT_COLOR_INDEX values of 0 or below select panel_text_on_dark, and any
                // positive value selects panel_text_on_light.
                int colorIndex = AppPrefs.getSharedInt(context, "KEY_TEXT_COLOR_INDEX");
                if (colorIndex < 0) {
                    colorIndex = 0;
                }
                textColor = colorIndex == 0 ? context.getColor(R.color.panel_text_on_dark) : context.getColor(R.color.panel_text_on_light);
            } else if (isDarkBackground(context) || (isTransBackground(context) && DeviceHelper.isDarkMode(context))) {
                textColor = context.getColor(R.color.panel_text_on_dark);
            } else if (isLightBackground(context)) {
                textColor = context.getColor(isIos ? R.color.panel_text_black_ios : R.color.panel_text_black_oneui);
            } else if (isTransBackground(context) && !DeviceHelper.isDarkMode(context)) {
                textColor = context.getColor(R.color.panel_text_on_light);
            }
        } else if (DeviceHelper.supportsEdgePanelsLegacy(context)) {
            textColor = DeviceHelper.isDarkMode(context) ? context.getColor(R.color.panel_text_on_dark) : context.getColor(isIos ? R.color.panel_text_black_ios : R.color.panel_text_black_oneui);
        }
        return textColor;
    }

    /**
     * Text color for content drawn on the panel itself. On edge-panel devices, a transparent
     * background in light mode gets panel_text_on_light. On legacy devices it gets the black text
     * color instead. On other devices, dark and transparent backgrounds get panel_text_on_dark.
     */
    public static int getTextColor(Context context) {
        // This initial value survives only on edge-panel or legacy devices whose background
        // preference matches none of dark, light, auto or transparent. The last branch below
        // always assigns a color.
        int textColor = context.getColor(R.color.panel_text_on_dark);
        boolean isIos = AppPrefs.isPanelStyleIos(context);
        String bgPref = AppPrefs.getPanelBackgroundColor(context);
        // An image background decides the color before any device check, on every device. A
        // negative color index is treated as 0, and any non-zero index picks panel_text_on_light.
        if (bgPref.equals(context.getString(R.string.pref_panel_background_image))) {
            int colorIndex = AppPrefs.getSharedInt(context, "KEY_TEXT_COLOR_INDEX");
            if (colorIndex < 0) {
                colorIndex = 0;
            }
            return colorIndex == 0 ? context.getColor(R.color.panel_text_on_dark) : context.getColor(R.color.panel_text_on_light);
        }
        // After the image case has returned, this is the same three-way choice as the edge-panel
        // branch of getOverlayTextColor.
        if (DeviceHelper.supportsEdgePanels(context)) {
            if (isDarkBackground(context) || (isTransBackground(context) && DeviceHelper.isDarkMode(context))) {
                textColor = context.getColor(R.color.panel_text_on_dark);
            } else if (isLightBackground(context)) {
                textColor = context.getColor(isIos ? R.color.panel_text_black_ios : R.color.panel_text_black_oneui);
            } else if (isTransBackground(context) && !DeviceHelper.isDarkMode(context)) {
                textColor = context.getColor(R.color.panel_text_on_light);
            }
        } else if (DeviceHelper.supportsEdgePanelsLegacy(context)) {
            // Legacy devices treat a transparent background in light mode like a light one, so
            // both use the style-dependent black color.
            if (isDarkBackground(context) || (isTransBackground(context) && DeviceHelper.isDarkMode(context))) {
                textColor = context.getColor(R.color.panel_text_on_dark);
            } else if (isLightBackground(context) || (isTransBackground(context) && !DeviceHelper.isDarkMode(context))) {
                textColor = context.getColor(isIos ? R.color.panel_text_black_ios : R.color.panel_text_black_oneui);
            }
        } else if (isDarkBackground(context) || isTransBackground(context)) {
            // Devices without either edge-panel capability get panel_text_on_dark for dark and
            // transparent backgrounds regardless of dark mode. Everything else, including auto
            // outside dark mode, gets the black color.
            textColor = context.getColor(R.color.panel_text_on_dark);
        } else {
            textColor = context.getColor(isIos ? R.color.panel_text_black_ios : R.color.panel_text_black_oneui);
        }
        return textColor;
    }

    /**
     * True only when the preference selects the image background and the background loaded by
     * PanelBackgroundManager has type 100 or 101. Any other type makes the builders use their
     * color layouts.
     */
    public static boolean hasBackgroundImage(Context context) {
        String bgPref = AppPrefs.getPanelBackgroundColor(context);
        if (bgPref.equals(context.getString(R.string.pref_panel_background_image))) {
            int bgId = PanelBackgroundManager.getInstance().loadBackground(context).type;
            return bgId == 101 || bgId == 100;
        }
        return false;
    }

    /**
     * Paints either the bitmap or a solid color. The bitmap path needs both isImageMode and the
     * image preference. If the flag is true but the preference no longer says image, the color
     * path runs instead and sets a color on layoutPanel.
     */
    public static void applyPanelBackground(Context context, RemoteViews views, boolean isImageMode) {
        String bgPref = AppPrefs.getPanelBackgroundColor(context);
        if (isImageMode && bgPref.equals(context.getString(R.string.pref_panel_background_image))) {
            Bitmap bitmap = PanelBackgroundManager.getInstance().loadBackground(context).bitmap;
            // A null bitmap hides imgBackground instead of handing an empty bitmap to the view.
            if (bitmap != null) {
                views.setViewVisibility(R.id.imgBackground, View.VISIBLE);
                views.setImageViewBitmap(R.id.imgBackground, bitmap);
            } else {
                views.setViewVisibility(R.id.imgBackground, View.GONE);
            }
        } else {
            // When DeviceHelper.supportsEdgePanels is true, the *_oneui4 color variants are used,
            // otherwise the older ones. Auto follows system dark mode. Transparent maps to
            // panel_bg_trans on older devices in both modes.
            boolean supportsNew = DeviceHelper.supportsEdgePanels(context);
            // Stays 0 when the preference matches none of dark, light, auto or trans. That
            // includes the image preference reached with isImageMode false.
            int bgColor = 0;
            String colorPref = AppPrefs.getPanelBackgroundColor(context);
            if (colorPref.equalsIgnoreCase(context.getString(R.string.pref_panel_background_dark))) {
                bgColor = context.getColor(supportsNew ? R.color.panel_bg_dark_oneui4 : R.color.panel_bg_dark);
            } else if (colorPref.equalsIgnoreCase(context.getString(R.string.pref_panel_background_light))) {
                bgColor = context.getColor(supportsNew ? R.color.panel_bg_light_oneui4 : R.color.panel_bg_light);
            } else if (colorPref.equalsIgnoreCase(context.getString(R.string.pref_panel_background_auto))) {
                bgColor = DeviceHelper.isDarkMode(context)
                        ? context.getColor(supportsNew ? R.color.panel_bg_dark_oneui4 : R.color.panel_bg_dark)
                        : context.getColor(supportsNew ? R.color.panel_bg_light_oneui4 : R.color.panel_bg_light);
            } else if (colorPref.equalsIgnoreCase(context.getString(R.string.pref_panel_background_trans))) {
                bgColor = DeviceHelper.isDarkMode(context)
                        ? context.getColor(supportsNew ? R.color.panel_bg_trans_dark_oneui4 : R.color.panel_bg_trans)
                        : context.getColor(supportsNew ? R.color.panel_bg_trans_light_oneui4 : R.color.panel_bg_trans);
            }
            views.setInt(R.id.layoutPanel, "setBackgroundColor", bgColor);
        }
    }

    /**
     * Returns button_permission_black or button_permission_white. On edge-panel devices: white for
     * a dark background or transparent in dark mode, black for light or transparent in light mode,
     * and white for any unrecognized preference. On other devices: black only on legacy edge-panel
     * devices in light mode, white otherwise.
     */
    public static int getButtonBackground(Context context) {
        if (DeviceHelper.supportsEdgePanels(context)) {
            if (!isDarkBackground(context) && (!isTransBackground(context) || !DeviceHelper.isDarkMode(context))) {
                if (isLightBackground(context) || (isTransBackground(context) && !DeviceHelper.isDarkMode(context))) {
                    return R.drawable.button_permission_black;
                }
                return R.drawable.button_permission_white;
            }
            return R.drawable.button_permission_white;
        }
        if (!DeviceHelper.supportsEdgePanelsLegacy(context) || DeviceHelper.isDarkMode(context)) {
            return R.drawable.button_permission_white;
        }
        return R.drawable.button_permission_black;
    }

    /**
     * Returns null on edge-panel devices, so callers must skip this overlay there. All other
     * devices get the helpview_trans layout with nothing changed.
     */
    public static RemoteViews buildTransparentHelp(Context context) {
        if (DeviceHelper.supportsEdgePanels(context)) {
            return null;
        }
        return new RemoteViews(context.getPackageName(), R.layout.helpview_trans);
    }

    /**
     * Overlay builders use getOverlayTextColor rather than getTextColor, so their text follows the
     * overlay rules, which ignore an image background on legacy devices.
     */
    public static RemoteViews buildListGuide(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.helpview_list_guide);
        views.setTextViewText(R.id.btn_permission, context.getString(R.string.helpview_gotit));
        views.setTextViewText(R.id.txt_listguide, context.getString(R.string.helpview_list_guide));
        views.setOnClickPendingIntent(R.id.btn_permission, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LIST_GUIDE"));
        int textColor = getOverlayTextColor(context);
        int buttonBackground = getButtonBackground(context);
        views.setTextColor(R.id.txt_listguide, textColor);
        views.setTextColor(R.id.btn_permission, textColor);
        views.setInt(R.id.btn_permission, "setBackgroundResource", buttonBackground);
        return views;
    }

    /**
     * Same structure as buildListGuide, with different strings; its button sends
     * INTENT_ACTION_HIDE_GUIDE instead of the list guide action.
     */
    public static RemoteViews buildLongPressGuide(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.helpview_longpress_guide);
        views.setTextViewText(R.id.btn_permission, context.getString(R.string.helpview_gotit));
        views.setTextViewText(R.id.txt_longpressguide, context.getString(R.string.helpview_longpress_guide));
        views.setOnClickPendingIntent(R.id.btn_permission, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_HIDE_GUIDE"));
        int textColor = getOverlayTextColor(context);
        int buttonBackground = getButtonBackground(context);
        views.setTextColor(R.id.txt_longpressguide, textColor);
        views.setTextColor(R.id.btn_permission, textColor);
        views.setInt(R.id.btn_permission, "setBackgroundResource", buttonBackground);
        return views;
    }

    /**
     * Formats please_allow_permission with permissionName first and panelName second, then bolds
     * each name where it is found. permissionName is also put into the button intents, so the
     * receiver gets the permission the dialog refers to.
     */
    public static RemoteViews buildPermissionRequest(Context context, String permissionName, String panelName) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.helpview_permission);
        String message = String.format(context.getResources().getString(R.string.please_allow_permission), permissionName, panelName);
        SpannableStringBuilder spannable = new SpannableStringBuilder(message);
        // Bolding of the permission name is skipped when indexOf returns -1 and also when the
        // match starts at position 0, since the check requires a positive index.
        int permIndex = message.indexOf(permissionName);
        int permLength = permissionName.length();
        if (permIndex > 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), permIndex, permIndex + permLength, 0);
        }
        // The panel name is searched after the permission name first, falling back to a search
        // from the start. Example: if both names are "Location", the first occurrence is bolded
        // for the permission, and the search from its end finds the second one for the panel.
        int panelIndex = message.indexOf(panelName, permIndex + permLength);
        if (panelIndex < 0) {
            panelIndex = message.indexOf(panelName);
        }
        int panelLength = panelName.length();
        if (panelIndex > 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), panelIndex, panelIndex + panelLength, 0);
        }
        views.setTextViewText(R.id.txtPermissionDes, spannable);
        views.setTextViewText(R.id.btn_permission, context.getString(R.string.permission_allow));
        views.setOnClickPendingIntent(R.id.btn_permission,
                createPermissionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_PERMISSION", permissionName));
        int textColor = getOverlayTextColor(context);
        int buttonBackground = getButtonBackground(context);
        views.setTextColor(R.id.txtPermissionDes, textColor);
        views.setTextColor(R.id.btn_permission, textColor);
        views.setInt(R.id.btn_permission, "setBackgroundResource", buttonBackground);
        // The cancel button exists only on edge-panel devices, where it gets the same styling and
        // its own permission intent. Elsewhere it is GONE, and the allow button is the only
        // action.
        if (DeviceHelper.supportsEdgePanels(context)) {
            views.setViewVisibility(R.id.btn_cancel, View.VISIBLE);
            views.setTextColor(R.id.btn_cancel, textColor);
            views.setTextViewText(R.id.btn_cancel, context.getString(R.string.action_cancel));
            views.setInt(R.id.btn_cancel, "setBackgroundResource", buttonBackground);
            views.setOnClickPendingIntent(R.id.btn_cancel,
                    createPermissionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_CANCEL_PERMISSION", permissionName));
        } else {
            views.setViewVisibility(R.id.btn_cancel, View.GONE);
        }
        return views;
    }

    /**
     * Every text and click target is fixed. Unlike buildForceLicense, no configuration decides
     * which buttons appear, and all colors follow the overlay rules.
     */
    public static RemoteViews buildUpdateDialog(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.helpview_update);
        views.setTextViewText(R.id.txt_updatetitle, context.getString(R.string.dialog_title_update_app_normal));
        views.setTextViewText(R.id.txtMessages, context.getString(R.string.dialog_message_update_app_normal));
        views.setTextViewText(R.id.btn_update, context.getString(R.string.dialog_update_app_btn_positive));
        views.setTextViewText(R.id.btn_later, context.getString(R.string.dialog_update_app_btn_negative));
        views.setTextViewText(R.id.btn_dont_ask, context.getString(R.string.dialog_update_app_btn_neutral));
        views.setOnClickPendingIntent(R.id.btn_update, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_UPDATE_NORMAL"));
        views.setOnClickPendingIntent(R.id.btn_later, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LATER"));
        views.setOnClickPendingIntent(R.id.btn_dont_ask, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_DONT_ASK"));
        int textColor = getOverlayTextColor(context);
        int buttonBackground = getButtonBackground(context);
        views.setTextColor(R.id.btn_update, textColor);
        views.setTextColor(R.id.btn_dont_ask, textColor);
        views.setTextColor(R.id.btn_later, textColor);
        views.setInt(R.id.btn_update, "setBackgroundResource", buttonBackground);
        views.setInt(R.id.btn_dont_ask, "setBackgroundResource", buttonBackground);
        views.setInt(R.id.btn_later, "setBackgroundResource", buttonBackground);
        views.setTextColor(R.id.txt_updatetitle, textColor);
        views.setTextColor(R.id.txtMessages, textColor);
        return views;
    }

    /**
     * Uses getTextColor, the panel's own rules, not the overlay ones. btn_help is always visible.
     * btn_play_store and btn_galaxy appear only when ProUpgradeConfig enables the matching
     * upgrade, so neither may show.
     */
    public static RemoteViews buildForceLicense(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.panel_layout_force_license);
        views.setTextViewText(R.id.btn_play_store, context.getString(R.string.license_force_button_play_store));
        views.setTextViewText(R.id.btn_galaxy, context.getString(R.string.license_force_button_galaxy));
        views.setTextViewText(R.id.btn_help, context.getString(R.string.menu_contact));
        views.setTextViewText(R.id.txt_messages, context.getString(R.string.license_force_detail));
        views.setOnClickPendingIntent(R.id.btn_play_store, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LICENSE_PLAY_STORE"));
        views.setOnClickPendingIntent(R.id.btn_galaxy, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LICENSE_GALAXY_APP"));
        views.setOnClickPendingIntent(R.id.btn_help, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_LICENSE_CONTACT_US"));
        int textColor = getTextColor(context);
        int buttonBackground = getButtonBackground(context);
        views.setTextColor(R.id.txt_messages, textColor);
        views.setTextColor(R.id.btn_galaxy, textColor);
        views.setTextColor(R.id.btn_help, textColor);
        views.setTextColor(R.id.btn_play_store, textColor);
        views.setInt(R.id.btn_galaxy, "setBackgroundResource", buttonBackground);
        views.setInt(R.id.btn_help, "setBackgroundResource", buttonBackground);
        views.setInt(R.id.btn_play_store, "setBackgroundResource", buttonBackground);
        boolean galaxyUpgrade = ProUpgradeConfig.getInstance().isGalaxyStoreUpgradeEnabled();
        if (ProUpgradeConfig.getInstance().isPlayStoreUpgradeEnabled()) {
            views.setViewVisibility(R.id.btn_play_store, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.btn_play_store, View.GONE);
        }
        if (galaxyUpgrade) {
            views.setViewVisibility(R.id.btn_galaxy, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.btn_galaxy, View.GONE);
        }
        return views;
    }

    /**
     * Every action intent uses request code 0 and differs only by action. PendingIntent matching
     * compares the action, so each action keeps its own PendingIntent. FLAG_IMMUTABLE fits because
     * these clicks take no fill-in, unlike the list template.
     */
    public static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, CocktailListAdapterProvider_FreeGG.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Extras are not part of PendingIntent matching. Two requests with the same action therefore
     * share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its permission name with the
     * latest one. The allow and cancel intents stay separate because their actions differ.
     */
    public static PendingIntent createPermissionIntent(Context context, String action, String permissionName) {
        Intent intent = new Intent(context, CocktailListAdapterProvider_FreeGG.class);
        intent.setAction(action);
        intent.putExtra("com.velnedor.controlcenter.freegg.INTENT_EXTRA_PERMISSION_NAME", permissionName);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Only the button text is set here. txtTitle and txtMessages are recolored with getTextColor
     * but keep whatever text the layout gives them.
     */
    public static RemoteViews buildForceUpdate(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.panel_layout_force_update);
        views.setTextViewText(R.id.btn_update, context.getString(R.string.dialog_update_app_btn_positive));
        views.setOnClickPendingIntent(R.id.btn_update, createActionIntent(context, "com.velnedor.controlcenter.freegg.INTENT_ACTION_UPDATE_FORCE"));
        int textColor = getTextColor(context);
        int buttonBackground = getButtonBackground(context);
        views.setTextColor(R.id.txtTitle, textColor);
        views.setTextColor(R.id.txtMessages, textColor);
        views.setTextColor(R.id.btn_update, textColor);
        views.setInt(R.id.btn_update, "setBackgroundResource", buttonBackground);
        return views;
    }

    /**
     * True for the dark preference in any letter case, or for the auto preference while the system
     * is in dark mode. Auto is compared case-sensitively. For example, auto with dark mode off
     * returns false here and true in isLightBackground.
     */
    public static boolean isDarkBackground(Context context) {
        String bgPref = AppPrefs.getPanelBackgroundColor(context);
        if (bgPref.equals(context.getString(R.string.pref_panel_background_auto)) && DeviceHelper.isDarkMode(context)) {
            return true;
        }
        return bgPref.equalsIgnoreCase(context.getString(R.string.pref_panel_background_dark));
    }

    /**
     * Mirror of isDarkBackground: the light preference, or auto outside dark mode. Exactly one of
     * the two is true only for dark, light or auto; transparent and image make both false.
     */
    public static boolean isLightBackground(Context context) {
        String bgPref = AppPrefs.getPanelBackgroundColor(context);
        if (bgPref.equals(context.getString(R.string.pref_panel_background_auto)) && !DeviceHelper.isDarkMode(context)) {
            return true;
        }
        return bgPref.equalsIgnoreCase(context.getString(R.string.pref_panel_background_light));
    }

    /**
     * Transparent is matched ignoring case and does not look at dark mode. Callers pair it with
     * DeviceHelper.isDarkMode themselves to choose between the dark and light results.
     */
    public static boolean isTransBackground(Context context) {
        return AppPrefs.getPanelBackgroundColor(context)
                .equalsIgnoreCase(context.getString(R.string.pref_panel_background_trans));
    }
}
