/*
 * Static slot for the dialog showNotificationDialog last showed, so the next call can dismiss it.
 */
package app.notification;

import android.app.AlertDialog;

public final class DialogHolder
{
    public static AlertDialog currentDialog = null;
}
