package app.control.settings;

import android.content.DialogInterface;

/**
 * Button handler with no effect, whatever the stored mode.
 */
public final class SelectionNoOpClickListener implements DialogInterface.OnClickListener {

  public final int mode;

  public SelectionNoOpClickListener(int mode) {
    this.mode = mode;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Intentionally does nothing for either mode.
  }
}
