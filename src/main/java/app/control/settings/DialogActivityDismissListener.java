/*
 * Finishes the dialog activity whenever its dialog is dismissed.
 */
package app.control.settings;

import android.content.DialogInterface;

import com.velnedor.controlcenter.activity.DialogActivity;

public final class DialogActivityDismissListener implements DialogInterface.OnDismissListener {

  public final DialogActivity activity;

  public DialogActivityDismissListener(DialogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    activity.finish();
    // Passing 0, 0 right after finish() turns off the exit animation, so the screen disappears at
    // once.
    activity.overridePendingTransition(0, 0);
  }
}
