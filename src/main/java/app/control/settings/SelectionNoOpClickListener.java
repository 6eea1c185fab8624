package app.control.settings;

import android.content.DialogInterface;

/**
 * Button handler with no effect, whatever the stored which.
 */
public final class SelectionNoOpClickListener implements DialogInterface.OnClickListener {

  public final int which;

  public SelectionNoOpClickListener(int which) {
    this.which = which;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Intentionally does nothing for either mode.
  }
}
