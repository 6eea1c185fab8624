/*
 * Lists the stored notifications, newest first. onCreate reads every row of the notification table
 * inside a transaction while holding NotificationDatabase.LOCK_OBJECT. It turns each row into a
 * NotificationData with fromCursor and hands the list to NotificationAdapter before setting the
 * adapter on the RecyclerView. The other lifecycle overrides only call the superclass.
 */
package com.velnedor.controlcenter.appnotification;

import app.calvovo.util.DeviceHelper;
import app.notification.NotificationAdapter;
import app.notification.NotificationDatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.controlcenter.freegg.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.notification.NotificationData;

public class NotificationActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public NotificationAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notifications);
        setTitle(R.string.action_whats_new);
        DeviceHelper.applySystemBarsStyle(NotificationActivity.this, true, true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_notifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new NotificationAdapter(getApplicationContext());

        SQLiteOpenHelper helper = NotificationDatabase.getInstance(this);
        // Remains null, not an empty list, when the table has no rows or the query fails, and the
        // adapter then receives null.
        ArrayList<NotificationData> notifications = null;
        // Serialises this read with any other code that synchronizes on the same lock object.
        synchronized (NotificationDatabase.LOCK_OBJECT) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = helper.getWritableDatabase();
                database.beginTransaction();
                // CAST AS LONG gives the value numeric affinity in SQLite, so times sort as
                // numbers: "1000" comes before "900" in descending order, where text sorting would
                // put "900" first.
                cursor = database.rawQuery("SELECT  * FROM notification ORDER BY CAST (KEY_NOTIFICATION_TIME AS LONG) DESC",
                        null);
                if (cursor.moveToFirst()) {
                    do {
                        NotificationData notificationData = NotificationDatabase.fromCursor(cursor);
                        if (notifications == null) {
                            notifications = new ArrayList<>();
                        }
                        notifications.add(notificationData);
                    } while (cursor.moveToNext());
                }
                // Skipped when an exception is thrown, in which case endTransaction rolls the
                // transaction back.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed before the transaction ends and the database closes, on
                // success and failure alike.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }
        }
        adapter.notifications = notifications;

        recyclerView.setAdapter(adapter);

        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
