/*
 * Click handler for the dialog's neutral button, which showNotificationDialog gives to the second
 * button with a URL; it closes the dialog and opens that URL.
 */
package app.notification;

import android.content.Context;
import android.content.DialogInterface;

public final class NeutralButtonListener implements DialogInterface.OnClickListener
{
    public final Context context;
    public final NotificationData.NotificationButton button;

    public NeutralButtonListener(NotificationData.NotificationButton button, Context context)
    {
        this.button = button;
        this.context = context;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // The dialog closes before the launch, so a skipped or failed launch still leaves it
        // dismissed.
        dialog.dismiss();
        String url = button.url;
        NotificationUtil.openUrl(context, url);
    }
}
