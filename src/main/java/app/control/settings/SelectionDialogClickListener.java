/*
 * Applies the row tapped in a selection list. For auto-lock, it stores the parsed number,
 * reschedules the auto-lock tile and shows the new duration in a toast. For screen timeout, it
 * writes the number to the system screen-off timeout and shows it in a toast. Each branch casts
 * the stored activity to its picker type and dismisses the dialog at the end.
 */
package app.control.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.Toast;

import com.velnedor.controlcenter.activity.AutoLockSelectActivity;
import com.velnedor.controlcenter.activity.TimeoutSelectActivity;
import com.velnedor.controlcenter.freegg.R;

import app.tiles.autolock.AutoLockTile;
import androidx.appcompat.app.AppCompatActivity;
import app.prefs.AppPrefs;
import timeout.TimeoutUtil;

/**
 * Handles a tap in the auto-lock selection (mode 0) or the screen-timeout selection (any other
 * mode). this.mode picks the dialog; the which parameter is the tapped row.
 */
public final class SelectionDialogClickListener implements DialogInterface.OnClickListener {

  public final int mode;
  public final AppCompatActivity activity;
  public final CharSequence[] values;
  public final CharSequence[] labels;

  public SelectionDialogClickListener(AppCompatActivity activity, CharSequence[] values, CharSequence[] labels, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.values = values;
    this.labels = labels;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // This stays -1 when the value text is not an integer.
    int seconds = -1;
    switch (this.mode) {
      case 0:
        AutoLockSelectActivity activity = (AutoLockSelectActivity) this.activity;
        if (which < values.length && which < labels.length) {
          try {
            seconds = Integer.parseInt(String.valueOf(values[which]));
          } catch (Exception exception) {
          }
          Context context = activity.getApplicationContext();
          // Unlike the timeout branch, nothing checks seconds here, so an unparsable value is
          // stored as -1, scheduled and formatted for the toast.
          AppPrefs.putSharedValue(context, "KEY_AUTO_LOCK_TIME_SELECTED", seconds);
          AutoLockTile.scheduleAutoLock(context.getApplicationContext());
          String timeStr = AutoLockTile.formatDuration(context, seconds);
          // The toast text is the setting title, a colon and a space, then the formatted duration.
          String toastText = activity.getString(R.string.title_setting_auto_lock) + ": " + timeStr;
          Toast.makeText(activity.getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
        break;
      default:
        TimeoutSelectActivity timeoutActivity = (TimeoutSelectActivity) this.activity;
        if (which < values.length && which < labels.length) {
          try {
            seconds = Integer.parseInt(String.valueOf(values[which]));
          } catch (Exception exception) {
          }
          // Only a positive number reaches the system setting; 0 or -1 leaves it unchanged and
          // shows no toast.
          if (seconds > 0) {
            Context context = timeoutActivity.getApplicationContext();
            // Writing Settings.System needs the write-settings permission; without it the platform
            // throws a SecurityException, and nothing here catches it.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, seconds);
            String timeoutSummary = TimeoutUtil.formatDuration(context, seconds);
            String toastText = timeoutActivity.getString(R.string.title_setting_timeout) + ": " + timeoutSummary;
            Toast.makeText(timeoutActivity.getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
          }
        }
        // Both branches dismiss the dialog even when the tapped index was out of range.
        dialog.dismiss();
        break;
    }
  }
}
