/*
 * Holds a context and its ConnectivityManager for HotspotTile's reflective tethering calls. It
 * also looks up the hidden start-tethering callback class by name, logging and returning null when
 * the class is absent.
 */
package app.tiles;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public final class TetheringHelper {

    public final ConnectivityManager connectivityManager;
    public final Context context;


    public TetheringHelper(Context context) {
        this.context = context;
        connectivityManager = context.getSystemService(ConnectivityManager.class);
    }

    public static Class getTetheringCallbackClass() {
        try {
            return Class.forName("android.net.ConnectivityManager$OnStartTetheringCallback");
        } catch (ClassNotFoundException e) {
            Log.e("c", "OnStartTetheringCallbackClass error: " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The tethering type passed to both startTethering and stopTethering.
     */
    public static final int TETHERING_WIFI = 0;

}
