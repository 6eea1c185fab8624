package app.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Where a pushed notification's image goes: the bitmap at its url is stored in the app's data
 * directory under fileName (NotificationUtil.loadLocalBitmap reads it from there), then the
 * notification is saved and the dialog is asked for.
 */
public final class NotificationIconTarget
{
    private static final String TAG = "ControlCenter_NotificationIconTarget";

    public final Context context;
    public final String fileName;
    public final NotificationData data;

    public NotificationIconTarget(Context context, String fileName, NotificationData data) {
        this.context = context;
        this.fileName = fileName;
        this.data = data;
    }

    /**
     * Downloads url off the main thread; the result is handled back on the main thread.
     */
    public void load(final String url) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception exception) {
                Log.e(TAG, "load() exception: " + exception);
            }
            final Bitmap loaded = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> onBitmapLoaded(loaded));
        }, TAG).start();
    }

    /**
     * A null bitmap (download or decode failed) stores no icon; the notification is kept anyway
     * and then shows the app icon.
     */
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                String dir = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
                try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Exception exception) {
                Log.e(TAG, "onBitmapLoaded() exception: " + exception);
            }
        }
        NotificationHelper.saveNotification(context, data);
        Intent intent = new Intent("com.velnedor.controlcenter.freegg.ACTION_REQUEST_SHOW_NOTIFICATION_DIALOG");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
