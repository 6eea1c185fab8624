/*
 * Switch handler whose mode picks the screen it serves. Mode 0 belongs to the floating handle
 * activity: when the switch turns off, it sends the stop command to the floating handle service.
 * Any other mode belongs to the background picker and stores text color index 1 when its switch
 * turns on.
 */
package app.control.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;

import com.velnedor.controlcenter.activity.FloatingHandleActivity;
import com.velnedor.controlcenter.activity.SelectBackgroundActivity;

import androidx.appcompat.app.AppCompatActivity;
import floating.FloatingPreferences;
import app.overlay.FloatingHandleService;
import app.prefs.AppPrefs;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

  public final int mode;
  public final AppCompatActivity target;

  public SwitchCheckedListener(AppCompatActivity target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    switch (this.mode) {
      case 0:
        FloatingHandleActivity activity = (FloatingHandleActivity) this.target;
        // This value is read only for the log line; the branch below depends on isChecked alone.
        boolean isFloatingHandleEnable = FloatingPreferences.isFloatingHandleEnabled(activity.activity);
        Log.d(activity.logTag, "compoundButton isChecked 1: " + compoundButton.isChecked() + ", 2: " + isChecked + ", isFloatingHandleEnable: " + isFloatingHandleEnable);
        // Turning the switch on sends nothing from this listener.
        if (!isChecked) {
          // Command 0 tells the floating handle service to stop.
          Intent intent = new Intent(activity.activity, FloatingHandleService.class);
          Bundle bundle = new Bundle();
          bundle.putInt("ControlCenter_KEY_SERVICE_COMMAND", 0);
          intent.putExtras(bundle);
          // The command travels in the intent's extras under ControlCenter_KEY_SERVICE_COMMAND;
          // startService delivers it to the service's start callback, starting the service first
          // if it is not running.
          activity.startService(intent);
          break;
        }
        break;
      default:
        SelectBackgroundActivity selectBackgroundActivity = (SelectBackgroundActivity) this.target;
        if (isChecked) {
          Log.d(selectBackgroundActivity.TAG, "TEXT_COLOR_INDEX_DARK");
          Context context = selectBackgroundActivity.getApplicationContext();
          // Index 1 pairs with index 0 from BackgroundTextColorCheckedListener; unchecking writes
          // nothing.
          AppPrefs.putSharedValue(context, "KEY_TEXT_COLOR_INDEX", 1);
        }
        break;
    }
  }
}
