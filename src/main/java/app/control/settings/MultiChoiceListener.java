/*
 * Records the check state of each tapped row, in the fragment's timeout array for mode 0 or in its
 * auto-lock array for any other mode.
 */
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
    switch (this.mode) {
      case 0:
        boolean[] timeoutChecked = fragment.timeoutChecked;
        // A null array or an index past its end is ignored, so a list longer than the array drops
        // the tap rather than throwing.
        if (timeoutChecked != null && which < timeoutChecked.length) {
          timeoutChecked[which] = isChecked;
          break;
        }
        break;
      default:
        boolean[] autoLockChecked = fragment.autoLockChecked;
        if (autoLockChecked != null && which < autoLockChecked.length) {
          autoLockChecked[which] = isChecked;
          break;
        }
        break;
    }
  }
}
