/*
 * Dialog button handler that logs a cancel event, dismisses the update dialog and stores the
 * current time through UpdatePrefs.setRemindLater.
 */
package app.calvovo.util;

import android.content.Context;
import android.content.DialogInterface;

import analytics.Analytics;

public final class RemindLaterListener implements DialogInterface.OnClickListener {
    public final long versionCode;
    public final Context context;

    public RemindLaterListener(Context context) {
        this.context = context;
        // Fixed at 0, so the time is saved under KEY_TIME_LATER__0.
        this.versionCode = 0L;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Analytics.logEvent(this.context, "EVENT_UPDATE_APP_CANCEL_UPDATE");
        dialogInterface.cancel();
        UpdatePrefs.setRemindLater(this.context, this.versionCode);
    }
}
