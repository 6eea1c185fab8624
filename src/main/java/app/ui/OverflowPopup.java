/*
 * Builds the overflow menu: a MenuBuilder whose selections go to MainMenuCallback, shown by a
 * MenuPopupHelper anchored to the given button. The callback reads this object's listener on every
 * selection, so listener must be set before items do anything.
 */
package app.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import com.velnedor.controlcenter.freegg.R;

public final class OverflowPopup {

    public interface PopupListener {
    }

    /**
     * Null until assigned, and mutable; MainMenuCallback ignores selections while it is null.
     */
    public PopupListener listener;
    public final MenuBuilder menu;
    public final MenuPopupHelper menuPopup;

    public OverflowPopup(Context context, Button anchor) {
        menu = new MenuBuilder(context);
        MenuBuilder.Callback callback = new MainMenuCallback(this);
        menu.setCallback(callback);
        // Passing false for overflowOnly makes the popup show every item of menu. The final 0
        // means no extra style resource beyond popupMenuStyle.
        menuPopup = new MenuPopupHelper(context, menu, anchor, false, R.attr.popupMenuStyle, 0);
        // 0 is Gravity.NO_GRAVITY, so the helper uses its default placement relative to the
        // anchor.
        menuPopup.setGravity(0);
        PopupWindow.OnDismissListener dismissListener = new MenuDismissListener(this);
        menuPopup.setOnDismissListener(dismissListener);
    }
}
