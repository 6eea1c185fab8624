/*
 * Dismiss listener for OverflowPopup's menu; it keeps a reference to its owner but does nothing on
 * dismiss.
 */
package app.ui;

import android.widget.PopupWindow;

public final class MenuDismissListener implements PopupWindow.OnDismissListener {
    public final OverflowPopup owner;

    @Override
    public final void onDismiss() {
    }

    public MenuDismissListener(OverflowPopup owner) {
        this.owner = owner;
    }
}
