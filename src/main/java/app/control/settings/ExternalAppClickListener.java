/*
 * Dialog button handler that passes the settings fragment's host activity to
 * DeviceHelper.openPlayStore and leaves the dialog itself untouched.
 */
package app.control.settings;

import android.content.DialogInterface;

import app.calvovo.util.DeviceHelper;

public final class ExternalAppClickListener implements DialogInterface.OnClickListener {

  public final SettingsFragment fragment;

  public ExternalAppClickListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SettingsFragment fragment = this.fragment;
    DeviceHelper.openPlayStore(fragment.hostActivity);
  }
}
