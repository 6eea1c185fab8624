package app.control.settings;

import android.content.DialogInterface;

/**
 * Button handler with no effect, whatever the stored which.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

  public final int which;

  public NoOpClickListener(int which) {
    this.which = which;
  }

  @Override
  public void onClick(DialogInterface dialog, int buttonId) {
    // Intentionally does nothing for either mode.
  }
}
