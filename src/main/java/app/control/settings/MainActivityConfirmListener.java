/*
 * Confirm button handler for the main activity: it calls DeviceHelper.openCalvoVoSettings with
 * that activity, then dismisses the dialog.
 */
package app.control.settings;

import android.content.DialogInterface;

import com.velnedor.controlcenter.activity.MainActivity;

import app.calvovo.util.DeviceHelper;

public final class MainActivityConfirmListener implements DialogInterface.OnClickListener {

  public final MainActivity activity;

  public MainActivityConfirmListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    DeviceHelper.openCalvoVoSettings(activity);
    dialog.dismiss();
  }
}
