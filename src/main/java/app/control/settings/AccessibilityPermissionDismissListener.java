/*
 * Finishes the accessibility permission activity whenever its dialog is dismissed, whatever route
 * the dismissal takes, so the screen does not stay open once the dialog is gone.
 */
package app.control.settings;

import android.content.DialogInterface;

import com.velnedor.controlcenter.activity.AccessibilityPermissionActivity;

public final class AccessibilityPermissionDismissListener
    implements DialogInterface.OnDismissListener {

  public final AccessibilityPermissionActivity activity;

  public AccessibilityPermissionDismissListener(AccessibilityPermissionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    activity.finish();
  }
}
