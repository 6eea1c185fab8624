/*
 * When its switch turns on, stores text color index 0 under KEY_TEXT_COLOR_INDEX for the
 * background screen; the log line calls this index white.
 */
package app.control.settings;

import android.content.Context;
import android.util.Log;
import android.widget.CompoundButton;

import com.velnedor.controlcenter.activity.SelectBackgroundActivity;

import app.prefs.AppPrefs;

public final class BackgroundTextColorCheckedListener
    implements CompoundButton.OnCheckedChangeListener {

  public final SelectBackgroundActivity activity;

  public BackgroundTextColorCheckedListener(SelectBackgroundActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Unchecking writes nothing here; index 1 is stored by SwitchCheckedListener's default mode.
    if (isChecked) {
      Log.d(activity.TAG, "TEXT_COLOR_INDEX_WHITE");
      Context context = activity.getApplicationContext();
      AppPrefs.putSharedValue(context, "KEY_TEXT_COLOR_INDEX", 0);
    }
  }
}
