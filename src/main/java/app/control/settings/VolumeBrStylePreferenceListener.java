package app.control.settings;

import androidx.preference.Preference;

import com.velnedor.controlcenter.freegg.R;

public final class VolumeBrStylePreferenceListener implements Preference.OnPreferenceChangeListener {

  public final SettingsFragment fragment;

  public VolumeBrStylePreferenceListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object value) {
    String style = (String) value;
    SettingsFragment f = fragment;
    // Before the seek bar exists there is nothing to update, but the change is still accepted.
    if (f.volumeStepSeekBar != null) {
      // The "select" style gets setEnabled(false); any other value, or null, gets setEnabled(true).
      if (style != null && style.equals(f.getString(R.string.pref_value_volume_br_style_select))) {
        f.volumeStepSeekBar.setEnabled(false);
      } else {
        f.volumeStepSeekBar.setEnabled(true);
      }
    }
    return true;
  }
}
