package app.control.settings;

import android.content.DialogInterface;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

/**
 * Writes the chosen value under any given key, then passes the matching label to the list
 * preference's setSummary.
 */
public final class ListPreferenceSelectClickListener implements DialogInterface.OnClickListener {

  public final SettingsFragment fragment;
  public final CharSequence[] values;
  public final CharSequence[] labels;
  public final String key;
  public final ListPreference preference;

  public ListPreferenceSelectClickListener(SettingsFragment fragment, CharSequence[] values,
                                    CharSequence[] labels, String key,
                                    ListPreference preference) {
    this.fragment = fragment;
    this.values = values;
    this.labels = labels;
    this.key = key;
    this.preference = preference;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Guards against arrays of different lengths; an out-of-range tap only dismisses.
    if (which < values.length && which < labels.length) {
      String newValue = String.valueOf(values[which]);
      // The stored string comes from values, while setSummary gets the label from labels at the same
      // index.
      PreferenceManager.getDefaultSharedPreferences(fragment.hostActivity)
          .edit()
          .putString(key, newValue)
          .commit();
      preference.setSummary(labels[which]);
    }
    dialog.dismiss();
  }
}
