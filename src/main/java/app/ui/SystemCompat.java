/*
 * Static wrappers for one color lookup, the camera permission check, and resetting the
 * interruption filter so all notifications come through.
 */
package app.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;

import com.velnedor.controlcenter.freegg.R;

public final class SystemCompat
{
    public static int getIosRed(Context context)
    {
        // Context.getColor resolves the color for the context's current theme.
        return context.getColor(R.color.ios_red);
    }

    public static void setAllInterruptionsFilter(android.app.NotificationManager notificationManager)
    {
        // Needs notification policy access, as with the alarms-only filter.
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
    }

    public static int checkCameraPermission(Context context)
    {
        return context.checkSelfPermission(Manifest.permission.CAMERA);
    }

}
