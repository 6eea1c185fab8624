package app.control.settings;

import android.content.DialogInterface;

/**
 * Button handler with no effect, whatever the stored mode.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

  public final int mode;

  public NoOpClickListener(int mode) {
    this.mode = mode;
  }

  @Override
  public void onClick(DialogInterface dialog, int buttonId) {
    // Intentionally does nothing for either mode.
  }
}
