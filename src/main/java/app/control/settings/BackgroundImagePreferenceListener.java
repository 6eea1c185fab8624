/*
 * Reacts to a change of the panel background choice. It marks a background reset as pending on the
 * fragment. When the image option is picked, it shows the upgrade dialog while locking is enabled,
 * and otherwise opens the background picker activity.
 */
package app.control.settings;

import android.content.Intent;

import androidx.preference.Preference;

import com.velnedor.controlcenter.activity.SelectBackgroundActivity;
import com.velnedor.controlcenter.freegg.R;

import app.calvovo.util.PanelController;

public final class BackgroundImagePreferenceListener implements Preference.OnPreferenceChangeListener {

  public final SettingsFragment fragment;

  public BackgroundImagePreferenceListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object value) {
    String choice = (String) value;
    SettingsFragment f = fragment;
    // This is set before any check, so even a rejected image choice leaves the flag true.
    f.backgroundResetPending = true;
    if (choice.equals(f.getString(R.string.pref_panel_background_image))) {
      if (PanelController.getInstance(f.getContext()).isLockingEnabled()) {
        SettingsFragment.showUpgradeDialog(f);
        // Returning false keeps the old value stored.
        return false;
      }
      Intent intent = new Intent(f.getActivity(), SelectBackgroundActivity.class);
      f.startActivity(intent);
    }
    return true;
  }
}
