/*
 * Stores notifications in one SQLite table through an SQLiteOpenHelper kept as a process-wide
 * singleton. toContentValues turns a NotificationData into a row with one column per field and a
 * name and URL column pair for each of three buttons. fromCursor reverses this for the row a
 * cursor is on. Writers such as processNotificationIntent hold LOCK_OBJECT around their whole
 * transaction, so their writes do not interleave.
 */
package app.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NotificationDatabase extends SQLiteOpenHelper
{
    /**
     * Monitor that writers hold across the whole sequence of opening, writing to and closing the
     * database.
     */
    public static final Object LOCK_OBJECT = new Object();
    /**
     * Set by the first getInstance call and returned by every later call.
     */
    public static NotificationDatabase instance = null;

    /**
     * TABLES[0] names the table that onCreate builds; processNotificationIntent writes to the same
     * name as a literal string.
     */
    public static final String[] TABLES = new String[] {"notification"};

    /**
     * Each key is used verbatim as both the ContentValues key and the column name, so a key must
     * stay equal to its column in tables already on disk.
     */
    public static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";
    public static final String KEY_NOTIFICATION_TITLE = "KEY_NOTIFICATION_TITLE";
    public static final String KEY_NOTIFICATION_BODY = "KEY_NOTIFICATION_BODY";
    public static final String KEY_NOTIFICATION_IMAGE_URL = "KEY_NOTIFICATION_IMAGE_URL";
    public static final String KEY_NOTIFICATION_TIME = "KEY_NOTIFICATION_TIME";
    public static final String KEY_NOTIFICATION_APP_VERSION = "KEY_NOTIFICATION_APP_VERSION";
    public static final String KEY_NOTIFICATION_EXTRA_DATA = "KEY_NOTIFICATION_EXTRA_DATA";
    public static final String KEY_NOTIFICATION_BUTTON_NAME_1 = "KEY_NOTIFICATION_BUTTON_NAME_1";
    public static final String KEY_NOTIFICATION_BUTTON_URL_1 = "KEY_NOTIFICATION_BUTTON_URL_1";
    public static final String KEY_NOTIFICATION_BUTTON_NAME_2 = "KEY_NOTIFICATION_BUTTON_NAME_2";
    public static final String KEY_NOTIFICATION_BUTTON_URL_2 = "KEY_NOTIFICATION_BUTTON_URL_2";
    public static final String KEY_NOTIFICATION_BUTTON_NAME_3 = "KEY_NOTIFICATION_BUTTON_NAME_3";
    public static final String KEY_NOTIFICATION_BUTTON_URL_3 = "KEY_NOTIFICATION_BUTTON_URL_3";

    /**
     * The file name and schema version 1 are fixed here; a higher version number would run
     * onUpgrade.
     */
    public NotificationDatabase(Context context) {
        super(context, "ControlCenter_Database", null, 1);
    }

    /**
     * Synchronized on the class, so two threads that call it first at the same moment cannot
     * create two helpers. It keeps the application context rather than the caller's, so the cached
     * helper does not keep an activity alive.
     */
    public static synchronized NotificationDatabase getInstance(Context context) {
        NotificationDatabase db;
        if (instance == null) instance = new NotificationDatabase(context.getApplicationContext());
        db = instance;
        return db;
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file is first created. The id column is
     * the primary key, so no two rows share an id. SQLite gives the LONG type numeric affinity, so
     * the time put as a Java long is stored as an integer.
     */
    public void onCreate(SQLiteDatabase database)
    {
        String createTable = "CREATE TABLE " + TABLES[0] +
                "(" +
                KEY_NOTIFICATION_ID + " TEXT PRIMARY KEY" + "," +
                KEY_NOTIFICATION_TITLE + " TEXT" + "," +
                KEY_NOTIFICATION_BODY + " TEXT" + "," +
                KEY_NOTIFICATION_IMAGE_URL + " TEXT" + "," +
                KEY_NOTIFICATION_TIME + " LONG" + "," +
                KEY_NOTIFICATION_APP_VERSION + " TEXT" + "," +
                KEY_NOTIFICATION_EXTRA_DATA + " TEXT" + "," +
                KEY_NOTIFICATION_BUTTON_NAME_1 + " TEXT" + "," +
                KEY_NOTIFICATION_BUTTON_URL_1 + " TEXT" + "," +
                KEY_NOTIFICATION_BUTTON_NAME_2 + " TEXT" + "," +
                KEY_NOTIFICATION_BUTTON_URL_2 + " TEXT" + "," +
                KEY_NOTIFICATION_BUTTON_NAME_3 + " TEXT" + "," +
                KEY_NOTIFICATION_BUTTON_URL_3 + " TEXT" +
                ")";
        database.execSQL(createTable);
    }

    /**
     * Leaves the table as it is for any version change.
     */
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}

    /**
     * Every scalar field is put even when null, which writes SQL NULL. A null button adds neither
     * of its two columns, so an insert leaves them NULL. For example, data with only button1 fills
     * the name and URL columns for button 1 and leaves those for buttons 2 and 3 out.
     */
    public static ContentValues toContentValues(NotificationData data)
    {
        ContentValues content = new ContentValues();
        content.put(KEY_NOTIFICATION_ID, data.id);
        content.put(KEY_NOTIFICATION_TITLE, data.title);
        content.put(KEY_NOTIFICATION_BODY, data.body);
        content.put(KEY_NOTIFICATION_IMAGE_URL, data.imageUrl);
        content.put(KEY_NOTIFICATION_TIME, data.time);
        content.put(KEY_NOTIFICATION_APP_VERSION, data.appVersion);
        content.put(KEY_NOTIFICATION_EXTRA_DATA, data.extraData);
        if (data.button1 != null)
        {
            content.put(KEY_NOTIFICATION_BUTTON_NAME_1, data.button1.name);
            content.put(KEY_NOTIFICATION_BUTTON_URL_1, data.button1.url);
        }
        if (data.button2 != null)
        {
            content.put(KEY_NOTIFICATION_BUTTON_NAME_2, data.button2.name);
            content.put(KEY_NOTIFICATION_BUTTON_URL_2, data.button2.url);
        }
        if (data.button3 != null)
        {
            content.put(KEY_NOTIFICATION_BUTTON_NAME_3, data.button3.name);
            content.put(KEY_NOTIFICATION_BUTTON_URL_3, data.button3.url);
        }
        return content;
    }

    /**
     * The cursor must already be on a row, for example after moveToNext returned true; this reads
     * that row only and does not move the cursor.
     */
    public static NotificationData fromCursor(Cursor cursor)
    {
        NotificationData notiData = new NotificationData();
        // Columns are found by name, so a query may select them in any order.
        int idIndex = cursor.getColumnIndex(KEY_NOTIFICATION_ID);
        int titleIndex = cursor.getColumnIndex(KEY_NOTIFICATION_TITLE);
        int bodyIndex = cursor.getColumnIndex(KEY_NOTIFICATION_BODY);
        int imageUrlIndex = cursor.getColumnIndex(KEY_NOTIFICATION_IMAGE_URL);
        int timeIndex = cursor.getColumnIndex(KEY_NOTIFICATION_TIME);
        int appVersionIndex = cursor.getColumnIndex(KEY_NOTIFICATION_APP_VERSION);
        int extraDataIndex = cursor.getColumnIndex(KEY_NOTIFICATION_EXTRA_DATA);
        int buttonName1Index = cursor.getColumnIndex(KEY_NOTIFICATION_BUTTON_NAME_1);
        int buttonUrl1Index = cursor.getColumnIndex(KEY_NOTIFICATION_BUTTON_URL_1);
        int buttonName2Index = cursor.getColumnIndex(KEY_NOTIFICATION_BUTTON_NAME_2);
        int buttonUrl2Index = cursor.getColumnIndex(KEY_NOTIFICATION_BUTTON_URL_2);
        int buttonName3Index = cursor.getColumnIndex(KEY_NOTIFICATION_BUTTON_NAME_3);
        int buttonUrl3Index = cursor.getColumnIndex(KEY_NOTIFICATION_BUTTON_URL_3);

        String id = cursor.getString(idIndex);
        String title = cursor.getString(titleIndex);
        String body = cursor.getString(bodyIndex);
        String imageUrl = cursor.getString(imageUrlIndex);
        long time = cursor.getLong(timeIndex);
        String appVersion = cursor.getString(appVersionIndex);
        String extraData = cursor.getString(extraDataIndex);
        String buttonName1 = cursor.getString(buttonName1Index);
        String buttonUrl1 = cursor.getString(buttonUrl1Index);
        String buttonName2 = cursor.getString(buttonName2Index);
        String buttonUrl2 = cursor.getString(buttonUrl2Index);
        String buttonName3 = cursor.getString(buttonName3Index);
        String buttonUrl3 = cursor.getString(buttonUrl3Index);

        notiData.id = id;
        notiData.title = title;
        notiData.body = body;
        notiData.imageUrl = imageUrl;
        notiData.time = time;
        notiData.appVersion = appVersion;
        notiData.extraData = extraData;

        // A button is rebuilt only when both its name and its URL are non-null; a row with a name
        // but no URL leaves that button field unset.
        if (buttonName1 != null && buttonUrl1 != null)
            notiData.button1 = new NotificationData.NotificationButton(buttonName1, buttonUrl1);
        if (buttonName2 != null && buttonUrl2 != null)
            notiData.button2 = new NotificationData.NotificationButton(buttonName2, buttonUrl2);
        if (buttonName3 != null && buttonUrl3 != null)
            notiData.button3 = new NotificationData.NotificationButton(buttonName3, buttonUrl3);
        return notiData;
    }

}
