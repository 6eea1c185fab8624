/*
 * Callback contract for menu item clicks and for changes to a menu item's action state.
 */
package app.ui;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public interface MenuListener
{
    void onMenuItemClick(MenuBuilder menu, MenuItem item);

    void onMenuItemActionChanged(MenuBuilder menu, MenuItemImpl item);
}
