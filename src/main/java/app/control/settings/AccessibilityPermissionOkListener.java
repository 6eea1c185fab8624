/*
 * Handles the accessibility permission dialog's button by passing the application context to
 * PermissionUtils.openAccessibilityInstallService.
 */
package app.control.settings;

import android.content.DialogInterface;

import com.velnedor.controlcenter.activity.AccessibilityPermissionActivity;

import app.permission.PermissionUtils;

public final class AccessibilityPermissionOkListener implements DialogInterface.OnClickListener {

  public final AccessibilityPermissionActivity activity;

  public AccessibilityPermissionOkListener(AccessibilityPermissionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // This listener does not finish the activity itself; that is done by
    // AccessibilityPermissionDismissListener.
    PermissionUtils.openAccessibilityInstallService(activity.getApplicationContext());
  }
}
