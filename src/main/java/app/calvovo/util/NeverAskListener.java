/*
 * Dialog button handler that dismisses the update dialog and records a never-ask-again flag
 * through UpdatePrefs.
 */
package app.calvovo.util;

import android.content.Context;
import android.content.DialogInterface;

public final class NeverAskListener implements DialogInterface.OnClickListener {
    public final long versionCode;
    public final Context context;

    public NeverAskListener(Context context) {
        this.context = context;
        // Fixed at 0, so the flag lands under the key KEY_NEVER_ASK_AGAIN__0.
        this.versionCode = 0L;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        UpdatePrefs.setNeverAskAgain(this.context, this.versionCode);
    }
}
