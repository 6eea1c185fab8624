/*
 * Turns an incoming notification intent into a NotificationData and shows a stored notification as
 * a dialog. processNotificationIntent checks the remote enable flag, copies the intent's string
 * extras into the object, writes it to NotificationDatabase when it is marked to be saved, and
 * posts the icon load to the main thread. saveNotification and loadSavedNotification keep one
 * notification as Gson JSON in shared preferences, and showNotificationDialog reads it back,
 * builds an AlertDialog from it and tracks that dialog in DialogHolder. The file name from
 * getIconFileName ties the loaded icon to the adapter and the dialog.
 */
package app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import app.control.settings.ActivityLaunchClickListener;
import app.calvovo.util.ProUpgradeConfig;

import com.velnedor.controlcenter.freegg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class NotificationHelper
{
    public static NotificationReceiver dialogReceiver;

    /**
     * Returns null when notifications are disabled, when the intent or its extras are null, or
     * when the extras hold no id; otherwise it returns the filled object after the optional save.
     */
    public static NotificationData processNotificationIntent(Context context, Intent intent)
    {
        if (!isNotificationEnabled())
        {
            return null;
        }

        // The database and icon work use the application context, because the posted icon load
        // runs after this method has returned.
        Context appContext = context.getApplicationContext();
        NotificationData notiData = null;
        if (intent != null && intent.getExtras() != null)
        {
            BaseBundle bundle = intent.getExtras();
            // Every value arrives as a string extra; the id is required and every other value may
            // be missing.
            String id = bundle.getString("key_data_notification_id");
            if (id != null)
            {
                String title = bundle.getString("key_data_notification_title");
                String body = bundle.getString("key_data_notification_body");
                String url = bundle.getString("key_data_notification_image_url");
                String time = bundle.getString("key_data_notification_time");
                String appVersion = bundle.getString("key_data_notification_app_version");
                String isSaved = bundle.getString("key_data_notification_is_saved");
                String extra = bundle.getString("key_data_notification_extra");

                notiData = new NotificationData();
                notiData.id = id;
                notiData.title = title;
                notiData.body = body;
                notiData.imageUrl = url;
                // Example: "1500" becomes 1500. A value that is not a decimal long, such as "abc",
                // throws NumberFormatException, which is swallowed, leaving time as
                // NotificationData sets it.
                try {
                    if (time != null) notiData.time = Long.parseLong(time);
                } catch (Exception exp) {}

                // parseBoolean is true only for "true" in any letter case; other text, such as
                // "yes", gives false, and the row is not saved.
                try {
                    if (isSaved != null) notiData.isSaved = Boolean.parseBoolean(isSaved);
                } catch (Exception exp) {}
                notiData.appVersion = appVersion;
                notiData.extraData = extra;

                String name1 = bundle.getString("key_data_notification_btn_name_1");
                String url1 = bundle.getString("key_data_notification_btn_url_1");
                // Each button object is made even when its name and URL extras are absent, so the
                // three button fields are non-null here; a button with a null part is written with
                // NULL columns and is not rebuilt by fromCursor.
                notiData.button1 = new NotificationData.NotificationButton(name1, url1);
                String name2 = bundle.getString("key_data_notification_btn_name_2");
                String url2 = bundle.getString("key_data_notification_btn_url_2");
                notiData.button2 = new NotificationData.NotificationButton(name2, url2);
                String name3 = bundle.getString("key_data_notification_btn_name_3");
                String url3 = bundle.getString("key_data_notification_btn_url_3");
                notiData.button3 = new NotificationData.NotificationButton(name3, url3);
            }
        }
        else
        {
            Objects.toString(intent);
        }

        // No notification
        if (notiData == null) return null;

        // Save to database
        if (notiData.isSaved)
        {
            NotificationDatabase notificationDb = NotificationDatabase.getInstance(appContext);
            // Writers that also take LOCK_OBJECT cannot run between this open and the close in the
            // finally block.
            synchronized (NotificationDatabase.LOCK_OBJECT)
            {
                SQLiteDatabase database = null;
                try
                {
                    database = notificationDb.getWritableDatabase();
                    // Without setTransactionSuccessful, endTransaction would roll the insert or
                    // replace back; an exception thrown before that call skips it and lands in the
                    // catch.
                    database.beginTransaction();
                    ContentValues contentValues = NotificationDatabase.toContentValues(notiData);
                    long rowId = -1L;
                    try {
                        rowId = database.insert("notification", null, contentValues);
                    } catch (Exception | Error ignored) {}
                    // Insert failed (e.g. the id already exists): overwrite the row
                    if (rowId == -1L) {
                        try {
                            // replace deletes the row whose primary key conflicts and inserts the
                            // new values, so a repeated id keeps the newest content.
                            database.replace("notification", null, contentValues);
                        } catch (Exception | Error ignored) {}
                    }
                    database.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // database stays null when getWritableDatabase threw, and then there is
                    // nothing to end or close.
                    if (database != null)
                    {
                        database.endTransaction();
                        database.close();
                    }
                }
            }
        }

        // Hand the icon's image URL to the main thread
        String localFileName = getIconFileName(notiData);
        // Runs only when there is both an id, which names the local file, and an image URL to
        // fetch; the load is posted to the main looper, so this method returns before it runs.
        if (localFileName != null && notiData.imageUrl != null)
        {
            NotificationIconTarget iconTarget = new NotificationIconTarget(appContext, localFileName, notiData);
            final String imageUrl = notiData.imageUrl;
            new Handler(Looper.getMainLooper()).post(() -> iconTarget.load(imageUrl));
        }

        return notiData;
    }

    public static String getIconFileName(NotificationData notiData)
    {
        String iconFileName = null;
        // Example: id "42" gives "NotificationIcon_42"; a null id gives null, and callers then
        // skip the file.
        if (notiData.id != null) iconFileName = "NotificationIcon" + "_" + notiData.id;
        return iconFileName;
    }

    /**
     * Returns null when nothing is stored or the JSON fails to parse, since every exception here
     * is swallowed.
     */
    public static NotificationData loadSavedNotification(Context context)
    {
        NotificationData result = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
            String json = sharedPreferences.getString("key_saved_notification", null);
            if (json != null) result = new Gson().fromJson(json, NotificationData.class);
        } catch (Exception exp) {}
        return result;
    }

    public static boolean isNotificationEnabled()
    {
        // Any failure while configuring or reading, or a null remoteConfig, counts as disabled, so
        // notifications stay off unless the flag reads true.
        ProUpgradeConfig config = ProUpgradeConfig.getInstance();
        try {
            config.ensureConfigured();
            remoteconfig.ConfigValues values = config.remoteConfig;
            if (values != null) return values.getBoolean("enable_firebase_notification");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    public static void saveNotification(Context context, NotificationData data)
    {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.velnedor.controlcenter.freegg.SHARED_PREFERENCE_NAME", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String json = null;
            // Null data writes a null string, which SharedPreferences treats as removing the key,
            // so the next loadSavedNotification returns null. commit writes before returning.
            if (data != null) json = new Gson().toJson(data);
            editor.putString("key_saved_notification", json);
            editor.commit();
        } catch (Exception exp) {}
    }

    public static void showNotificationDialog(Activity activity)
    {
        NotificationData data = loadSavedNotification(activity);
        // Nothing is shown when no notification is stored.
        if (data == null || activity == null) return;

        Dialog dialog = DialogHolder.currentDialog;
        // Only one notification dialog is kept: one still on screen is dismissed before the new
        // one takes its place in DialogHolder.
        if (dialog != null && dialog.isShowing()) DialogHolder.currentDialog.dismiss();

        Bitmap bm = null;
        BitmapDrawable drawable = null;
        String iconFileName = getIconFileName(data);
        if (iconFileName != null)
        {
            bm = NotificationUtil.loadLocalBitmap(activity, iconFileName);
            // The icon comes from the same stored file the adapter uses; without that file the
            // dialog has no icon at all.
            if (bm != null) drawable = new BitmapDrawable(activity.getResources(), bm);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(data.title);
        builder.setMessage(data.getBodyText());

        if (drawable != null) builder.setIcon(drawable);
        // The positive slot always holds the fixed acknowledgement button, so the notification's
        // own buttons can only fill the negative and neutral slots.
        builder.setPositiveButton(activity.getString(R.string.firebase_notification_btn_name_got_it), new ActivityLaunchClickListener(activity, 2));

        List<NotificationData.NotificationButton> buttons = new ArrayList<>();
        if (data.button1 != null) buttons.add(data.button1);
        if (data.button2 != null) buttons.add(data.button2);
        if (data.button3 != null) buttons.add(data.button3);

        if (buttons.size() > 0)
        {
            boolean positiveAdded = false;
            boolean neutralAdded = false;
            // Buttons with no URL are skipped; the first remaining one takes the negative slot,
            // the second takes the neutral slot and any third is dropped. Example: button1 with no
            // URL and button2 and button3 with URLs gives button2 as negative and button3 as
            // neutral. A null name falls back to the detail string.
            for (NotificationData.NotificationButton button : buttons)
            {
                if (button == null || button.url == null)
                {
                    continue;
                }
                String name = button.name;
                if (!positiveAdded)
                {
                    if (name == null)
                    {
                        name = activity.getString(R.string.firebase_notification_btn_name_detail);
                    }
                    builder.setNegativeButton(name, new NegativeButtonListener(button, activity));
                    positiveAdded = true;
                }
                else
                {
                    if (!neutralAdded)
                    {
                        if (name == null)
                        {
                            name = activity.getString(R.string.firebase_notification_btn_name_detail);
                        }
                        builder.setNeutralButton(name, new NeutralButtonListener(button, activity));
                        neutralAdded = true;
                    }
                }
            }
        }

        DialogHolder.currentDialog = null;
        DialogHolder.currentDialog = builder.create();
        // Touching outside the dialog does not close it, so it closes through its buttons or a
        // cancel such as the back key.
        DialogHolder.currentDialog.setCanceledOnTouchOutside(false);
        DialogHolder.currentDialog.show();
    }
}
