/*
 * Guards a change of the panel color choice. While locking is enabled it shows the upgrade dialog
 * and rejects the change. When the custom option is chosen, it opens a color picker seeded with
 * the stored custom accent color.
 */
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
    // The lock check comes first, so no choice, custom or not, is saved while locking is enabled.
    if (PanelController.getInstance(f.getContext()).isLockingEnabled()) {
      SettingsFragment.showUpgradeDialog(f);
      return false;
    }
    String choice = (String) value;
    if (choice.equals(f.getString(R.string.pref_panel_color_custom))) {
      ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
      builder.setDialogType(1);
      builder.setAllowPresets(true);
      // The picker reports this id back with its result, which lets the receiver tell this dialog
      // apart.
      builder.setDialogId(0);
      builder.setColor(AppPrefs.getSharedInt(f.getActivity(), "KEY_CUSTOM_ACCENT_COLOR"));
      builder.setShowAlphaSlider(false);
      builder.setAllowCustom(true);
      builder.setShowColorShades(true);
      FragmentActivity activity = f.getActivity();
      // The change is accepted at once; the chosen color is handled wherever the picker reports
      // back.
      builder.create().show(activity.getSupportFragmentManager(), "color-picker-dialog");
    }
    return true;
  }
}
