package app.control.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {

  public final int mode;
  public final SettingsFragment fragment;
  public final AlertDialog dialog;
  public final CharSequence[] items;

  public DialogShowListener(SettingsFragment fragment, AlertDialog dialog, CharSequence[] items, int mode) {
    this.mode = mode;
    this.fragment = fragment;
    this.dialog = dialog;
    this.items = items;
  }

  /**
   * getButton returns null until the dialog is shown, so the positive button (-1) gets its
   * listener here. Replacing it keeps the button from closing the dialog on its own.
   */
  @Override
  public void onShow(DialogInterface dialogInterface) {
    switch (this.mode) {
      case 0:
        SettingsFragment fragment = this.fragment;
        CharSequence[] entries = this.items;
        AlertDialog alertDialog = this.dialog;
        alertDialog.getButton(-1).setOnClickListener(new ScreenTimeoutSelectListener(fragment, entries, alertDialog));
        break;
      default:
        SettingsFragment fragment2 = this.fragment;
        CharSequence[] entries2 = this.items;
        AlertDialog alertDialog2 = this.dialog;
        alertDialog2.getButton(-1).setOnClickListener(new AutoLockSelectListener(fragment2, entries2, alertDialog2));
        break;
    }
  }
}
