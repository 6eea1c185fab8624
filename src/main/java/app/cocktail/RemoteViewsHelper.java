package app.cocktail;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import compat.CocktailCompat;

/**
 * Process-wide access to the Edge panel host. manager is null when the host is not supported
 * (CocktailCompat.isSupported()), and the long-click setter then does nothing.
 */
public final class RemoteViewsHelper {
    private static RemoteViewsHelper instance;

    public final CocktailBarApi manager;

    private RemoteViewsHelper(Context context) {
        this.manager = CocktailCompat.isSupported() ? new CocktailBarApiImpl(context) : null;
    }

    public static synchronized RemoteViewsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteViewsHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Attaches a long-click PendingIntent to viewId, for hosts that support long clicks. */
    public void setLongClickPendingIntent(RemoteViews remoteViews, int viewId, PendingIntent pendingIntent) {
        if (manager != null) {
            manager.setLongClickPendingIntent(remoteViews, viewId, pendingIntent);
        }
    }
}
