/*
 * Robolectric tests that start MainActivity from the launcher intent and drive it as a user would.
 * Taps and drags are real touch events on list rows; the tests also click the More button's popup
 * menu and dialog buttons, deliver activity results and step through lifecycle and configuration
 * changes. Checks read back the visible rows, their icons, alpha and marks, the intents started,
 * and the tile selection kept in shared preferences. That selection is stored as a count plus one
 * indexed ordinal per slot. The 4000dp-tall qualifier keeps every row laid out at once, which
 * rows() asserts before any position is trusted.
 */
package com.velnedor.controlcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velnedor.controlcenter.appnotification.NotificationActivity;
import com.velnedor.controlcenter.calvovo.CocktailListAdapterProvider_FreeGG;
import com.velnedor.controlcenter.controller.DeviceAdmin;
import com.velnedor.controlcenter.freegg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.calvovo.util.PanelController;
import app.calvovo.util.ProUpgradeConfig;
import app.notification.NotificationDatabase;
import app.notification.NotificationHelper;
import app.panel.BasePanel.SettingType;
import app.prefs.SettingItems;

/**
 * The main screen as the launcher starts it: the tile list, its drag and add/remove buttons, the
 * overflow menu, the first-run dialog and the extras other parts of the app start it with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MainActivityTest {

    private Context app;

    @Before
    public void setUp() {
        // Reset before each test, because Robolectric hands every test a fresh application.
        app = RuntimeEnvironment.getApplication();
        // Singletons that keep the context of an earlier test's application.
        PanelController.instance = null;
        NotificationDatabase.instance = null;
        NotificationHelper.dialogReceiver = null;
        // Asked for on the first start (see the last test); granted here so that request is out
        // of the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void listShowsSelectedTilesThenDividerThenTheOtherTilesWithTheirIcons() {
        // With nothing saved, the list shows the app's default selection.
        MainActivity activity = start(launcher());

        List<String> rows = rows(activity);
        assertEquals(Arrays.asList("Music", "Auto rotate", "Do not disturb", "Sync", "Sound mode"),
                rows.subList(0, 5));
        int divider = rows.indexOf("--");
        // By default 25 tiles are selected, so the single divider sits at index 25, and the
        // unselected tiles follow it in a fixed order.
        assertEquals(25, divider);
        assertEquals(divider, rows.lastIndexOf("--"));
        assertEquals(Arrays.asList("QR code", "Voice assistant", "Voice command", "Mobile data (**)",
                "Search", "Settings", "NFC (**)", "Power saving (**)", "Calendar", "Auto lock",
                "AI assistant", "Translate"), rows.subList(divider + 1, rows.size()));
        View music = row(activity, 0);
        // iconOf compares drawable resource ids. Selected rows show the iOS-style icon, a remove
        // button and a drag handle; unselected rows show an add icon and no handle.
        assertEquals(R.drawable.ic_music_play_false_ios, iconOf(music, R.id.img_avatar));
        assertEquals(R.drawable.ic_remove, iconOf(music, R.id.btn_remove));
        assertEquals(View.VISIBLE, music.findViewById(R.id.btn_move).getVisibility());
        View qrCode = row(activity, divider + 1);
        assertEquals(R.drawable.ic_qrcode_ios, iconOf(qrCode, R.id.img_avatar));
        assertEquals(R.drawable.ic_add_blue, iconOf(qrCode, R.id.btn_remove));
        assertEquals(View.GONE, qrCode.findViewById(R.id.btn_move).getVisibility());
    }

    @Test
    public void tappingTheRemoveButtonUnselectsATileAndTheAddButtonSelectsItAgain() {
        MainActivity activity = start(launcher());

        // The tap goes in as touch events, so it passes through the list's own touch handling
        // rather than calling the listener directly.
        tap(activity, row(activity, 0).findViewById(R.id.btn_remove));
        List<String> rows = rows(activity);
        assertEquals("Auto rotate", rows.get(0));
        // An unselected tile moves to the very end of the list, below the divider.
        assertEquals("Music", rows.get(rows.size() - 1));
        // One of the 25 saved tiles was removed, leaving 24 slots.
        assertEquals(24, savedSelection().size());
        assertFalse(savedSelection().contains(SettingType.SETTING_MUSIC.ordinal()));

        // Translate, the last unselected tile by default, is added back through the same button.
        tap(activity, row(activity, rows.indexOf("Translate")).findViewById(R.id.btn_remove));
        rows = rows(activity);
        // A newly selected tile goes in just above the divider and is saved in the last slot,
        // index 24, out of 25 again.
        assertEquals("Translate", rows.get(rows.indexOf("--") - 1));
        assertEquals(SettingType.SETTING_TRANSLATE.ordinal(), (int) savedSelection().get(24));

        // Restarted, the activity shows the saved selection in its order.
        assertEquals(selected(rows), selected(rows(start(launcher()))));
    }

    @Test
    public void draggingATileByItsHandleReordersAndSavesTheSelection() {
        MainActivity activity = start(launcher());

        // Dragging Music's handle onto row 2 moves Music there, and the rows in between shift up
        // by one.
        drag(activity, row(activity, 0).findViewById(R.id.btn_move), row(activity, 2));
        List<String> rows = rows(activity);
        assertEquals(Arrays.asList("Auto rotate", "Do not disturb", "Music", "Sync"), rows.subList(0, 4));
        // The saved ordinals follow the new on-screen order slot for slot.
        assertEquals(Arrays.asList(SettingType.SETTING_ROTATE.ordinal(), SettingType.SETTING_DND.ordinal(),
                SettingType.SETTING_MUSIC.ordinal()), savedSelection().subList(0, 3));

        assertEquals(selected(rows), selected(rows(start(launcher()))));
    }

    @Test
    public void moreButtonOpensTheMenuAndEachItemStartsItsScreen() throws Exception {
        // Without an app that can handle email intents, the contact and translate items would have
        // nothing to start.
        addEmailApp();
        MainActivity activity = start(launcher());

        // The first time the menu opens, no admin or news item is present, so these seven items
        // make up the whole menu.
        assertEquals(Arrays.asList("Settings", "Upgrade to Pro", "Help", "Contact us", "Help translate",
                "Rate this app", "More apps"), openMenu(activity));
        assertEquals(SettingActivity.class.getName(), choose(activity, "Settings").getComponent().getClassName());
        String proPage = "https://play.google.com/store/apps/details?id=com.velnedor.controlcenter";
        // Upgrade and Rate both open the same store page for the app.
        assertView(proPage, choose(activity, "Upgrade to Pro"));
        assertView(proPage, choose(activity, "Rate this app"));
        // Help and More apps open the in-app defaults' pages until the console sets others.
        for (String item : Arrays.asList("Help", "More apps")) {
            Intent page = choose(activity, item);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The data string is also used as the failure message. It must be an http or https URL
            // with something after the scheme.
            assertTrue(page.getDataString(), page.getDataString().matches("https?://.+"));
        }
        Intent contact = choose(activity, "Contact us");
        assertEquals(Intent.ACTION_SEND, contact.getAction());
        // The mailto: selector limits the ACTION_SEND intent to apps that also accept mailto
        // links.
        assertEquals("mailto:", contact.getSelector().getDataString());
        assertEquals("support@team.example", contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent translate = choose(activity, "Help translate");
        assertEquals("team@developer.example", translate.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[Control Center] Help translate", translate.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void firstRunDialogOpensTheEdgePanelSettingsOrGoesAway() {
        MainActivity activity = start(launcher());

        // On a first start the intro dialog is the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.txtContent);
        assertTrue(message.getText().toString().startsWith("To use Control Center, open the Edge panels"));
        // Three parts of the message carry a StyleSpan.
        assertEquals(3, ((Spanned) message.getText()).getSpans(0, message.length(), StyleSpan.class).length);
        assertEquals("Got it", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button is the one that opens settings; the positive "Got it" button only
        // dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without Samsung's Edge panels settings the display settings open.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // A second start shows the dialog again. Its positive button closes it.
        start(launcher());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingPermissionRequestOpensTheWriteSettingsScreenWhileWritingIsNotAllowed() {
        Intent intent = launcher().putExtra("extradata", "SETTING_PERMISSION_REQUEST");
        // At Robolectric's initial app-op state the extra starts nothing for a result.
        assertNull(shadowOf(start(intent)).getNextStartedActivityForResult());

        // Not allowed yet, as after installing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        MainActivity activity = start(intent);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        // The write-settings screen is started for a result under request code 100.
        assertEquals(100, request.requestCode);
    }

    @Test
    public void deviceAdminRequestAsksForTheAdminAndShowsItsMenuItemOnceGranted() {
        // The DEVICE_ADMIN_REQUEST extra makes the activity ask for admin rights as soon as it
        // starts.
        MainActivity activity = start(launcher().putExtra("extradata", "DEVICE_ADMIN_REQUEST"));

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(new ComponentName(app, DeviceAdmin.class),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals("Control Center", request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertFalse(openMenu(activity).contains("Remove device admin"));
        // The menu is closed first, so the next openMenu shows it afresh and its isShowing check
        // means something.
        activity.popupMenu.menuPopup.dismiss();

        // Delivering RESULT_OK for the admin request is enough for the next menu to offer removal.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(openMenu(activity).contains("Remove device admin"));
    }

    @Test
    public void deviceAdminRequestOnADeviceWithoutDevicePolicyOpensTheScreenAndAsksNothing() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launcher().putExtra("extradata", "DEVICE_ADMIN_REQUEST"));
        // getBaseContext is unwrapped until it reaches the ContextImpl, whose shadow owns the
        // system service lookup.
        Context base = controller.get().getBaseContext();
        while (base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        ((ShadowContextImpl) Shadow.extract(base)).removeSystemService(Context.DEVICE_POLICY_SERVICE);
        MainActivity activity = controller.setup().get();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Without the service the activity asks for nothing and stays open, instead of finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aConfigurationChangeRebuildsTheScreenInTheNewMode() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        MainActivity activity = controller.get();
        ListView before = activity.listView;

        // The night mode change is made on a copy, so the activity's current configuration object
        // is left untouched.
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(night);
        shadowOf(Looper.getMainLooper()).idle();

        // The same instance survives the change, so the new list view comes from the activity
        // rebuilding its own layout rather than from being recreated.
        assertTrue(activity == controller.get());
        assertNotSame(before, activity.listView);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The root view's background now holds the dark main background colour.
        assertEquals(app.getColor(R.color.main_background_dark), ((ColorDrawable) root.getBackground()).getColor());
        assertEquals("Music", rows(activity).get(0));
    }

    @Test
    public void aLanguageChangeRebuildsTheScreenOnReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        MainActivity activity = controller.get();
        ListView before = activity.listView;

        // A pause and resume without a language change keeps the same list view.
        controller.pause().resume();
        assertTrue(before == activity.listView);

        // With a language saved that differs from currentLanguage, the next resume rebuilds the
        // screen under that locale.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_language), "en").commit();
        controller.pause().resume();
        assertNotSame(before, activity.listView);
        assertEquals("en", activity.currentLanguage);
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).toString());
    }

    // ---- the rules and branches those jobs rest on

    @Test
    public void rowsPastTwoPanelPagesAreDimmedAndPremiumTilesMarked() {
        // The remote value lists the tiles that count as premium, here only the camera tile.
        ProUpgradeConfig.getInstance().remoteConfig.setValue("pro_controls", "[\"SETTING_CAMERA\"]");
        // Selecting every tile type fills more than two pages.
        saveSelection(SettingItems.getAllSettingTypes().toArray(new SettingType[0]));
        MainActivity activity = start(launcher());

        List<String> rows = rows(activity);
        // Page one (9 slots; two small tiles share one) ends before Calculator, page two before
        // Voice assistant: both rows carry the page mark.
        assertEquals("Calculator", rows.get(9));
        assertEquals(View.VISIBLE, row(activity, 9).findViewById(R.id.divpaeg).getVisibility());
        assertEquals("Voice assistant", rows.get(25));
        assertEquals(View.VISIBLE, row(activity, 25).findViewById(R.id.divpaeg).getVisibility());
        // Rows inside a page carry an invisible page mark.
        assertEquals(View.INVISIBLE, row(activity, 10).findViewById(R.id.divpaeg).getVisibility());
        // Row 24 is the last row on page two and stays at full alpha. Row 25 and everything after
        // it is dimmed to 0.3.
        assertEquals(1.0f, row(activity, 24).findViewById(R.id.layoutContent).getAlpha(), 0f);
        assertEquals(0.3f, row(activity, 25).findViewById(R.id.layoutContent).getAlpha(), 0f);
        assertEquals(0.3f, row(activity, rows.size() - 2).findViewById(R.id.layoutContent).getAlpha(), 0f);
        // Since every tile is selected, the divider is the last row and nothing follows it.
        assertEquals("--", rows.get(rows.size() - 1));

        // The pro badge is visible only on tiles named in pro_controls.
        assertEquals(View.VISIBLE, row(activity, rows.indexOf("Camera")).findViewById(R.id.btn_pro).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, rows.indexOf("Music")).findViewById(R.id.btn_pro).getVisibility());
    }

    @Test
    public void theListPanelTypeDimsNoRow() {
        // The list panel type has no pages, so no row is dimmed and no page mark is shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_panel_type), app.getString(R.string.pref_panel_type_list)).commit();
        saveSelection(SettingItems.getAllSettingTypes().toArray(new SettingType[0]));
        MainActivity activity = start(launcher());

        // Row 36 is among the last rows when every type is selected, and it still keeps full
        // alpha.
        assertEquals(1.0f, row(activity, 36).findViewById(R.id.layoutContent).getAlpha(), 0f);
        assertEquals(View.INVISIBLE, row(activity, 9).findViewById(R.id.divpaeg).getVisibility());
    }

    @Test
    public void oneUiStyleRowsShowTheOneUiIcons() {
        // The key_panel_stype preference switches the tiles to the One UI icon set.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_panel_stype), app.getString(R.string.pref_panel_style_oneui)).commit();
        MainActivity activity = start(launcher());

        // Row 1 is Auto rotate in the default selection.
        assertEquals(R.drawable.ic_rotate_oneui, iconOf(row(activity, 1), R.id.img_avatar));
    }

    @Test
    public void menuOffersRemovingTheDeviceAdminOnlyWhileItIsActive() {
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, DeviceAdmin.class);
        // The shadow policy manager reports the app's DeviceAdmin as active from the first start.
        shadowOf(policy).setActiveAdmin(admin);
        MainActivity activity = start(launcher());

        assertTrue(openMenu(activity).contains("Remove device admin"));
        choose(activity, "Remove device admin");
        // Choosing the item deactivates the admin, so a fresh start no longer offers it.
        assertFalse(policy.isAdminActive(admin));
        assertFalse(openMenu(start(launcher())).contains("Remove device admin"));
    }

    @Test
    public void menuOffersWhatsNewOnceAPushNotificationWasStored() {
        // Turning on the flag alone adds nothing; the item also needs a stored notification.
        ProUpgradeConfig.getInstance().remoteConfig.setValue("enable_firebase_notification", "true");
        assertFalse(openMenu(start(launcher())).contains("What's new"));

        // The push notification's tap starts the main screen with the message in its extras.
        start(launcher().putExtra("key_data_notification_id", "7")
                .putExtra("key_data_notification_title", "Version 2")
                .putExtra("key_data_notification_is_saved", "true"));
        // The previous start, given the notification extras with is_saved set to "true", stored
        // the message, so this plain launch finds it.
        MainActivity activity = start(launcher());

        // The news item is put first, ahead of Settings.
        assertEquals("What's new", openMenu(activity).get(0));
        assertEquals(NotificationActivity.class.getName(),
                choose(activity, "What's new").getComponent().getClassName());
    }

    @Test
    public void firstRunDialogIsNotShownWhileThePanelIsEnabledOnTheHost() {
        ComponentName provider = new ComponentName(app, CocktailListAdapterProvider_FreeGG.class);
        // The enabled broadcast goes straight to the panel provider. Idling delivers it before the
        // activity starts.
        app.sendBroadcast(new Intent("com.samsung.android.cocktail.action.COCKTAIL_ENABLED").setComponent(provider));
        shadowOf(Looper.getMainLooper()).idle();
        start(launcher());
        // While the panel is enabled, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());

        // The disabled broadcast undoes this, and the next start shows the dialog again.
        app.sendBroadcast(new Intent("com.samsung.android.cocktail.action.COCKTAIL_DISABLED").setComponent(provider));
        shadowOf(Looper.getMainLooper()).idle();
        start(launcher());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withEdgePanelsTheDialogIsShortAndSettingsOpensThem() {
        ComponentName edgePanels = new ComponentName("com.samsung.android.app.cocktailbarservice",
                "com.samsung.android.app.cocktailbarservice.cocktailsettings.EdgePanels");
        ActivityInfo info = new ActivityInfo();
        info.packageName = edgePanels.getPackageName();
        info.name = edgePanels.getClassName();
        info.exported = true;
        // Registering an exported activity under that component makes it resolvable, which
        // switches the dialog to its short text.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        MainActivity activity = start(launcher());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.txtContent);
        assertTrue(message.getText().toString().startsWith("Open the Edge panels settings"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button then starts that registered component instead of the display
        // settings.
        assertEquals(edgePanels, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void firstStartAsksForTheNotificationPermission() {
        // This undoes the grant from setUp so the first start has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = start(launcher());

        // Robolectric records requestPermissions as a start for a result using the platform's
        // request-permissions action, with the names in an extra.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
    }

    // ---- helpers

    private static int iconOf(View row, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps More and returns the titles of the menu it shows. */
    private static List<String> openMenu(MainActivity activity) {
        activity.findViewById(R.id.btnMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.popupMenu.menuPopup.isShowing());
        ListView menu = activity.popupMenu.menuPopup.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The popup's adapter items are MenuItems, so the titles come back in menu order.
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Opens the menu, taps the item with the title and returns the intent it started. */
    private static Intent choose(MainActivity activity, String title) {
        List<String> titles = openMenu(activity);
        ListView menu = activity.popupMenu.menuPopup.getListView();
        // The index in titles is also the adapter position, because both come from the same
        // adapter.
        int position = titles.indexOf(title);
        // ListView.performItemClick calls the item click listener with the row view, its position
        // and its adapter id.
        menu.performItemClick(menu.getChildAt(position), position, menu.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.popupMenu.menuPopup.isShowing());
        // The intent is read from the application's shadow, which also records starts made by the
        // activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** An email app, which the contact and translate items need to start. */
    private void addEmailApp() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Two filters are needed: one for SENDTO with the mailto scheme, to match the selector,
        // and one for SEND, to match the main action.
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);
    }

    private void saveSelection(SettingType... types) {
        // This is the layout savedSelection reads: a count key, then one key per slot holding the
        // tile's ordinal.
        SharedPreferences.Editor editor = prefs().edit().putInt("PREFIX_COUNTKEY_SELECTED_SETTING_LIST", types.length);
        for (int i = 0; i < types.length; i++) {
            editor.putInt("PREFIXV_INIT_VALUEKEY_SELECTED_SETTING_LIST" + i, types[i].ordinal());
        }
        editor.commit();
    }

    private List<Integer> savedSelection() {
        List<Integer> saved = new ArrayList<>();
        for (int i = 0; i < prefs().getInt("PREFIX_COUNTKEY_SELECTED_SETTING_LIST", 0); i++) {
            // A slot missing below the count reads as -1.
            saved.add(prefs().getInt("PREFIXV_INIT_VALUEKEY_SELECTED_SETTING_LIST" + i, -1));
        }
        return saved;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
    }

    private static void tap(Activity activity, View view) {
        float[] at = centre(view);
        // Down and up share the same downTime, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(activity, down, MotionEvent.ACTION_UP, at[0], at[1]);
        settle();
    }

    /** Presses the handle, moves in steps onto the target row and lets go. */
    private static void drag(Activity activity, View handle, View target) {
        float[] from = centre(handle);
        float[] to = centre(target);
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // The ten moves each cover a tenth of the distance, so a drag from y 100 to y 300 passes
        // 120, 140 and so on up to 300. settle() before each move lets the list's drag animation
        // keep up.
        for (int step = 1; step <= 10; step++) {
            settle();
            touch(activity, down, MotionEvent.ACTION_MOVE, from[0], from[1] + (to[1] - from[1]) * step / 10);
        }
        // The finger lifts at the target row's height, which fixes where the tile is dropped.
        touch(activity, down, MotionEvent.ACTION_UP, from[0], to[1]);
        settle();
    }

    /**
     * Runs the main looper with the clock moving on: the list's animations post themselves again
     * without delay until their time is up, so a plain idle() would never end.
     */
    private static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops once no task is queued or after 500 rounds. Each round moves the clock 4 ms, so at
        // most 2 seconds pass.
        for (int i = 0; i < 500 && !looper.getNextScheduledTaskTime().isZero(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(4));
            looper.runOneTask();
        }
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // This is the centre in window coordinates. For example, a view at x 0 that is 400 px wide
        // gives x 200.
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private static void touch(Activity activity, long downTime, int action, float x, float y) {
        // The event is built with no meta state and recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private Intent launcher() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This also checks that the manifest's launcher entry is MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling after setup() runs the posted work, such as showing the first-run dialog, before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(MainActivity activity, int position) {
        ListView list = activity.listView;
        // Child indexes start at the first visible position, so the adapter position is shifted by
        // it. On this tall screen that offset is 0.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static List<String> selected(List<String> rows) {
        // The selected tiles are the rows before the divider.
        return rows.subList(0, rows.indexOf("--"));
    }

    /** The rows on screen: the title of each tile row, "--" for the divider row. */
    private static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        ListView list = activity.listView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The divider row is told apart by its txtMore view being visible.
            if (row.findViewById(R.id.txtMore).getVisibility() == View.VISIBLE) {
                rows.add("--");
            } else {
                rows.add(((TextView) row.findViewById(R.id.txt_Name)).getText().toString());
            }
        }
        // If any row were not laid out, the positions used by row() and rows() would not line up
        // with the adapter.
        assertEquals("all rows on screen", list.getAdapter().getCount(), rows.size());
        return rows;
    }
}
