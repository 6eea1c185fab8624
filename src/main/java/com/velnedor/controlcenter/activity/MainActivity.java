/*
 * Shows the screen where the user picks and orders the panel setting items. The list holds the
 * chosen items first, then one DIV_ID divider row, then every other available type. Dragging or
 * swiping a row saves the order of the rows above the divider to shared preferences and asks
 * PanelController to reload the panels. buildUi rebuilds the whole layout and overflow menu; it
 * runs from onCreate, from onResume when the saved language has changed, and on every
 * configuration change. onCreate also logs analytics events, may ask for the notification
 * permission, and shows a panel-enable dialog; onResume and onPause register and unregister a
 * shared notification-dialog receiver.
 */
package com.velnedor.controlcenter.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.calvovo.util.DeviceHelper;
import app.calvovo.util.PanelController;
import app.notification.NotificationDatabase;
import app.notification.NotificationHelper;
import app.notification.NotificationReceiver;
import androidx.activity.result.contract.ActivityResultContracts;
import app.panel.BasePanel;
import app.panel.ItemModel;
import app.prefs.AppPrefs;
import app.prefs.SettingItems;
import app.ui.OverflowPopup;
import app.control.settings.DismissDialogNoOpListener;
import app.control.settings.MainActivityConfirmListener;
import app.control.settings.MainItemsDataObserver;
import app.control.settings.MultiActionClickListener;

import background.ItemAdapter;

import analytics.Analytics;

import androidx.activity.result.ActivityResultLauncher;

import androidx.core.content.ContextCompat;

import androidx.preference.PreferenceManager;

import com.velnedor.controlcenter.controller.DeviceAdmin;
import com.velnedor.controlcenter.freegg.R;
import com.mobeta.android.dslv.DragSortListView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.view.SupportMenuInflater;

import java.util.ArrayList;

import callbacks.LauncherCallback;
import callbacks.MainActivityHost;

public class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_STATE = 0;
    public MainActivity activity;
    public ItemAdapter listAdapter;
    public DragSortListView listView;
    public OverflowPopup popupMenu;
    public TextView descriptionView;
    /**
     * Backs the adapter: the chosen items in saved order, one DIV_ID marker, then the unchosen
     * items. The drop and remove listeners find the divider by scanning for DIV_ID.
     */
    public ArrayList<ItemModel> settingsList;
    /**
     * Set only on the DEVICE_ADMIN_REQUEST path of buildUi; it stays null otherwise.
     */
    public DevicePolicyManager devicePolicyManager;
    public ComponentName adminComponent;
    /**
     * Language value read just after the first buildUi. onResume compares the current preference
     * with it to decide whether to rebuild.
     */
    public String currentLanguage;

    /**
     * Replaces the content view, so each call creates a new list, adapter and popup and rebinds
     * every field that points at them. The dark or light layouts are chosen by
     * DeviceHelper.isDarkMode.
     */
    public final void buildUi() {
        setContentView(DeviceHelper.isDarkMode(this)
                ? R.layout.activity_main_dark
                : R.layout.activity_main_light);

        activity = this;
        TextView descriptionText = findViewById(R.id.txtDes);
        this.descriptionView = descriptionText;
        String appName = getResources().getString(R.string.app_name);
        descriptionText.setText(String.format(getResources().getString(R.string.main_guide), appName));

        // Collects the setting types that are not in the saved selection, keeping the order of
        // getAllSettingTypes. Types for which createSettingItem returns null are left out.
        ArrayList<BasePanel.SettingType> allTypes = SettingItems.getAllSettingTypes();
        ArrayList<ItemModel> moreItems = new ArrayList<>();
        ArrayList<BasePanel.SettingType> selectedList = SettingItems.loadSettingList(this);
        for (int index = 0; index < allTypes.size(); index++) {
            if (!selectedList.contains(allTypes.get(index))) {
                BasePanel item = SettingItems.createSettingItem(this, allTypes.get(index));
                if (item != null) moreItems.add(item);
            }
        }
        Log.d("ControlCenter_MainAct", "mListSettingMore size = " + moreItems.size());

        DragSortListView includedList = findViewById(R.id.lv_include);
        this.listView = includedList;
        ArrayList<ItemModel> current = new ArrayList<>();
        this.settingsList = current;
        // The order is required: the drop listener saves only the items before DIV_ID, so the
        // chosen items must come before the divider. For example, chosen [A,B] and leftover [C]
        // give [A,B,DIV,C].
        current.addAll(SettingItems.createSettingItems(this));
        ItemModel divItemModel = new ItemModel();
        divItemModel.type = BasePanel.SettingType.DIV_ID;
        this.settingsList.add(divItemModel);
        this.settingsList.addAll(moreItems);

        int itemInListLayoutId = DeviceHelper.isDarkMode(this)
                ? R.layout.item_in_list_dark
                : R.layout.item_in_list_light;
        ItemAdapter adapter = new ItemAdapter(this, itemInListLayoutId, this.settingsList);
        this.listAdapter = adapter;
        adapter.registerDataSetObserver(new MainItemsDataObserver(this));
        this.listView.setAdapter(this.listAdapter);
        this.listView.setDropListener(this.dragListener);
        this.listView.setRemoveListener(this.removeListener);
        this.listAdapter.notifyDataSetChanged();

        Button buttonMenu = findViewById(R.id.btnMore);
        buttonMenu.setOnClickListener(new MultiActionClickListener(this, 0));
        this.popupMenu = new OverflowPopup(this, buttonMenu);
        // The visibility changes below use findItem, so they must follow this inflate.
        new SupportMenuInflater(this).inflate(R.menu.menu_main, this.popupMenu.menu);

        // The device admin entry is only shown while the app is an active device admin
        Context applicationContext = getApplicationContext();
        DevicePolicyManager policyManager =
                (DevicePolicyManager) applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminName = new ComponentName(applicationContext, DeviceAdmin.class);
        // A missing policy manager is handled like an inactive admin, and the entry stays hidden.
        if (policyManager == null || !policyManager.isAdminActive(adminName)) {
            this.popupMenu.menu.findItem(R.id.menu_device_admin).setVisible(false);
        } else {
            this.popupMenu.menu.findItem(R.id.menu_device_admin).setVisible(true);
        }
        this.popupMenu.menu.findItem(R.id.menu_upgrade_pro_version).setVisible(true);
        this.popupMenu.menu.findItem(R.id.menu_floating_handle).setVisible(false);

        // "What's new" is only shown when stored notifications exist
        boolean hasNotifications;
        if (NotificationHelper.isNotificationEnabled()) {
            SQLiteOpenHelper helper = NotificationDatabase.getInstance(this);
            // Starts at -1, so a failed query and an empty table both give hasNotifications false.
            int notificationCount = -1;
            // The read is made while holding NotificationDatabase.LOCK_OBJECT. The cursor is closed and
            // the database is closed in finally, even when the query throws.
            synchronized (NotificationDatabase.LOCK_OBJECT) {
                Cursor cursor = null;
                SQLiteDatabase database = null;
                try {
                    database = helper.getReadableDatabase();
                    // setTransactionSuccessful is reached only when the query succeeds; the
                    // finally block always ends the transaction before closing.
                    database.beginTransaction();
                    cursor = database.rawQuery("SELECT  * FROM notification", null);
                    notificationCount = cursor.getCount();
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    if (database != null) {
                        database.endTransaction();
                        database.close();
                    }
                }
            }
            hasNotifications = notificationCount > 0;
        } else {
            hasNotifications = false;
        }
        if (hasNotifications) {
            this.popupMenu.menu.findItem(R.id.menu_whats_new).setVisible(true);
        } else {
            this.popupMenu.menu.findItem(R.id.menu_whats_new).setVisible(false);
        }
        this.popupMenu.listener = new MainActivityHost(2, this);
        if (getIntent() != null) {
            // The "extradata" extra picks at most one request. The write-settings screen opens
            // with code 100 only on API 23+ when writing is not yet allowed. The device-admin
            // prompt opens with code 1001 only when the manager exists and the admin is inactive.
            if ("SETTING_PERMISSION_REQUEST".equals(getIntent().getStringExtra("extradata"))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !Settings.System.canWrite(getApplicationContext())) {
                    Intent intent = new Intent(
                            "android.settings.action.MANAGE_WRITE_SETTINGS",
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 100);
                }
            } else if ("DEVICE_ADMIN_REQUEST".equals(getIntent().getStringExtra("extradata"))) {
                this.devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                this.adminComponent = new ComponentName(this, DeviceAdmin.class);
                if (devicePolicyManager == null
                        || !devicePolicyManager.isAdminActive(this.adminComponent)) {
                    if (devicePolicyManager != null && !this.devicePolicyManager.isAdminActive(this.adminComponent)) {
                        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                        intent.putExtra("android.app.extra.DEVICE_ADMIN", this.adminComponent);
                        intent.putExtra("android.app.extra.ADD_EXPLANATION",
                                getString(R.string.app_name));
                        startActivityForResult(intent, 1001);
                    }
                }
            }
        }
        DeviceHelper.applySystemBarsStyle(this, true, false);
    }
    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity starts, as registerForActivityResult requires. The result goes to
     * LauncherCallback(1).
     */
    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new LauncherCallback(1));

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1001) {
            OverflowPopup overflowPopup = this.popupMenu;
            if (overflowPopup != null) {
                overflowPopup.menu.findItem(R.id.menu_device_admin).setVisible(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ControlCenter_MainAct", "onCreate()");
        super.onCreate(savedInstanceState);
        // Applies the saved language before any layout inflation, so buildUi resolves its strings
        // in that language.
        DeviceHelper.applySavedLanguage(getBaseContext());

        String layout = AppPrefs.isPanelTypeList(this)
                ? "com.velnedor.controlcenter.freegg.USE_LAYOUT_LIST"
                : "com.velnedor.controlcenter.freegg.USE_LAYOUT_PAGE";
        // The layout event is logged only when the layout differs from the last stored one.
        // Repeated launches with the same layout log it once.
        if (!layout.equalsIgnoreCase(AppPrefs.getSharedString(this, "KEY_LAST_LAYOUT"))) {
            Analytics.logEvent(this, layout);
            AppPrefs.putSharedValue(this, "KEY_LAST_LAYOUT", layout);
        }

        String installer = DeviceHelper.getInstallerPackageName(this);
        // A missing installer is stored and compared as the literal text "null".
        if (installer == null) installer = "null";
        installer.equalsIgnoreCase(AppPrefs.getSharedString(this, "KEY_INSTALLER_V2"));
        AppPrefs.putSharedValue(this, "KEY_INSTALLER_V2", installer);
        // The event suffix is the installer name only when it contains one of three store package
        // names; otherwise the suffix is "null". For example, installer "com.example.x" logs
        // "...INSTALL_null". This event is logged on every onCreate.
        boolean trusted =
                installer.contains("com.android.vending")
                        || installer.contains("com.amazon.venezia")
                        || installer.contains("com.sec.android.app.samsungapps");
        String category =
                "com.velnedor.controlcenter.freegg.INSTALL_".concat(trusted ? installer : "null");
        Analytics.logEvent(this, category);

        buildUi();
        // Read after buildUi. The default is language_value_auto, so onResume's comparison has a
        // value even when nothing is stored.
        this.currentLanguage = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext())
                .getString(getString(R.string.key_language),
                        getString(R.string.language_value_auto));

        // Asks only on API 33+ when the permission is missing and no rationale is due. Once the
        // system wants a rationale, this launch is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
                        != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(
                        "android.permission.POST_NOTIFICATIONS")) {
            this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
        Intent notificationIntent = getIntent();
        // The processed notification is used only for this log line.
        if (notificationIntent != null
                && NotificationHelper.processNotificationIntent(this, notificationIntent) == null) {
            Log.d("ControlCenter_MainAct", "getNotificationFromIntent() notification is null");
        }
        // The dialog appears on every onCreate while the key_cocktain_enable flag is false.
        if (!AppPrefs.getSharedBoolean(
                this,
                getString(R.string.key_cocktain_enable))) {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(
                            this,
                            R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            LayoutInflater inflater = getLayoutInflater();
            final View messageView =
                    inflater.inflate(R.layout.popup_enable_panel, null);
            dialogBuilder.setView(messageView);
            final String panelName = getResources().getString(R.string.list_cocktail_name);
            String title =
                    String.format(
                            getResources().getString(R.string.enable_panel_popup_title),
                            panelName);
            // When edge panels are not available, the long message takes the panel name three
            // times; otherwise the short message takes it twice.
            String message =
                    !DeviceHelper.isEdgePanelsAvailable(this)
                            ? String.format(
                                    getResources()
                                            .getString(
                                                    R.string.enable_panel_popup_messsage),
                                    panelName, panelName, panelName)
                            : String.format(
                                    getResources()
                                            .getString(
                                                    R.string
                                                            .enable_panel_popup_messsage_short),
                                    panelName, panelName);
            TextView contentText = messageView.findViewById(R.id.txtContent);
            dialogBuilder.setTitle(title);
            SpannableString styledMessage = new SpannableString(message);
            // Every occurrence of the panel name is shown in bold
            int start = message.indexOf(panelName);
            // The search resumes at the end of the last match, so spans never overlap. For
            // example, panel name "X" in "X and X" gives bold spans [0,1) and [6,7).
            while (start != -1) {
                int end = start + panelName.length();
                styledMessage.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = message.indexOf(panelName, end);
            }
            contentText.setText(styledMessage);

            MainActivityConfirmListener confirmListener =
                    new MainActivityConfirmListener(this);
            CharSequence settingsText =
                    dialogBuilder.getContext()
                            .getText(
                                    R.string.action_settings);
            // "Settings" is the negative button and goes to MainActivityConfirmListener; "Got it"
            // is the positive button and only dismisses.
            dialogBuilder.setNegativeButton(settingsText, confirmListener);
            DismissDialogNoOpListener dismissListener =
                    new DismissDialogNoOpListener();
            CharSequence gotItText =
                    dialogBuilder.getContext()
                            .getText(
                                    R.string.helpview_gotit);
            dialogBuilder.setPositiveButton(gotItText, dismissListener);
            dialogBuilder.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (NotificationHelper.isNotificationEnabled()) {
            NotificationReceiver receiver = NotificationHelper.dialogReceiver;
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            NotificationHelper.dialogReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NotificationHelper.isNotificationEnabled()) {
            // The notification dialog is shown again on every resume, before the receiver for
            // further show requests is registered.
            NotificationHelper.showNotificationDialog(this);
            if (NotificationHelper.dialogReceiver == null) {
                NotificationHelper.dialogReceiver = new NotificationReceiver(this);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.velnedor.controlcenter.freegg.ACTION_REQUEST_SHOW_NOTIFICATION_DIALOG");
            // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
            ContextCompat.registerReceiver(this, NotificationHelper.dialogReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        String newLanguage = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext())
                .getString(getString(R.string.key_language),
                        getString(R.string.language_value_auto));
        // The UI is rebuilt only when the language preference changed while the activity was away.
        // After that, the adapter is refreshed in every case.
        if (newLanguage != null && !newLanguage.equals(this.currentLanguage)) {
            this.currentLanguage = newLanguage;
            DeviceHelper.applySavedLanguage(getBaseContext());
            buildUi();
        }
        if (this.listAdapter != null) this.listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("ControlCenter_MainAct", "onConfigurationChanged");
        DeviceHelper.applySavedLanguage(getBaseContext());
        buildUi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for codes other than 1002 go only to super.
        if (requestCode != 1002) {
            return;
        }
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[0];
            }
        }
    }

    // Persists the order of the items above the divider after a drag
    public final DragSortListView.DropListener dragListener =
        (from, to) -> {
                // Moves the row in the backing list first, then saves from the updated list. For
                // example, [A,B,DIV,C] with drop(3,1) becomes [A,C,B,DIV].
                ItemModel moved = settingsList.get(from);
                settingsList.remove(from);
                settingsList.add(to, moved);
                ArrayList<ItemModel> newList = new ArrayList<>();
                // Keeps the rows before the first DIV_ID; with no divider, every row is kept.
                for (int i = 0; i < settingsList.size(); i++) {
                    if (settingsList.get(i).type == BasePanel.SettingType.DIV_ID) {
                        break;
                    }
                    newList.add(settingsList.get(i));
                }

                int count = newList.size();
                // Stores enum ordinals, so the saved values depend on the declaration order of
                // SettingType.
                int[] ordinals = new int[count];
                for (int i = 0; i < newList.size(); i++) {
                    ordinals[i] = newList.get(i).type.ordinal();
                }

                SharedPreferences prefs =
                        getApplicationContext()
                                .getSharedPreferences(
                                        "com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME",
                                        MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Layout: a count key, then one indexed key per item ("...LIST0", "...LIST1",
                // ...). For [A,C,B,DIV] the count is 3 and the ordinals of A, C and B are saved.
                editor.putInt(
                        "PREFIX_COUNTKEY_SELECTED_SETTING_LIST",
                        count);
                int i = 0;
                int outIndex = 0;
                while (i < count) {
                    editor.putInt(
                            "PREFIXV_INIT_VALUEKEY_SELECTED_SETTING_LIST"
                                    + outIndex,
                            ordinals[i]);
                    i++;
                    outIndex++;
                }
                // commit writes synchronously, so loadPanels below reads the new order.
                editor.commit();
                listAdapter.notifyDataSetChanged();
                PanelController.getInstance(getApplicationContext())
                        .loadPanels(getApplicationContext());
            };
    // Removing an item moves it to the divider or to the end of the list
    public final DragSortListView.RemoveListener removeListener =
        new DragSortListView.RemoveListener() {

            @Override
            public void remove(int position) {
                // Finds the index of DIV_ID; with no divider, the last index is used instead.
                int divPos = 0;
                while (true) {
                    if (divPos >= settingsList.size()) {
                        divPos = settingsList.size() - 1;
                        break;
                    }
                    if (settingsList.get(divPos).type == BasePanel.SettingType.DIV_ID) {
                        break;
                    }
                    divPos++;
                }
                // A row above the divider goes to the last index, into the unchosen part. A row at
                // or below it goes to the divider's index, which pushes the divider down one. For
                // example, in [A,B,DIV,C], remove(3) gives drop(3,2) and [A,B,C,DIV], and
                // remove(0) gives drop(0,3) and [B,DIV,C,A].
                int target =
                        position < divPos ? settingsList.size() - 1 : divPos;
                if (target < 0) target = 0;
                if (target > settingsList.size())
                    target = settingsList.size() - 1;
                if (dragListener != null) {
                    // Both indices are checked against the adapter count; an out-of-range move,
                    // including any move on an empty list, changes nothing.
                    int count =
                            listView.getInputAdapter().getCount();
                    if (position < 0
                            || position >= count
                            || target < 0
                            || target >= count) {
                        return;
                    }
                    dragListener.drop(
                            position, target);
                }
            }
        };
}
