package app.control.settings;

import android.content.DialogInterface;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

/**
 * Writes the chosen entry under any given key, then passes the matching value to the list
 * preference's C.
 */
public final class ListPreferenceSelectClickListener implements DialogInterface.OnClickListener {

  public final SettingsFragment fragment;
  public final CharSequence[] entries;
  public final CharSequence[] values;
  public final String key;
  public final ListPreference preference;

  public ListPreferenceSelectClickListener(SettingsFragment fragment, CharSequence[] entries,
                                    CharSequence[] values, String key,
                                    ListPreference preference) {
    this.fragment = fragment;
    this.entries = entries;
    this.values = values;
    this.key = key;
    this.preference = preference;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    CharSequence[] entries = this.entries;
    CharSequence[] values = this.values;
    String key = this.key;
    ListPreference lPref = this.preference;
    SettingsFragment f = fragment;
    // Guards against arrays of different lengths; an out-of-range tap only dismisses.
    if (which < entries.length && which < values.length) {
      String newEntry = String.valueOf(entries[which]);
      // The stored string comes from entries, while C receives the value from values at the same
      // index.
      PreferenceManager.getDefaultSharedPreferences(f.hostActivity)
          .edit()
          .putString(key, newEntry)
          .commit();
      lPref.setSummary(values[which]);
    }
    dialog.dismiss();
  }
}
