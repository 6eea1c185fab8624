/*
 * When a selection dialog is dismissed, finishes the auto-lock picker activity for mode 0 or the
 * screen-timeout picker for any other mode, with no exit animation.
 */
package app.control.settings;

import android.content.DialogInterface;

import com.velnedor.controlcenter.activity.AutoLockSelectActivity;
import com.velnedor.controlcenter.activity.TimeoutSelectActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class SelectionDismissListener implements DialogInterface.OnDismissListener {

  public final int mode;
  public final AppCompatActivity activity;

  public SelectionDismissListener(AppCompatActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    switch (this.mode) {
      // The stored activity must match the mode, or the cast throws ClassCastException here.
      case 0:
        ((AutoLockSelectActivity) this.activity).finish();
        ((AutoLockSelectActivity) this.activity).overridePendingTransition(0, 0);
        break;
      default:
        ((TimeoutSelectActivity) this.activity).finish();
        ((TimeoutSelectActivity) this.activity).overridePendingTransition(0, 0);
        break;
    }
  }
}
