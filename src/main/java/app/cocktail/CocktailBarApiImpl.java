package app.cocktail;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.Method;

import com.velnedor.controlcenter.freegg.R;
import com.samsung.android.cocktailbar.SemCocktailBarManager;

public final class CocktailBarApiImpl implements CocktailBarApi {
    public final SemCocktailBarManager manager;

    public CocktailBarApiImpl(Context context) {
        this.manager = SemCocktailBarManager.getInstance(context);
    }

    @Override
    public void setLongClickPendingIntent(RemoteViews remoteViews, int viewId, PendingIntent pi) {
        // The long-click setter is only called on API 24 and above. Older versions log a stack
        // trace, set no listener, and do not throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A Samsung addition to RemoteViews, absent from the public platform, so it is
            // reached through reflection; where it is missing no long-click is set.
            try {
                Method method = RemoteViews.class.getMethod("semSetOnLongClickPendingIntent",
                        int.class, PendingIntent.class);
                method.invoke(remoteViews, viewId, pi);
            } catch (ReflectiveOperationException e) {
                Log.w("CocktailBarApiImpl", "semSetOnLongClickPendingIntent: " + e);
            }
        } else {
            new RuntimeException("setOnLongClickPendingIntent works from N OS: " + Build.VERSION.SDK_INT).printStackTrace();
        }
    }


    @Override
    public void notifyDataChanged(int id) {
        // The view id is always R.id.layoutList, whatever the cocktail id.
        manager.notifyCocktailViewDataChanged(id, R.id.layoutList);
    }

    @Override
    public void updateCocktail(int id, RemoteViews rv) {
        manager.updateCocktail(id, 1, 1, rv, null);
    }

    @Override
    public int[] getCocktailIds(ComponentName componentName) {
        return manager.getCocktailIds(componentName);
    }

    @Override
    public void updateCocktailWithHelpView(int id, RemoteViews contentView, RemoteViews helpView) {
        // Same call as updateCocktail, except the helpView goes in the slot that method fills
        // with null.
        manager.updateCocktail(id, 1, 1, contentView, helpView);
    }
}
