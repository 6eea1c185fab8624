/*
 * Dialog button handler whose mode picks one of three actions. Mode 0 relaunches the settings
 * screen from the auto-lock picker, and mode 1 does the same from the screen-timeout picker; each
 * launch carries an extra naming the selection to open. Any other mode saves a null notification
 * through NotificationHelper and dismisses the dialog. The stored activity must be the type that
 * its mode casts to.
 */
package app.control.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velnedor.controlcenter.activity.AutoLockSelectActivity;
import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.activity.TimeoutSelectActivity;

import app.notification.NotificationHelper;

public final class ActivityLaunchClickListener implements DialogInterface.OnClickListener {

  /**
   * 0 selects auto-lock, 1 selects screen timeout, and any other value selects the notification
   * path.
   */
  public final int mode;
  public final Activity activity;

  public ActivityLaunchClickListener(Activity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Activity activity;
    switch (this.mode) {
      case 0:
        try {
          Context context = ((AutoLockSelectActivity) this.activity).getApplicationContext();
          Intent intent = new Intent(context, SettingActivity.class);
          // NEW_TASK together with CLEAR_TASK starts the settings screen in a cleared task, so the
          // picker is not left beneath it. A failed cast or launch is caught and ignored.
          intent.putExtra("EXTRA_SETTING_KEY", "OPEN_AUTOLOCK_SELECTION");
          ((AutoLockSelectActivity) this.activity).startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (Exception exception) {
        }
        break;
      case 1:
        try {
          Context context = ((TimeoutSelectActivity) this.activity).getApplicationContext();
          Intent intent = new Intent(context, SettingActivity.class);
          intent.putExtra("EXTRA_SETTING_KEY", "OPEN_SCREENTIMEOUT_SELECTION");
          ((TimeoutSelectActivity) this.activity).startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } catch (Exception exception) {
        }
        break;
      default:
        activity = this.activity;
        NotificationHelper.saveNotification(activity, null);
        dialog.dismiss();
        break;
    }
  }
}
