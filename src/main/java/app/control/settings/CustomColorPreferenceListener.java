package app.control.settings;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.velnedor.controlcenter.freegg.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import app.prefs.AppPrefs;
import app.calvovo.util.PanelController;

public final class CustomColorPreferenceListener
    implements Preference.OnPreferenceChangeListener {

  public final SettingsFragment fragment;

  public CustomColorPreferenceListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object value) {
    SettingsFragment f = fragment;
    // While locking is enabled the color cannot change at all; returning false keeps the previous
    // value.
    if (PanelController.getInstance(f.n()).isLockingEnabled()) {
      SettingsFragment.showUpgradeDialog(f);
      return false;
    }
    String key = (String) value;
    // Only the custom option opens the picker; other values are accepted with no dialog. The
    // picker starts from the stored KEY_CUSTOM_ACCENT_COLOR.
    if (key.equals(f.getString(R.string.pref_panel_color_custom))) {
      ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder();
      builder.b = 1;
      builder.g = true;
      builder.e = 0;
      builder.d = AppPrefs.getSharedInt(f.k(), "KEY_CUSTOM_ACCENT_COLOR");
      builder.f = false;
      builder.h = true;
      builder.i = true;
      FragmentActivity activity = f.k();
      builder.a().show(activity.getSupportFragmentManager(), "color-picker-dialog");
    }
    return true;
  }
}
