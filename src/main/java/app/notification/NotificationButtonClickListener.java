/*
 * Opens a notification button's URL when its row button is tapped, using the context the owning
 * adapter was built with; openUrl logs and ignores a null URL.
 */
package app.notification;

import android.view.View;

public final class NotificationButtonClickListener implements View.OnClickListener
{
    public final NotificationData.NotificationButton action;
    public final NotificationAdapter owner;

    public NotificationButtonClickListener(NotificationAdapter owner, NotificationData.NotificationButton action)
    {
        this.owner = owner;
        this.action = action;
    }

    public final void onClick(View view) {
        String url = action.url;
        NotificationUtil.openUrl(owner.context, url);
    }
}
