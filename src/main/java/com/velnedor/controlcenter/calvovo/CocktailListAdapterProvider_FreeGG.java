/*
 * Forwards each panel lifecycle callback to CocktailListProvider. The exception is onPanelUpdate,
 * which calls the static updatePanels with the given ids instead of the superclass method, so the
 * RemoteViewsHelper argument is not passed on.
 */
package com.velnedor.controlcenter.calvovo;

import android.content.Context;
import android.content.Intent;

import app.cocktail.RemoteViewsHelper;

import panel2.CocktailListProvider;

public class CocktailListAdapterProvider_FreeGG extends CocktailListProvider
{
    @Override
    public final void onPanelEnabled(Context context)
    {
        super.onPanelEnabled(context);
    }

    @Override
    public final void onPanelDisabled(Context context)
    {
        super.onPanelDisabled(context);
    }

    @Override
    public final void onPanelUpdate(Context context, RemoteViewsHelper helper, int[] ids)
    {
        // Refreshes every panel id in the array through the static helper, using only the context.
        CocktailListProvider.updatePanels(context, ids);
    }

    @Override
    public final void onPanelChanged(Context context, int cocktailId, int visibility)
    {
        super.onPanelChanged(context, cocktailId, visibility);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
    }
}
