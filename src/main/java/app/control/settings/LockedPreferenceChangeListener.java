/*
 * Preference guard that rejects any change while locking is enabled and shows the upgrade dialog
 * instead; otherwise it accepts every change.
 */
package app.control.settings;

import androidx.preference.Preference;

import app.calvovo.util.PanelController;

public final class LockedPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

  public final SettingsFragment fragment;

  public LockedPreferenceChangeListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object value) {
    SettingsFragment f = fragment;
    if (PanelController.getInstance(f.getContext()).isLockingEnabled()) {
      SettingsFragment.showUpgradeDialog(f);
      // Returning false tells the preference not to store the new value.
      return false;
    }
    return true;
  }
}
