/*
 * Thin static wrappers, each forwarding one call to a platform API. They cover the storage-read
 * permission check, building a StaticLayout with a max line count and text direction, and
 * switching Do Not Disturb to alarms only.
 */
package app.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;

public final class LayoutCompat
{

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for READ_EXTERNAL_STORAGE.
     */
    public static int checkStorageReadPermission(Context context)
    {
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The layout always starts at index 0 of source, so end is both the exclusive end and the
     * length of text laid out.
     */
    public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence source, int end, TextPaint textPaint, int width)
    {
        return StaticLayout.Builder.obtain(source, 0, end, textPaint, width);
    }

    public static void setBuilderMaxLines(StaticLayout.Builder builder, int maxLines)
    {
        builder.setMaxLines(maxLines);
    }

    public static void setBuilderTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirectionHeuristic)
    {
        builder.setTextDirection(textDirectionHeuristic);
    }

    /**
     * Changing the interruption filter needs notification policy access; without it the platform
     * rejects the call.
     */
    public static void setAlarmsOnlyFilter(NotificationManager notificationManager)
    {
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
    }
}
