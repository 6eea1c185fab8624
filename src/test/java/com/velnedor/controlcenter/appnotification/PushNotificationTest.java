/*
 * Exercises the app's push path end to end under Robolectric. A data message is handed to
 * FirebaseNotificationService, which may store it in the notification table, download its icon and
 * post a system notification. A remote flag gates the whole path, and the is_saved field decides
 * whether the message gets a row. MainActivity then shows the saved notification as a dialog on
 * resume, or on a broadcast received while it is resumed. Its "What's new" menu lists stored rows
 * in NotificationActivity. Each delivery waits for the service to stop itself and for icon
 * download threads to end before anything is checked.
 */
package com.velnedor.controlcenter.appnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;
import com.velnedor.controlcenter.activity.MainActivity;
import com.velnedor.controlcenter.freegg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.calvovo.util.PanelController;
import app.calvovo.util.ProUpgradeConfig;
import app.notification.DialogHolder;
import app.notification.NotificationData;
import app.notification.NotificationDatabase;
import app.notification.NotificationHelper;
import app.notification.NotificationIconTarget;
import app.notification.NotificationUtil;

/**
 * Push messages reach FirebaseNotificationService through the Firebase Messaging stand-in; the
 * test plays the push server, the remote config (enable_firebase_notification) and the web server
 * of the icon (a local server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The broadcast action MainActivity listens for while resumed; it is sent here by hand to show
     * that a paused activity ignores it.
     */
    private static final String SHOW_DIALOG = "com.velnedor.controlcenter.freegg.ACTION_REQUEST_SHOW_NOTIFICATION_DIALOG";

    private Application app;
    private HttpServer server;
    /**
     * Counts hits on the icon server, so a test can prove that no download was attempted.
     */
    private final AtomicInteger iconRequests = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Statics that would still point at an earlier test's application.
        PanelController.instance = null;
        NotificationDatabase.instance = null;
        NotificationHelper.dialogReceiver = null;
        DialogHolder.currentDialog = null;
    }

    @After
    public void tearDown() {
        // iconUrl creates the server only when a test asks for an icon, so other tests have
        // nothing to stop; stop(0) closes it without waiting for open exchanges.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void pushMessageIsStoredItsIconSavedAndItsNotificationOpensMainActivity() throws Exception {
        // Message 7 with is_saved "true": its title lands in the table, the 4 x 3 icon is saved
        // locally as NotificationIcon_7, and notification id 0 is posted with the message's title
        // and body.
        remoteFlag(true);
        deliver(message("7", "1700000000000", "true", iconUrl()));

        assertEquals("New tiles", storedTitle("7"));
        Bitmap icon = NotificationUtil.loadLocalBitmap(app, "NotificationIcon_7");
        assertEquals(4, icon.getWidth());
        assertEquals(3, icon.getHeight());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("New tiles", shadowOf(notification).getContentTitle().toString());
        assertEquals("Two new tiles", shadowOf(notification).getContentText().toString());
        // Sending the content PendingIntent records a start of MainActivity on the application
        // shadow; nothing is really launched.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheRemoteFlagOffNothingHappensAndAnUnsavedMessageGetsNoRow() throws Exception {
        // With the flag off the service does nothing: no row, no request to the icon server and no
        // notification.
        remoteFlag(false);
        deliver(message("8", "1700000000000", "true", iconUrl()));
        assertNull(storedTitle("8"));
        assertEquals(0, iconRequests.get());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // With the flag on but is_saved "false", the icon is still fetched and a notification
        // posted, yet no row is written.
        remoteFlag(true);
        deliver(message("9", "1700000000000", "false", iconUrl()));
        assertNull(storedTitle("9"));
        assertNotNull(NotificationUtil.loadLocalBitmap(app, "NotificationIcon_9"));
        // Exactly one notification, so the message delivered with the flag off never posted one,
        // even later.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void mainActivityShowsTheSavedNotificationOnResumeGotItClearsItButtonsOpenUrls() {
        remoteFlag(true);
        // Saved directly rather than pushed, so only MainActivity's handling of the saved
        // notification is tested; button1 becomes the dialog's negative button.
        NotificationData data = new NotificationData();
        data.id = "3";
        data.title = "Tip";
        data.body = "Hold a tile to open its settings";
        data.button1 = new NotificationData.NotificationButton("Read more", "https://example.org/tip");
        NotificationHelper.saveNotification(app, data);

        // setup resumes the activity, which is when the saved notification is shown.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = latestNotificationDialog();
        assertEquals("Tip", shadowOf(dialog).getTitle().toString());
        assertEquals("Hold a tile to open its settings", shadowOf(dialog).getMessage().toString());
        assertEquals("Read more", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Clears the starts recorded so far, so the next started activity is the one the button
        // opens.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button opens its URL as the data of a started intent.
        assertEquals("https://example.org/tip", shadowOf(app).getNextStartedActivity().getDataString());

        // The read-more button leaves the saved notification in place, so another resume shows the
        // dialog again; this time it is checked for its got-it positive button.
        main.pause().resume();
        dialog = latestNotificationDialog();
        assertEquals(app.getString(R.string.firebase_notification_btn_name_got_it),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Got it removes the saved notification, so the next resume shows nothing; the latest
        // dialog is still the dismissed one, hence the isShowing check rather than a null check.
        assertNull(NotificationHelper.loadSavedNotification(app));
        main.pause().resume();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pushArrivingWhileMainActivityIsOpenShowsItsDialogWithTheDownloadedIcon() throws Exception {
        remoteFlag(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // No notification is saved, so resuming shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        deliver(message("5", "1700000000000", "true", iconUrl()));

        // The broadcast raised by the arriving push reaches the resumed activity, which shows the
        // dialog with the icon downloaded from the test server.
        AlertDialog dialog = latestNotificationDialog();
        assertEquals("New tiles", shadowOf(dialog).getTitle().toString());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());

        // Once paused, MainActivity no longer listens for the broadcast.
        dialog.dismiss();
        main.pause();
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(SHOW_DIALOG).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void whatsNewListsTheStoredNotificationsNewestFirst() throws Exception {
        remoteFlag(true);
        // An empty table hides the menu item; this first activity is destroyed before the
        // deliveries so only the second one is live.
        ActivityController<MainActivity> empty = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(empty.get().popupMenu.menu.findItem(R.id.menu_whats_new).isVisible());
        empty.pause().stop().destroy();

        // No image URL, so neither message starts an icon download; the older one carries an app
        // version and extra text, and the newer one overrides the title and adds one button.
        Intent older = message("1", "1600000000000", "true", null)
                .putExtra("key_data_notification_app_version", "2.0")
                .putExtra("key_data_notification_extra", "Older news");
        Intent newer = message("2", "1699963200000", "true", null) // Nov 14, 2023, 12:00 UTC
                .putExtra("key_data_notification_title", "Newest")
                .putExtra("key_data_notification_btn_name_1", "Open")
                .putExtra("key_data_notification_btn_url_1", "https://example.org/new");
        deliver(older);
        deliver(newer);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMore).performClick();
        assertTrue(main.popupMenu.menu.findItem(R.id.menu_whats_new).isVisible());
        // performItemAction fires the menu item as a tap would, which starts NotificationActivity.
        main.popupMenu.menu.performItemAction(main.popupMenu.menu.findItem(R.id.menu_whats_new), 0);
        Intent whatsNew = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), whatsNew.getComponent().getClassName());

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, whatsNew).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view_notifications);
        // Robolectric lays nothing out on its own; measuring unspecified and laying out at 1000 x
        // 2000 makes the list bind its rows so getChildAt returns them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        View second = rows.getChildAt(1);
        // Rows are ordered by time, newest first: message 2's later timestamp puts it above
        // message 1.
        assertEquals("Newest", text(first, R.id.txt_notification_title));
        assertEquals("Nov 14, 2023", text(first, R.id.txt_notification_time));
        assertEquals("Two new tiles", text(first, R.id.txt_notification_body));
        assertEquals("New tiles", text(second, R.id.txt_notification_title));
        assertEquals("2.0", text(second, R.id.txt_notification_app_version));
        assertEquals("Older news", text(second, R.id.txt_notification_extra_data));
        // Missing fields are hidden differently: missing extra text is GONE, while a missing
        // second button is INVISIBLE.
        assertEquals(View.GONE, first.findViewById(R.id.txt_notification_extra_data).getVisibility());
        Button open = first.findViewById(R.id.btn_notification_action_1);
        assertEquals("Open", open.getText().toString());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_notification_action_2).getVisibility());
        open.performClick();
        assertEquals("https://example.org/new", shadowOf(app).getNextStartedActivity().getDataString());
    }

    // --- the remote side, played by the test ---

    private void remoteFlag(boolean on) {
        // Sets the value in the config singleton the service reads; it stays set for the rest of
        // the test, so later deliveries see the last call.
        ProUpgradeConfig.getInstance().remoteConfig.setValue("enable_firebase_notification", on ? "true" : "false");
    }

    /** A data message with a notification part, as the push console sends it. */
    private static Intent message(String id, String time, String isSaved, String imageUrl) {
        // Each data key is paired with matching gcm.n fields, with gcm.n.e set to 1, so one intent
        // carries both the data part and the notification part.
        Intent message = new Intent()
                .putExtra("from", "push-server")
                .putExtra("key_data_notification_id", id)
                .putExtra("key_data_notification_title", "New tiles")
                .putExtra("key_data_notification_body", "Two new tiles")
                .putExtra("key_data_notification_time", time)
                .putExtra("key_data_notification_is_saved", isSaved)
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "New tiles")
                .putExtra("gcm.n.body", "Two new tiles");
        // Without an image URL the key is left out entirely rather than set to null.
        if (imageUrl != null) {
            message.putExtra("key_data_notification_image_url", imageUrl);
        }
        return message;
    }

    /** FCM's part: the message is queued and the app's messaging service is started for it. */
    private void deliver(Intent message) throws InterruptedException {
        // The library call does not run the service itself; the test picks up the started-service
        // intent, builds the service from it and runs onCreate and one start command with startId
        // 1.
        FirebaseMessagingService.startMessagingService(app, message);
        ServiceController<FirebaseNotificationService> service = Robolectric
                .buildService(FirebaseNotificationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Returns once the service has called stopSelf after handling the message.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The icon downloads the message started (on the main looper) run on their own threads.
        waitFor(() -> !iconDownloadRunning());
    }

    /** NotificationIconTarget downloads on a thread named after it. */
    private static boolean iconDownloadRunning() {
        // Thread.getAllStackTraces covers every live thread in the JVM, so a download started at
        // any step is found by its name suffix.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().endsWith(NotificationIconTarget.class.getSimpleName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** The icon's web server: a local server on 127.0.0.1 serving a 4x3 PNG. */
    private String iconUrl() throws Exception {
        // The PNG and server are made once per test and reused by every later call; port 0 lets
        // the system pick a free port, which is read back below.
        if (server == null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            byte[] body = png.toByteArray();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Every request is counted and answered with the same 4 x 3 PNG bytes, with their
            // exact length in the headers.
            server.createContext("/icon.png", exchange -> {
                iconRequests.incrementAndGet();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, and idles the main looper before each
     * check so posted callbacks can change the condition; the final assertion fails the test on
     * timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    // --- what the app shows ---

    private String storedTitle(String id) {
        // Reads straight from the table the service writes and returns null when no row has the
        // id; if several rows match, the first one's title is returned.
        try (SQLiteDatabase database = NotificationDatabase.getInstance(app).getReadableDatabase();
             Cursor cursor = database.rawQuery(
                "SELECT KEY_NOTIFICATION_TITLE FROM notification WHERE KEY_NOTIFICATION_ID = ?", new String[] {id})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static AlertDialog latestNotificationDialog() {
        // Idles first so a dialog posted to the main looper has been shown, then asserts that one
        // exists and is showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
