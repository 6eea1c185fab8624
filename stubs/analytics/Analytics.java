// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
// here: it logs the event name and nothing more.
package analytics;

import android.content.Context;
import android.util.Log;

public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(Context context, String eventName) {
        Log.i(TAG, "event: " + eventName);
    }

    public static void trackAction(Context context, String action) {
        logEvent(context, action);
    }
}
