/*
 * Dialog button handler that logs whether the update was forced or normal, opens the store through
 * DeviceHelper and then dismisses the dialog.
 */
package app.calvovo.util;

import android.content.Context;
import android.content.DialogInterface;

import analytics.Analytics;

public final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    public final boolean forced;
    public final Context context;

    public UpdateConfirmListener(Context context, boolean forced) {
        this.context = context;
        this.forced = forced;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The flag given to the constructor picks between the two event names.
        String event = this.forced ? "EVENT_UPDATE_APP_FORCE_UPDATE" : "EVENT_UPDATE_APP_UPDATE_NORMAL";
        Analytics.logEvent(this.context, event);
        DeviceHelper.openStore(this.context);
        dialogInterface.cancel();
    }
}
