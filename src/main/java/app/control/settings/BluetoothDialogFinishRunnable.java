/*
 * Runnable that only finishes the Bluetooth dialog activity, so the closing happens whenever the
 * code that schedules it chooses to run it.
 */
package app.control.settings;

import com.velnedor.controlcenter.activity.BluetoothDialogActivity;

public final class BluetoothDialogFinishRunnable implements Runnable {

  public final BluetoothDialogActivity activity;

  public BluetoothDialogFinishRunnable(BluetoothDialogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.finish();
  }
}
