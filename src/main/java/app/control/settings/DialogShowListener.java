package app.control.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {

  public final int mode;
  public final SettingsFragment fragment;
  public final AlertDialog dialog;
  public final CharSequence[] values;

  public DialogShowListener(SettingsFragment fragment, AlertDialog dialog, CharSequence[] values, int mode) {
    this.mode = mode;
    this.fragment = fragment;
    this.dialog = dialog;
    this.values = values;
  }

  /**
   * getButton returns null until the dialog is shown, so the positive button gets its
   * listener here. Replacing it keeps the button from closing the dialog on its own.
   */
  @Override
  public void onShow(DialogInterface dialogInterface) {
    switch (this.mode) {
      case 0:
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ScreenTimeoutSelectListener(fragment, values, dialog));
        break;
      default:
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new AutoLockSelectListener(fragment, values, dialog));
        break;
    }
  }
}
