/*
 * Declares the calls for pushing RemoteViews to cocktail panels by id, listing panel ids for a
 * provider, signaling data changes and attaching long-click intents.
 */
package app.cocktail;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.widget.RemoteViews;

public interface CocktailBarApi {

    void updateCocktail(int cocktailId, RemoteViews remoteViews);

    int[] getCocktailIds(ComponentName provider);

    void updateCocktailWithHelpView(int cocktailId, RemoteViews contentView, RemoteViews helpView);

    void notifyDataChanged(int cocktailId);

    void setLongClickPendingIntent(RemoteViews views, int viewId, PendingIntent pi);
}
