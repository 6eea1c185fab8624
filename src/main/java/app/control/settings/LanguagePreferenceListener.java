/*
 * Applies a newly picked app language, then restarts the settings screen so it redraws in that
 * language.
 */
package app.control.settings;

import android.content.Intent;

import androidx.preference.Preference;

import com.velnedor.controlcenter.activity.SettingActivity;
import com.velnedor.controlcenter.freegg.R;

import app.calvovo.util.DeviceHelper;

public final class LanguagePreferenceListener implements Preference.OnPreferenceChangeListener {

  public final SettingsFragment fragment;

  public LanguagePreferenceListener(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    String language = (String) newValue;
    // A null value or the automatic option is replaced by the system language from DeviceHelper.
    if (language == null || language.equals(fragment.getActivity().getString(R.string.language_value_auto))) {
      language = DeviceHelper.getSystemLanguage();
    }
    DeviceHelper.setAppLocale(fragment.getContext(), language);
    Intent intent = new Intent(fragment.getActivity(), SettingActivity.class);
    // The old screen is finished and a fresh settings activity is started, so the locale set above
    // applies from the new screen's start.
    fragment.getActivity().finish();
    fragment.startActivity(intent);
    return true;
  }
}
