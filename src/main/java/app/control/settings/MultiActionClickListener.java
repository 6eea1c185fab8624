/*
 * View click handler whose action sets both the target's type and what happens. Action 0 shows the
 * main activity's overflow popup, action 1 hides and finishes the delayed screenshot activity, and
 * any other action puts an hourglass on a text view. The target must be the type that its action
 * casts to, or the cast throws.
 */
package app.control.settings;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuPopupHelper;

import com.velnedor.controlcenter.activity.MainActivity;
import com.velnedor.controlcenter.screenshottile.activities.DelayScreenshotActivity;

import app.ui.OverflowPopup;

public final class MultiActionClickListener implements View.OnClickListener {

  public final int action;
  public final KeyEvent.Callback target;

  public MultiActionClickListener(KeyEvent.Callback target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public void onClick(View view) {
    switch (action) {
      case 0:
        // If no popup has been built yet, the click does nothing.
        OverflowPopup overflowPopup = ((MainActivity) target).popupMenu;
        if (overflowPopup != null) {
          MenuPopupHelper popupHelper = overflowPopup.menuPopup;
          // Show the popup unless it is already showing; this needs an anchor view.
          boolean shown;
          // tryShow returns false when the popup cannot be shown, and that case is turned into the
          // exception below.
          if (!popupHelper.isShowing()) {
            shown = false;
            if (popupHelper.tryShow()) {
              shown = true;
            }
          } else {
            shown = true;
          }
          if (!shown) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
          }
        }
        break;
      case 1:
        DelayScreenshotActivity delayActivity = (DelayScreenshotActivity) target;
        delayActivity.hideAndFinish();
        break;
      default:
        TextView textView = (TextView) target;
        // The text view's whole text is replaced by the single hourglass character.
        textView.setText("⏳");
        break;
    }
  }
}
