/*
 * Dialog button handler that only dismisses its dialog, whichever button was tapped.
 */
package app.control.settings;

import android.content.DialogInterface;

public final class DismissDialogDefaultListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
