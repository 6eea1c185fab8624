/*
 * Runs one refresh of the edge panel: it may check for an app update and show a dialog, then picks
 * a help view and a main view, pushes them to every given widget id and records the last page and
 * refresh time. An update check runs only when at least two days have passed since the last one.
 * The update list from UpdatePrefs is compared with the installed version code, and the result
 * chooses between a normal update notice, a forced-update screen or no change. The license check
 * and then the saved notification can each override the views chosen before them. Any exception in
 * a stage ends the run silently, keeping whatever was already delivered.
 */
package app.calvovo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.cocktail.RemoteViewsHelper;
import compat.CocktailCompat;
import app.notification.NotificationHelper;
import panel2.PanelViews;
import app.prefs.AppPrefs;
import androidx.appcompat.view.ContextThemeWrapper;

import com.velnedor.controlcenter.freegg.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class UpdateCheckTask implements Runnable {
    
    /**
     * Page to show; 0 or less selects page 1, and the value is stored as the last page exactly as
     * given.
     */
    public final int panelId;
    /**
     * Help view from the caller; it is used unless a forced update replaces it, and when null a
     * guide view is chosen later.
     */
    public final RemoteViews remoteViews;
    public final Context context;
    public final int[] appWidgetIds;
    /**
     * When true, list panels get a data-changed notification after their update, unless a help
     * view covers the list.
     */
    public final boolean shouldNotifyPanel;
    
    public UpdateCheckTask(int panelId, RemoteViews remoteViews, Context context, int[] appWidgetIds, boolean shouldNotifyPanel) {
        this.panelId = panelId;
        this.remoteViews = remoteViews;
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        this.shouldNotifyPanel = shouldNotifyPanel;
    }
    
    @Override
    public final void run() {
        Context context = this.context;
        int[] appWidgetIds = this.appWidgetIds;
        UpdatePrefs.UpdateType updateType;
        // Starts true so that a first run, with no stored check time, always checks.
        boolean demandDisplayUpdateDialog = true;
        try {
            long lastTime = AppPrefs.getSharedLong(context, "KEY_LAST_TIME_CHECKING_UPDATE");
            if (lastTime > 0L) {
                // thisYear and thisDay hold today's values, and now is then moved to the stored
                // time. Example: stored day 100 and today 102 give a gap of 2, so the check runs.
                Calendar now = Calendar.getInstance();
                int thisYear = now.get(Calendar.YEAR);
                int thisDay = now.get(Calendar.DAY_OF_YEAR);
                now.setTime(new Date(lastTime));
                // When the stored year differs, today's day of year alone is compared, e.g. a
                // check late last year with today being day 1 gives 1, below 2, so no check runs.
                demandDisplayUpdateDialog = (thisYear == now.get(Calendar.YEAR) ? Math.abs(thisDay - now.get(Calendar.DAY_OF_YEAR)) : thisDay) >= 2;
            }
            updateType = UpdatePrefs.UpdateType.NONE_UPDATE;
        } catch (Exception e) {
            // Ends the whole run, so no views are pushed.
            return;
        }
        UpdatePrefs.UpdateType normalUpdate = UpdatePrefs.UpdateType.NORMAL_UPDATE;
        UpdatePrefs.UpdateType forcedUpdate = UpdatePrefs.UpdateType.FORCED_UPDATE;
        String storeUrl = null;
        RemoteViews helpViews;
        RemoteViews mainViews;
        try {
            if (demandDisplayUpdateDialog) {
                // The store URL is set only when a check is due, and the dialog below requires it,
                // so no dialog appears on other runs.
                storeUrl = "https://apps.samsung.com/appquery/appDetail.as?appId=" + context.getPackageName();
                // A null or empty list skips the check without storing a check time, so the next
                // run tries again.
                ArrayList<UpdatePrefs.AppUpdateInfo> updateList = UpdatePrefs.getUpdateInfoList();
                // Check pkg is needed upgrade version
                if (updateList != null && updateList.size() > 0) {
                    // Remember when the update check ran
                    AppPrefs.putSharedValue(context, "KEY_LAST_TIME_CHECKING_UPDATE", Calendar.getInstance().getTimeInMillis());
                    PackageManager manager = context.getPackageManager();
                    PackageInfo info = null;
                    long versionCode = 0L;
                    try {
                        info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        // versionCode, or 0 if the package is not found
                        versionCode = info.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        // With the version left at 0, every listed entry with a positive version
                        // code counts as newer.
                        e.printStackTrace();
                    }
                    UpdatePrefs.UpdateType foundType = updateType;
                    // Every entry newer than the installed version overwrites foundType, so the
                    // last such entry in list order decides, e.g. entries 10 forced then 12 normal
                    // with 5 installed give a normal update.
                    for (int i = 0; i < updateList.size(); i++) {
                        UpdatePrefs.AppUpdateInfo appUpdate = updateList.get(i);
                        if (appUpdate != null && versionCode < appUpdate.versionCode) {
                            foundType = appUpdate.forceUpdate ? forcedUpdate : normalUpdate;
                        }
                    }
                    if (foundType != UpdatePrefs.UpdateType.NONE_UPDATE) {
                        boolean forceUpdate = foundType == forcedUpdate;
                        UpdatePrefs.AppUpdateInfo toUpdate = null;
                        int n = updateList.size();
                        if (n > 0) {
                            toUpdate = updateList.get(n - 1);
                        }
                        boolean shouldShowUpdateDialog = false;
                        if (forceUpdate) {
                            // A forced update ignores both never-ask-again and remind-later.
                            shouldShowUpdateDialog = true;
                        } else {
                            // dialog was not shown since user has notified not ask again
                            if (!PreferenceManager.getDefaultSharedPreferences(context)
                                    .getBoolean("KEY_NEVER_ASK_AGAIN__0", false)) {
                                // remind later: skip while still within the configured number of days
                                long timeLater = PreferenceManager.getDefaultSharedPreferences(context)
                                        .getLong("KEY_TIME_LATER__0", 0);
                                boolean isInRemindLaterDays = false;
                                if (timeLater != 0) {
                                    Calendar now = Calendar.getInstance();
                                    int thisYear = now.get(Calendar.YEAR);
                                    int thisDay = now.get(Calendar.DAY_OF_YEAR);
                                    now.setTime(new Date(timeLater));
                                    // Across a year boundary the gap counts as 1 day. With the
                                    // default of 3 days, a reminder set on day 100 still hides the
                                    // dialog on day 102 (gap 2) and lets it show on day 103 (gap
                                    // 3).
                                    long diffDays =  thisYear == now.get(Calendar.YEAR) ? Math.abs(thisDay - now.get(Calendar.DAY_OF_YEAR)) : 1;
                                    try {
                                        isInRemindLaterDays = diffDays < ProUpgradeConfig.getInstance().getLaterDayUpdateDays();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!isInRemindLaterDays) {
                                    shouldShowUpdateDialog = true;
                                }
                            }
                        }
                        if (shouldShowUpdateDialog) {
                            // Only an Activity can host the dialog; from any other context no
                            // dialog is shown, but updateType is still set below so the panel
                            // shows the update views.
                            if (context instanceof Activity && storeUrl != null) {
                                String  title = context.getString(R.string.dialog_title_update_app_normal);
                                String  msg   = context.getString(R.string.dialog_message_update_app_normal);
                                if (forceUpdate) {
                                    title = context.getString(R.string.dialog_title_update_app_force);
                                    msg   = context.getString(R.string.dialog_message_update_app_force);
                                }
                                
                                final AlertDialog alert;
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
                                    builder.setTitle(title);
                                    builder.setMessage(msg);
                                    // A forced update cannot be dismissed and offers only the
                                    // update button.
                                    builder.setCancelable(!forceUpdate);
                                    String  positiveButton = context.getString(R.string.dialog_update_app_btn_positive);
                                    String  negativeButton = context.getString(R.string.dialog_update_app_btn_negative);
                                    String  neutralButton = context.getString(R.string.dialog_update_app_btn_neutral);
                                    UpdateConfirmListener positiveListener = new UpdateConfirmListener(context, forceUpdate);
                                    // update
                                    builder.setPositiveButton(positiveButton, positiveListener);
                                    if (!forceUpdate) {
                                        // remind later
                                        RemindLaterListener negativeListener = new RemindLaterListener(context);
                                        builder.setNegativeButton(negativeButton, negativeListener);
                                        // never ask again
                                        NeverAskListener neutralListener = new NeverAskListener(context);
                                        builder.setNeutralButton(neutralButton, neutralListener);
                                    }
                                    alert = builder.create();
                                }
                                alert.show();
                            }
                            // Set only when the dialog decision passed; a normal update inside the
                            // remind-later window or after never-ask-again leaves updateType at
                            // NONE_UPDATE.
                            updateType = foundType;
                        }
                    }
                }
            }
            // On a forced update, mainViews is already built here, so the normal panel build below is
            // skipped.
            if (updateType == forcedUpdate) {
                helpViews = PanelViews.buildTransparentHelp(context);
                mainViews = PanelViews.buildForceUpdate(context);
            } else {
                helpViews = remoteViews;
                mainViews = null;
            }
        } catch (Exception e) {
            return;
        }
        boolean isList;
        try {
            // helpViews is null here only when remoteViews was null and no forced update occurred.
            // The order is the update notice, then the list guide until KEY_LIST_GUIDE is set,
            // then a transparent view after more than 5 long presses, else the long-press guide; 6
            // long presses with the guide seen give the transparent view.
            if (helpViews == null) {
                if (updateType == normalUpdate) {
                    helpViews = PanelViews.buildUpdateDialog(context);
                } else if (!AppPrefs.getSharedBoolean(context, "KEY_LIST_GUIDE")) {
                    helpViews = PanelViews.buildListGuide(context);
                } else if (AppPrefs.getSharedInt(context, "KEY_COUNT_LONGPRESS") > 5) {
                    helpViews = PanelViews.buildTransparentHelp(context);
                } else {
                    helpViews = PanelViews.buildLongPressGuide(context);
                }
            }
            
            // The license and notification checks override the choices above, and the notification
            // check runs last, so it wins. Without edge panel support the content goes into mainViews
            // behind a transparent help view. With support it replaces the help view.
            if (!DeviceHelper.isLicenseValid(context)) {
                if(!DeviceHelper.supportsEdgePanels(context)) {
                    helpViews = PanelViews.buildTransparentHelp(context);
                    mainViews = PanelViews.buildForceLicense(context);
                } else {
                    helpViews = PanelViews.buildForceLicense(context);
                }
            }
            
            if (NotificationHelper.isNotificationEnabled() && NotificationHelper.loadSavedNotification(context) != null) {
                if(!DeviceHelper.supportsEdgePanels(context)) {
                    helpViews = PanelViews.buildTransparentHelp(context);
                    mainViews = PanelViews.buildNotification(context);
                } else {
                    helpViews = PanelViews.buildNotification(context);
                }
            }
            
            // Read after the overrides; it decides the panel layout and whether data-changed
            // notifications are sent.
            isList = AppPrefs.isPanelTypeList(context);
        } catch (Exception e) {
            return;
        }
        
        boolean hasListView = false;
        try {
            // mainViews is built only if no earlier stage produced it. A panelId of 0 or less means page
            // 1, and a list panel then scrolls to the top.
            if (mainViews == null) {
                // hasListView stays false whenever mainViews came from the forced-update, license
                // or notification stage, so no list refresh is sent for those screens.
                hasListView = isList;
                mainViews = isList ? PanelViews.buildListPanel(context)
                        : panelId <= 0 ? PanelViews.buildPagedPanel(context, 1)
                        : PanelViews.buildPagedPanel(context, panelId);
                if (isList && panelId <= 0) {
                    mainViews.setScrollPosition(R.id.layoutList, 0);
                }
            }
        } catch (Exception e) {
            return;
        }
        
        try {
            // Every widget id receives the same help and main views.
            for (int id : appWidgetIds) {
                boolean hasHelpView = false;
                // Without edge panel support, the help and main views are passed together to
                // setHelpView. With support, the help view is placed inside mainViews' own layoutHelpview and
                // the list is hidden. Each manager call needs CocktailCompat.isSupported().
                if (!DeviceHelper.supportsEdgePanels(context)) {
                    RemoteViewsHelper helper = RemoteViewsHelper.getInstance(context);
                    if (CocktailCompat.isSupported()) {
                        helper.manager.updateCocktailWithHelpView(id, mainViews, helpViews);
                    }
                } else {
                    if (helpViews != null) {
                        mainViews.removeAllViews(R.id.layoutHelpview);
                        mainViews.addView(R.id.layoutHelpview, helpViews);
                        mainViews.setViewVisibility(R.id.layoutHelpview, View.VISIBLE);
                        mainViews.setViewVisibility(R.id.layoutList, View.GONE);
                        // The help view covers the list, so this flag stops the data refresh for
                        // this id.
                        hasHelpView = true;
                    } else {
                        mainViews.setViewVisibility(R.id.layoutHelpview, View.GONE);
                        mainViews.setViewVisibility(R.id.layoutList, View.VISIBLE);
                    }
                    RemoteViewsHelper helper = RemoteViewsHelper.getInstance(context);
                    if (CocktailCompat.isSupported()) {
                        helper.manager.updateCocktail(id, mainViews);
                    }
                }
                // Paged panels stop here; only list panels are refreshed.
                if (!isList) {
                    continue;
                }
                if (this.shouldNotifyPanel) {
                    // do refresh data
                    if (!hasListView) {
                        continue;
                    }
                    if (hasHelpView) {
                        continue;
                    }
                    RemoteViewsHelper helper = RemoteViewsHelper.getInstance(context);
                    if (CocktailCompat.isSupported()) {
                        helper.manager.notifyDataChanged(id);
                    }
                }
            }
            // Remember the last panel page that was displayed
            AppPrefs.putSharedValue(context, "KEY_LAST_PANEL_PAGE", Integer.valueOf(panelId));
            
            // Remember the last time the panels were updated
            AppPrefs.putSharedValue(context, "KEY_LAST_NOTIFY", Long.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            // A failure here can leave some ids updated while the last-page and refresh-time
            // preferences stay unchanged.
            return;
        }
    }
    
}
