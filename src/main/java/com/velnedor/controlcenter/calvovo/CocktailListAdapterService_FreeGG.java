/*
 * Supplies the remote list views: each factory request, whatever its intent, gets a new
 * CocktailListViewsFactory built on the application context.
 */
package com.velnedor.controlcenter.calvovo;

import android.content.Intent;
import android.widget.RemoteViewsService;

import panel2.CocktailListViewsFactory;

public class CocktailListAdapterService_FreeGG extends RemoteViewsService
{
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new CocktailListViewsFactory(getApplicationContext());
    }
}
