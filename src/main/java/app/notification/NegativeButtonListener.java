/*
 * Click handler for the dialog's negative button: it closes the dialog, then opens the button's
 * URL.
 */
package app.notification;

import android.content.Context;
import android.content.DialogInterface;

public final class NegativeButtonListener implements DialogInterface.OnClickListener
{
    public final Context context;
    public final NotificationData.NotificationButton button;

    public NegativeButtonListener(NotificationData.NotificationButton button, Context context) {
        this.button = button;
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Dismissing first closes the dialog even if openUrl gets a null URL or fails to start a
        // viewer.
        dialog.dismiss();
        String url = button.url;
        NotificationUtil.openUrl(context, url);
    }
}
