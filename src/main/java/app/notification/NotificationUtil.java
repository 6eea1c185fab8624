/*
 * Helpers shared by the notification code: openUrl starts a viewer for a button's URL, and
 * loadLocalBitmap reads an icon file by name from the app's data directory.
 */
package app.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public final class NotificationUtil 
{
    private static final String TAG = "ControlCenter_NotificationUtil";

    /**
     * A null URL is logged and ignored; a failure to start an activity, such as no app handling
     * the URI, is logged rather than thrown.
     */
    public static void openUrl(Context context, String url)
    {
        Log.d(TAG, "openUrl() " + url);
        if (url == null) return;
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            // NEW_TASK is what lets a non-activity context start this.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        } catch (Exception exception) {
            Log.e(TAG, "openUrl() exception: " + exception);
        }
    }

    /**
     * Returns null for a null context or name, a missing file, or data that BitmapFactory cannot
     * decode.
     */
    public static Bitmap loadLocalBitmap(Context context, String fileName)
    {
        if (context != null && fileName != null)
        {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            String result = packageName;
            try {
                // If the data directory cannot be read, result keeps the package name, and the
                // file is looked up under that relative path instead.
                result = manager.getPackageInfo(packageName, 0).applicationInfo.dataDir;
            } catch (Exception exception) {
                Log.e(TAG, "loadBitmapFromLocal exp 1: " + exception.toString());
                exception.printStackTrace();
            }
            File file = null;

            try
            {
                file = new File(result, fileName);
            }
            catch (Exception exception) 
            {
                Log.e(TAG, "loadBitmapFromLocal exp 2: " + exception.toString());
            }

            if (file != null && file.exists())
            {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return null;
    }
}
