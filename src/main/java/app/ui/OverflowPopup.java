package app.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.i_2;

import com.velnedor.controlcenter.freegg.R;

public final class OverflowPopup {

    public interface PopupListener {
    }

    /**
     * Null until assigned. MainMenuCallback ignores selections until then and casts it to
     * MainActivityHost.
     */
    public PopupListener listener;
    public final MenuBuilder menu;
    public final i_2 menuPopup;

    public OverflowPopup(Context context, Button anchor) {
        menu = new MenuBuilder(context);
        // The callback is set on the menu before the popup is built, so every selection reaches
        // MainMenuCallback.
        MenuBuilder.Callback callback = new MainMenuCallback(this);
        menu.e = callback;
        menuPopup = new i_2(R.attr.popupMenuStyle, 0, context, anchor, menu, false);
        menuPopup.g = 0;
        PopupWindow.OnDismissListener dismissListener = new MenuDismissListener(this);
        menuPopup.k = dismissListener;
    }
}
