package app.control.settings;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

  public final int mode;
  public final SettingsFragment fragment;

  public MultiChoiceListener(SettingsFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    // Mode 0 records into timeoutChecked, and any other mode into autoLockChecked. A null array,
    // or a row past its end, is ignored.
    switch (this.mode) {
      case 0:
        boolean[] checked = fragment.timeoutChecked;
        if (checked != null && which < checked.length) {
          checked[which] = isChecked;
          break;
        }
        break;
      default:
        boolean[] checked2 = fragment.autoLockChecked;
        if (checked2 != null && which < checked2.length) {
          checked2[which] = isChecked;
          break;
        }
        break;
    }
  }
}
