// Stand-in for Samsung's Edge panel host, com.samsung.android.cocktailbar.SemCocktailBarManager
// (a framework class that exists only on Samsung devices; on those the framework's class is loaded
// instead of this one). It keeps, per cocktail id, the views the app last pushed, so a run or a
// test can render them, and it knows the ids of the providers enabled on it. The host's own part
// (enabling a panel, sending COCKTAIL_UPDATE and the tile broadcasts) is played by the tests and
// the README's panel example through enableCocktail and the getters below.
package com.samsung.android.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SemCocktailBarManager {
    private static SemCocktailBarManager instance;

    private final Map<Integer, ComponentName> providers = new TreeMap<>();
    private final Map<Integer, RemoteViews> contentViews = new HashMap<>();
    private final Map<Integer, RemoteViews> helpViews = new HashMap<>();
    private final Map<Integer, List<Integer>> changedViewIds = new HashMap<>();

    private SemCocktailBarManager() {
    }

    public static synchronized SemCocktailBarManager getInstance(Context context) {
        if (instance == null) {
            instance = new SemCocktailBarManager();
        }
        return instance;
    }

    /** Keeps the content view and the help view pushed for an enabled cocktail. */
    public synchronized void updateCocktail(int cocktailId, int displayPolicy, int category,
            RemoteViews contentView, RemoteViews helpView) {
        if (!providers.containsKey(cocktailId)) {
            throw new IllegalArgumentException("cocktail " + cocktailId + " is not enabled");
        }
        contentViews.put(cocktailId, contentView);
        helpViews.put(cocktailId, helpView);
    }

    /** The ids of the cocktails the given provider is enabled with, in ascending order. */
    public synchronized int[] getCocktailIds(ComponentName provider) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, ComponentName> entry : providers.entrySet()) {
            if (entry.getValue().equals(provider)) {
                ids.add(entry.getKey());
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** Records that the collection view viewId of the cocktail has new data. */
    public synchronized void notifyCocktailViewDataChanged(int cocktailId, int viewId) {
        List<Integer> changed = changedViewIds.get(cocktailId);
        if (changed == null) {
            changed = new ArrayList<>();
            changedViewIds.put(cocktailId, changed);
        }
        changed.add(viewId);
    }

    // The host's side, used by tests and runs.

    /** Enables the provider's panel under the given cocktail id. */
    public synchronized void enableCocktail(int cocktailId, ComponentName provider) {
        providers.put(cocktailId, provider);
    }

    /** Disables the cocktail and forgets what was pushed to it. */
    public synchronized void disableCocktail(int cocktailId) {
        providers.remove(cocktailId);
        contentViews.remove(cocktailId);
        helpViews.remove(cocktailId);
        changedViewIds.remove(cocktailId);
    }

    /** The content view last pushed for the cocktail, or null. */
    public synchronized RemoteViews getContentView(int cocktailId) {
        return contentViews.get(cocktailId);
    }

    /** The help view last pushed for the cocktail, or null. */
    public synchronized RemoteViews getHelpView(int cocktailId) {
        return helpViews.get(cocktailId);
    }

    /** The view ids whose data were reported changed for the cocktail, oldest first. */
    public synchronized List<Integer> getChangedViewIds(int cocktailId) {
        List<Integer> changed = changedViewIds.get(cocktailId);
        return changed == null ? new ArrayList<Integer>() : new ArrayList<>(changed);
    }
}
