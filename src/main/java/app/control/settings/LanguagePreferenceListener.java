package app.control.settings;

import android.content.Intent;

import androidx.preference.Preference;

import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.freegg.R;

import app.calvovo.util.DeviceHelper;

public final class LanguagePreferenceListener implements Preference.OnPreferenceChangeListener {

  public final SettingsFragment activity;

  public LanguagePreferenceListener(SettingsFragment activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    String langvalue = (String) newValue;
    SettingsFragment f = activity;
    // A null value and the "auto" entry both fall back to the system language.
    if (langvalue == null || langvalue.equals(f.getActivity().getString(R.string.language_value_auto))) {
      langvalue =DeviceHelper.getSystemLanguage();
    }
    DeviceHelper.setAppLocale(f.getContext(), langvalue);
    // The settings activity is finished and started again, so its screens are rebuilt under the
    // new locale.
    Intent intent = new Intent(f.getActivity(), SettingActivity.class);
    f.getActivity().finish();
    f.startActivity(intent);
    return true;
  }
}
