/*
 * Enables or disables the volume step seek bar to match the newly chosen style value, and always
 * accepts the change.
 */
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
    // If the seek bar is not yet bound it is skipped, but the change is still accepted.
    if (fragment.volumeStepSeekBar != null) {
      // The "select" style gets setEnabled(false); any other value, or null, gets setEnabled(true).
      if (style != null && style.equals(fragment.getString(R.string.pref_value_volume_br_style_select))) {
        fragment.volumeStepSeekBar.setEnabled(false);
      } else {
        fragment.volumeStepSeekBar.setEnabled(true);
      }
    }
    return true;
  }
}
